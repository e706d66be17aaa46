/*
 * Posts transfer notifications through the system NotificationManager under two fixed ids, one for
 * downloads and one for uploads. Each progress update therefore replaces the previous notification
 * of its kind, and the end notification replaces the progress one. Progress notifications are
 * ongoing, so the user cannot swipe them away, while end notifications cancel themselves when
 * tapped.
 */
package garratro.turboeditor.util.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import java.io.File;

import garratro.turboeditor.R;

/**
 * The notifications of transfers: progress while they run, and one when a file is done.
 */
public class NotificationHelper {

    /**
     * Fixed ids mean two downloads running at once update the same notification.
     */
    private static final int DOWNLOAD_ID = 1;
    private static final int UPLOAD_ID = 2;

    public static void updateDownload(Context context, String title, int progress, int max) {
        showProgress(context, DOWNLOAD_ID, android.R.drawable.stat_sys_download, title, progress, max);
    }

    public static void updateUpload(Context context, String title, int progress, int max) {
        showProgress(context, UPLOAD_ID, android.R.drawable.stat_sys_upload, title, progress, max);
    }

    /**
     * Tapping it opens the downloaded file in an app for its type.
     */
    public static void downloadEnded(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the lower-case extension; an unknown extension gives null,
        // leaving the intent with no type.
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(FileHelper.getExtension(file.getName())));
        // FLAG_UPDATE_CURRENT refreshes a matching existing pending intent rather than keeping its
        // old contents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notify(context, DOWNLOAD_ID, builder(context, android.R.drawable.stat_sys_download_done, file.getName())
                .setContentText(context.getString(R.string.download_completato))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true));
    }

    public static void uploadEnded(Context context, String path) {
        notify(context, UPLOAD_ID, builder(context, android.R.drawable.stat_sys_upload_done, new File(path).getName())
                .setContentText(context.getString(R.string.upload_completato))
                .setAutoCancel(true));
    }

    /**
     * Removes every notification this app posted, including the ongoing progress ones.
     */
    public static void cancelAll(Context context) {
        manager(context).cancelAll();
    }

    private static void showProgress(Context context, int id, int icon, String title, int progress, int max) {
        // With indeterminate false the bar fills progress out of max, e.g. 30 of 120 shows a
        // quarter.
        notify(context, id, builder(context, icon, title).setProgress(max, progress, false).setOngoing(true));
    }

    private static NotificationCompat.Builder builder(Context context, int icon, String title) {
        return new NotificationCompat.Builder(context).setSmallIcon(icon).setContentTitle(title);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        manager(context).notify(id, builder.build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
