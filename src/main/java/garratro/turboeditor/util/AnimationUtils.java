/*
 * Both overloads pass scaleUp's options Bundle to the start call; a null Bundle starts the
 * activity with its default transition.
 */
package garratro.turboeditor.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Starts activities that grow out of the view that was tapped; with no view they start plainly.
 */
public class AnimationUtils {

    public static void startActivityWithScale(Activity activity, Intent intent, View view) {
        activity.startActivity(intent, scaleUp(view));
    }

    public static void startActivityWithScale(Activity activity, Intent intent, int requestCode,
            View view) {
        activity.startActivityForResult(intent, requestCode, scaleUp(view));
    }

    private static Bundle scaleUp(View view) {
        // ActivityOptions exists only from API 16, so older devices also get null.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return null;
        }
        // The new window grows from the view's full bounds: offset 0,0 and its current width and
        // height, for example 200x80 px.
        return ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight())
                .toBundle();
    }
}
