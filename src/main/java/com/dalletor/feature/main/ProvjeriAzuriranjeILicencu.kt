/*
 * Runs an update check and then a licence revalidation, each on the IO dispatcher, and publishes
 * the results to Compose state back in the caller's context.
 */
package com.dalletor.feature.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalletor.core.data.LicenseManager
import com.dalletor.core.data.Settings
import com.dalletor.core.data.UpdateChecker
import com.dalletor.core.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Provjera ažuriranja, zatim ponovna verifikacija licence; oba poziva idu na IO
 * dretvi, a rezultati se upisuju u stanje.
 */
internal class ProvjeriAzuriranjeILicencu(
    private val settings: Settings,
    private val ctx: Context,
    private val updateInfoState: MutableState<UpdateInfo?>,
    private val licenseOkState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val info = withContext(Dispatchers.IO) { UpdateChecker(ctx).provjeri() }
        // A null result leaves any previously found update in place instead of clearing it.
        if (info != null) updateInfoState.value = info

        withContext(Dispatchers.IO) { LicenseManager.revalidate(ctx) }
        // This runs only after revalidate returns, so it reads the fresh status, and it runs on
        // the caller's dispatcher, not IO.
        licenseOkState.value = LicenseManager.allowed(settings)
    }
}
