/*
 * Suspending pager action that targets the same page as NaRegistracijuNakonOdabira.
 */
package com.dalletor.feature.onboarding

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Animates the onboarding pager to page 2.
internal class NaRegistracijuBezOdabira(
    private val pager: PagerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Index 2 is the third page; the calling coroutine stays suspended while the pager
        // animates.
        pager.animateScrollToPage(2)
    }
}
