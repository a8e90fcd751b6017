package com.dalletor.feature.main

import com.dalletor.core.data.RegistracijaService
import kotlinx.coroutines.CoroutineScope

/**
 * Poziva registracijsku uslugu iz UI sloja; marketing je opcionalan opt-in,
 * a treći argument se uvijek šalje kao `true`.
 */
internal class PosaljiRegistraciju(
    private val mail: String,
    private val marketing: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        RegistracijaService.registriraj(mail, marketing, true)
    }
}
