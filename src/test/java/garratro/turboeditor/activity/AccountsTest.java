/*
 * Drives ClientActivity's drawer and CreateAccountActivity the way a user would, then checks both
 * the drawer rows and the accounts stored in Realm. Helpers find views by text or id, read and
 * click the latest popup menu, and force a layout on the drawer list so its rows exist. comeBack
 * runs the activity through the lifecycle after a form finishes. Connection attempts go to local
 * ServerSockets that send one fixed reply. The billing state comes from OwnedProducts, which is
 * cleared after every test.
 */
package garratro.turboeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.OwnedProducts;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garratro.turboeditor.R;
import garratro.turboeditor.TestUtil;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.SftpAccount;

/**
 * Jobs 5 and 6: accounts made, edited and deleted through the drawer and CreateAccountActivity,
 * and the free limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AccountsTest {

    /**
     * The controller is kept so comeBack and the close-and-reopen step can drive the lifecycle;
     * activity is the instance made by the last launch.
     */
    private ActivityController<ClientActivity> controller;
    private ClientActivity activity;

    /**
     * Runs after every test so an owned product never makes a later test pro.
     */
    @After
    public void clearOwnedProducts() {
        OwnedProducts.clear();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every queued main-looper task, so work posted by a click finishes before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Starts the launcher activity of the manifest, keeping its controller for the lifecycle
    private void launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        controller = Robolectric.buildActivity(ClientActivity.class, intent).setup();
        activity = controller.get();
        // launch returns only once the local fragment's file list has an adapter.
        TestUtil.waitFor(() -> localListShown());
    }

    // The ClientActivity back in front after another activity
    private void comeBack() {
        // A full pause-to-resume cycle, as when a started activity finishes; the tests then read
        // the drawer expecting the stored changes.
        controller.pause().stop().restart().start().resume();
        idle();
    }

    private void clickNewAccount() {
        ArrayList<View> found = new ArrayList<>();
        // Text search finds the button without its id; get(0) throws IndexOutOfBoundsException
        // when no view with that text is shown.
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(R.string.new_account), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    // The list of the popup menu shown last
    private static ListView popup() {
        // Null when no popup has been shown yet, which the free-version test asserts.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window == null ? null : (ListView) window.getContentView();
    }

    /**
     * The ids come from the MenuItem behind each row, in display order.
     */
    private static List<Integer> popupIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < popup().getAdapter().getCount(); i++) {
            ids.add(((MenuItem) popup().getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    private static void pick(int itemId) {
        // The index in the id list equals the row position; an absent id fails with that id in the
        // message.
        int position = popupIds().indexOf(itemId);
        if (position < 0) {
            fail("no menu item " + itemId);
        }
        // performItemClick with a null view still calls the list's item listener.
        popup().performItemClick(null, position, position);
        idle();
    }

    private CreateAccountActivity startedForm() {
        // getNextStartedActivity takes the recorded intent off the queue, so each call returns the
        // next start; building the form from that intent gives it the extras the app sent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private ListView drawerList() {
        ListView list = (ListView) activity.findViewById(R.id.drawerList);
        // Forcing measure and layout at 840 by 1920 pixels creates the row views; a list that has
        // not been laid out has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(840, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 840, 1920);
        return list;
    }

    // The drawer's rows as shown: a header's title, an account's title and subtitle
    private List<String> rows() {
        ListView list = drawerList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView summary = (TextView) list.getChildAt(i).findViewById(android.R.id.summary);
            String title = ((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString();
            rows.add(summary == null ? title : title + " " + summary.getText());
        }
        return rows;
    }

    private void rowMenu(int position, int itemId) {
        // Each row's more button opens its popup menu, and pick then chooses the item from it.
        drawerList().getChildAt(position).findViewById(R.id.more).performClick();
        idle();
        pick(itemId);
    }

    private static void store(Class<?> type, String name, int port) {
        // Writes straight into Realm in one transaction to seed the drawer before launch; FTP
        // accounts get a local folder and SFTP accounts a charset.
        Realm realm = Realm.getInstance(app());
        realm.beginTransaction();
        if (type == FtpAccount.class) {
            FtpAccount account = realm.createObject(FtpAccount.class);
            account.setConnectionName(name);
            account.setHost("127.0.0.1");
            account.setPort(port);
            account.setUsername("user");
            account.setPassword("secret");
            account.setLocalFolder("/data/" + name);
        } else {
            SftpAccount account = realm.createObject(SftpAccount.class);
            account.setConnectionName(name);
            account.setHost("127.0.0.1");
            account.setPort(port);
            account.setUsername("user");
            account.setPassword("secret");
            account.setCharset("UTF-8");
        }
        realm.commitTransaction();
        realm.close();
    }

    private static RealmResults<FtpAccount> storedFtp() {
        // The asserts read these results by index, so they depend on their order.
        return Realm.getInstance(app()).where(FtpAccount.class).findAll();
    }

    private static ServerSocket server() throws Exception {
        // Port 0 with a backlog of 1 on loopback gives an open port the app can connect to, and
        // the test decides when to accept.
        return new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    }

    private boolean localListShown() {
        return activity.getLocalFragment() != null
                && ((RecyclerView) activity.getLocalFragment().getView().findViewById(R.id.listFile)).getAdapter() != null;
    }

    // The app connects to this server, which answers the reply and closes; the app says why
    private void assertConnectsTo(ServerSocket server, String reply) throws Exception {
        // Counts the toasts shown so far, so the wait below looks for a new one.
        int toasts = ShadowToast.shownToastCount();
        idle();
        // accept waits at most 20 seconds for the app's connection, then throws
        // SocketTimeoutException.
        server.setSoTimeout(20000);
        try (Socket connection = server.accept()) {
            // The reply is written raw and the socket closed, so the app reads that text and then
            // end of stream; an empty reply is just a close.
            connection.getOutputStream().write(reply.getBytes());
        }
        server.close();
        // Waits until a new toast has appeared and the local list has an adapter again.
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() > toasts && localListShown());
    }

    @Test
    public void newAccountMenuOpensTheFormWhoseOkStoresTheAccountForTheDrawer() throws Exception {
        launch();
        clickNewAccount();
        // The new-account popup lists exactly FTP, then SFTP.
        assertEquals(Arrays.asList(R.id.im_new_account_ftp, R.id.im_new_account_sftp), popupIds());
        pick(R.id.im_new_account_sftp);
        CreateAccountActivity form = startedForm();
        // The SFTP form starts with port 22 and the FTP form with 21.
        assertEquals("22", text(form, R.id.port));
        form.finish();

        clickNewAccount();
        pick(R.id.im_new_account_ftp);
        form = startedForm();
        assertEquals(form.getString(R.string.create_new_account), form.getSupportActionBar().getTitle());
        assertEquals("21", text(form, R.id.port));
        assertEquals("ansi", text(form, R.id.charset));
        type(form, R.id.connectionName, "home");
        type(form, R.id.username, "me");
        shadowOf(form).clickMenuItem(R.id.im_ok);
        // A name and a username are not enough: without a host, OK shows the hostname toast, keeps
        // the form open and stores nothing.
        assertEquals(form.getString(R.string.insert_a_valid_hostname), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, storedFtp().size());

        type(form, R.id.host, "127.0.0.1");
        shadowOf(form).clickMenuItem(R.id.im_ok);
        // With a host the form finishes, and port and charset keep their defaults, 21 and "ansi",
        // in the stored account.
        assertTrue(form.isFinishing());
        comeBack();
        assertEquals(Arrays.asList("FTP", "home 127.0.0.1"), rows());
        assertEquals("me", storedFtp().get(0).getUsername());
        assertEquals(21, storedFtp().get(0).getPort());
        assertEquals("ansi", storedFtp().get(0).getCharset());

        // a WebDAV form, which another package's menu opens, stores nothing and stays
        CreateAccountActivity.set(EnumProtocol.WEBDAV, new GenericAccount(), true, false);
        // Built without an intent, the form uses what was handed to CreateAccountActivity.set just
        // before.
        form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(form, R.id.host, "127.0.0.1");
        shadowOf(form).clickMenuItem(R.id.im_ok);
        assertEquals("WebDAV is not supported", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // closed and opened again
        controller.pause().stop().destroy();
        launch();
        assertEquals(Arrays.asList("FTP", "home 127.0.0.1"), rows());
    }

    @Test
    public void rowMenuEditsThatSameStoredAccount() throws Exception {
        // Three stored accounts give the rows FTP header 0, first 1, second 2, SFTP header 3 and
        // third 4.
        store(FtpAccount.class, "first", 2121);
        store(FtpAccount.class, "second", 2122);
        store(SftpAccount.class, "third", 22);
        launch();
        rowMenu(2, R.id.im_edit_account);
        CreateAccountActivity form = startedForm();
        // Editing shows the modifica title rather than create_new_account, with the fields filled
        // from the stored account.
        assertEquals(form.getString(R.string.modifica), form.getSupportActionBar().getTitle());
        assertEquals("second", text(form, R.id.connectionName));
        assertEquals("127.0.0.1", text(form, R.id.host));
        assertEquals("2122", text(form, R.id.port));

        type(form, R.id.connectionName, "renamed");
        // 2147483648 is Integer.MAX_VALUE plus one, so it does not fit in an int and the form
        // rejects it as a port.
        type(form, R.id.port, "2147483648");
        shadowOf(form).clickMenuItem(R.id.im_ok);
        assertEquals(form.getString(R.string.insert_a_valid_port), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        type(form, R.id.port, "2123");
        shadowOf(form).clickMenuItem(R.id.im_ok);
        assertTrue(form.isFinishing());
        comeBack();
        // The renamed account keeps its row and is the same stored object: there are still two FTP
        // accounts, and its untouched local folder is kept.
        assertEquals(Arrays.asList("FTP", "first 127.0.0.1", "renamed 127.0.0.1", "SFTP", "third 127.0.0.1"), rows());
        assertEquals(2, storedFtp().size());
        assertEquals(2123, storedFtp().get(1).getPort());
        assertEquals("/data/second", storedFtp().get(1).getLocalFolder());
        assertEquals("first", storedFtp().get(0).getConnectionName());

        rowMenu(4, R.id.im_edit_account);
        form = startedForm();
        assertEquals("UTF-8", text(form, R.id.charset));
        // Saving without changes keeps the SFTP charset as it was stored.
        shadowOf(form).clickMenuItem(R.id.im_ok);
        assertEquals("UTF-8", Realm.getInstance(app()).where(SftpAccount.class).findAll().get(0).getCharset());

        // the process was restarted under the form, so set() has not run again: it closes
        CreateAccountActivity.set(null, null, false, false);
        assertTrue(Robolectric.buildActivity(CreateAccountActivity.class).create(new Bundle()).get().isFinishing());
    }

    @Test
    public void rowMenuDeletesAndTheOtherRowsOpenTheirOwnAccounts() throws Exception {
        // Two listening sockets for the rows to connect to; "first" keeps port 2121, which no
        // server in this test serves.
        ServerSocket second = server();
        ServerSocket third = server();
        store(FtpAccount.class, "first", 2121);
        store(FtpAccount.class, "second", second.getLocalPort());
        store(SftpAccount.class, "third", third.getLocalPort());
        launch();
        // Deleting row 1 removes "first" and shifts the rest up: FTP header 0, second 1, SFTP
        // header 2, third 3.
        rowMenu(1, R.id.im_delete);
        assertEquals(Arrays.asList("FTP", "second 127.0.0.1", "SFTP", "third 127.0.0.1"), rows());
        assertEquals(1, storedFtp().size());

        drawerList().performItemClick(drawerList().getChildAt(3), 3, 3);
        // The SFTP side just closes, which only has to produce some toast.
        assertConnectsTo(third, "");
        drawerList().performItemClick(drawerList().getChildAt(1), 1, 1);
        // An FTP 530 reply reaches the user as the toast text without its line ending.
        assertConnectsTo(second, "530 Login incorrect.\r\n");
        assertEquals("530 Login incorrect.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testButtonSaysWhyItFailedAndStoresNothing() throws Exception {
        // Binding and then closing a socket gives a port that nothing listens on, so connecting to
        // it is refused.
        int closedPort;
        try (ServerSocket server = server()) {
            closedPort = server.getLocalPort();
        }
        launch();
        clickNewAccount();
        pick(R.id.im_new_account_ftp);
        CreateAccountActivity form = startedForm();
        type(form, R.id.host, "127.0.0.1");
        type(form, R.id.port, String.valueOf(closedPort));
        shadowOf(form).clickMenuItem(R.id.im_test);
        // The test item first shows the log_in toast, then a second toast carrying the error from
        // the attempt.
        assertEquals(form.getString(R.string.log_in), ShadowToast.getTextOfLatestToast());
        TestUtil.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertFalse(form.isFinishing());
        // Testing a connection saves nothing.
        assertEquals(0, storedFtp().size());
    }

    // Goes into the folders named and takes the last entry named (a file) or the folder reached
    @SuppressWarnings("unchecked")
    private static void pickIn(Activity form, SelectFileActivity.Actions mode, String... names) {
        // The form must have started SelectFileActivity for a result, with the expected action in
        // the extras.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SelectFileActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(mode, request.getSerializableExtra("action"));
        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class, request).setup().get();
        // The picker's list is the first child of the content view; folder entries end with "/",
        // as in "keys/", and a name not in the adapter gives position -1.
        ListView list = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        for (String name : names) {
            int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(name);
            list.performItemClick(null, position, position);
        }
        if (mode == SelectFileActivity.Actions.SelectFolder) {
            // In folder mode the select-folder menu item returns the folder reached; in file mode
            // the file click itself returns.
            shadowOf(select).clickMenuItem(R.id.im_select_folder);
        }
        assertTrue(select.isFinishing());
        // Passes the picker's result code and intent back to the form as its activity result.
        shadowOf(form).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void folderAndKeyButtonsPickThroughSelectFileActivity() throws Exception {
        // The key file and its folder are written to external storage, where the picker lists
        // them.
        File keys = new File(Environment.getExternalStorageDirectory(), "keys");
        File key = new File(keys, "id_rsa");
        FileUtils.writeStringToFile(key, "key");
        launch();
        clickNewAccount();
        pick(R.id.im_new_account_sftp);
        CreateAccountActivity form = startedForm();
        type(form, R.id.host, "127.0.0.1");

        form.findViewById(R.id.localFolder).performClick();
        pickIn(form, SelectFileActivity.Actions.SelectFolder, "keys/");
        form.findViewById(R.id.privateKey).performClick();
        pickIn(form, SelectFileActivity.Actions.SelectFile, "keys/", "id_rsa");
        shadowOf(form).clickMenuItem(R.id.im_ok);

        SftpAccount stored = Realm.getInstance(app()).where(SftpAccount.class).findAll().get(0);
        // Both stored paths are absolute.
        assertEquals(keys.getAbsolutePath(), stored.getLocalFolder());
        assertEquals(key.getAbsolutePath(), stored.getPrivateKeyPath());
    }

    @Test
    public void freeVersionAnswersASecondAccountWithTheSupportDialog() throws Exception {
        store(FtpAccount.class, "only", 21);
        // Pro is stored as true, yet after launch it reads false with no owned product.
        PreferenceHelper.setIsPro(app(), true);
        launch();
        assertFalse(PreferenceHelper.getIsPro(activity));
        clickNewAccount();
        // With one account stored and no pro, the new-account click opens the support dialog
        // instead of the popup.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.support_development), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button leads to a billing error toast, with no popup, no form and still
        // just one stored account.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("billing error:"));
        assertNull(popup());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, storedFtp().size());
    }

    @Test
    public void anOwnedProductMakesProLiftsTheLimitAndHidesTheSupportButton() throws Exception {
        // Owning "premium.l" makes launch set pro, so a second account is allowed.
        OwnedProducts.own("premium.l");
        store(FtpAccount.class, "only", 21);
        launch();
        assertTrue(PreferenceHelper.getIsPro(activity));
        clickNewAccount();
        pick(R.id.im_new_account_sftp);
        assertEquals("22", text(startedForm(), R.id.port));

        // Launching again with pro hides the support button.
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.support_development_button).getVisibility());
    }

    @Test
    public void drawerPositionsMapToTheIndexWithinTheirProtocol() {
        // FTP only: header 0, accounts 1-2
        assertEquals(1, ClientActivity.getRealPosition(2, 0, 2));
        // Position 2 is the second FTP account, so its index is 1.
        assertEquals(EnumProtocol.FTP, ClientActivity.getProtocolFromPosition(2, 0, 2));
        // SFTP only: header 0, accounts 1-2
        assertEquals(0, ClientActivity.getRealPosition(0, 2, 1));
        assertEquals(EnumProtocol.SFTP, ClientActivity.getProtocolFromPosition(0, 2, 1));
        // A position after the last SFTP row maps to WEBDAV.
        assertEquals(EnumProtocol.WEBDAV, ClientActivity.getProtocolFromPosition(0, 2, 3));
        // both: FTP header 0, FTP 1-2, SFTP header 3, SFTP 4-6
        assertEquals(-1, ClientActivity.getRealPosition(2, 3, 0));
        // Both header positions, 0 and 3, give -1.
        assertEquals(-1, ClientActivity.getRealPosition(2, 3, 3));
        // Position 4 minus the FTP header, the 2 FTP rows and the SFTP header gives index 0.
        assertEquals(0, ClientActivity.getRealPosition(2, 3, 4));
        assertEquals(EnumProtocol.SFTP, ClientActivity.getProtocolFromPosition(2, 3, 6));
        assertEquals(2, ClientActivity.getRealPosition(2, 3, 6));
        // Position 7 lies past the SFTP rows 4 to 6, so it maps to WEBDAV.
        assertEquals(EnumProtocol.WEBDAV, ClientActivity.getProtocolFromPosition(2, 3, 7));
    }
}
