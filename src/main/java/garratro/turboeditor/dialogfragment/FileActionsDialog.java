package garratro.turboeditor.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;
import garratro.turboeditor.adapter.FileActionsAdapter;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * Dialog to ask the user whether to resume or overwrite clashing files
 */
@SuppressLint("ValidFragment")
public final class FileActionsDialog extends DialogFragment {

    private TurboFile[] files;
    private boolean downloadFiles;
    private MaterialDialog dialog;

    /**
     * Used by the system to recreate the dialog from its arguments
     */
    public FileActionsDialog() {
    }

    /**
     * Instantiates a new dialog with the provided files
     *
     * @param files         the clashing files
     * @param downloadFiles flag passed back unchanged to the callback
     */
    public FileActionsDialog(TurboFile[] files, boolean downloadFiles) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("files", files);
        arguments.putBoolean("downloadFiles", downloadFiles);
        setArguments(arguments);
    }

    /**
     * @param savedInstanceState save instance state
     * @return the dialog listing the clashing files
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        files = (TurboFile[]) getArguments().getSerializable("files");
        downloadFiles = getArguments().getBoolean("downloadFiles");
        // Row i of the list shows files[i]; onPositive depends on this order.
        String[] array = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            array[i] = files[i].getName();
        }
        final FileActionsAdapter adapter = new FileActionsAdapter(getActivity(), array);
        dialog = new MaterialDialog.Builder(getActivity())
                .adapter(adapter, null)
                .title(R.string.what_to_do)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // The adapter keeps each row's toggle, shown or not; row i is files[i].
                        for (int i = 0; i < files.length; i++) {
                            boolean action = adapter.resume[i];
                            // A checked toggle means resume; unchecked means overwrite. The action
                            // is written directly into the given TurboFile objects.
                            files[i].setTransferAction(action ? TransferAction.RESUME : TransferAction.OVERWRITE);
                        }
                        // A target fragment is used first, then the activity; whichever is used
                        // must implement FileActionsDialogInterface.
                        FileActionsDialogInterface listener = (FileActionsDialogInterface) getTargetFragment();
                        if (listener == null)
                            listener = (FileActionsDialogInterface) getActivity();
                        listener.onFileActionsDialogClosed(files, downloadFiles);
                    }
                })
                .theme(Theme.DARK)
                .build();

        return dialog;
    }

    /**
     * The interface callback used by this {@link FileActionsDialog}
     */
    public interface FileActionsDialogInterface {
        /**
         * Callback of the dialog
         *
         * @param files         the files to overwrite or resume
         * @param downloadFiles the flag given to the dialog
         */
        void onFileActionsDialogClosed(TurboFile[] files, boolean downloadFiles);
    }
}
