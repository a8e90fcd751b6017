package com.dalletor.feature.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalletor.BuildConfig
import com.dalletor.core.data.UpdateInfo

// Card content for the app itself: installed version, the new version with an update button,
// progress while it downloads and the outcome message.
internal class AplikacijaKartica(
    private val updateInfo: UpdateInfo?,
    private val updateWorking: Boolean,
    private val onAzuriraj: () -> Unit,
    private val updateMsg: String?
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(Modifier.padding(20.dp)) {
      Text("Verzija aplikacije: " + BuildConfig.VERSION_NAME, style = MaterialTheme.typography.titleMedium)
      if (updateInfo != null) {
        Spacer(Modifier.height(8.dp))
        Text("Dostupna je nova verzija " + updateInfo.versionName, style = MaterialTheme.typography.bodyLarge)
        if (updateInfo.changelog.isNotBlank()) {
          Text(updateInfo.changelog, color = MaterialTheme.colorScheme.onSurfaceVariant,
              style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(12.dp))
        if (updateWorking) {
          CircularProgressIndicator()
        } else {
          Button(onClick = onAzuriraj, shape = RoundedCornerShape(12.dp)) { Text("Ažuriraj") }
        }
      }
      if (updateMsg != null) {
        Spacer(Modifier.height(8.dp))
        Text(updateMsg, style = MaterialTheme.typography.bodyMedium)
      }
    }
  }
}
