package garratro.turboeditor.util;

public class StringHelper {

    /**
     * Joins a folder and a name with exactly one separator, e.g. "/a/" + "b" and "/a" + "b" both
     * give "/a/b".
     */
    public static String join(String folder, String name) {
        if (folder.endsWith("/")) {
            return folder + name;
        }
        return folder + "/" + name;
    }
}
