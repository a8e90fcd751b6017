package com.dalletor.feature.main

import androidx.compose.runtime.Composer
import com.dalletor.core.data.UpdateInfo
import kotlin.Pair

// Restarts PostavkeEkran with the captured arguments when its scope recomposes.
internal class PostavkeEkranLambda4(
    private val onBack: (() -> Unit)?,
    private val person: Pair<String, String>?,
    private val content: ((String, (() -> Unit)?) -> Unit)?,
    private val pickContact: (() -> Unit)?,
    private val titleRes: Int,
    private val onDeletePerson: (() -> Unit)?,
    private val updateInfo: UpdateInfo?,
    private val flag: Boolean,
    private val version: String?,
    private val onUpdate: (() -> Unit)?,
    private val label: String?,
    private val onDismiss: (() -> Unit)?,
    private val count: Int,
    private val index: Int,
    private val mask: Int
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int): Unit =
      PostavkeEkran(onBack, person, content, pickContact,
      titleRes, onDeletePerson, updateInfo, flag, version, onUpdate, label,
      onDismiss, count, index, mask, composer, changed)
}
