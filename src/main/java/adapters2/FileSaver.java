package adapters2;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a file that the server sends as Base64 text (a statement or a receipt PDF) in the app's Downloads folder. */
public class FileSaver {

    /** The saved file, or null when the text is not Base64 or the file cannot be written. */
    public static File saveFile(Context context, String base64Content, String fileName) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64Content, Base64.DEFAULT));
            return file;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
