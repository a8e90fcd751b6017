/*
 * Wraps a back-arrow IconButton in a class that implements the composable no-argument function
 * type, so an instance fits where a slot lambda is expected.
 */
package com.dalletor.feature.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Navigation icon of the top bar; a click calls onNatrag.
internal class NatragGumb(
    private val onNatrag: () -> Unit
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // The callback is passed straight through, so this class holds no state.
    IconButton(onClick = onNatrag,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Natrag") })
  }
}
