package com.dalletor.feature.main

import androidx.compose.runtime.MutableState
import com.dalletor.core.data.PravilaRepository
import com.dalletor.core.engine.Pravila
import kotlinx.coroutines.CoroutineScope

/**
 * Kao [MainActivityAppRootClosure1x1x1], ali pravila ponovno učita u stanje
 * bez obzira na rezultat osvježavanja.
 */
internal class MainActivityAppRootClosure19x1x1(
    private val repo: PravilaRepository,
    private val pravilaState: MutableState<Pravila>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repo.osvjeziAkoTreba()
        pravilaState.value = repo.ucitaj()
    }
}
