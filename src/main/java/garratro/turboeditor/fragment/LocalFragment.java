/*
 * Shows the device's local files in the shared list fragment, using a LocalClient that is created
 * and connected once the activity exists. Tapping an entry routes by kind: folders change
 * directory through asyncAction, and zip archives are extracted into a folder beside themselves.
 * Pdf, text, image and other files open in another activity. Extraction shows progress and first
 * asks for a password when the archive is encrypted. It then runs in the background and refreshes
 * the list on both success and failure.
 */
package garratro.turboeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.LocalClient;
import garratro.turboeditor.util.helpers.FileHelper;

public class LocalFragment extends AbstractFileListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // connect runs before updateList so that the first listing uses a connected client.
        client = new LocalClient();
        ((LocalClient) client).connect();
        updateList();
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    protected boolean canSelect() {
        return true;
    }

    @Override
    public void openFile(TurboFile file, View view) {
        String name = file.getName();
        boolean isFolder = file.isFolder();
        String ext = FileHelper.getExtension(name);
        // One ACTION_VIEW intent is prepared up front and shared by the pdf, text and fallback
        // branches; the folder and zip branches never launch it, and the image branch replaces it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (isFolder) {
            TurboFile attachedFile = new TurboFile(file.getPathname());
            asyncAction(AsyncAction.CHANGE_DIRECTORY, attachedFile);
        } else if (FileHelper.isZipFile(file.getName())) {
            unzipFile(file.getPathname());
        } else if (ext.equals("pdf")) {
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "application/pdf");
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, view);
        } else if (FileHelper.canOpenAsText(name)) {
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "text/*");
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, view);
        } else if (FileHelper.canOpenAsImage(name)) {
            // Images open in the app's own viewer, which receives the path as an extra instead of
            // a Uri.
            intent = new Intent(getMainActivity(), ActivityPictureView.class);
            intent.putExtra("path", file.getPathname());
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, view);
        } else {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            // getMimeTypeFromExtension returns null for an unknown extension, in which case the
            // intent carries the file Uri with no type.
            String mimeType = myMime.getMimeTypeFromExtension(ext);
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), mimeType);
            // If launching throws, the file is retried as plain text; a failure on that second
            // attempt is not caught.
            try {
                AnimationUtils.startActivityWithScale(getMainActivity(), intent, view);
            } catch (Exception e) {
                intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "text/plain");
                AnimationUtils.startActivityWithScale(getMainActivity(), intent, view);
            }
        }
    }

    public void clientConnected(String startFolder) {
        File file = new File(startFolder);
        // An empty, missing or non-directory start folder is ignored, leaving the current listing
        // as it is.
        if (!TextUtils.isEmpty(startFolder) && file.exists() && file.isDirectory()) {
            asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(startFolder));
        }
    }

    private void unzipFile(String pathname) {
        showProgress(true);
        // Saves the scroll position before extraction begins; the success, error and failed-open
        // paths below all end in updateList.
        saveCurrentScrollPosition();
        final ZipFile zipFile;
        try {
            zipFile = new ZipFile(pathname);
            boolean isEncrypted = zipFile.isEncrypted();
            // Encrypted archives wait for a password from a non-cancelable dialog before
            // extraction starts; unencrypted ones extract at once with no password.
            if (isEncrypted) {
                MaterialDialog dialog = new MaterialDialog.Builder(getMainActivity()).title(R.string.password).inputType(InputType.TYPE_CLASS_TEXT).input(getString(R.string.name), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        // Whatever was typed, including empty text, is passed on as the password.
                        doTheUnzip(zipFile, true, charSequence.toString());
                    }
                }).cancelable(false).theme(Theme.DARK).build();
                dialog.show();
            } else {
                doTheUnzip(zipFile, false, null);
            }
        } catch (ZipException e) {
            // As a failed unzip: a toast, then the list again in place of the progress
            e.printStackTrace();
            ToastUtils.showShort(getMainActivity(), e);
            updateList();
        }

    }

    private void doTheUnzip(final ZipFile zipFile, final boolean isEncrypted, final String password) {
        Tasks.executeInBackground(getMainActivity(), new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                if (isEncrypted) {
                    // The password is set on the background thread just before extraction, and
                    // only for encrypted archives.
                    zipFile.setPassword(password);
                }
                // Extracts into a sibling folder named after the archive with its extension
                // removed: if getExtension gives zip for b.zip, the contents go into a folder b
                // beside it. replace removes every occurrence of the dot-plus-extension text in
                // the name, not only the trailing one.
                zipFile.extractAll(new File(zipFile.getFile().getParent(), zipFile.getFile().getName().replace("." + FileHelper.getExtension(zipFile.getFile().getName()), "")).getAbsolutePath());
                return null;
            }
        }, new Completion<Void>() {
            @Override
            public void onSuccess(Context context, Void result) {
                updateList();
            }

            @Override
            public void onError(Context context, Exception e) {
                ToastUtils.showShort(context, e);
                updateList();
            }
        });
    }
}
