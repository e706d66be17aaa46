package garratro.turboeditor.util.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import garratro.turboeditor.TestServers;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * ServerClient against an FTP / FTPS server and an SFTP server started on 127.0.0.1.
 */
public class ServerClientTest {

    /**
     * A class rule, so the folders, servers and key files live until every test has run.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File ftpHome;
    private static File sftpHome;
    private static int ftpPort;
    private static int ftpsPort;
    private static int sftpPort;
    private static String key;
    private static String keyWithPassphrase;

    @BeforeClass
    public static void startServers() throws Exception {
        ftpHome = tmp.newFolder("ftp");
        sftpHome = tmp.newFolder("sftp");
        ftpPort = TestServers.startFtp(ftpHome, false);
        ftpsPort = TestServers.startFtp(ftpHome, true);
        // The temporary root doubles as the key folder, and the key paths below are read from it.
        sftpPort = TestServers.startSftp(sftpHome, tmp.getRoot());
        key = new File(tmp.getRoot(), "id_rsa").getPath();
        keyWithPassphrase = new File(tmp.getRoot(), "id_rsa_phrase").getPath();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        TestServers.stopAll();
    }

    /**
     * The client is returned even when the login fails, so tests check isConnected and lastError
     * themselves.
     */
    private static ServerClient ftp(int port, String password, boolean passive, int protocol,
            String remoteFolder) throws Exception {
        ServerClient client = new ServerClient();
        client.connectFTP(TestServers.ftp(new FtpAccount(), port, password, passive, protocol,
                remoteFolder), password);
        return client;
    }

    /**
     * A null passphrase becomes a false flag and an empty passphrase. Any other value sets the
     * flag and is passed as is.
     */
    private static ServerClient sftp(String password, String privateKey, String passphrase)
            throws Exception {
        ServerClient client = new ServerClient();
        client.connectSFTP(TestServers.sftp(new SftpAccount(), sftpPort, password, privateKey,
                passphrase != null, passphrase == null ? "" : passphrase), password);
        return client;
    }

    @Test
    public void failedLoginLeavesTheClientNotConnectedWithTheReason() throws Exception {
        // lastError is also the assertion message, so a failure prints the reason.
        ServerClient client = ftp(ftpPort, "wrong", true, 0, "");
        assertFalse(client.isConnected());
        assertTrue(client.lastError(), client.lastError().startsWith("530"));

        client = sftp("wrong", "", null);
        assertFalse(client.isConnected());
        assertTrue(client.lastError(), client.lastError().startsWith("Auth fail"));
    }

    @Test
    public void passiveFtpStopsResumesOverwritesAndListsConflicts() throws Exception {
        // passive is true and protocol 0 is plain FTP; "pass" is the password these servers accept
        // in every test that expects a login.
        ServerClient client = ftp(ftpPort, "pass", true, 0, "");
        assertTrue(client.isConnected());
        assertEquals("/", client.getDefaultDirectory());
        checkFileRules(client, ftpHome);
    }

    @Test
    public void activeFtpMovesFolderTreesFromTheRemoteFolder() throws Exception {
        // The remote folder must exist before connecting; getDefaultDirectory then reports it.
        new File(ftpHome, "start").mkdir();
        // passive false selects active mode.
        ServerClient client = ftp(ftpPort, "pass", false, 0, "/start");
        assertEquals("/start", client.getDefaultDirectory());
        checkFolders(client, new File(ftpHome, "start"));
    }

    @Test
    public void ftpsMovesFolderTrees() throws Exception {
        // protocol 1 is used with the FTPS server's port.
        ServerClient client = ftp(ftpsPort, "pass", true, 1, "");
        assertTrue(client.lastError(), client.isConnected());
        checkFolders(client, ftpHome);
    }

    @Test
    public void sftpWithPasswordMovesFilesAndFolders() throws Exception {
        ServerClient client = sftp("pass", "", null);
        assertTrue(client.lastError(), client.isConnected());
        checkFileRules(client, sftpHome);
        checkFolders(client, sftpHome);
    }

    @Test
    public void sftpLogsInWithAKeyWithAndWithoutPassphrase() throws Exception {
        // The key without a passphrase connects. The one with a passphrase connects only with
        // "phrase".
        assertTrue(sftp("", key, null).isConnected());
        ServerClient client = sftp("", keyWithPassphrase, "phrase");
        assertTrue(client.lastError(), client.isConnected());
        assertEquals("/", client.getCurrentDirectory());
        assertFalse(sftp("", keyWithPassphrase, "wrong").isConnected());
    }

    // root is the server folder of the client's current directory
    private void checkFileRules(ServerClient client, File root) throws Exception {
        // Three million seeded bytes, so stopping at 10% leaves a file that is neither empty nor
        // complete.
        byte[] content = new byte[3000000];
        new Random(1).nextBytes(content);
        Files.write(new File(root, "big.bin").toPath(), content);
        Files.write(new File(root, ".dot").toPath(), new byte[1]);
        // listFiles(true) leaves out the dot file, and listFiles(false) includes it.
        assertNull(find(client.listFiles(true), ".dot"));
        assertNotNull(find(client.listFiles(false), ".dot"));

        File localFolder = tmp.newFolder();
        TurboFile remote = find(client.listFiles(false), "big.bin");
        TurboFile local = new TurboFile(localFolder.getPath(), "big.bin", 0, 0, false, false);
        // Stops the transfer at the first report of 10% or more.
        Monitor monitor = new Monitor(client) {
            @Override
            public void percentDone(int percent) {
                if (percent >= 10) {
                    stopTransfer();
                }
            }
        };
        client.downloadFile(remote, local, monitor);
        long part = local.getLocalFile().length();
        assertTrue(part > 0 && part < content.length);

        // With no action set, the existing partial file is listed as ambiguous and keeps its
        // length.
        monitor = new Monitor(client);
        client.downloadFile(remote, local, monitor);
        assertEquals(Collections.singletonList(remote), monitor.getAmbiguosFiles());
        assertEquals(part, local.getLocalFile().length());

        // RESUME completes the file from its current length, and the last percent reported is 100.
        remote.setTransferAction(TransferAction.RESUME);
        monitor = new Monitor(client);
        client.downloadFile(remote, local, monitor);
        assertArrayEquals(content, Files.readAllBytes(local.getLocalFile().toPath()));
        assertEquals(100, monitor.percent);

        File uploaded = new File(root, "up.bin");
        // up.bin starts as the first 1000 bytes. An upload without an action must leave it at
        // 1000, and RESUME must add the rest from the full local file.
        Files.write(uploaded.toPath(), Arrays.copyOf(content, 1000));
        TurboFile source = new TurboFile(local.getPathname());
        TurboFile target = new TurboFile(client.getCurrentDirectory(), "up.bin", 0, 0, false, false);
        monitor = new Monitor(client);
        client.uploadFile(target, source, monitor);
        assertEquals(Collections.singletonList(source), monitor.getAmbiguosFiles());
        assertEquals(1000, uploaded.length());

        source.setTransferAction(TransferAction.RESUME);
        client.uploadFile(target, source, new Monitor(client));
        assertArrayEquals(content, Files.readAllBytes(uploaded.toPath()));

        File small = new File(localFolder, "small.txt");
        Files.write(small.toPath(), "new".getBytes("UTF-8"));
        source = new TurboFile(small.getPath());
        // OVERWRITE replaces the three-million-byte up.bin with the 3-byte file rather than
        // resuming.
        source.setTransferAction(TransferAction.OVERWRITE);
        client.uploadFile(target, source, new Monitor(client));
        assertEquals("new", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));
    }

    private void checkFolders(ServerClient client, File root) throws Exception {
        // The tree holds two files and an empty folder.
        File tree = new File(tmp.newFolder(), "tree");
        new File(tree, "sub").mkdirs();
        new File(tree, "empty").mkdirs();
        Files.write(new File(tree, "x.txt").toPath(), "x".getBytes("UTF-8"));
        Files.write(new File(tree, "sub/y.txt").toPath(), "yy".getBytes("UTF-8"));
        String start = client.getCurrentDirectory();

        Monitor monitor = new Monitor(client);
        client.uploadDirectory(new TurboFile(start, "tree", 0, 0, true, false),
                new TurboFile(tree.getPath()), monitor);
        // The two files are reported through willHaveToTransferMoreFiles, and the empty folder
        // must still be created on the server.
        assertEquals(2, monitor.moreFiles);
        assertEquals("yy", new String(Files.readAllBytes(new File(root, "tree/sub/y.txt").toPath()),
                "UTF-8"));
        assertTrue(new File(root, "tree/empty").isDirectory());

        File localFolder = tmp.newFolder();
        TurboFile remote = find(client.listFiles(false), "tree");
        TurboFile local = new TurboFile(localFolder.getPath(), "tree", 0, 0, true, false);
        client.downloadDirectory(remote, local, new Monitor(client));
        assertEquals("yy", new String(Files.readAllBytes(new File(localFolder, "tree/sub/y.txt")
                .toPath()), "UTF-8"));
        assertTrue(new File(localFolder, "tree/empty").isDirectory());

        // existing files inside: the folder is listed once, to be sent again with an action
        monitor = new Monitor(client);
        // Only the folder itself is listed as ambiguous, not the files inside it.
        client.downloadDirectory(remote, local, monitor);
        assertEquals(Collections.singletonList(remote), monitor.getAmbiguosFiles());
        Files.write(new File(localFolder, "tree/x.txt").toPath(), "changed".getBytes("UTF-8"));
        // OVERWRITE on the folder puts the 1-byte x.txt back over the 7-byte local change.
        remote.setTransferAction(TransferAction.OVERWRITE);
        client.downloadDirectory(remote, local, new Monitor(client));
        assertEquals(1, new File(localFolder, "tree/x.txt").length());

        // Removing the tree leaves the current directory unchanged and frees the name for a later
        // checkFolders on the same home.
        client.deleteDirectory(remote.getPathname());
        assertFalse(new File(root, "tree").exists());
        assertEquals(start, client.getCurrentDirectory());
    }

    /**
     * Returns the first entry with that name, or null if none matches.
     */
    private static TurboFile find(TurboFile[] files, String name) {
        for (TurboFile file : files) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /**
     * percent starts at -1 so a missing report is visible. moreFiles adds up every count it is
     * given.
     */
    private static class Monitor extends ProgressMonitor {
        int percent = -1;
        int moreFiles;

        Monitor(IServerClient client) {
            super(client);
        }

        @Override
        public void percentDone(int percent) {
            this.percent = percent;
        }

        @Override
        public void willHaveToTransferMoreFiles(int howMany) {
            moreFiles += howMany;
        }
    }
}
