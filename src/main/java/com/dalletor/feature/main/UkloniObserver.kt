/*
 * Detaches a given lifecycle observer from its owner when a Compose DisposableEffect is disposed,
 * undoing the registration made in ProvjeraPriNastavku.
 */
package com.dalletor.feature.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class UkloniObserver(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
