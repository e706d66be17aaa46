package garratro.turboeditor.util;

/**
 * What a transfer does with a file that already exists at the target.
 */
public enum TransferAction {
    UNDEFINED,
    RESUME,
    OVERWRITE
}
