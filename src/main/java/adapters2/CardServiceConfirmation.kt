package adapters2

import android.app.AlertDialog
import android.content.Context
import models.DetailRow

/** The summary that a form shows before it goes on (card service, card request, DPS): its rows, Confirm or Cancel. */
class CardServiceConfirmation {

    fun show(context: Context, details: List<DetailRow>, title: String, onConfirm: () -> Unit) {
        val message = details.joinToString("\n") { "${it.label}: ${it.value}" }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Confirm") { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
