package garratro.turboeditor.util;

import android.content.Context;
import android.os.Build;

public class Device {

    /**
     * A tablet is a screen of at least 600dp on its smaller side, where the two-pane layout shows.
     */
    public static boolean getIsTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean hasKitKatApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
