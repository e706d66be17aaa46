package garratro.turboeditor.util.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * ServerClient against an FTP / FTPS server and an SFTP server started on 127.0.0.1.
 */
public class ServerClientTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File ftpHome;
    private static File sftpHome;
    private static FtpServer ftpServer;
    private static int ftpPort;
    private static int ftpsPort;
    private static SshServer sshd;
    private static String key;
    private static String keyWithPassphrase;

    @BeforeClass
    public static void startServers() throws Exception {
        ftpHome = tmp.newFolder("ftp");
        sftpHome = tmp.newFolder("sftp");

        File keystore = new File(tmp.getRoot(), "ftps.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret",
                "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("secret");
        listener.setSslConfiguration(ssl.createSslConfiguration());
        factory.addListener("ftps", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("user");
        user.setPassword("pass");
        user.setHomeDirectory(ftpHome.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(user);
        factory.setUserManager(userManager);
        ftpServer = factory.createServer();
        ftpServer.start();
        ftpPort = factory.getListener("default").getPort();
        ftpsPort = factory.getListener("ftps").getPort();

        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        key = new File(tmp.getRoot(), "id_rsa").getPath();
        keyWithPassphrase = new File(tmp.getRoot(), "id_rsa_phrase").getPath();
        pair.writePrivateKey(key);
        pair.writePrivateKey(keyWithPassphrase, "phrase".getBytes("UTF-8"));
        final PublicKey publicKey = new ByteArrayBuffer(pair.getPublicKeyBlob()).getRawPublicKey();

        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((name, password, session) ->
                name.equals("user") && password.equals("pass"));
        sshd.setPublickeyAuthenticator((name, k, session) ->
                name.equals("user") && KeyUtils.compareKeys(k, publicKey));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(sftpHome.toPath()));
        sshd.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        ftpServer.stop();
        sshd.stop();
    }

    private static ServerClient ftp(int port, String password, boolean passive, int protocol,
            String remoteFolder) throws Exception {
        FtpAccount account = new FtpAccount();
        account.setUsername("user");
        account.setHost("127.0.0.1");
        account.setPort(port);
        account.setRemoteFolder(remoteFolder);
        account.setPassive(passive);
        account.setFtpProtocol(protocol);
        account.setCharset("UTF-8");
        ServerClient client = new ServerClient();
        client.connectFTP(new GenericAccount(account, 0), password);
        return client;
    }

    private static ServerClient sftp(String password, String privateKey, String passphrase)
            throws Exception {
        SftpAccount account = new SftpAccount();
        account.setUsername("user");
        account.setHost("127.0.0.1");
        account.setPort(sshd.getPort());
        account.setRemoteFolder("");
        account.setPrivateKeyPath(privateKey);
        account.setUsePassphrase(passphrase != null);
        account.setPassphrase(passphrase);
        ServerClient client = new ServerClient();
        client.connectSFTP(new GenericAccount(account, 0), password);
        return client;
    }

    @Test
    public void failedLoginLeavesTheClientNotConnectedWithTheReason() throws Exception {
        ServerClient client = ftp(ftpPort, "wrong", true, 0, "");
        assertFalse(client.isConnected());
        assertTrue(client.lastError(), client.lastError().startsWith("530"));

        client = sftp("wrong", "", null);
        assertFalse(client.isConnected());
        assertTrue(client.lastError(), client.lastError().startsWith("Auth fail"));
    }

    @Test
    public void passiveFtpStopsResumesOverwritesAndListsConflicts() throws Exception {
        ServerClient client = ftp(ftpPort, "pass", true, 0, "");
        assertTrue(client.isConnected());
        assertEquals("/", client.getDefaultDirectory());
        checkFileRules(client, ftpHome);
    }

    @Test
    public void activeFtpMovesFolderTreesFromTheRemoteFolder() throws Exception {
        new File(ftpHome, "start").mkdir();
        ServerClient client = ftp(ftpPort, "pass", false, 0, "/start");
        assertEquals("/start", client.getDefaultDirectory());
        checkFolders(client, new File(ftpHome, "start"));
    }

    @Test
    public void ftpsMovesFolderTrees() throws Exception {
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
        assertTrue(sftp("", key, null).isConnected());
        ServerClient client = sftp("", keyWithPassphrase, "phrase");
        assertTrue(client.lastError(), client.isConnected());
        assertEquals("/", client.getCurrentDirectory());
        assertFalse(sftp("", keyWithPassphrase, "wrong").isConnected());
    }

    // root is the server folder of the client's current directory
    private void checkFileRules(ServerClient client, File root) throws Exception {
        byte[] content = new byte[3000000];
        new Random(1).nextBytes(content);
        Files.write(new File(root, "big.bin").toPath(), content);
        Files.write(new File(root, ".dot").toPath(), new byte[1]);
        assertNull(find(client.listFiles(true), ".dot"));
        assertNotNull(find(client.listFiles(false), ".dot"));

        File localFolder = tmp.newFolder();
        TurboFile remote = find(client.listFiles(false), "big.bin");
        TurboFile local = new TurboFile(localFolder.getPath(), "big.bin", 0, 0, false, false);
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

        monitor = new Monitor(client);
        client.downloadFile(remote, local, monitor);
        assertEquals(Collections.singletonList(remote), monitor.getAmbiguosFiles());
        assertEquals(part, local.getLocalFile().length());

        remote.setTransferAction(TransferAction.RESUME);
        monitor = new Monitor(client);
        client.downloadFile(remote, local, monitor);
        assertArrayEquals(content, Files.readAllBytes(local.getLocalFile().toPath()));
        assertEquals(100, monitor.percent);

        File uploaded = new File(root, "up.bin");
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
        source.setTransferAction(TransferAction.OVERWRITE);
        client.uploadFile(target, source, new Monitor(client));
        assertEquals("new", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));
    }

    private void checkFolders(ServerClient client, File root) throws Exception {
        File tree = new File(tmp.newFolder(), "tree");
        new File(tree, "sub").mkdirs();
        new File(tree, "empty").mkdirs();
        Files.write(new File(tree, "x.txt").toPath(), "x".getBytes("UTF-8"));
        Files.write(new File(tree, "sub/y.txt").toPath(), "yy".getBytes("UTF-8"));
        String start = client.getCurrentDirectory();

        Monitor monitor = new Monitor(client);
        client.uploadDirectory(new TurboFile(start, "tree", 0, 0, true, false),
                new TurboFile(tree.getPath()), monitor);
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
        client.downloadDirectory(remote, local, monitor);
        assertEquals(Collections.singletonList(remote), monitor.getAmbiguosFiles());
        Files.write(new File(localFolder, "tree/x.txt").toPath(), "changed".getBytes("UTF-8"));
        remote.setTransferAction(TransferAction.OVERWRITE);
        client.downloadDirectory(remote, local, new Monitor(client));
        assertEquals(1, new File(localFolder, "tree/x.txt").length());

        client.deleteDirectory(remote.getPathname());
        assertFalse(new File(root, "tree").exists());
        assertEquals(start, client.getCurrentDirectory());
    }

    private static TurboFile find(TurboFile[] files, String name) {
        for (TurboFile file : files) {
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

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
