/*
 * Defines composable lambdas that the Comercios screen passes into slot parameters: glyphs, button
 * texts, a section title, an empty-state card and two icons. Each one is a top-level val, so it is
 * created once and the same instance is handed over on every recomposition. Several are only
 * aliases; for example, tandaPlayButtonContent is playGlyph and detenerButtonContent is
 * detenerText. Changing a base value therefore changes every alias of it. Each lambda's receiver
 * (RowScope, ColumnScope, LazyItemScope or none) has to match the slot it fills, or the call will
 * not compile.
 */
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
 * The play glyph inside the ▶ icon button of a tanda card in ComerciosScreen.kt.
 */
val playGlyph: @Composable () -> Unit = { Text("▶") }
/**
 * The remove glyph inside the ✕ icon button of a queue item in ComerciosScreen.kt.
 */
val removeGlyph: @Composable () -> Unit = { Text("✕") }
/**
 * Content of the Detener confirm button in ComerciosScreen.kt's stop dialog.
 */
val detenerText: @Composable RowScope.() -> Unit = { Text("Detener") }
/**
 * Content of the Vaciar confirm button in ComerciosScreen.kt's empty-queue dialog.
 */
val vaciarText: @Composable RowScope.() -> Unit = { Text("Vaciar") }
/**
 * Non-capturing composable lambdas from `ComerciosScreen.kt`, hoisted into
 * singletons so they are reused across recompositions.
 */
val tandaPlayButtonContent: @Composable () -> Unit = playGlyph
/**
 * The LazyItemScope receiver lets this be passed directly as the content of a lazy list item. The
 * 2dp start and top padding shift the title slightly away from the list's edge.
 */
val proximasTandasTitle: @Composable LazyItemScope.() -> Unit = {
            Text(
                "Próximas tandas",
                color = onSurfaceDim,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 2.dp, top = 2.dp)
            )
        }
/**
 * Alpha 0.7 dims onSurfaceDim further. The 12dp padding lies inside the card, because
 * sinTandasCard passes this lambda as the card's content.
 */
val sinTandasText: @Composable ColumnScope.() -> Unit = { Text(
            "No hay tandas próximas en el horario",
            color = onSurfaceDim.copy(alpha = 0.7f),
            fontSize = 12.sp,
            modifier = Modifier.padding(12.dp)
        ) }
/**
 * Card content is the shared sinTandasText instance, so editing sinTandasText also changes this
 * empty-state card. The ColumnScope receiver on sinTandasText matches Card's content slot.
 */
val sinTandasCard: @Composable LazyItemScope.() -> Unit = {
            Card(
                colors = CardDefaults.cardColors(containerColor = gradioCard),
                modifier = Modifier.fillMaxWidth(),
                content = sinTandasText
            )
        }
val vaciarTodoContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.ClearAll, null, Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("Vaciar todo", fontSize = 12.sp) }
/**
 * The RowScope receiver, shared with cancelarText, lets these be passed straight to slots that
 * expect RowScope content.
 */
val confirmarText: @Composable RowScope.() -> Unit = { Text("Confirmar", color = warningColor) }
/**
 * No colour is set, so the text takes the content colour of the button that holds it, while
 * confirmarText always forces warningColor.
 */
val cancelarText: @Composable RowScope.() -> Unit = { Text("Cancelar") }
/**
 * These two vals and colaItemRemoveButtonContent below point at the same lambda objects as
 * detenerText, vaciarText and removeGlyph, because assigning a lambda val copies the reference,
 * not the code.
 */
val detenerButtonContent: @Composable RowScope.() -> Unit = detenerText
val vaciarButtonContent: @Composable RowScope.() -> Unit = vaciarText
/**
 * Its receiver is plain, so it fits slots that take content without a scope, such as an icon
 * button's content.
 */
val colaItemRemoveButtonContent: @Composable () -> Unit = removeGlyph
/**
 * Unlike the icon in vaciarTodoContent, this one carries the "Eliminar" description, so
 * accessibility services announce it. Alpha 0.8 tones down errorColor.
 */
val eliminarIcon: @Composable () -> Unit = { Icon(
                        Icons.Default.Close,
                        "Eliminar",
                        tint = errorColor.copy(alpha = 0.8f),
                        modifier = Modifier.size(16.dp)
                    ) }
