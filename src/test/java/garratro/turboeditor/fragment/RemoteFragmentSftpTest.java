/*
 * Robolectric UI tests for an SFTP account, reusing the static helpers of RemoteFragmentTest for
 * the Realm setup, drawer taps, dialogs and waiting. Each test gets fresh home and keys folders
 * and an SFTP server over them. The port returned by setUp goes into the stored account and into
 * the URL that the first test expects. tearDown calls TestServers.stopAll so the next test can
 * start its own server. Listing and transfers finish on other threads, so the tests poll instead
 * of asserting right away.
 */
package garratro.turboeditor.fragment;

import static garratro.turboeditor.fragment.RemoteFragmentTest.answer;
import static garratro.turboeditor.fragment.RemoteFragmentTest.answerConflicts;
import static garratro.turboeditor.fragment.RemoteFragmentTest.cabAction;
import static garratro.turboeditor.fragment.RemoteFragmentTest.dialog;
import static garratro.turboeditor.fragment.RemoteFragmentTest.row;
import static garratro.turboeditor.fragment.RemoteFragmentTest.waitForList;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import io.realm.Realm;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import garratro.turboeditor.R;
import garratro.turboeditor.TestServers;
import garratro.turboeditor.TestUtil;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.compat.SftpAccount;

/**
 * What differs for an SFTP account (issue 5): key login asking for its passphrase, the sftp://
 * URL, a resumed transfer and the account form's test; the rest runs as in RemoteFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RemoteFragmentSftpTest {

    /**
     * Gives each test new folders, so files written by one test never show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File home;
    private File keys;
    private int port;

    @Before
    public void setUp() throws Exception {
        home = tmp.newFolder("home");
        keys = tmp.newFolder("keys");
        // The key test reads id_rsa_phrase from the keys folder passed here, and the returned port
        // is used by every account the tests store.
        port = TestServers.startSftp(home, keys);
    }

    @After
    public void tearDown() throws Exception {
        TestServers.stopAll();
    }

    /**
     * store() opens a Realm transaction that save() commits and closes, so the account is in the
     * database before the activity reads it. The boolean is true only when a key path is given,
     * and it is paired with an empty passphrase. That is the setup under which the first test
     * expects the app to ask for the passphrase.
     */
    private ClientActivity launch(String password, String key) {
        Realm realm = RemoteFragmentTest.store();
        TestServers.sftp(realm.createObject(SftpAccount.class), port, password, key, !key.isEmpty(), "");
        RemoteFragmentTest.save(realm);
        return RemoteFragmentTest.launch().get();
    }

    @Test
    public void logsInWithAKeyAfterAskingItsPassphraseAndCopiesItsUrl() throws Exception {
        FileUtils.writeStringToFile(new File(home, "docs/a.txt"), "a", "UTF-8");
        // The password is empty and the key is the one that has a passphrase, so the login depends
        // on the dialog below.
        ClientActivity activity = launch("", new File(keys, "id_rsa_phrase").getPath());

        // Position 1 is the first row after the header, the only account stored here.
        RemoteFragment remote = RemoteFragmentTest.tap(activity, 1);
        assertEquals(activity.getString(R.string.passphrase), dialog().getTitleView().getText().toString());
        // The answer helper types into the dialog's input field and presses its positive button.
        answer(TestServers.PASSPHRASE);
        waitForList(remote, "docs");
        row(remote, "docs").performClick();
        waitForList(remote, "a.txt");
        // A long click starts the selection that shows the contextual toolbar holding the copy-URL
        // item.
        row(remote, "a.txt").performLongClick();
        cabAction(activity, R.id.im_copy_url);
        assertEquals("sftp://user@127.0.0.1:" + port + "/docs", RemoteFragmentTest.clipboard(activity));
    }

    @Test
    public void resumesADownload() throws Exception {
        // Seed 1 makes the bytes the same on every run. The local copy holds only the first 1000
        // of them, so the download hits an existing, shorter file.
        byte[] big = new byte[300000];
        new Random(1).nextBytes(big);
        FileUtils.writeByteArrayToFile(new File(home, "big.bin"), big);
        File local = new File(Environment.getExternalStorageDirectory(), "big.bin");
        FileUtils.writeByteArrayToFile(local, Arrays.copyOf(big, 1000));
        ClientActivity activity = launch(TestServers.PASSWORD, "");
        RemoteFragment remote = RemoteFragmentTest.tap(activity, 1);
        waitForList(remote, "big.bin");

        row(remote, "big.bin").performLongClick();
        cabAction(activity, R.id.im_download);
        // The single conflict row gets its resume toggle checked, so the transfer should continue
        // after byte 1000 rather than start over.
        answerConflicts(new String[] { "big.bin" }, true);
        // The test passes only once the local file equals all 300000 server bytes.
        TestUtil.waitFor(() -> Arrays.equals(big, FileUtils.readFileToByteArray(local)));
    }

    @Test
    public void accountFormTestSaysWhetherTheConnectionIsGood() throws Exception {
        // The right password must give the success toast. The wrong one must give a toast starting
        // with "Auth fail", the same prefix ServerClientTest expects for a failed SFTP login.
        RemoteFragmentTest.testAccountForm(EnumProtocol.SFTP, port, TestServers.PASSWORD,
                RuntimeEnvironment.getApplication().getString(R.string.the_connection_is_good));
        RemoteFragmentTest.testAccountForm(EnumProtocol.SFTP, port, "wrong", "Auth fail");
    }
}
