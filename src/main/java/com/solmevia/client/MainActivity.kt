/*
 * Builds the client's whole Compose UI: the activity applies the theme and passes a MainViewModel
 * to GRadioClientApp, which collects the view model's config, connection state and snackbar
 * message as Compose state. A connection bar sits above whichever screen the local pantalla state
 * selects, and the bottom bar changes that state only through its onSelect callback. Every screen
 * receives the same view model instance, so all tabs read and change one shared state. Snackbar
 * text goes one way: the view model publishes it, the effect shows it, and the effect then asks
 * the view model to clear it.
 */
package com.solmevia.client

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solmevia.client.ui.components.ConnectionBar
import com.solmevia.client.ui.screens.BotoneraScreen
import com.solmevia.client.ui.screens.BuscadorScreen
import com.solmevia.client.ui.screens.ComerciosScreen
import com.solmevia.client.ui.screens.ParrillaScreen
import com.solmevia.client.ui.screens.PautajeScreen
import com.solmevia.client.ui.screens.PlayerScreen
import com.solmevia.client.ui.screens.VisorScreen
import com.solmevia.client.ui.theme.GRadioClientTheme
import com.solmevia.client.ui.theme.GradioBg as gradioBg
import com.solmevia.client.ui.theme.GradioGreen as gradioGreen
import com.solmevia.client.ui.theme.GradioGreenDk as gradioGreenDk
import com.solmevia.client.ui.theme.GradioSurface as gradioSurface
import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel() here is scoped to the activity, so when a configuration change recreates the
        // activity it gets the same MainViewModel and keeps the connection state. pantalla, held
        // with plain remember, does not survive that and goes back to Player.
        setContent { GRadioClientTheme { GRadioClientApp(viewModel()) } }
    }
}

@Composable
fun GRadioClientApp(vm: MainViewModel) {
    // Only these three flows are collected at this level, so a change in any of them recomposes
    // GRadioClientApp. Everything else a screen needs reaches it through vm.
    val config by vm.config.collectAsState()
    val estadoCon by vm.estadoCon.collectAsState()
    val snackbar by vm.snackbar.collectAsState()

    // Held with remember, not rememberSaveable, so the chosen tab falls back to Player whenever
    // this state is recreated.
    var pantalla by remember { mutableStateOf<Screen>(Screen.Player) }
    // Remembered so that one host keeps the message being shown across recompositions. A fresh
    // SnackbarHostState on each recomposition would lose it.
    val snackbarHostState = remember { SnackbarHostState() }

    // Mostrar snackbars del ViewModel
    LaunchedEffect(snackbar) {
        // When the message is null the effect does nothing. It still restarts each time the key
        // changes, including the change back to null after limpiarSnackbar.
        snackbar?.let {
            // showSnackbar suspends until the message is dismissed or times out. If a new message
            // arrives first, this effect is cancelled and restarted with the new one, so the clear
            // below is skipped for the old message.
            snackbarHostState.showSnackbar(it, duration = SnackbarDuration.Short)
            // Resetting to null lets an identical message show again later, because a StateFlow
            // does not emit a value equal to its current one.
            vm.limpiarSnackbar()
        }
    }

    // The inner padding keeps the content clear of the bottom bar.
    Scaffold(
        bottomBar = { BottomNavBar(pantalla) { pantalla = it } },
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = { Snackbar(it) }) },
        containerColor = gradioBg
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Barra de conexión (siempre visible en el top)
            ConnectionBar(estadoCon, config, { vm.conectar(it) }, { vm.desconectar() })

            // Pantalla activa
            Box(Modifier.fillMaxSize()) {
                // Every Screen shown in the bottom bar needs a branch here, or selecting it leaves
                // the area blank.
                when (pantalla) {
                    // Each branch gets the shared vm. Switching tabs takes the previous screen out
                    // of composition, so anything that screen kept with remember is discarded and
                    // rebuilt when the tab is chosen again.
                    Screen.Player    -> PlayerScreen(vm)
                    Screen.Buscador  -> BuscadorScreen(vm)
                    Screen.Parrilla  -> ParrillaScreen(vm)
                    Screen.Botonera  -> BotoneraScreen(vm)
                    Screen.Pautaje   -> PautajeScreen(vm)
                    Screen.Comercios -> ComerciosScreen(vm)
                    Screen.Visor     -> VisorScreen(vm)
                }
            }
        }
    }
}

// ─── Bottom Navigation ────────────────────────────────────────────────────────

val SCREENS = listOf(
    Screen.Player, Screen.Buscador, Screen.Parrilla,
    Screen.Botonera, Screen.Pautaje, Screen.Comercios, Screen.Visor
)

/**
 * BottomNavBar holds no state. The selected tab comes in as actual and clicks go out through
 * onSelect, so the caller owns pantalla. An item counts as selected when it equals actual.
 * Clicking the current tab passes the same value back, and mutableStateOf ignores a write equal to
 * the value it already holds. Labels are limited to one 10sp line with an ellipsis, so a long
 * label in a row of seven tabs is cut rather than wrapped.
 */
@Composable
private fun BottomNavBar(actual: Screen, onSelect: (Screen) -> Unit) {
    NavigationBar(containerColor = gradioSurface, contentColor = onBg) {
        // The order of SCREENS sets the order of the tabs. Adding a screen to the bar means adding
        // it there.
        SCREENS.forEach { screen ->
            NavigationBarItem(
                selected   = actual == screen,
                onClick    = { onSelect(screen) },
                icon       = {
                    Box(Modifier.size(24.dp)) {
                        // The 24dp box holds every icon to the same size.
                        TabIcon(screen)
                    }
                },
                label      = {
                    Text(screen.labelCorto(), fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                },
                colors     = NavigationBarItemDefaults.colors(
                    selectedIconColor   = gradioGreen,
                    selectedTextColor   = gradioGreen,
                    indicatorColor      = gradioGreenDk.copy(alpha = 0.2f),
                    unselectedIconColor = onSurfaceDim,
                    unselectedTextColor = onSurfaceDim
                )
            )
        }
    }
}

/** The tab's icon; the label below it names the tab. */
@Composable
private fun TabIcon(screen: Screen) = Icon(screen.icon, contentDescription = null)

/** The tab's label as the bottom bar shows it. */
private fun Screen.labelCorto() = label
