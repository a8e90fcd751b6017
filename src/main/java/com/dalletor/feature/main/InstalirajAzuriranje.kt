/*
 * Wraps installing a downloaded APK file as a suspend block over a coroutine scope, returning the
 * installer's Boolean result unchanged.
 */
package com.dalletor.feature.main

import android.content.Context
import com.dalletor.core.data.ApkUpdater
import kotlinx.coroutines.CoroutineScope
import java.io.File

/** Instaliraj preuzeti APK (delegira u [ApkUpdater.install]). */
internal class InstalirajAzuriranje(
    private val ctx: Context,
    private val file: File
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean = ApkUpdater.install(ctx, file)
}
