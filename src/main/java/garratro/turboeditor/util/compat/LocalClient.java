/*
 * Implements the general client on the device's external storage with java.io.File, keeping only
 * the current folder path as state. connect must run before listFiles or createFile, since both
 * build on that path. changeDirectory and changeDirectoryUp replace the path, and the other
 * operations take absolute paths and leave it alone.
 */
package garratro.turboeditor.util.compat;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.util.TurboFile;

/**
 * The device's own storage, browsed from its root folder.
 */
public class LocalClient implements IGeneralClient {

    /**
     * Null until connect or a changeDirectory sets it; listFiles and createFile read it.
     */
    private String currentDirectory;

    public void connect() {
        currentDirectory = getDefaultDirectory();
    }

    @Override
    public String getCurrentDirectory() {
        return currentDirectory;
    }

    @Override
    public String getDefaultDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    @Override
    public TurboFile[] listFiles(boolean hideDotFiles) {
        List<TurboFile> list = new ArrayList<>();
        // File.listFiles gives null when the path is not a readable folder, which yields an empty
        // array rather than an error.
        File[] files = new File(currentDirectory).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!hideDotFiles || !file.getName().startsWith(".")) {
                    list.add(new TurboFile(file));
                }
            }
        }
        return list.toArray(new TurboFile[list.size()]);
    }

    @Override
    public void changeDirectory(String path) throws IOException {
        changeDirectory(path, false);
    }

    @Override
    public void changeDirectory(String path, boolean createIfMissing) throws IOException {
        File folder = new File(path);
        if (createIfMissing) {
            // Its result is ignored: the isDirectory check below fails both when creation failed
            // and when the path names a file.
            folder.mkdirs();
        }
        if (!folder.isDirectory()) {
            throw new IOException("Not a folder: " + path);
        }
        currentDirectory = folder.getAbsolutePath();
    }

    /**
     * Throws at the file system root, which has no folder above it.
     */
    @Override
    public void changeDirectoryUp() throws IOException {
        String parent = new File(currentDirectory).getParent();
        if (parent == null) {
            throw new IOException("No folder above " + currentDirectory);
        }
        currentDirectory = parent;
    }

    @Override
    public void createDirectory(String path) throws IOException {
        // mkdirs also returns false when the folder already exists, so an existing path throws
        // here.
        if (!new File(path).mkdirs()) {
            throw new IOException("Cannot create " + path);
        }
    }

    @Override
    public void createFile(String name) throws IOException {
        // createNewFile returns false when a file of that name already exists, so this throws
        // rather than truncating it.
        if (!new File(currentDirectory, name).createNewFile()) {
            throw new IOException("Cannot create " + name);
        }
    }

    @Override
    public void renameFile(String from, String to) throws IOException {
        FileUtils.moveFile(new File(from), new File(to));
    }

    @Override
    public void renameDirectory(String from, String to) throws IOException {
        FileUtils.moveDirectory(new File(from), new File(to));
    }

    @Override
    public void deleteFile(String path) throws IOException {
        if (!new File(path).delete()) {
            throw new IOException("Cannot delete " + path);
        }
    }

    @Override
    public void deleteDirectory(String path) throws IOException {
        // Removes the folder with everything in it, whereas deleteFile fails on a folder that is
        // not empty.
        FileUtils.deleteDirectory(new File(path));
    }
}
