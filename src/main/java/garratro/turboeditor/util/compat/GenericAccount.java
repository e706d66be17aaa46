/*
 * Unifies stored FTP, SFTP and SMB accounts into one object. Each public constructor copies the
 * shared fields through the private one, then adds the fields only its protocol has. Fields a
 * protocol lacks keep their defaults: empty strings, zero and false. A copied value replaces its
 * default even when that value is null.
 */
package garratro.turboeditor.util.compat;

/**
 * A plain copy of a stored account of any protocol, so it can be used after its database is
 * closed; indexInDatabase is its position in that protocol's findAll().
 */
public class GenericAccount {

    /**
     * The "" defaults hold for the no-argument constructor and for fields the source protocol does
     * not set.
     */
    private String connectionName = "";
    private String username = "";
    private String password = "";
    private String host = "";
    private int port;
    private String remoteFolder = "";
    private String localFolder = "";
    private String privateKeyPath = "";
    private boolean usePassphrase;
    private String passphrase = "";
    private String charset = "";
    private boolean passive;
    private int ftpProtocol;
    /**
     * Nothing here checks or updates this position; once accounts are added or removed, it may
     * point to another entry.
     */
    private int indexInDatabase;

    /**
     * An empty account: every string is "", and port and index are 0.
     */
    public GenericAccount() {
    }

    public GenericAccount(FtpAccount account, int indexInDatabase) {
        // The shared fields are set first, then the FTP-only ones. An FTP copy keeps
        // privateKeyPath "" and usePassphrase false.
        this(account.getConnectionName(), account.getUsername(), account.getPassword(),
                account.getHost(), account.getPort(), account.getRemoteFolder(),
                account.getLocalFolder(), indexInDatabase);
        charset = account.getCharset();
        passive = account.isPassive();
        ftpProtocol = account.getFtpProtocol();
    }

    public GenericAccount(SftpAccount account, int indexInDatabase) {
        // SFTP adds key, passphrase and charset settings; passive and ftpProtocol stay false and
        // 0.
        this(account.getConnectionName(), account.getUsername(), account.getPassword(),
                account.getHost(), account.getPort(), account.getRemoteFolder(),
                account.getLocalFolder(), indexInDatabase);
        privateKeyPath = account.getPrivateKeyPath();
        usePassphrase = account.isUsePassphrase();
        passphrase = account.getPassphrase();
        charset = account.getCharset();
    }

    public GenericAccount(SmbAccount account, int indexInDatabase) {
        // SMB has only the shared fields, so its charset stays "" and passive stays false.
        this(account.getConnectionName(), account.getUsername(), account.getPassword(),
                account.getHost(), account.getPort(), account.getRemoteFolder(),
                account.getLocalFolder(), indexInDatabase);
    }

    /**
     * Private, so every copy goes through a constructor that names its source protocol.
     */
    private GenericAccount(String connectionName, String username, String password, String host,
            int port, String remoteFolder, String localFolder, int indexInDatabase) {
        this.connectionName = connectionName;
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.remoteFolder = remoteFolder;
        this.localFolder = localFolder;
        this.indexInDatabase = indexInDatabase;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Only password and passphrase can change after construction. This object keeps no link to the
     * stored account, so the database entry is not touched.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public String getLocalFolder() {
        return localFolder;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public boolean isUsePassphrase() {
        return usePassphrase;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getCharset() {
        return charset;
    }

    public boolean isPassive() {
        return passive;
    }

    public int getFtpProtocol() {
        return ftpProtocol;
    }

    public int getIndexInDatabase() {
        return indexInDatabase;
    }
}
