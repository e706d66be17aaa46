/*
 * Shows a short toast from a text, a string resource or an exception.
 */
package garratro.turboeditor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the exception's message, or its type when it has none.
     */
    public static void showShort(Context context, Exception e) {
        // toString gives the class name, so an IOException with no message shows
        // "java.io.IOException".
        showShort(context, e.getMessage() != null ? e.getMessage() : e.toString());
    }
}
