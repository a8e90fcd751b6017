/*
 * Draws the call button's content as a class that implements the composable RowScope function
 * type, so it can be called like a lambda inside a button's content slot. Only the pair's first
 * element is used, put after a fixed prefix.
 */
package com.dalletor.feature.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the call button: phone icon followed by the contact's name.
internal class CallButtonIconLambda(
    private val osoba: Pair<String, String>
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    // The icon has a null contentDescription, so the text beside it is the only accessible label.
    Icon(Icons.Filled.Call, null, Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text("Nazovi " + osoba.first, style = MaterialTheme.typography.labelLarge)
  }
}
