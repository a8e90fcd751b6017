package com.dalletor.feature.main

import androidx.compose.runtime.MutableState
import com.dalletor.core.data.PravilaRepository
import com.dalletor.core.engine.Pravila
import kotlinx.coroutines.CoroutineScope

/**
 * Osvježi pravila iz vanjskog izvora i, ako je osvježavanje nešto promijenilo,
 * ponovno učita pravila u in-memory stanje (`pravilaState`).
 */
internal class OsvjeziPravila(
    private val repo: PravilaRepository,
    private val pravilaState: MutableState<Pravila>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (repo.osvjeziAkoTreba()) {
            pravilaState.value = repo.ucitaj()
        }
    }
}
