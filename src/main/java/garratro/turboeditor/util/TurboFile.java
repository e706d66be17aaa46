package garratro.turboeditor.util;

import java.io.File;
import java.io.Serializable;

/**
 * A file or folder of a listing, local or remote. Built from a path alone, it takes its kind, size
 * and time from this device when the path exists here.
 */
public class TurboFile implements Serializable {

    private final String pathname;
    private final String name;
    private long size;
    private long time;
    private boolean isFolder;
    private boolean isFile;
    private boolean isLink;
    private TransferAction transferAction = TransferAction.UNDEFINED;

    public TurboFile(String pathname) {
        File file = new File(pathname);
        this.pathname = pathname;
        // A path that ends with a separator names no item, e.g. an empty name joined to a folder.
        this.name = pathname.endsWith("/") ? "" : file.getName();
        if (file.exists()) {
            isFolder = file.isDirectory();
            isFile = file.isFile();
            size = file.length();
            time = file.lastModified();
        }
    }

    public TurboFile(File file) {
        this(file.getAbsolutePath());
    }

    public TurboFile(String parent, String name, long size, long time, boolean isFolder,
            boolean isLink) {
        this.pathname = StringHelper.join(parent, name);
        this.name = name;
        this.size = size;
        this.time = time;
        this.isFolder = isFolder;
        this.isFile = !isFolder;
        this.isLink = isLink;
    }

    public String getName() {
        return name;
    }

    public String getPathname() {
        return pathname;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public boolean isLink() {
        return isLink;
    }

    public File getLocalFile() {
        return new File(pathname);
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public TransferAction getTransferAction() {
        return transferAction;
    }

    public void setTransferAction(TransferAction transferAction) {
        this.transferAction = transferAction;
    }
}
