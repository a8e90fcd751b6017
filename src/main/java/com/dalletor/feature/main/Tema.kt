/*
 * Shared palette and shapes for the screens: each level colour comes as a base, a Light and a Dark
 * shade.
 */
package com.dalletor.feature.main

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Boje razina nalaza (crveno = prijevara, žuto = oprez, zeleno = u redu) i zajednički oblici.
val Crveno = Color(0xFFD32F2F)
val CrvenoLight = Color(0xFFFDECEA)
val CrvenoDark = Color(0xFF8E1B1B)
val Zuto = Color(0xFFF9A825)
val ZutoLight = Color(0xFFFFF8E1)
val ZutoDark = Color(0xFF7A5200)
val Zeleno = Color(0xFF2E7D32)
val ZelenoLight = Color(0xFFE8F5E9)
val ZelenoDark = Color(0xFF1B4D1E)
val BgLight = Color(0xFFF6F7F9)
val TextPrimary = Color(0xFF1C1B1F)
val plavo = Color(0xFF1565C0)
val plavoLight = Color(0xFFE3F2FD)

/**
 * Buttons use a slightly smaller corner radius (14dp) than cards (16dp).
 */
val cardShape = RoundedCornerShape(16.dp)
val buttonShape = RoundedCornerShape(14.dp)
