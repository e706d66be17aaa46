/*
 * Connects to one FTP/FTPS or SFTP server and implements the remote file system over whichever
 * handle is open; every operation uses ftp when it is set and the SFTP channel otherwise. A
 * connect call first records account and protocol, then on success goes through start, which
 * enters the remote folder (or the login folder when none is set), stores it as the default and
 * marks the client connected; a refused login stores lastError and returns without throwing.
 * Transfers walk folder trees with walk, check target sizes through remoteSize to choose between
 * skipping, resuming and overwriting, and stream bytes in transfer while reporting to a
 * ProgressMonitor.
 */
package garratro.turboeditor.util.compat;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * A connection to a remote server: FTP / FTPS through commons-net, SFTP through JSch. List loads
 * and transfers call it from different threads, so each operation holds the connection alone.
 */
public class ServerClient implements IServerClient {

    /**
     * Set by every connect method, including the unsupported ones; getUsername, getHost and
     * getPort read it, so they need a connect call first.
     */
    private GenericAccount account;
    private EnumProtocol protocol;
    /**
     * Empty until a connect attempt fails; then it holds the server's reply text or the exception
     * message.
     */
    private String lastError = "";
    /**
     * Always set from the server's own answer (printWorkingDirectory or pwd) after a successful
     * change, so it is the server's absolute form of the path.
     */
    private String currentDirectory = "/";
    private String defaultDirectory = "/";
    /**
     * Set only by start, so it stays false after a refused login or an unsupported protocol.
     */
    private boolean connected;

    /**
     * session owns the sftp channel; the FTP branch needs neither.
     */
    private FTPClient ftp;
    private Session session;
    private ChannelSftp sftp;

    @Override
    public void connectFTP(GenericAccount account, String password) throws Exception {
        this.account = account;
        protocol = EnumProtocol.FTP;
        // position 1 of R.array.protocoli is FTPS (explicit, AUTH TLS)
        ftp = account.getFtpProtocol() == 1 ? new FTPSClient(false) : new FTPClient();
        String charset = account.getCharset();
        if (charset != null && !charset.isEmpty() && !charset.equalsIgnoreCase("ansi")) {
            ftp.setControlEncoding(charset);
        }
        // A network failure throws from here; only a refused greeting or login becomes lastError.
        ftp.connect(account.getHost(), account.getPort());
        // The greeting's reply code is checked first and the || short-circuits, so login is not
        // tried after a bad greeting.
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
                || !ftp.login(account.getUsername(), password)) {
            // The reply of whichever command failed becomes the error shown to the user.
            lastError = ftp.getReplyString().trim();
            ftp.disconnect();
            return;
        }
        // PBSZ 0 and PROT P make the data connections encrypted as well as the control connection.
        if (ftp instanceof FTPSClient) {
            ((FTPSClient) ftp).execPBSZ(0);
            ((FTPSClient) ftp).execPROT("P");
        }
        // Binary type keeps bytes unchanged; ASCII type could rewrite line endings, so file
        // lengths and resume offsets would no longer match.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        // LIST -a: dot files are listed, listFiles(hideDotFiles) decides
        ftp.setListHiddenFiles(true);
        // Passive mode has the client open each data connection; active mode has the server
        // connect back to the client.
        if (account.isPassive()) {
            ftp.enterLocalPassiveMode();
        } else {
            ftp.enterLocalActiveMode();
        }
        // An empty remote folder means starting in the folder the server puts the user in after
        // login.
        start(account.getRemoteFolder().isEmpty() ? ftp.printWorkingDirectory()
                : account.getRemoteFolder());
    }

    @Override
    public void connectSFTP(GenericAccount account, String password) throws Exception {
        this.account = account;
        protocol = EnumProtocol.SFTP;
        JSch jsch = new JSch();
        try {
            // A key file is added only when a path is set; with a passphrase, its UTF-8 bytes
            // unlock the key.
            if (!account.getPrivateKeyPath().isEmpty()) {
                if (account.isUsePassphrase()) {
                    jsch.addIdentity(account.getPrivateKeyPath(),
                            account.getPassphrase().getBytes(StandardCharsets.UTF_8));
                } else {
                    jsch.addIdentity(account.getPrivateKeyPath());
                }
            }
            session = jsch.getSession(account.getUsername(), account.getHost(), account.getPort());
            // Password authentication is offered only when one was given, so key-only accounts
            // connect without it.
            if (password != null && !password.isEmpty()) {
                session.setPassword(password.getBytes(StandardCharsets.UTF_8));
            }
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
        } catch (JSchException e) {
            // The session is disconnected so no half-open connection remains; an error later,
            // inside start, propagates as an exception instead.
            lastError = e.getMessage();
            if (session != null) {
                session.disconnect();
            }
            return;
        }
        start(account.getRemoteFolder().isEmpty() ? sftp.pwd() : account.getRemoteFolder());
    }

    /**
     * A folder that cannot be entered throws from changeDirectory, so connected stays false.
     */
    private void start(String folder) throws Exception {
        changeDirectory(folder);
        defaultDirectory = currentDirectory;
        connected = true;
    }

    @Override
    public void connectSMB(GenericAccount account, String password) {
        notSupported(account, EnumProtocol.SMB);
    }

    @Override
    public void connectWebdav(GenericAccount account, String password) {
        notSupported(account, EnumProtocol.WEBDAV);
    }

    /**
     * Sets no handle, so isConnected stays false while getProtocol and the account getters still
     * work.
     */
    private void notSupported(GenericAccount account, EnumProtocol protocol) {
        this.account = account;
        this.protocol = protocol;
        lastError = protocol + " is not supported";
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String lastError() {
        return lastError;
    }

    public EnumProtocol getProtocol() {
        return protocol;
    }

    public String getUsername() {
        return account.getUsername();
    }

    public String getHost() {
        return account.getHost();
    }

    public int getPort() {
        return account.getPort();
    }

    @Override
    public String getCurrentDirectory() {
        return currentDirectory;
    }

    @Override
    public String getDefaultDirectory() {
        return defaultDirectory;
    }

    @Override
    public synchronized TurboFile[] listFiles(boolean hideDotFiles) throws Exception {
        List<TurboFile> files = new ArrayList<>();
        for (TurboFile file : list(currentDirectory)) {
            if (!hideDotFiles || !file.getName().startsWith(".")) {
                files.add(file);
            }
        }
        return files.toArray(new TurboFile[files.size()]);
    }

    // The entries of a folder without "." and "..".
    private List<TurboFile> list(String folder) throws Exception {
        List<TurboFile> files = new ArrayList<>();
        if (ftp != null) {
            // A LIST line commons-net cannot parse gives a null entry, hence the null check; a
            // missing timestamp becomes 0.
            for (FTPFile f : ftp.listFiles(folder)) {
                if (f != null && !f.getName().equals(".") && !f.getName().equals("..")) {
                    long time = f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis();
                    files.add(new TurboFile(folder, f.getName(), f.getSize(), time,
                            f.isDirectory(), f.isSymbolicLink()));
                }
            }
        } else {
            Vector<?> entries = sftp.ls(folder);
            for (Object o : entries) {
                ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
                if (!e.getFilename().equals(".") && !e.getFilename().equals("..")) {
                    // getMTime is an int of seconds; multiplying by 1000L makes milliseconds like
                    // the FTP branch in long arithmetic, since an int product would overflow above
                    // about 2,147,483 seconds.
                    files.add(new TurboFile(folder, e.getFilename(), e.getAttrs().getSize(),
                            e.getAttrs().getMTime() * 1000L, e.getAttrs().isDir(),
                            e.getAttrs().isLink()));
                }
            }
        }
        return files;
    }

    /**
     * Turns a false FTP result into an exception carrying the server's last reply; it reads ftp,
     * so only FTP branches call it.
     */
    private void check(boolean ok) throws Exception {
        if (!ok) {
            throw new Exception(ftp.getReplyString().trim());
        }
    }

    @Override
    public void changeDirectory(String path) throws Exception {
        changeDirectory(path, false);
    }

    @Override
    public synchronized void changeDirectory(String path, boolean createIfMissing) throws Exception {
        if (ftp != null) {
            // If entering fails: without createIfMissing check(false) throws with the server's
            // reply; with it, the folder is made and entered, and either step failing throws.
            if (!ftp.changeWorkingDirectory(path)) {
                check(createIfMissing && ftp.makeDirectory(path));
                check(ftp.changeWorkingDirectory(path));
            }
            // Reading the folder back from the server resolves relative paths and ".." into an
            // absolute path.
            currentDirectory = ftp.printWorkingDirectory();
        } else {
            try {
                sftp.cd(path);
            } catch (SftpException e) {
                // Without createIfMissing the server's error goes to the caller unchanged.
                if (!createIfMissing) {
                    throw e;
                }
                sftp.mkdir(path);
                sftp.cd(path);
            }
            currentDirectory = sftp.pwd();
        }
    }

    // At "/" it stays there.
    @Override
    public synchronized void changeDirectoryUp() throws Exception {
        // File only splits the path string here: /home/user gives /home, and / gives null; the
        // nested synchronized call is allowed because Java monitors are reentrant.
        String parent = new File(currentDirectory).getParent();
        changeDirectory(parent == null ? "/" : parent);
    }

    @Override
    public synchronized void createDirectory(String path) throws Exception {
        if (ftp != null) {
            check(ftp.makeDirectory(path));
        } else {
            sftp.mkdir(path);
        }
    }

    @Override
    public synchronized void createFile(String name) throws Exception {
        // The name is joined to the current folder, and on both branches an empty stream is
        // stored, which replaces an existing file of that name.
        String path = StringHelper.join(currentDirectory, name);
        if (ftp != null) {
            check(ftp.storeFile(path, new ByteArrayInputStream(new byte[0])));
        } else {
            sftp.put(new ByteArrayInputStream(new byte[0]), path);
        }
    }

    @Override
    public synchronized void renameFile(String from, String to) throws Exception {
        if (ftp != null) {
            check(ftp.rename(from, to));
        } else {
            sftp.rename(from, to);
        }
    }

    @Override
    public void renameDirectory(String from, String to) throws Exception {
        // Both protocols rename folders with the same command as files.
        renameFile(from, to);
    }

    @Override
    public synchronized void deleteFile(String path) throws Exception {
        if (ftp != null) {
            check(ftp.deleteFile(path));
        } else {
            sftp.rm(path);
        }
    }

    @Override
    public synchronized void deleteDirectory(String path) throws Exception {
        // walk lists depth-first: for a folder holding b and b/c.txt it gives b, b/c.txt;
        // reversed, c.txt is deleted first and b removed after it.
        List<TurboFile> tree = new ArrayList<>();
        walk(path, true, tree);
        // children come after their folder in the walk, so backwards empties each folder first
        for (int i = tree.size() - 1; i >= 0; i--) {
            TurboFile file = tree.get(i);
            // Links to folders are deleted as single entries, so deletion never follows a link out
            // of the tree.
            if (file.isFolder() && !file.isLink()) {
                removeDirectory(file.getPathname());
            } else {
                deleteFile(file.getPathname());
            }
        }
        // The root itself is not in the walk, so it is removed last, once empty.
        removeDirectory(path);
    }

    private void removeDirectory(String path) throws Exception {
        if (ftp != null) {
            check(ftp.removeDirectory(path));
        } else {
            sftp.rmdir(path);
        }
    }

    // Adds every entry below folder, each folder before its contents; links are not entered.
    private void walk(String folder, boolean remote, List<TurboFile> found) throws Exception {
        List<TurboFile> children = new ArrayList<>();
        if (remote) {
            children = list(folder);
        } else {
            for (File file : new File(folder).listFiles()) {
                children.add(new TurboFile(file.getPath()));
            }
        }
        for (TurboFile child : children) {
            found.add(child);
            if (child.isFolder() && !child.isLink()) {
                walk(child.getPathname(), remote, found);
            }
        }
    }

    @Override
    public synchronized void uploadFile(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception {
        // For uploads the size is the local file's length, and the local TurboFile gives the
        // action and is what lands in the ambiguous list.
        transfer(true, remote.getPathname(), local.getLocalFile(), local.getLocalFile().length(),
                local.getTransferAction(), local, monitor);
    }

    @Override
    public synchronized void downloadFile(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception {
        // Downloads take size and action from the remote entry, and the remote entry is what is
        // listed as ambiguous.
        transfer(false, remote.getPathname(), local.getLocalFile(), remote.getSize(),
                remote.getTransferAction(), remote, monitor);
    }

    /**
     * The action chosen for the folder applies to each file in it that exists at the target; with
     * none chosen, the folder itself is listed once as ambiguous (the caller sends it again as a
     * folder, so those files land in their own subfolders).
     */
    @Override
    public synchronized void uploadDirectory(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception {
        List<TurboFile> tree = new ArrayList<>();
        walk(local.getPathname(), false, tree);
        // The monitor learns the number of files, not folders, before anything moves.
        monitor.willHaveToTransferMoreFiles(countFiles(tree));
        // The remote root is created only when absent, so uploading into an existing folder is not
        // an error.
        makeRemoteDirectory(remote.getPathname());
        for (TurboFile file : tree) {
            // Checked between files; transfer also checks between chunks, so a stop ends after the
            // current chunk.
            if (monitor.isStopped) {
                return;
            }
            // The target mirrors the local tree: local /sdcard/a with entry /sdcard/a/b/c.txt and
            // remote /srv/a gives /srv/a/b/c.txt.
            String target = remote.getPathname()
                    + file.getPathname().substring(local.getPathname().length());
            if (file.isFolder()) {
                makeRemoteDirectory(target);
            } else {
                // Each file passes local as askFor, so a folder with clashing files is listed once
                // however many of them exist.
                transfer(true, target, file.getLocalFile(), file.getSize(),
                        local.getTransferAction(), local, monitor);
            }
        }
    }

    @Override
    public synchronized void downloadDirectory(TurboFile remote, TurboFile local, ProgressMonitor monitor) throws Exception {
        List<TurboFile> tree = new ArrayList<>();
        walk(remote.getPathname(), true, tree);
        monitor.willHaveToTransferMoreFiles(countFiles(tree));
        // Existing folders are fine here; the result of mkdirs is not checked.
        local.getLocalFile().mkdirs();
        for (TurboFile file : tree) {
            if (monitor.isStopped) {
                return;
            }
            // Same mirroring in the other direction: remote /srv/a/b/c.txt under /srv/a lands at
            // the local folder plus /b/c.txt.
            File target = new File(local.getPathname()
                    + file.getPathname().substring(remote.getPathname().length()));
            if (file.isFolder()) {
                target.mkdirs();
            } else {
                transfer(false, file.getPathname(), target, file.getSize(),
                        remote.getTransferAction(), remote, monitor);
            }
        }
    }

    private static int countFiles(List<TurboFile> tree) {
        int files = 0;
        for (TurboFile file : tree) {
            if (!file.isFolder()) {
                files++;
            }
        }
        return files;
    }

    private void makeRemoteDirectory(String path) throws Exception {
        // remoteSize answers -1 only when neither a file nor a folder has that path, so an
        // existing file of that name also blocks creation.
        if (remoteSize(path) == -1) {
            createDirectory(path);
        }
    }

    // The size of a remote file or folder, -1 when there is none.
    private long remoteSize(String path) throws Exception {
        if (ftp != null) {
            // A 213 reply carries the size after the code and a space: "213 1024" parses to 1024.
            if (ftp.sendCommand("SIZE", path) == FTPReply.FILE_STATUS) {
                return Long.parseLong(ftp.getReplyString().substring(4).trim());
            }
            // SIZE answers files only
            String folder = ftp.printWorkingDirectory();
            // Probes for a folder by entering it and going back to the saved folder; a folder
            // reports size 0.
            if (ftp.changeWorkingDirectory(path)) {
                ftp.changeWorkingDirectory(folder);
                return 0;
            }
            return -1;
        }
        try {
            // stat covers files and folders alike; any SftpException counts as nothing there.
            return sftp.stat(path).getSize();
        } catch (SftpException e) {
            return -1;
        }
    }

    /**
     * Moves one file. When the target exists: UNDEFINED adds askFor to the ambiguous files and
     * skips it, RESUME continues from the target's length, OVERWRITE replaces it.
     */
    private void transfer(boolean upload, String remotePath, File localFile, long size,
            TransferAction action, TurboFile askFor, ProgressMonitor monitor) throws Exception {
        if (monitor.isStopped) {
            return;
        }
        // The target's current size: remote through remoteSize, local through length; -1 means no
        // target, so the action is ignored and the whole file is sent.
        long targetSize = upload ? remoteSize(remotePath)
                : localFile.exists() ? localFile.length() : -1;
        long offset = 0;
        if (targetSize != -1) {
            if (action == TransferAction.UNDEFINED) {
                // askFor is added once even when many files of one folder clash.
                if (!monitor.getAmbiguosFiles().contains(askFor)) {
                    monitor.getAmbiguosFiles().add(askFor);
                }
                return;
            }
            // OVERWRITE leaves offset 0; RESUME starts after the bytes already at the target.
            if (action == TransferAction.RESUME) {
                offset = targetSize;
            }
        }
        monitor.newFile(localFile.getName());
        // Nothing is left to send when the target is at least as long as the source, e.g. a
        // 500-byte target for a 500-byte file; an empty target keeps offset 0 and still goes on.
        if (offset > 0 && offset >= size) {
            monitor.percentDone(100);
            return;
        }
        InputStream in;
        OutputStream out;
        if (upload) {
            in = new FileInputStream(localFile);
            // Moves the local stream past the bytes the target already has.
            in.skip(offset);
            if (ftp != null) {
                // FTP appends when resuming and stores otherwise; a null stream means the server
                // refused, and check throws its reply.
                out = offset > 0 ? ftp.appendFileStream(remotePath) : ftp.storeFileStream(remotePath);
                check(out != null);
            } else {
                out = sftp.put(remotePath, offset > 0 ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE);
            }
        } else {
            if (ftp != null) {
                // REST with the offset makes the server send from that byte on; offset 0 sends the
                // whole file.
                ftp.setRestartOffset(offset);
                in = ftp.retrieveFileStream(remotePath);
                check(in != null);
            } else {
                in = sftp.get(remotePath, null, offset);
            }
            // The local file is appended to when resuming and truncated otherwise.
            out = new FileOutputStream(localFile, offset > 0);
        }
        try {
            byte[] buffer = new byte[8192];
            long done = offset;
            int percent = -1;
            int read;
            // The stop flag is read before each 8 KB read, so a stop takes effect within one
            // chunk.
            while (!monitor.isStopped && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Percent counts the resumed part too: offset 4000 of size 10000 plus 1000 read
                // gives 50; a size of 0 reports 100, and min caps values above 100.
                int now = size > 0 ? (int) (done * 100 / size) : 100;
                // Only a changed percent is reported, so the monitor is not called for each chunk.
                if (now != percent) {
                    percent = now;
                    monitor.percentDone(Math.min(percent, 100));
                }
            }
        } finally {
            // Both streams are closed before completePendingCommand, which waits for the server's
            // end-of-transfer reply that must come before the next FTP command.
            in.close();
            out.close();
            if (ftp != null) {
                // a stopped transfer may end with an error reply; it returns without error
                if (!ftp.completePendingCommand() && !monitor.isStopped) {
                    check(false);
                }
            }
        }
    }
}
