package br.com.gardatix.tms.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import br.com.gardatix.tms.Configurations;

public class FilesUtil {

    /** Creates the empty file name + extension in the app's storage folder. */
    public static File createFile(String name, String extension) throws IOException {
        File file = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + name + extension);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The content's MIME type, from its provider or else its extension; "" when unknown. */
    public static String getMimeType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type == null ? "" : type;
    }

    /**
     * The path of a file URI, or the display name of a content URI, given the extension of its
     * MIME type when it has none. Never null.
     */
    public static String getAbsolutePath(Uri uri, Context context) {
        String path = uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType(context, uri));
            if (path != null && !path.contains(".") && extension != null) {
                path += "." + extension;
            }
        }
        return path == null ? "" : path;
    }

    /** Copies the content at source into destination, creating its folder. */
    public static void copy(Context context, Uri source, File destination) throws IOException {
        destination.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Writes the base64 content of a PDF receipt to the app's cache folder, which the FileProvider
     * shares (res/xml/file_paths.xml).
     */
    public static File createPdfFromBase64(Context context, String base64) throws IOException {
        File file = new File(context.getCacheDir(), "comprovante.pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
        return file;
    }
}
