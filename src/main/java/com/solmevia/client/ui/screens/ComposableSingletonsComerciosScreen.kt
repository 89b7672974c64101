package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ClearAll
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solmevia.client.ui.theme.ErrorColor as errorColor
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.theme.WarningColor as warningColor

/**
 * Non-capturing composable lambdas from `ComerciosScreen.kt`, hoisted into
 * singletons so they are reused across recompositions.
 */
val lambda1: @Composable () -> Unit = ComposableSingletonsComerciosScreenKt1
val lambda2: @Composable LazyItemScope.() -> Unit = {
            Text(
                "Próximas tandas",
                color = onSurfaceDim,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 2.dp, top = 2.dp)
            )
        }
val lambda3: @Composable ColumnScope.() -> Unit = { Text(
            "No hay tandas próximas en el horario",
            color = onSurfaceDim.copy(alpha = 0.7f),
            fontSize = 12.sp,
            modifier = Modifier.padding(12.dp)
        ) }
/**
 * Card content is the shared lambda3 instance, so editing lambda3 also changes this empty-state
 * card. The ColumnScope receiver on lambda3 matches Card's content slot.
 */
val lambda4: @Composable LazyItemScope.() -> Unit = {
            Card(
                colors = CardDefaults.cardColors(containerColor = gradioCard),
                modifier = Modifier.fillMaxWidth(),
                content = lambda3
            )
        }
val lambda5: @Composable RowScope.() -> Unit = { Icon(Icons.Default.ClearAll, null, Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("Vaciar todo", fontSize = 12.sp) }
/**
 * The RowScope receiver, shared with lambda7, lets these be passed straight to slots that expect
 * RowScope content.
 */
val lambda6: @Composable RowScope.() -> Unit = { Text("Confirmar", color = warningColor) }
val lambda7: @Composable RowScope.() -> Unit = { Text("Cancelar") }
val lambda8: @Composable RowScope.() -> Unit = ComposableSingletonsComerciosScreenKt10
val lambda9: @Composable RowScope.() -> Unit = ComposableSingletonsComerciosScreenKt11
val lambda10: @Composable () -> Unit = ComposableSingletonsComerciosScreenKt2
/**
 * Unlike the icon in lambda5, this one carries the "Eliminar" description, so accessibility
 * services announce it. Alpha 0.8 tones down errorColor.
 */
val lambda11: @Composable () -> Unit = { Icon(
                        Icons.Default.Close,
                        "Eliminar",
                        tint = errorColor.copy(alpha = 0.8f),
                        modifier = Modifier.size(16.dp)
                    ) }
