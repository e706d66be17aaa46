package garratro.turboeditor.util.helpers;

/**
 * Holds the change marker (size plus modification time) of the file last opened in another app.
 */
public class OpenFileHelper {

    private static long id;

    public static long getId() {
        return id;
    }

    public static void setId(long id) {
        OpenFileHelper.id = id;
    }
}
