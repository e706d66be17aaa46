package garratro.turboeditor.util.helpers;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import garratro.turboeditor.util.MimeTypes;

public class FileHelper {

    private static final String[] TEXT_EXTENSIONS = {"txt", "log", "md", "csv", "ini", "conf",
            "cfg", "properties", "yml", "yaml"};

    /**
     * Where remote files are downloaded to be opened: a hidden folder in the device storage, so
     * other apps can read them.
     */
    public static String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(), ".remote_files_cache").getAbsolutePath();
    }

    /**
     * The text after the last dot, in lower case, or "" when the name has none.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static boolean isZipFile(String name) {
        return getExtension(name).equals("zip");
    }

    public static boolean canOpenAsText(String name) {
        String ext = getExtension(name);
        return Arrays.asList(TEXT_EXTENSIONS).contains(ext)
                || Arrays.asList(MimeTypes.MIME_HTML).contains(ext)
                || Arrays.asList(MimeTypes.MIME_CODE).contains(ext);
    }

    public static boolean canOpenAsImage(String name) {
        return Arrays.asList(MimeTypes.MIME_PICTURE).contains(getExtension(name));
    }
}
