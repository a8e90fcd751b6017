/*
 * Builds the contact card as a composable function-type class that branches on whether a contact
 * pair is present. The pair's first element is the name shown and the second is the number put in
 * the dial intent. The Context serves only to start that activity. All changes go out through the
 * pickContact and onObrisiOsobu callbacks, so this class holds no state.
 */
package com.dalletor.feature.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content for the saved contact: name, number and call/change/delete actions,
// or a prompt to pick a contact when none is set.
internal class OsobaKartica(
    private val osoba: Pair<String, String>?,
    private val ctx: Context,
    private val pickContact: () -> Unit,
    private val onObrisiOsobu: () -> Unit
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    Column(Modifier.padding(20.dp)) {
      // A null pair selects the empty-state branch. Otherwise the smart cast lets both elements be
      // read directly.
      if (osoba != null) {
        Text(osoba.first, style = MaterialTheme.typography.titleMedium)
        Text(osoba.second, color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. A
        // second element of "0911234567" gives "tel:0911234567". The content is delegated to
        // CallButtonIconLambda, which is invoked with this RowScope.
        Button(
            onClick = { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + osoba.second))) },
            shape = RoundedCornerShape(12.dp),
            content = { CallButtonIconLambda(osoba)(this) })
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          OutlinedButton(onClick = pickContact, shape = RoundedCornerShape(12.dp),
              content = { Text("Promijeni") })
          // Delete only invokes the callback, and nothing here asks for confirmation.
          OutlinedButton(onClick = onObrisiOsobu, shape = RoundedCornerShape(12.dp),
              colors = ButtonDefaults.outlinedButtonColors(contentColor = Crveno),
              content = { Text("Obriši") })
        }
      } else {
        Text("Nije postavljena", color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(12.dp))
        // This uses the same pickContact callback as Promijeni, so choosing a contact and
        // replacing one share one path.
        Button(onClick = pickContact, shape = RoundedCornerShape(12.dp),
            content = { Text("Odaberi kontakt") })
      }
    }
  }
}
