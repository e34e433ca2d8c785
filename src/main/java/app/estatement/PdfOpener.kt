package app.estatement

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

object PdfOpener {
    /**
     * A null file is treated as a failed save; otherwise the file is shown through a content URI
     * so the viewing app needs no direct file-path access.
     */
    fun openPdf(context: Context, file: File?, fileName: String) {
        if (file != null) {
            try {
                // The authority must match a FileProvider declared as the package name plus
                // ".provider", and the file must lie under that provider's configured paths.
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    file
                )
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/pdf")
                    // Grants the receiving viewer temporary read access to the URI.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                }
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No application found to open PDF files", Toast.LENGTH_SHORT).show()
            }
            // Runs whether or not a viewer was found, so the download message follows any "no
            // application" message.
            Toast.makeText(context, "$fileName Downloaded", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, "Failed to save PDF file", Toast.LENGTH_SHORT).show()
        }
    }
}
