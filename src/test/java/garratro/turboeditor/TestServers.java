package garratro.turboeditor;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.SftpAccount;

/**
 * FTP (Apache FtpServer) and SFTP (Apache MINA sshd) servers for tests on 127.0.0.1 and a free
 * port, and accounts that point at them.
 */
public class TestServers {

    public static final String USER = "user";
    public static final String PASSWORD = "pass";
    public static final String PASSPHRASE = "phrase";
    // FTP transfers run at most this fast (bytes/s), so that a test can stop one under way
    public static final int FTP_RATE = 2000000;

    /**
     * Holds FtpServer and SshServer instances in start order; the element type is Object so both
     * fit, and stopAll tells them apart with instanceof.
     */
    private static final List<Object> servers = new ArrayList<>();

    /**
     * Serves home to USER / PASSWORD and to "anonymous", with explicit FTPS (AUTH TLS) when ftps;
     * returns the port.
     */
    public static int startFtp(File home, boolean ftps) throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the bound port is read back after start.
        listener.setPort(0);
        if (ftps) {
            // A new temporary folder on each call, so repeated FTPS starts never share a keystore
            // file.
            File keystore = new File(Files.createTempDirectory("ftps").toFile(), "ftps.p12");
            // Uses keytool from the running JDK's java.home; -genkeypair makes a self-signed
            // certificate for localhost, and inheritIO puts keytool's output in the test log.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "ftps", "-keyalg", "RSA", "-dname", "CN=localhost",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret",
                    "-keypass", "secret").inheritIO().start();
            // waitFor blocks until keytool exits; a nonzero exit means there is no usable
            // keystore, so startup stops here rather than failing later inside the SSL setup.
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keystore);
            ssl.setKeystoreType("PKCS12");
            // The keystore password matches both -storepass and -keypass given to keytool.
            ssl.setKeystorePassword("secret");
            listener.setSslConfiguration(ssl.createSslConfiguration());
        }
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // The clear-text encryptor stores and compares passwords exactly as given, so PASSWORD
        // matches as written.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        // "anonymous" gets an empty password; both users share the same home, write permission and
        // rate limit.
        for (String name : new String[] { USER, "anonymous" }) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword(name.equals(USER) ? PASSWORD : "");
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Arrays.<Authority>asList(new WritePermission(),
                    new TransferRatePermission(FTP_RATE, FTP_RATE)));
            userManager.save(user);
        }
        factory.setUserManager(userManager);
        FtpServer server = factory.createServer();
        server.start();
        servers.add(server);
        // Read from the factory's listener, this is the bound port rather than the 0 that was
        // configured.
        return factory.getListener("default").getPort();
    }

    /**
     * Serves home to USER with PASSWORD or a key: the private key keys/id_rsa has no passphrase,
     * keys/id_rsa_phrase has PASSPHRASE; returns the port.
     */
    public static int startSftp(File home, File keys) throws Exception {
        // A new 2048-bit pair on each call; the same private key is written twice, once plain and
        // once encrypted with PASSPHRASE, so either file logs in.
        KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        pair.writePrivateKey(new File(keys, "id_rsa").getPath());
        pair.writePrivateKey(new File(keys, "id_rsa_phrase").getPath(), PASSPHRASE.getBytes("UTF-8"));
        // Turns the SSH public key blob into a java.security.PublicKey that the authenticator can
        // compare with the key a client offers.
        final PublicKey publicKey = new ByteArrayBuffer(pair.getPublicKeyBlob()).getRawPublicKey();

        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        // The provider generates the server's own host key, which is separate from the client key
        // pair above.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only USER with exactly PASSWORD passes; any other name fails.
        sshd.setPasswordAuthenticator((name, password, session) ->
                name.equals(USER) && password.equals(PASSWORD));
        // Key login succeeds only for USER offering the generated public key, which both private
        // key files match.
        sshd.setPublickeyAuthenticator((name, key, session) ->
                name.equals(USER) && KeyUtils.compareKeys(key, publicKey));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Paths the client sends resolve under home.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        sshd.start();
        servers.add(sshd);
        return sshd.getPort();
    }

    /**
     * Stops the servers in the order they were started.
     */
    public static void stopAll() throws Exception {
        for (Object server : servers) {
            if (server instanceof FtpServer) {
                ((FtpServer) server).stop();
            } else {
                ((SshServer) server).stop();
            }
        }
        // After clearing, a second stopAll finds nothing and stops no server twice.
        servers.clear();
    }

    /**
     * Fills account (a new one, or a stored one inside a transaction) for USER on 127.0.0.1:port.
     */
    public static GenericAccount ftp(FtpAccount account, int port, String password, boolean passive,
            int ftpProtocol, String remoteFolder) {
        // Every field is set, including the empty local folder and account, so the result does not
        // depend on values left in a reused stored account.
        account.setConnectionName("ftp");
        account.setUsername(USER);
        account.setPassword(password);
        account.setHost("127.0.0.1");
        account.setPort(port);
        account.setRemoteFolder(remoteFolder);
        account.setLocalFolder("");
        account.setPassive(passive);
        account.setFtpProtocol(ftpProtocol);
        account.setCharset("UTF-8");
        account.setTimezone("UTC");
        account.setAccount("");
        return new GenericAccount(account, 0);
    }

    /**
     * Fills an SFTP account like ftp does, but with an empty remote folder and charset and no
     * passive or protocol choice; privateKey can name one of the files startSftp wrote.
     */
    public static GenericAccount sftp(SftpAccount account, int port, String password,
            String privateKey, boolean usePassphrase, String passphrase) {
        account.setConnectionName("sftp");
        account.setUsername(USER);
        account.setPassword(password);
        account.setHost("127.0.0.1");
        account.setPort(port);
        account.setRemoteFolder("");
        account.setLocalFolder("");
        account.setPrivateKeyPath(privateKey);
        account.setUsePassphrase(usePassphrase);
        account.setPassphrase(passphrase);
        account.setCharset("");
        account.setTimezone("UTC");
        return new GenericAccount(account, 0);
    }
}
