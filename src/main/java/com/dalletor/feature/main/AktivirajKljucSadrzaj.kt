/*
 * Row content for the activation button: it shows a 22 dp progress spinner while the shared
 * working flag is true, and otherwise shows the activation label.
 */
package com.dalletor.feature.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AktivirajKljucSadrzaj(
    private val workingDelegate: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // Reading the state's value here makes Compose recompose this content whenever the flag
        // flips.
        if (workingDelegate.value) {
            CircularProgressIndicator(Modifier.height(22.dp))
        } else {
            Text("Aktiviraj ključ", fontSize = 18.sp)
        }
    }
}
