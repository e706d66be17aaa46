package garratro.turboeditor.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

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

    private final TurboFile[] files;
    private final boolean downloadFiles;
    private MaterialDialog dialog;

    /**
     * Instantiates a new dialog with the provided files
     *
     * @param files         the clashing files
     * @param downloadFiles flag passed back unchanged to the callback
     */
    public FileActionsDialog(TurboFile[] files, boolean downloadFiles) {
        this.files = files;
        this.downloadFiles = downloadFiles;
    }

    /**
     * @param savedInstanceState save instance state
     * @return the dialog listing the clashing files
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row i of the list shows files[i]; onPositive depends on this order.
        String[] array = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            array[i] = files[i].getName();
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .adapter(new FileActionsAdapter(getActivity(), array), null)
                .title(R.string.what_to_do)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // Reads toggles from the list's child views, which exist only for visible
                        // rows. Row i is taken to be files[i], so this holds only if every row is
                        // on screen and not scrolled.
                        final int length = FileActionsDialog.this.dialog.getListView().getChildCount();
                        for (int i = 0; i < length; i++) {
                            View view = FileActionsDialog.this.dialog.getListView().getChildAt(i);
                            boolean action = ((ToggleButton) view.findViewById(R.id.resumeButton)).isChecked();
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
