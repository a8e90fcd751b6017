/*
 * Wraps sending a report as a suspend block over a coroutine scope and returns the report
 * service's Boolean result unchanged.
 */
package com.dalletor.feature.main

import androidx.compose.runtime.MutableState
import com.dalletor.core.data.PrijavaService
import com.dalletor.core.engine.Nalaz
import com.dalletor.core.engine.Pravila
import kotlinx.coroutines.CoroutineScope

/**
 * Prijavljuje zadnji provjereni tekst s bodovima nalaza i verzijom aktivnih
 * pravila (vidi [com.dalletor.core.data.PrijavaService]).
 */
internal class PosaljiPrijavu(
    private val nalaz: Nalaz,
    private val zadnjiTekstState: MutableState<String>,
    private val pravilaState: MutableState<Pravila>
) : suspend (CoroutineScope) -> Boolean {
    /**
     * Both states are read when the block runs, not at construction, so the text and rule version
     * sent are whatever they hold at that moment.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean =
        PrijavaService.prijavi(
            zadnjiTekstState.value,
            nalaz.bodovi,
            pravilaState.value.verzija
        )
}
