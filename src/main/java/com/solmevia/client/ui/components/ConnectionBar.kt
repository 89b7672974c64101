/*
 * Shows a status strip and, below it, a collapsible form for opening a LAN or relay connection.
 * The caller supplies the connection state through `estadoCon`, and that state decides the label,
 * its colour and which action button appears. The form's fields live in local remembered state,
 * seeded from `config`. "Conectar" turns those fields into a new `Config` and passes it to
 * `onConectar`. "Desconectar" and "Cancelar" call `onDesconectar`. The form can only open while
 * the state is neither connected, connecting nor error.
 */
package com.solmevia.client.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solmevia.client.R
import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.theme.GradioGreen as gradioGreen
import com.solmevia.client.ui.theme.GradioGreenDk as gradioGreenDk
import com.solmevia.client.ui.theme.GradioSurface as gradioSurface
import com.solmevia.client.ui.theme.ErrorColor as errorColor
import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.theme.WarningColor as warningColor
import com.solmevia.client.ui.viewmodel.Config

/**
 * Barra superior con formulario de conexión LAN o Internet (relay).
 * En modo conectando muestra indicador de progreso y botón cancelar.
 */
@Composable
fun ConnectionBar(
    estadoCon:    EstadoCon,
    config:       Config,
    onConectar:   (Config) -> Unit,
    onDesconectar: () -> Unit,
    modifier:     Modifier = Modifier
) {
    // Starts collapsed. It is toggled by tapping the strip, and set back to false after connecting
    // or cancelling.
    var expanded   by remember { mutableStateOf(false) }
    // `remember` has no keys, so the fields are seeded from `config` only once. A later, different
    // `config` argument will not overwrite what the user typed while this composable stays in
    // composition.
    var modoRelay  by remember { mutableStateOf(config.modoRelay) }
    var servidor   by remember { mutableStateOf(config.servidor) }
    // The port is held as text so the field can be edited freely, including empty. It is converted
    // back to a number only when "Conectar" is pressed.
    var puerto     by remember { mutableStateOf(config.puerto.toString()) }
    var relayId    by remember { mutableStateOf(config.relayId) }
    var token      by remember { mutableStateOf(config.token) }
    // This only controls whether the token is masked on screen. It never affects the value sent.
    var showPass   by remember { mutableStateOf(false) }

    // `estadoCon` holds one value, so at most one of these three flags is true. Any other state
    // falls into the "Desconectado" branch below.
    val conectado   = estadoCon is EstadoCon.Conectado
    val conectando  = estadoCon is EstadoCon.Conectando
    val error       = estadoCon is EstadoCon.Error
    // Connecting and error are handled alike in two places: both show "Cancelar" and both keep the
    // form locked closed.
    val conectandoOError = conectando || error

    // The form sits inside this same `Column`, so while it is expanded it pushes down whatever is
    // placed below this bar.
    Column(modifier = modifier.fillMaxWidth().background(gradioCard)) {

        // ── Franja de estado ────────────────────────────────────────
        Row(
            modifier          = Modifier
                .fillMaxWidth()
                .then(if (!conectado && !conectandoOError)
                    Modifier.clickable { expanded = !expanded }
                else Modifier)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Icono de la app
            Image(
                painter            = painterResource(R.drawable.gradio_logo),
                contentDescription = "G Radio",
                modifier           = Modifier.size(28.dp)
            )

            // The top row runs: logo, gap, status text, spinner while connecting, then the action
            // button or the expand arrow.
            Spacer(Modifier.width(8.dp))

            // Texto de estado
            val (color, texto) = when {
                // The cast cannot fail, because this branch runs only when `conectado` was true
                // for this same `estadoCon`.
                conectado  -> gradioGreen              to "● Conectado  v${(estadoCon as EstadoCon.Conectado).version}"
                // The order of the `when` branches matters only as a fallback. Since just one flag
                // can be true, each state gets exactly one colour and label.
                conectando -> warningColor             to "⟳ Conectando…"
                // A long error message is cut to one line with an ellipsis by the `Text` below.
                error      -> errorColor               to "✗ ${(estadoCon as EstadoCon.Error).mensaje}"
                else       -> onSurfaceDim             to "● Desconectado"
            }

            // `weight(1f)` gives the label all the width left over after the fixed-size items.
            // This keeps the spinner and button pinned to the right edge.
            Text(
                text     = texto,
                color    = color,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // Indicador de progreso mientras conecta
            if (conectando) {
                // The spinner appears only while connecting, not in the error state, even though
                // both states share the cancel button.
                CircularProgressIndicator(
                    modifier   = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                    color      = warningColor
                )
                // This gap separates the spinner from the cancel button and exists only when the
                // spinner does.
                Spacer(Modifier.width(6.dp))
            }

            // Botón cancelar / desconectar / expandir
            when {
                // When connected, the strip itself is not clickable. This button is the only
                // action offered.
                conectado -> {
                    // `onDesconectar` is passed through directly. `expanded` needs no reset here,
                    // because the form cannot be open while connected.
                    TextButton(
                        onClick = onDesconectar,
                        colors  = ButtonDefaults.textButtonColors(contentColor = errorColor)
                    ) { Text("Desconectar", fontSize = 12.sp) }
                }
                // In the error state, "Cancelar" calls the same `onDesconectar` as a real
                // disconnect. The caller is expected to move the state back to disconnected.
                conectandoOError -> {
                    // Clearing `expanded` makes the form stay closed when the state returns to
                    // disconnected. The user then has to tap the strip to reopen it.
                    TextButton(
                        onClick = { onDesconectar(); expanded = false },
                        colors  = ButtonDefaults.textButtonColors(contentColor = errorColor)
                    ) { Text("Cancelar", fontSize = 12.sp) }
                }
                else -> {
                    // This icon is only an indicator. Taps are handled by the `clickable` on the
                    // whole row, which is applied only in this disconnected state.
                    Icon(
                        imageVector        = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                        contentDescription = "Configuración",
                        tint               = onSurfaceDim,
                        modifier           = Modifier.size(20.dp)
                    )
                }
            }
        }

        // ── Formulario desplegable ──────────────────────────────────
        AnimatedVisibility(visible = expanded && !conectado && !conectandoOError) {
            // Showing the form also requires the plain disconnected state. So if `expanded` were
            // true during connecting or error, the form would still stay hidden.
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {

                // Toggle LAN / Relay
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Whichever of "LAN" and "Internet (relay)" is active is highlighted in green;
                    // the other is dimmed.
                    Text("LAN", fontSize = 13.sp,
                         color = if (!modoRelay) gradioGreen else onSurfaceDim)
                    // Switching mode does not clear the other mode's fields. Both the LAN and
                    // relay values are kept and both go into the `Config`.
                    Switch(
                        checked         = modoRelay,
                        onCheckedChange = { modoRelay = it },
                        modifier        = Modifier.padding(horizontal = 8.dp),
                        colors          = SwitchDefaults.colors(
                            checkedThumbColor = gradioGreen,
                            checkedTrackColor = gradioGreenDk
                        )
                    )
                    Text("Internet (relay)", fontSize = 13.sp,
                         color = if (modoRelay) gradioGreen else onSurfaceDim)
                }

                // This gap separates the mode switch from the mode-specific fields.
                Spacer(Modifier.height(6.dp))

                // Only the active mode's fields are shown. In relay mode, an edit that would make
                // the ID longer than 8 characters or add a non-digit is rejected whole. For
                // example, pasting "1234-567" leaves the previous ID unchanged.
                if (!modoRelay) {
                    // ── Campos LAN ──
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top) {
                        // `KeyboardType.Uri` only changes the soft keyboard layout. Any text is
                        // accepted as the server address.
                        OutlinedTextField(
                            value = servidor, onValueChange = { servidor = it },
                            label = { Text("IP servidor", fontSize = 11.sp) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                            singleLine = true,
                            colors = textFieldColors(),
                            modifier = Modifier.weight(1f)
                        )
                        // Non-digits are stripped rather than rejected, so typing "80a8" yields
                        // "808". There is no length limit here, so the number may not fit in an
                        // `Int`.
                        OutlinedTextField(
                            value = puerto,
                            onValueChange = { puerto = it.filter { c -> c.isDigit() } },
                            label = { Text("Puerto", fontSize = 11.sp) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = textFieldColors(),
                            modifier = Modifier.width(80.dp)
                        )
                    }
                } else {
                    // ── Campo Relay ID ──
                    OutlinedTextField(
                        value = relayId,
                        onValueChange = { if (it.length <= 8 && it.all(Char::isDigit)) relayId = it },
                        label = { Text("ID del servidor (8 dígitos)", fontSize = 11.sp) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        colors = textFieldColors(),
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // This gap separates the address or ID fields from the token field.
                Spacer(Modifier.height(6.dp))

                // ── Token / clave de acceso ──
                OutlinedTextField(
                    value = token, onValueChange = { token = it },
                    label = { Text("Contraseña / token", fontSize = 11.sp) },
                    visualTransformation = if (showPass) VisualTransformation.None
                                          else PasswordVisualTransformation(),
                    trailingIcon = {
                        IconButton(onClick = { showPass = !showPass }) {
                            // The icon shows the action a tap would take: VisibilityOff while the
                            // token is visible, Visibility while it is masked.
                            Icon(
                                if (showPass) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                contentDescription = null, tint = onSurfaceDim)
                        }
                    },
                    singleLine = true,
                    colors = textFieldColors(),
                    modifier = Modifier.fillMaxWidth()
                )

                // This gap separates the token field from the connect button.
                Spacer(Modifier.height(8.dp))

                // An empty or out-of-range port becomes 7777. For example, "" or "99999999999"
                // both give `null` from `toIntOrNull`. The server address, token and relay ID are
                // passed exactly as typed, and may be empty.
                Button(
                    onClick = {
                        onConectar(Config(
                            servidor  = servidor,
                            puerto    = puerto.toIntOrNull() ?: 7777,
                            token     = token,
                            modoRelay = modoRelay,
                            relayId   = relayId
                        ))
                        expanded = false
                    },
                    colors   = ButtonDefaults.buttonColors(
                        containerColor = gradioGreen,
                        contentColor   = MaterialTheme.colorScheme.background
                    ),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The label uses the theme background colour set in the button colours, shown
                    // against the green container.
                    Text("Conectar", fontWeight = FontWeight.Bold)
                }

                // This bottom padding keeps the button clear of the divider while the form is
                // open.
                Spacer(Modifier.height(8.dp))
            }
        }
        // The divider is drawn in every state, below the strip or below the open form.
        HorizontalDivider(thickness = 1.dp, color = gradioSurface)
    }
}

@Composable
private fun textFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor     = onBg,
    unfocusedTextColor   = onBg,
    cursorColor          = gradioGreen,
    focusedBorderColor   = gradioGreen,
    unfocusedBorderColor = onSurfaceDim.copy(alpha = 0.5f),
    focusedLabelColor    = gradioGreen,
    unfocusedLabelColor  = onSurfaceDim
)
