package garratro.turboeditor.util.compat;

/**
 * Remembers the client and the local copy of the remote file last opened in another app, so the
 * copy can be uploaded again when the user comes back.
 */
public class IntentHelper {

    private static IServerClient client;
    private static String filePath;

    public static void addClient(IServerClient serverClient) {
        client = serverClient;
    }

    public static void addFilePath(String path) {
        filePath = path;
    }

    public static String getFilePath() throws Exception {
        if (filePath == null) {
            throw new Exception("No file was opened");
        }
        return filePath;
    }
}
