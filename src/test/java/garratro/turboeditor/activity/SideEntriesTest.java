/*
 * Runs ClientActivity and its side activities under Robolectric against a local FTP server from
 * TestServers. Each test seeds files in external storage or in the server's home folder, starts
 * the activity and polls the rendered lists until they match. serve must run before start, because
 * the account has to be in Realm before the activity reads it. connect then taps drawer row 1 and
 * waits for the remote fragment. The shared helpers names, row and waitForList read labels from
 * laid-out rows, so each check sees what the user sees. tearDown stops every server after each
 * test.
 */
package garratro.turboeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import garratro.turboeditor.R;
import garratro.turboeditor.TestServers;
import garratro.turboeditor.TestUtil;
import garratro.turboeditor.dialogfragment.AboutDialog;
import garratro.turboeditor.fragment.AbstractFileListFragment;
import garratro.turboeditor.fragment.EmptyRemoteFragment;
import garratro.turboeditor.fragment.RemoteFragment;
import garratro.turboeditor.util.compat.FtpAccount;

/**
 * Issue 6: settings and about, the file picker, the picture viewer, sharing into the app,
 * uploading from another app, the notifications of transfers and the two-pane tablet screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SideEntriesTest {

    /**
     * Gives each test a fresh folder for the FTP home and for provider documents, deleted when the
     * test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The emulated external storage that the local pane lists; files written here show up in the
     * local list.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /**
     * Set only by serve, so it stays null in a test that never calls serve.
     */
    private File home;

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including a failed one, so no server from one test is left
        // running into the next.
        TestServers.stopAll();
    }

    // An FTP server on home and its account stored as the app stores it, before the app starts.
    private void serve(String... files) throws Exception {
        // TemporaryFolder refuses to create an existing folder twice, so a test can call serve at
        // most once.
        home = tmp.newFolder("ftp");
        for (String file : files) {
            // Each file holds "remote " plus its path. "doc.txt" therefore holds 14 bytes, and
            // "sub/f.txt" also creates the folder sub.
            FileUtils.writeStringToFile(new File(home, file), "remote " + file);
        }
        // Returns the port the server listens on, which the stored account needs.
        int port = TestServers.startFtp(home, false);
        // createObject needs an open write transaction, so the account is built between begin and
        // commit.
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        TestServers.ftp(realm.createObject(FtpAccount.class), port, TestServers.PASSWORD, true, 0, "");
        realm.commitTransaction();
        // Closing this test's instance keeps the committed account, which the activity reads
        // through its own instance.
        realm.close();
    }

    // Taps the account's row in the drawer and waits for the remote list.
    private static RemoteFragment connect(ClientActivity activity, String... expected) throws Exception {
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, 1, 1);
        // getRemoteFragment stays null until the connection has put the remote fragment in place.
        TestUtil.waitFor(() -> activity.getRemoteFragment() != null);
        waitForList(activity.getRemoteFragment(), expected);
        return activity.getRemoteFragment();
    }

    // Starts the app with the launcher's intent, or with one that another app sends.
    private static ActivityController<ClientActivity> start(Intent sent) {
        // A null intent falls back to the launcher intent from the package manager, as a start
        // from the home screen would. setup takes the activity through create, start and resume.
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ClientActivity.class, sent != null ? sent
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
    }

    /**
     * Returns an empty list while the adapter is null, so a wait keeps polling instead of failing.
     */
    private static List<String> names(AbstractFileListFragment fragment) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(fragment);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(row(list, i).<TextView>findViewById(R.id.label).getText().toString());
        }
        return names;
    }

    private static RecyclerView list(AbstractFileListFragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.listFile);
    }

    /**
     * A RecyclerView binds view holders only during layout, so the list is measured and laid out
     * at 1080 by 1920 first. A position outside the first screen, or one that is not there, gives
     * a null holder and a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void waitForList(AbstractFileListFragment fragment, String... expected) throws Exception {
        try {
            // waitFor signals a timeout with an AssertionError. The catch repeats the check as
            // assertEquals so the failure shows the expected and actual names.
            TestUtil.waitFor(() -> names(fragment).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(fragment));
        }
    }

    /**
     * Clicks every Button whose text contains the string and ignores any other matching view. If
     * nothing matches, nothing happens and no error is raised.
     */
    private static void clickText(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
    }

    /**
     * Taps a preference row and runs the main looper so any dialog it opens is shown. A negative
     * entry only taps the row. Otherwise that entry is clicked in the latest AlertDialog and the
     * looper runs again.
     */
    private static void pickPreference(ListView preferences, int position, int entry) {
        preferences.performItemClick(null, position, position);
        shadowOf(preferences.getContext().getMainLooper()).idle();
        if (entry >= 0) {
            ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
            entries.performItemClick(null, entry, entry);
            shadowOf(preferences.getContext().getMainLooper()).idle();
        }
    }

    @Test
    public void settingsChangeHowBothListsShowAndAboutShowsItsDialog() throws Exception {
        // 2048 bytes, which the detail text later shows as "2  -  KB". The dot file stays hidden
        // until the settings change.
        FileUtils.writeByteArrayToFile(new File(root, "a.txt"), new byte[2048]);
        FileUtils.writeByteArrayToFile(new File(root, ".dot"), new byte[1]);
        serve(".rdot");
        // 3072 bytes, later shown as "3  -  KB". In the default settings only r.bin is listed
        // remotely, because .rdot is hidden.
        FileUtils.writeByteArrayToFile(new File(home, "r.bin"), new byte[3072]);
        ActivityController<ClientActivity> controller = start(null);
        ClientActivity activity = controller.get();
        RemoteFragment remote = connect(activity, "r.bin");
        waitForList(activity.getLocalFragment(), "a.txt");
        View twoLines = row(list(remote), 0);
        // In the default rows the label sits inside a nested group rather than directly in the
        // row. The single-line check at the end looks for the opposite.
        assertTrue(twoLines.findViewById(R.id.label).getParent() != twoLines);

        clickText(activity, R.string.settings);
        // Robolectric records started activities without running them, so the test builds
        // SettingsActivity from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the client matches it going into the background while the settings
        // screen is in front.
        controller.pause().stop();
        ActivityController<SettingsActivity> settingsController =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = settingsController.get();
        ListView preferences = (ListView) settings.findViewById(android.R.id.list);
        // Together with the next two picks, these choices are what make hidden files appear, rows
        // switch to one line and sizes show in KB by the end of the test.
        pickPreference(preferences, 0, 0);
        pickPreference(preferences, 1, 1);
        pickPreference(preferences, 2, -1);

        // The fourth preference opens the about dialog, whose title must equal the nome_app
        // string.
        pickPreference(preferences, 3, -1);
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.nome_app), about.getTitleView().getText().toString());
        // Calls the static AboutDialog method directly and checks the title of the second dialog
        // it shows.
        AboutDialog.showTurboEditor(settings);
        MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.nome_app_turbo_editor), editor.getTitleView().getText().toString());

        settings.onBackPressed();
        settingsController.pause().stop().destroy();
        // Restarting and resuming the client makes it reload both lists with the new settings.
        controller.restart().resume();
        // Hidden entries are now listed, including .remote_files_cache in the storage root.
        waitForList(activity.getLocalFragment(), ".remote_files_cache", ".dot", "a.txt");
        waitForList(remote, ".rdot", "r.bin");
        // Position 2 is a.txt, after the two hidden entries.
        View local = row(list(activity.getLocalFragment()), 2);
        View singleLine = row(list(remote), 1);
        // The label's parent is now the row itself, which is the single-line layout.
        assertEquals(singleLine, singleLine.findViewById(R.id.label).getParent());
        assertTrue(((TextView) local.findViewById(R.id.detail)).getText().toString().startsWith("2  -  KB  -  "));
        assertTrue(((TextView) singleLine.findViewById(R.id.detail)).getText().toString().startsWith("3  -  KB  -  "));
    }

    /**
     * ACTION_SEND_MULTIPLE carries every uri as a list. Any other action carries only the first
     * uri, so at least one file is required, and an empty array throws IndexOutOfBoundsException.
     */
    private static Intent send(String action, File... files) {
        Intent intent = new Intent(action).setType("text/plain");
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            return intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        return intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
    }

    // Taps Upload on the "waiting to upload" bar that names these files.
    private static void tapUpload(Activity activity, String names) {
        // Runs a second of main-looper time so the snackbar posted for the shared files has
        // appeared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ArrayList<View> views = new ArrayList<>();
        // The bar's text is waiting_to_upload formatted with the names, for example "s2.txt,
        // s3.txt" for two files.
        activity.getWindow().getDecorView().findViewsWithText(views,
                activity.getString(R.string.waiting_to_upload, names), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, views.size());
        ((View) views.get(0).getParent()).findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void sharedFilesWaitForAConnectionAndUploadIntoTheRemoteFolder() throws Exception {
        serve("old.txt");
        File[] shared = new File[4];
        for (int i = 0; i < shared.length; i++) {
            shared[i] = new File(root, "s" + i + ".txt");
            FileUtils.writeStringToFile(shared[i], "shared " + i);
        }
        // This first share puts the file in the data field, not in EXTRA_STREAM, and arrives as
        // the launch intent before any connection exists.
        Intent data = new Intent(Intent.ACTION_SEND).setDataAndType(Uri.fromFile(shared[0]), "text/plain");
        ActivityController<ClientActivity> controller = start(data);
        ClientActivity activity = controller.get();
        // Upload is tapped while nothing is connected. The later check that s0.txt never reaches
        // the server shows this waiting upload is dropped.
        tapUpload(activity, "s0.txt");

        RemoteFragment remote = connect(activity, "old.txt");
        // newIntent delivers to the running activity, so each later share reaches it without a
        // restart.
        controller.newIntent(send(Intent.ACTION_SEND, shared[1]));
        tapUpload(activity, "s1.txt");
        waitForList(remote, "old.txt", "s1.txt");
        assertEquals("shared 1", FileUtils.readFileToString(new File(home, "s1.txt")));

        controller.newIntent(send(Intent.ACTION_SEND_MULTIPLE, shared[2], shared[3]));
        tapUpload(activity, "s2.txt, s3.txt");
        waitForList(remote, "old.txt", "s1.txt", "s2.txt", "s3.txt");
        assertEquals("shared 3", FileUtils.readFileToString(new File(home, "s3.txt")));
        assertFalse(new File(home, "s0.txt").exists());

        // The file name matches the uri's last segment, but the provider ignores the uri. The
        // uploaded name doc.txt comes from the provider's display name, not from this file.
        DocumentProvider.document = tmp.newFile("77");
        FileUtils.writeStringToFile(DocumentProvider.document, "shared document");
        // Registers the provider under this authority so that content uris with it resolve to the
        // provider.
        Robolectric.buildContentProvider(DocumentProvider.class).create("other.app.documents");
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://other.app.documents/shared/77")));
        tapUpload(activity, "doc.txt");
        // doc.txt comes first by name, ahead of the files uploaded earlier.
        waitForList(remote, "doc.txt", "old.txt", "s1.txt", "s2.txt", "s3.txt");
        assertEquals("shared document", FileUtils.readFileToString(new File(home, "doc.txt")));
    }

    // A document provider of another app: one document named doc.txt.
    public static class DocumentProvider extends ContentProvider {
        /**
         * Static so a test can set it before the resolver opens the file. Each test that uses the
         * provider sets it again.
         */
        static File document;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always one row with only the display name, whatever projection, selection or uri is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            cursor.addRow(new Object[] { "doc.txt" });
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the current document read-only, whatever the uri and mode.
            return ParcelFileDescriptor.open(document, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts are not supported: this returns null and stores nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates nothing and reports zero rows.
            return 0;
        }
    }

    @Test
    public void aDocumentPickedInAnotherAppIsCopiedAndUploadedOverTheRemoteFile() throws Exception {
        // The server's doc.txt holds "remote doc.txt", 14 bytes, which the picked 15-byte document
        // replaces.
        serve("doc.txt");
        DocumentProvider.document = tmp.newFile("7");
        FileUtils.writeStringToFile(DocumentProvider.document, "picked document");
        Robolectric.buildContentProvider(DocumentProvider.class).create("other.app.documents");
        ClientActivity activity = start(null).get();
        RemoteFragment remote = connect(activity, "doc.txt");

        remote.getView().findViewById(R.id.fab_get_file_from_other_app).performClick();
        // The button starts ACTION_OPEN_DOCUMENT for a result. Robolectric only records that
        // request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals(ClientActivity.ACTION_PICK_FILE, pick.requestCode);
        // Feeds back a result as if the user had picked document 7 in the other app.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://other.app.documents/document/7")));

        // the list loads again after the upload: 14 bytes before, 15 after
        TestUtil.waitFor(() -> ((TextView) row(list(remote), 0).findViewById(R.id.detail)).getText()
                .toString().startsWith("15 bytes"));
        assertEquals("picked document", FileUtils.readFileToString(new File(home, "doc.txt")));
        // The picked document is also left in the cache folder under its display name.
        assertEquals("picked document", FileUtils.readFileToString(new File(activity.getCacheDir(), "doc.txt")));
    }

    @Test
    public void aDownloadShowsProgressThenADoneNotificationThatOpensTheFile() throws Exception {
        serve();
        // 200000 zero bytes, the exact length checked after the download.
        FileUtils.writeByteArrayToFile(new File(home, "notes.txt"), new byte[200000]);
        ClientActivity activity = start(null).get();
        RemoteFragment remote = connect(activity, "notes.txt");
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE));

        // The long click selects the row and shows the contextual toolbar whose download item is
        // then run.
        row(list(remote), 0).performLongClick();
        ((Toolbar) activity.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.im_download, 0);
        boolean progressShown = false;
        // Twenty seconds are allowed before the loop's assertion fails.
        long end = System.currentTimeMillis() + 20000;
        File downloaded = new File(root, "notes.txt");
        // The loop ends only when one notification remains, it no longer has the ongoing flag and
        // the file exists. Main-looper tasks run one at a time so that notifications posted
        // between them can be seen. When the looper is idle, a short sleep lets the transfer
        // thread move on.
        while (notifications.size() != 1 || (notifications.getAllNotifications().get(0).flags
                & Notification.FLAG_ONGOING_EVENT) != 0 || !downloaded.exists()) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            for (Notification notification : notifications.getAllNotifications()) {
                // Any notification with a positive progress maximum, seen at any pass, counts as
                // progress having been shown.
                progressShown |= notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0;
            }
        }
        assertTrue(progressShown);
        assertEquals(200000, downloaded.length());

        Notification done = notifications.getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.download_completato),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the notification's PendingIntent starts the viewer. The start is recorded on the
        // application's shadow, not on the activity.
        done.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(downloaded), open.getData());
        assertEquals("text/plain", open.getType());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void aTabletConnectsGoesBackAndDisconnectsInItsDetailPane() throws Exception {
        // The nested path creates folder sub on the server, so the remote list first shows only
        // sub.
        serve("sub/f.txt");
        ClientActivity activity = start(null).get();
        RemoteFragment remote = connect(activity, "sub");
        // Under the sw600dp qualifier the remote fragment is in the detail pane, while the local
        // list is still shown next to it.
        assertSame(remote, activity.getFragmentManager().findFragmentById(R.id.fragment_detail));
        assertTrue(activity.getLocalFragment().getView().isShown());

        row(list(remote), 0).performClick();
        waitForList(remote, "f.txt");
        // With a remote subfolder open, back returns to the parent folder instead of leaving.
        activity.onBackPressed();
        waitForList(remote, "sub");

        shadowOf(activity).clickMenuItem(R.id.im_disconnect);
        // Idling the looper runs the fragment transaction that replaces the detail pane.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_detail) instanceof EmptyRemoteFragment);
        // With the remote side empty, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // The picks through the account form are in AccountsTest; here ".." and a back without a pick.
    @Test
    public void selectFileReturnsTheFolderTheUserStandsInOrNothing() throws Exception {
        // keys holds inner, so the picker can go down two levels and come back up one.
        new File(root, "keys/inner").mkdirs();

        Activity folders = pick(SelectFileActivity.Actions.SelectFolder);
        tapEntry(folders, "keys/");
        tapEntry(folders, "inner/");
        // ".." moves from inner up to keys, so the folder selected and returned is keys.
        tapEntry(folders, "..");
        shadowOf(folders).clickMenuItem(R.id.im_select_folder);
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertEquals(Uri.fromFile(new File(root, "keys")), shadowOf(folders).getResultIntent().getData());

        Activity none = pick(SelectFileActivity.Actions.SelectFile);
        tapEntry(none, "keys/");
        // A back press without a pick finishes the activity with RESULT_CANCELED and no result
        // intent.
        none.onBackPressed();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertNull(shadowOf(none).getResultIntent());
    }

    private static Activity pick(SelectFileActivity.Actions action) {
        // The action extra tells SelectFileActivity whether to pick a folder or a file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)
                .putExtra("action", action);
        return Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static void tapEntry(Activity activity, String name) {
        // The picker's list is the first child of the content view. Folder entries end in "/" and
        // ".." is an entry of its own.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // getPosition returns -1 for a name that is not there, and that position is clicked
        // anyway.
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(name);
        list.performItemClick(null, position, position);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureViewShowsTheImageAtItsPath() throws Exception {
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = new File(root, "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClientActivity activity = start(null).get();
        waitForList(activity.getLocalFragment(), "pic.png");
        row(list(activity.getLocalFragment()), 0).performClick();
        // Tapping an image in the local list starts ActivityPictureView, which the test builds
        // from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ActivityPictureView.class, intent).setup().get();

        ImageView view = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(3, shown.getWidth());
        assertEquals(2, shown.getHeight());
        // Pixel (1,1) lies inside the 3-by-2 image, so it must read back as red.
        assertEquals(Color.RED, shown.getPixel(1, 1));
        assertEquals("pic.png", viewer.getTitle().toString());
    }
}
