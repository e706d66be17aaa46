/*
 * Robolectric UI tests for the remote file browser against a local FTP server, plus the static
 * helpers that RemoteFragmentSftpTest imports. Server files are written under a temporary home
 * folder, and the app's local files under the emulated external storage. Each test stores its
 * accounts in Realm inside one transaction (store, then save), launches ClientActivity and
 * connects by tapping the account's drawer row. Work finishes on background threads, so the
 * helpers idle the main looper before reading dialogs, poll with TestUtil.waitFor, and force a
 * layout on lists so their rows exist to be clicked. The controller field lets a test pause,
 * restart or recreate the activity.
 */
package garratro.turboeditor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garratro.turboeditor.R;
import garratro.turboeditor.TestServers;
import garratro.turboeditor.TestUtil;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.activity.CreateAccountActivity;
import garratro.turboeditor.adapter.MyPagerAdapter;
import garratro.turboeditor.adapter.RecyclerAdapterDetailedList;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.helpers.FileHelper;

/**
 * Jobs 7 to 11 for an FTP account stored in the app's database, run from its drawer row against
 * an FTP server on 127.0.0.1; the helpers serve RemoteFragmentSftpTest too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RemoteFragmentTest {

    /**
     * Each test gets a new server home folder, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File root;
    private int port;
    private ActivityController<ClientActivity> controller;
    private ClientActivity activity;

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        // Downloads are checked here and local files are seeded here, because the tests expect
        // this folder to be where the local list reads and downloads land.
        root = Environment.getExternalStorageDirectory();
        // false starts a plain FTP server; the login test starts a second server with true for
        // FTPS.
        port = TestServers.startFtp(home, false);
    }

    @After
    public void tearDown() throws Exception {
        TestServers.stopAll();
    }

    /**
     * Leaves the transaction open so callers can create account objects in it. Every call must be
     * followed by save, or nothing is stored and the Realm stays open.
     */
    static Realm store() {
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        return realm;
    }

    /**
     * Commits first and then closes, so the activity launched afterwards sees the accounts.
     */
    static void save(Realm realm) {
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Uses the app's launcher intent and runs the whole setup (create, start, resume, visible).
     * The controller is returned so callers can keep driving the lifecycle.
     */
    static ActivityController<ClientActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ClientActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
    }

    // Taps the drawer row at position (0 is the first header)
    static RemoteFragment tap(ClientActivity activity, int position) throws Exception {
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, position, position);
        // A tap that opened no connection screen fails here, not later with a null view.
        assertTrue(activity.getRemoteFragment().getView() != null);
        return activity.getRemoteFragment();
    }

    /**
     * Reads names in the adapter's order from usedList. It returns an empty list while there is no
     * adapter or the list is not visible, so a loading screen and an empty folder both read as
     * empty.
     */
    static List<String> names(AbstractFileListFragment fragment) {
        List<String> names = new ArrayList<>();
        RecyclerAdapterDetailedList adapter = (RecyclerAdapterDetailedList) fragment.mRecycleView.getAdapter();
        if (adapter != null && fragment.mRecycleView.getVisibility() == View.VISIBLE) {
            for (TurboFile file : adapter.usedList) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /**
     * The names must match exactly and in order. If waitFor gives up with an AssertionError, the
     * assertEquals repeats the check so the failure shows the expected and actual lists.
     */
    static void waitForList(AbstractFileListFragment fragment, String... expected) throws Exception {
        try {
            TestUtil.waitFor(() -> names(fragment).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names(fragment));
        }
    }

    /**
     * The view is measured at exactly 1080 px wide and at most 1920 px high, then laid out, so the
     * RecyclerView binds holders for the rows that fit. Without this,
     * findViewHolderForAdapterPosition finds no holder.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 1920);
    }

    static View row(AbstractFileListFragment fragment, String name) {
        layout(fragment.mRecycleView);
        // If the name is not in the list, indexOf gives -1, no holder is found and reading
        // itemView throws. Rows past the laid-out height are also unreachable.
        return fragment.mRecycleView.findViewHolderForAdapterPosition(names(fragment).indexOf(name)).itemView;
    }

    /**
     * The menu of the contextual toolbar must handle the id, or the assertion fails. The idle then
     * runs what the action posted, such as showing a dialog.
     */
    static void cabAction(Activity activity, int id) {
        Toolbar cab = (Toolbar) activity.findViewById(R.id.cab_stub);
        assertTrue(cab.getMenu().performIdentifierAction(id, 0));
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Idling first lets pending dialog shows run, so the latest dialog is current. A dialog of
     * another type would make the cast throw.
     */
    static MaterialDialog dialog() {
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    // Types text (when not null) into the latest dialog and presses its positive button
    static void answer(String text) {
        // With null, no text is typed, which suits confirm-only dialogs such as delete.
        MaterialDialog dialog = dialog();
        if (text != null) {
            dialog.getInputEditText().setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    // Waits for the resume-or-overwrite dialog over these files (in any order), sets the toggles of
    // its rows and presses OK
    static void answerConflicts(String[] files, boolean... resume) throws Exception {
        // The test waits for the list as well as for the dialog, because the adapter can be filled
        // after the dialog first shows. It also requires one row per expected file.
        TestUtil.waitFor(() -> dialog().isShowing() && dialog().getListView() != null
                && dialog().getListView().getAdapter() != null
                && dialog().getListView().getAdapter().getCount() == files.length);
        ListView list = dialog().getListView();
        // Only the first files.length items are collected and checked with containsAll, so the
        // order of the rows does not matter.
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        assertTrue(shown.containsAll(Arrays.asList(files)));
        // a short list: only its first row is on screen
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        // After this layout the list has child views to touch. resume[i] goes to the i-th child on
        // screen, so the toggles follow the row order shown, not the order of files. Passing no
        // values leaves every toggle as it was.
        list.layout(0, 0, 1080, 60);
        for (int i = 0; i < resume.length; i++) {
            ((ToggleButton) list.getChildAt(i).findViewById(R.id.resumeButton)).setChecked(resume[i]);
        }
        // Calls dialog() again so the looper is idled before the button is pressed.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * String.valueOf turns a missing toast into the text "null", so polling before the first toast
     * does not throw. Only the start is matched, so the rest of a server message may vary.
     */
    static void waitForToast(String start) throws Exception {
        TestUtil.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    // Lets the drawer's animation end
    static boolean isDrawerOpen(Activity activity) {
        // Ten rounds of 100 ms of looper time, each followed by computeScroll, let one second of
        // simulated time pass before the drawer's state is read.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 10; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    /**
     * Reads the text of the first clip item; it throws if nothing has been copied yet.
     */
    static String clipboard(Activity activity) {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    // Tests a new account form of the protocol filled with these values through its "test" item
    static void testAccountForm(EnumProtocol protocol, int port, String password, String toast)
            throws Exception {
        // The form is configured through this static call before the activity is built, so the
        // call must come first.
        CreateAccountActivity.set(protocol, new GenericAccount(), true, false);
        Activity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.port)).setText(String.valueOf(port));
        ((EditText) form.findViewById(R.id.username)).setText(TestServers.USER);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // Clicking the menu item runs the form's connection test, whose result is then awaited as
        // a toast.
        shadowOf(form).clickMenuItem(R.id.im_test);
        waitForToast(toast);
    }

    private void write(File file, String text) throws Exception {
        FileUtils.writeStringToFile(file, text, "UTF-8");
    }

    private String read(File file) throws Exception {
        return FileUtils.readFileToString(file, "UTF-8");
    }

    // Stores one FTP account for USER / PASSWORD, launches the app and connects through its row
    private RemoteFragment connect() throws Exception {
        // One account with the right password, so no password dialog appears and its row is
        // position 1.
        Realm realm = store();
        TestServers.ftp(realm.createObject(FtpAccount.class), port, TestServers.PASSWORD, true, 0, "");
        save(realm);
        controller = launch();
        activity = controller.get();
        RemoteFragment remote = tap(activity, 1);
        // The adapter is set once the first listing has arrived. Closing the drawer without
        // animation then frees the screen at once for row clicks.
        TestUtil.waitFor(() -> remote.mRecycleView.getAdapter() != null);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        return remote;
    }

    @Test
    public void connectsAsksForAPasswordAndShowsWhyALoginFails() throws Exception {
        write(new File(home, "a.txt"), "a");
        write(new File(root, "dl/mine.txt"), "m");
        // A second server on the same home folder, for the FTPS account.
        int ftpsPort = TestServers.startFtp(home, true);
        // Binding port 0 yields a free port, and the socket closes at the end of the try, so
        // nothing listens there and connecting is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The drawer rows follow the order of creation. Row 1 has an empty password, row 2 is
        // anonymous FTPS, row 3 has a wrong password and row 4 uses the closed port.
        Realm realm = store();
        FtpAccount asked = realm.createObject(FtpAccount.class);
        TestServers.ftp(asked, port, "", true, 0, "");
        // The local list is expected to open in dl, hence mine.txt below.
        asked.setLocalFolder(new File(root, "dl").getPath());
        FtpAccount anonymous = realm.createObject(FtpAccount.class);
        TestServers.ftp(anonymous, ftpsPort, "", false, 1, "");
        anonymous.setUsername("anonymous");
        TestServers.ftp(realm.createObject(FtpAccount.class), port, "wrong", true, 0, "");
        TestServers.ftp(realm.createObject(FtpAccount.class), closedPort, "x", true, 0, "");
        save(realm);
        activity = launch().get();

        // The wrong password gives a toast with the server's reply, and the drawer stays open.
        tap(activity, 3);
        waitForToast("530");
        assertTrue(isDrawerOpen(activity));

        // The refused connection also leaves the app with no remote fragment.
        tap(activity, 4);
        waitForToast("Connection refused");
        TestUtil.waitFor(() -> activity.getRemoteFragment() == null);

        // The empty password makes the app ask for one before listing.
        RemoteFragment remote = tap(activity, 1);
        assertEquals(activity.getString(R.string.password), dialog().getTitleView().getText().toString());
        answer(TestServers.PASSWORD);
        waitForList(remote, "a.txt");
        waitForList(activity.getLocalFragment(), "mine.txt");
        assertFalse(isDrawerOpen(activity));

        // The same dialog is still the latest after connecting anonymously, which shows that no
        // password prompt appeared for that account.
        MaterialDialog passwordDialog = dialog();
        remote = tap(activity, 2);
        waitForList(remote, "a.txt");
        assertTrue(dialog() == passwordDialog);
    }

    @Test
    public void browsesAndOperatesOnTheServer() throws Exception {
        write(new File(home, "a.txt"), "a");
        write(new File(home, "docs/b.txt"), "b");
        new File(home, "docs/inner").mkdirs();
        RemoteFragment remote = connect();
        // The expected lists put folders first, then files by name.
        waitForList(remote, "docs", "a.txt");

        row(remote, "docs").performClick();
        waitForList(remote, "inner", "b.txt");
        row(remote, "inner").performClick();
        // inner is empty, so no names are expected.
        waitForList(remote);
        // Child 0 of realBread holds the crumb views; clicking the one labelled docs goes back up
        // to that folder.
        ViewGroup crumbs = (ViewGroup) ((ViewGroup) remote.getView().findViewById(R.id.realBread)).getChildAt(0);
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            if (((TextView) crumbs.getChildAt(i)).getText().toString().equals("docs")) {
                crumbs.getChildAt(i).performClick();
            }
        }
        waitForList(remote, "inner", "b.txt");
        // Back moves from docs up to the server's root folder.
        activity.onBackPressed();
        waitForList(remote, "docs", "a.txt");

        remote.getView().findViewById(R.id.fab_create_file).performClick();
        answer("new.txt");
        waitForList(remote, "docs", "a.txt", "new.txt");
        remote.getView().findViewById(R.id.fab_create_folder).performClick();
        answer("made");
        // made is a folder, so it comes before the files.
        waitForList(remote, "docs", "made", "a.txt", "new.txt");
        assertTrue(new File(home, "made").isDirectory());

        row(remote, "new.txt").performLongClick();
        cabAction(activity, R.id.im_rename);
        answer("renamed.txt");
        waitForList(remote, "docs", "made", "a.txt", "renamed.txt");

        row(remote, "docs").performLongClick();
        cabAction(activity, R.id.im_delete);
        // Delete needs only a confirmation, so no text is typed.
        answer(null);
        waitForList(remote, "made", "a.txt", "renamed.txt");
        assertFalse(new File(home, "docs").exists());

        row(remote, "a.txt").performLongClick();
        // Cutting a.txt marks it to be moved; opening made gives the paste a destination.
        cabAction(activity, R.id.im_cut);
        row(remote, "made").performClick();
        TestUtil.waitFor(() -> remote.mRecycleView.isShown());
        remote.getView().findViewById(R.id.fab_create_file).performClick();
        // The create-file dialog is answered with an empty name, and the list is waited on again
        // before pasting.
        answer("");
        TestUtil.waitFor(() -> remote.mRecycleView.isShown());
        cabAction(activity, R.id.im_paste);
        waitForList(remote, "a.txt");
        // The content is checked on the server's disk to show that the paste moved a.txt into
        // made.
        assertEquals("a", read(new File(home, "made/a.txt")));

        row(remote, "a.txt").performLongClick();
        cabAction(activity, R.id.im_info);
        // Item 0 is the name, item 1 the parent folder and item 3 the size; item 2 is not checked.
        ListView info = dialog().getListView();
        assertEquals("a.txt", info.getAdapter().getItem(0).toString());
        assertEquals("/made", info.getAdapter().getItem(1).toString());
        assertEquals("1 bytes", info.getAdapter().getItem(3).toString());
        cabAction(activity, R.id.im_copy_url);
        // As in the SFTP test, the copied URL names the folder being shown, here /made.
        assertEquals("ftp://user@127.0.0.1:" + port + "/made", clipboard(activity));

        // Disconnect while a list loads: the load is dropped once it ends, before the new local list
        synchronized (remote.getClient()) {
            // The reload starts and the disconnect item is clicked and idled while the test holds
            // the client object's monitor.
            remote.updateList();
            shadowOf(activity).clickMenuItem(R.id.im_disconnect);
            shadowOf(activity.getMainLooper()).idle();
        }
        TestUtil.waitFor(() -> activity.getLocalFragment().mRecycleView.getAdapter() != null);
        // After the disconnect, the pager's remote page is an EmptyRemoteFragment and the drawer
        // opens again.
        assertTrue(((MyPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter())
                .getRemoteFragment() instanceof EmptyRemoteFragment);
        assertTrue(isDrawerOpen(activity));
    }

    @Test
    public void downloadsCancelsAndResumesOrOverwritesExistingFiles() throws Exception {
        // The size is the server constant FTP_RATE. The test relies on the download still running
        // when it presses cancel.
        byte[] big = new byte[TestServers.FTP_RATE];
        new Random(1).nextBytes(big);
        FileUtils.writeByteArrayToFile(new File(home, "big.bin"), big);
        write(new File(home, "tree/x.txt"), "x");
        write(new File(home, "tree/sub/y.txt"), "yy");
        RemoteFragment remote = connect();
        waitForList(remote, "tree", "big.bin");
        LocalFragment local = activity.getLocalFragment();

        row(remote, "big.bin").performLongClick();
        // no idling here: it would run the progress updates until the end
        ((Toolbar) activity.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(R.id.im_download, 0);
        // The progress dialog is already showing after the action alone, without idling.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        File part = new File(root, "big.bin");
        // Busy-waits until the partial file exists, so the cancel below comes after writing has
        // begun.
        while (!part.exists()) {
            Thread.sleep(5);
        }
        progress.getActionButton(DialogAction.NEGATIVE).performClick();
        TestUtil.waitFor(() -> names(local).contains("big.bin"));
        // The cancel must leave a shorter, partial file in the local list.
        assertTrue(part.length() < big.length);

        // big.bin stays selected
        row(remote, "tree").performClick();
        cabAction(activity, R.id.im_download);
        answerConflicts(new String[] { "big.bin" }, true);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Completion is seen as exactly one notification with the download-completed text. The
        // test then checks the full file and the nested tree file.
        TestUtil.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1
                && activity.getString(R.string.download_completato).equals(shadowOf(notifications)
                .getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(Arrays.equals(big, FileUtils.readFileToByteArray(part)));
        assertEquals("yy", read(new File(root, "tree/sub/y.txt")));
        waitForList(local, "tree", "big.bin");

        // After x.txt is changed locally, clicking big.bin deselects it, so only tree is
        // downloaded. Its row is left unchecked, and x.txt goes back from 7 bytes to 1.
        write(new File(root, "tree/x.txt"), "changed");
        row(remote, "big.bin").performClick();
        cabAction(activity, R.id.im_download);
        answerConflicts(new String[] { "tree" }, false);
        TestUtil.waitFor(() -> new File(root, "tree/x.txt").length() == 1);
    }

    @Test
    public void uploadsTheLocalSelectionAndOverwritesOnRequest() throws Exception {
        // a.txt and b.txt exist on both sides with different text; up/in/x.txt exists only
        // locally.
        write(new File(home, "a.txt"), "remote");
        write(new File(root, "a.txt"), "local");
        write(new File(home, "b.txt"), "remote");
        write(new File(root, "b.txt"), "local");
        write(new File(root, "up/in/x.txt"), "x");
        RemoteFragment remote = connect();
        waitForList(remote, "a.txt", "b.txt");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        LocalFragment local = activity.getLocalFragment();
        TestUtil.waitFor(() -> names(local).contains("up"));

        // The long click selects a.txt, and the clicks add b.txt and the up folder.
        row(local, "a.txt").performLongClick();
        row(local, "b.txt").performClick();
        row(local, "up").performClick();
        cabAction(activity, R.id.im_upload);
        // the screen is recreated, e.g. by a change of language, while the dialog is shown
        TestUtil.waitFor(() -> dialog().isShowing()
                && dialog().getTitleView().getText().toString().equals(activity.getString(R.string.what_to_do)));
        // The conflict dialog is answered after recreation with no toggles changed. The remote
        // files must then hold the local text, and the up folder must arrive whole.
        activity = controller.recreate().get();
        answerConflicts(new String[] { "a.txt", "b.txt" });
        TestUtil.waitFor(() -> read(new File(home, "a.txt")).equals("local")
                && read(new File(home, "b.txt")).equals("local"));
        assertEquals("x", read(new File(home, "up/in/x.txt")));
        waitForList(remote, "up", "a.txt", "b.txt");
    }

    // Picks "open" in the what-to-do dialog and waits for the file to be opened
    private void open() throws Exception {
        ListView choices = dialog().getListView();
        // Item 0 is clicked with a view built by the adapter. The test waits until an activity
        // start has been recorded.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        TestUtil.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void opensRemoteFilesAndUploadsAChangedOneOnReturn() throws Exception {
        write(new File(home, "note.txt"), "v1");
        write(new File(home, "pic.png"), "png");
        RemoteFragment remote = connect();
        waitForList(remote, "note.txt", "pic.png");
        // The app is expected to download an opened file into its cache folder under the same
        // name.
        File cached = new File(FileHelper.getCacheFolder(), "note.txt");

        row(remote, "note.txt").performClick();
        open();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("text/*", text.getType());
        assertEquals(Uri.fromFile(cached), text.getData());
        assertEquals("v1", read(cached));

        // Stopping and restarting the activity simulates a return from the editor. The cached copy
        // is changed in between, and the dialog shown on return is confirmed.
        controller.pause().stop();
        write(cached, "v2 edited");
        controller.restart().resume();
        answer(null);
        TestUtil.waitFor(() -> read(new File(home, "note.txt")).equals("v2 edited"));

        row(remote, "pic.png").performClick();
        open();
        Intent image = shadowOf(activity).getNextStartedActivity();
        // A png is opened in the app's own picture viewer, which gets the cached path as an extra.
        assertEquals(ActivityPictureView.class.getName(), image.getComponent().getClassName());
        assertEquals(new File(FileHelper.getCacheFolder(), "pic.png").getPath(), image.getStringExtra("path"));
    }

    @Test
    public void accountFormTestSaysWhetherTheConnectionIsGood() throws Exception {
        testAccountForm(EnumProtocol.FTP, port, TestServers.PASSWORD,
                RuntimeEnvironment.getApplication().getString(R.string.the_connection_is_good));
        // A wrong password gives a toast starting with the server's reply code 530, as in the
        // login test.
        testAccountForm(EnumProtocol.FTP, port, "wrong", "530");
    }
}
