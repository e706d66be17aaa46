package garratro.turboeditor.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;

/**
 * Class to allow to popup a dialog where there is an editable text
 */
public class EditTextDialog extends DialogFragment {

    /**
     * Creates a new instance of {@link EditTextDialog}
     *
     * @param action the action
     * @return a new instance of {@link EditTextDialog}
     */
    public static EditTextDialog newInstance(Actions action, boolean remote, boolean isFile) {
        // Passes an empty hint, which is also what the listener gets back as the hint.
        return newInstance(action, "", remote, isFile);
    }

    /**
     * Creates a new instance of {@link EditTextDialog}
     *
     * @param message the message
     * @param action  the action
     * @return a new instance of {@link EditTextDialog}
     */
    public static EditTextDialog newInstance(Actions action, String message, boolean remote, boolean isFile) {
        // Arguments go in a Bundle rather than fields so they survive the fragment being
        // re-created.
        EditTextDialog f = new EditTextDialog();
        Bundle args = new Bundle();
        args.putSerializable("action", action);
        args.putString("hint", message);
        args.putBoolean("isRemote", remote);
        args.putBoolean("isFile", isFile);
        f.setArguments(args);
        return f;
    }


    /**
     * @param savedInstanceState save instance bundle
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only Create and Rename set a title; any other value would leave the title null.
        Actions action = (Actions) getArguments().getSerializable("action");
        boolean isFile = getArguments().getBoolean("isFile");
        String title = null;
        switch (action) {
            case Create:
                if (isFile) {
                    title = getString(R.string.file);
                } else {
                    title = getString(R.string.folder);
                }
                break;
            case Rename:
                title = getString(R.string.rinomina);
                break;
        }
        return new MaterialDialog.Builder(getActivity())
                .title(title)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.name), getArguments().getString("hint"), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        returnData(input.toString());
                    }
                })
                .theme(Theme.DARK)
                .build();
    }

    private void returnData(String result) {
        // A target fragment takes priority; otherwise the hosting activity must implement
        // EditDialogListener or the cast throws ClassCastException.
        EditDialogListener listener = (EditDialogListener) getTargetFragment();
        if (listener == null)
            listener = (EditDialogListener) getActivity();
        // The original hint, action and flags come back with the result, so one listener can
        // handle every kind of request.
        listener.onFinishEditDialog(result, getArguments().getString("hint"),
                (Actions) getArguments().getSerializable("action"),
                getArguments().getBoolean("isRemote"),
                getArguments().getBoolean("isFile"));
    }

    /**
     * Interface used to give back data to the target fragment
     */
    public interface EditDialogListener {
        /**
         * @param result  result given by the user
         * @param hint    string sent in {@link EditTextDialog#newInstance(Actions, String, boolean, boolean)
         *                EditTextDialog.newInstance(action, hint, isRemote, isFile)}
         * @param action  action in case of this dialog used for multiple actions
         * @param isRemote boolean sent in {@link EditTextDialog#newInstance(Actions, String, boolean, boolean)
         *                EditTextDialog.newInstance(action, hint, isRemote, isFile)}
         * @param isFile boolean sent in {@link EditTextDialog#newInstance(Actions, String, boolean, boolean)
         *                EditTextDialog.newInstance(action, hint, isRemote, isFile)}
         */
        void onFinishEditDialog(String result, String hint, Actions action, boolean isRemote,
                                boolean isFile);
    }

    /**
     * Type of dialog action
     */
    public enum Actions {
        Create,
        Rename
    }
}
