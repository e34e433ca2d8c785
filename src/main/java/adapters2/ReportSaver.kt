package adapters2

import android.content.Context
import android.os.Environment
import android.util.Base64
import java.io.File

/** Saves a report that the bank server sends (its bytes in base64) under the app's Downloads folder. */
object ReportSaver {

    fun save(context: Context, data: String, fileName: String): File {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        folder.mkdirs()
        val file = File(folder, File(fileName).name)
        file.writeBytes(Base64.decode(data, Base64.DEFAULT))
        return file
    }
}
