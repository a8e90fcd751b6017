/*
 * Uses the same suspend-function-object pattern to move the pager to one fixed page.
 */
package com.dalletor.feature.onboarding

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Animates the onboarding pager to page 1.
internal class NaOdabirOsobe(
    private val pager: PagerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Index 1 is the second page; the call returns only after the scroll animation completes
        // or is cancelled.
        pager.animateScrollToPage(1)
    }
}
