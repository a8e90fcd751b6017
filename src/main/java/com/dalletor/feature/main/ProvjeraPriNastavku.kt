/*
 * Subscribes to the owner's lifecycle from a Compose DisposableEffect so that each resume launches
 * an update and licence check in the given scope, writing results into the two states. The
 * returned UkloniObserver removes this same observer when the effect is disposed.
 */
package com.dalletor.feature.main

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dalletor.core.data.Settings
import com.dalletor.core.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Efekt koji prati životni ciklus i pri nastavku rada ponovno provjerava
 * ažuriranje i licencu; observer se uklanja pri odbacivanju efekta.
 */
class ProvjeraPriNastavku(
    private val lifecycleOwner: LifecycleOwner,
    private val settings: Settings,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val updateInfoState: MutableState<UpdateInfo?>,
    private val licenseOkState: MutableState<Boolean>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // A new coroutine starts on every ON_RESUME, and nothing here cancels earlier
                // ones, so checks may overlap.
                coroutineScope.launch(
                    block = ProvjeriAzuriranjeILicencu(settings, context, updateInfoState, licenseOkState)
                )
            }
        }
        // If the owner is already resumed, the lifecycle replays events up to its current state,
        // so a check also starts right away.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Passing this exact observer instance is what lets dispose unregister it.
        return UkloniObserver(lifecycleOwner, observer)
    }
}
