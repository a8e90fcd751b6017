package com.dalletor.feature.main

import androidx.compose.runtime.MutableState
import com.dalletor.core.data.PravilaRepository
import com.dalletor.core.engine.Pravila
import kotlinx.coroutines.CoroutineScope

/**
 * Kao [OsvjeziPravila], ali pravila ponovno učita u stanje
 * bez obzira na rezultat osvježavanja.
 */
internal class OsvjeziIUcitajPravila(
    private val repo: PravilaRepository,
    private val pravilaState: MutableState<Pravila>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repo.osvjeziAkoTreba()
        pravilaState.value = repo.ucitaj()
    }
}
