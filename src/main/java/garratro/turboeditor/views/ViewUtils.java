/*
 * Maps a boolean to VISIBLE or GONE, so hidden views take no space.
 */
package garratro.turboeditor.views;

import android.view.View;

public class ViewUtils {

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
