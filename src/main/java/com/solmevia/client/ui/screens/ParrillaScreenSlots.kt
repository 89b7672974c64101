/*
 * Provides a ready-made composable slot value that draws a small left-pointing chevron icon in the
 * theme's background-contrast color.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solmevia.client.ui.theme.OnBg as onBg

val horaAnteriorIcon: @Composable () -> Unit = { Icon(
                                                            imageVector = Icons.Default.ChevronLeft,
                                                            contentDescription = null,
                                                            tint = onBg,
                                                            modifier = Modifier.size(20.dp)
                                                        ) }
