/*
 * Holds one saved SFTP connection as a Realm model: credentials, host and port, the remote and
 * local start folders, key file settings, charset, timezone and whether to ask for credentials
 * each time. It has no logic of its own; each field has a getter and a setter, and callers go
 * through those accessors.
 */
package garratro.turboeditor.util.compat;

import io.realm.RealmObject;

/**
 * A stored SFTP account; its RealmProxy subclass reads and writes these values in the database.
 */
public class SftpAccount extends RealmObject {

    /**
     * Realm stores every non-static, non-transient field as a column, so adding, renaming or
     * retyping one changes the schema and needs a migration.
     */
    private String connectionName;
    private String username;
    private String password;
    private String host;
    /**
     * An int with default 0 when never set; no default port is filled in here.
     */
    private int port;
    private String remoteFolder;
    private String localFolder;
    private String privateKeyPath;
    private boolean usePassphrase;
    private String passphrase;
    /**
     * charset and timezone are kept as free strings; nothing here checks their values.
     */
    private String charset;
    private String timezone;
    private boolean alwaysAskForCredentials;

    /**
     * On a managed object Realm's generated subclass overrides these accessors to reach the
     * database, so reads and writes must go through them, not the fields.
     */
    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    public String getLocalFolder() {
        return localFolder;
    }

    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public boolean isUsePassphrase() {
        return usePassphrase;
    }

    public void setUsePassphrase(boolean usePassphrase) {
        this.usePassphrase = usePassphrase;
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

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isAlwaysAskForCredentials() {
        return alwaysAskForCredentials;
    }

    public void setAlwaysAskForCredentials(boolean alwaysAskForCredentials) {
        this.alwaysAskForCredentials = alwaysAskForCredentials;
    }
}
