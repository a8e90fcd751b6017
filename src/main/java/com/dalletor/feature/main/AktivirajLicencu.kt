/*
 * Suspending action that activates the license with the key held in shared state. It runs the
 * activation call on the IO dispatcher, then reports the result through the shared working and
 * error states or the success callback.
 */
package com.dalletor.feature.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalletor.core.data.LicenseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AktivirajLicencu(
    private val onAktivirano: () -> Unit,
    private val ctx: Context,
    private val keyDelegate: MutableState<String>,
    private val workingDelegate: MutableState<Boolean>,
    private val errorDelegate: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(p1: CoroutineScope) {
        val result = withContext(Dispatchers.IO) {
            LicenseManager.activate(ctx, keyDelegate.value)
        }
        // After withContext returns, code runs back on the caller's context. The flag is cleared
        // on both outcomes, and it is never set to true here.
        workingDelegate.value = false
        if (result.ok) onAktivirano() else errorDelegate.value = result.message
    }
}
