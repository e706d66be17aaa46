/*
 * The four remote file protocols an account can connect with.
 */
package garratro.turboeditor.util;

public enum EnumProtocol {
    FTP,
    SFTP,
    WEBDAV,
    SMB
}
