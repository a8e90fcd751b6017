/*
 * Wraps downloading the update APK named by an UpdateInfo as a suspend block, yielding a File that
 * InstalirajAzuriranje can then install.
 */
package com.dalletor.feature.main

import android.content.Context
import com.dalletor.core.data.ApkUpdater
import com.dalletor.core.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Preuzmi update APK. */
internal class PreuzmiAzuriranje(
    private val ctx: Context,
    private val info: UpdateInfo
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File =
        ApkUpdater.download(ctx, info.apkUrl)
}
