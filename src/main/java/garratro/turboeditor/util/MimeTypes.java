package garratro.turboeditor.util;

/**
 * File extensions (lower case, no dot) of each kind of file that a list shows with its own icon.
 */
public class MimeTypes {
    public static final String[] MIME_HTML = {"html", "htm", "xhtml", "xml"};
    public static final String[] MIME_CODE = {"c", "cpp", "h", "java", "py", "php", "js", "css",
            "sh", "json", "rb", "pl", "sql"};
    public static final String[] MIME_ARCHIVE = {"zip", "rar", "7z", "tar", "gz", "bz2", "apk"};
    public static final String[] MIME_MUSIC = {"mp3", "wav", "ogg", "flac", "m4a", "aac"};
    public static final String[] MIME_PICTURE = {"png", "jpg", "jpeg", "gif", "bmp", "webp"};
    public static final String[] MIME_VIDEO = {"mp4", "mkv", "avi", "3gp", "webm", "mov"};
}
