package garratro.turboeditor.util.compat;

import garratro.turboeditor.util.TurboFile;

/**
 * What a file list needs from a file system, local or remote. Paths are absolute; createFile takes
 * a name inside the current directory, createDirectory a full path.
 */
public interface IGeneralClient {

    String getCurrentDirectory();

    String getDefaultDirectory();

    TurboFile[] listFiles(boolean hideDotFiles) throws Exception;

    void changeDirectory(String path) throws Exception;

    void changeDirectory(String path, boolean createIfMissing) throws Exception;

    void changeDirectoryUp() throws Exception;

    void createDirectory(String path) throws Exception;

    void createFile(String name) throws Exception;

    void renameFile(String from, String to) throws Exception;

    void renameDirectory(String from, String to) throws Exception;

    void deleteFile(String path) throws Exception;

    void deleteDirectory(String path) throws Exception;
}
