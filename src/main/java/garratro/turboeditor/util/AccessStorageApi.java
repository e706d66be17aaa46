package garratro.turboeditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Names and paths of the files that Uris of other apps point to (file: and content: Uris).
 */
public class AccessStorageApi {

    public static String getName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String name = query(context, uri, OpenableColumns.DISPLAY_NAME);
            if (name != null) {
                return name;
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The file's path on this device; for a content: Uri the provider's data column, or, when the
     * provider gives none, a copy of the document in the app's cache under its display name.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = query(context, uri, MediaStore.MediaColumns.DATA);
            if (path != null) {
                return path;
            }
            File copy = new File(context.getCacheDir(), new File(getName(context, uri)).getName());
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                FileUtils.copyInputStreamToFile(inputStream, copy);
                return copy.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri.getPath();
    }

    private static String query(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
