/*
 * Extends the general file-system contract with one connect method per protocol, a connection
 * state and error text to read after connecting, and transfers of files and folders in both
 * directions that report to a ProgressMonitor.
 */
package garratro.turboeditor.util.compat;

import garratro.turboeditor.util.TurboFile;

/**
 * A remote file system: connecting to a server of one protocol and moving files both ways.
 */
public interface IServerClient extends IGeneralClient {

    void connectFTP(GenericAccount account, String password) throws Exception;

    void connectSFTP(GenericAccount account, String password) throws Exception;

    void connectSMB(GenericAccount account, String password) throws Exception;

    void connectWebdav(GenericAccount account, String password) throws Exception;

    boolean isConnected();

    /**
     * In ServerClient a connect that fails returns normally and leaves its reason here, so callers
     * check isConnected after connecting.
     */
    String lastError();

    void uploadFile(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception;

    void uploadDirectory(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception;

    void downloadFile(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception;

    void downloadDirectory(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception;
}
