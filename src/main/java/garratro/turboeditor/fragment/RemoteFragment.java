/*
 * Shows the file listing of a remote server for one GenericAccount and moves files between that
 * server and the local fragment of the hosting ClientActivity. When the activity is created, it
 * either asks for a password or passphrase or connects straight away. The connection runs in the
 * background through a new ServerClient stored in the client field, using the protocol kept in the
 * fragment arguments. Opening a folder or link changes directory, while opening a file offers to
 * open it (download to the cache, then launch a viewer or editor) or to download it into the local
 * fragment's current directory. Downloads and uploads run as AsyncTasks that hold a partial wake
 * lock and show a cancellable progress dialog fed by a ProgressMonitor subclass; files that
 * monitor reports as ambiguous go to a FileActionsDialog, whose close callback starts a new
 * transfer for them.
 */
package garratro.turboeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.dialogfragment.FileActionsDialog;
import garratro.turboeditor.dialogfragment.SuperProgressDialog;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.IServerClient;
import garratro.turboeditor.util.compat.IntentHelper;
import garratro.turboeditor.util.compat.ProgressMonitor;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.util.helpers.FileHelper;
import garratro.turboeditor.util.helpers.NotificationHelper;
import garratro.turboeditor.util.helpers.OpenFileHelper;

/**
 * Implements FileActionsDialogInterface so the conflict dialog opened at the end of a transfer can
 * report back; each transfer links that dialog to this instance with
 * setTargetFragment(RemoteFragment.this, 0), and the answer arrives in onFileActionsDialogClosed.
 */
public class RemoteFragment extends AbstractFileListFragment implements
        FileActionsDialog.FileActionsDialogInterface {

    /**
     * Request code passed to both startActivityForResult calls in openLocalFile, for the editor
     * route and for the generic viewer route alike.
     */
    private static final int OPEN_FILE_CODE = 1256;

    /**
     * The account is assigned straight to the field, while only the protocol is serialized into
     * the arguments Bundle, under the "protocol" key that getProtocol reads back.
     */
    public static RemoteFragment newInstance(GenericAccount myAccount,
            EnumProtocol protocol) {

        RemoteFragment fragment = new RemoteFragment();
        fragment.account = myAccount;

        Bundle args = new Bundle();
        args.putSerializable("protocol", protocol);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Account used for every connect; the password and passphrase dialogs write into this same
     * object before asyncConnectToServer reads it.
     */
    private GenericAccount account;

    /**
     * Decides whether credentials must be asked for before connecting; each branch ends in exactly
     * one of showDialogPassword, showDialogPassphrase or asyncConnectToServer, and the dialogs
     * connect once the user submits input.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getProtocol() == EnumProtocol.SFTP) {

            // For SFTP a private key path alone is enough to skip the password prompt; the
            // passphrase test runs only when a password or key path is present, and only when the
            // account says a passphrase is used.
            if (TextUtils.isEmpty(account.getPassword())
                    && TextUtils.isEmpty(account.getPrivateKeyPath())) {
                showDialogPassword();
            } else if (account.isUsePassphrase()
                    && TextUtils.isEmpty(account.getPassphrase())) {
                showDialogPassphrase();
            } else {
                asyncConnectToServer(account);
            }
        } else {
            // For any protocol other than SFTP, an empty password triggers the prompt unless the
            // username equals "anonymous" exactly; for example an FTP account named "anonymous"
            // with no password connects at once.
            if (TextUtils.isEmpty(account.getPassword())
                    && !account.getUsername().equals("anonymous")) {
                showDialogPassword();
            } else {
                asyncConnectToServer(account);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Until a client exists, the menu is emptied so no remote actions can be picked.
        if (client == null)
            menu.clear();
    }

    /**
     * Folders and links both navigate through CHANGE_DIRECTORY; any other entry gets a two-item
     * dialog whose index 0 is open and index 1 is download, matching the order of the items array.
     */
    @Override
    public synchronized void openFile(final TurboFile file, View fileView) {

        boolean mustGoIntoTheFolder = false;
        if (file.isFolder())
            mustGoIntoTheFolder = true;
        if (file.isLink())
            mustGoIntoTheFolder = true;

        if (mustGoIntoTheFolder) {
            asyncAction(AsyncAction.CHANGE_DIRECTORY, file);
        } else {
            // ask to download or open

            new MaterialDialog.Builder(getMainActivity())
                    .title(R.string.what_to_do)
                    .items(new String[] { getString(R.string.open),
                            getString(R.string.download) })
                    .itemsCallback(new MaterialDialog.ListCallback() {

                        @Override
                        public void onSelection(MaterialDialog dialog,
                                View view, int choiceIndex, CharSequence text) {

                            String defaultLocation = null;

                            switch (choiceIndex) {
                            // Open: the file is marked OVERWRITE and downloaded into the cache
                            // folder with openTheFile true, so the download task's onPostExecute
                            // launches it through openLocalFile.
                            case 0:

                                defaultLocation = FileHelper.getCacheFolder();

                                file.setTransferAction(TransferAction.OVERWRITE);

                                asyncDownloadFile(defaultLocation, file, true);
                                break;

                            // Download: the target is whatever directory the local fragment
                            // currently shows; openTheFile is false, so completion shows a toast
                            // and, for this single file, a notification instead of opening it.
                            case 1:
                                defaultLocation = ((ClientActivity) getMainActivity())
                                        .getLocalFragment().getClient()
                                        .getCurrentDirectory();

                                asyncDownloadFile(defaultLocation, file, false);

                                break;
                            }
                        }
                    }).theme(Theme.DARK).show();

        }
    }

    /**
     * Called by FileActionsDialog after the user resolved conflicting files; isDownload echoes the
     * flag the dialog was built with, true from the download task and false from the upload task.
     * Downloads restart into the local fragment's current directory without opening anything;
     * uploads go to the remote current directory.
     */
    @Override
    public void onFileActionsDialogClosed(TurboFile[] selectedFiles,
            boolean isDownload) {
        if (isDownload) {
            // download:
            String defaultLocation = ((ClientActivity) getMainActivity())
                    .getLocalFragment().getClient().getCurrentDirectory();

            asyncDownloadFiles(defaultLocation, selectedFiles, false);

        } else {
            // upload
            asyncUploadFiles(selectedFiles);
        }
    }

    private EnumProtocol getProtocol() {
        // Reads the value stored by newInstance; also called from the background thread inside
        // asyncConnectToServer.
        return (EnumProtocol) getArguments().getSerializable("protocol");
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    protected boolean canSelect() {
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user has to submit; whatever is typed, even nothing,
     * becomes the account password and a connection attempt starts.
     */
    private void showDialogPassword() {
        new MaterialDialog.Builder(getMainActivity())
                .title(R.string.password)
                .inputType(
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.password), "",
                        new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(MaterialDialog dialog,
                                    CharSequence input) {
                                account.setPassword(input.toString());
                                asyncConnectToServer(account);
                            }
                        }).cancelable(false).theme(Theme.DARK).build()
                .show();
    }

    /**
     * Same flow as showDialogPassword, but the input is stored as the passphrase; the connect
     * calls pass only account.getPassword() as their second argument, so the passphrase reaches
     * the client through the account object.
     */
    private void showDialogPassphrase() {
        new MaterialDialog.Builder(getMainActivity())
                .title(R.string.passphrase)
                .inputType(
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.password), "",
                        new MaterialDialog.InputCallback() {

                            @Override
                            public void onInput(MaterialDialog dialog,
                                    CharSequence input) {
                                account.setPassphrase(input.toString());
                                asyncConnectToServer(account);
                            }
                        }).cancelable(false).theme(Theme.DARK).build()
                .show();
    }

    /**
     * Shows a login progress message, then connects on a nanotasks background thread tied to the
     * activity; the Completion callbacks run afterwards with the activity as context.
     */
    private synchronized void asyncConnectToServer(final GenericAccount account) {

        showProgress(getString(R.string.log_in));

        if (account == null) {
            throw new IllegalArgumentException("myaccount == null");
        }

        Tasks.executeInBackground(getMainActivity(),
                new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() throws Exception {
                        // A fresh ServerClient replaces the shared client field on every attempt;
                        // all other methods use it through an IServerClient cast.
                        client = new ServerClient();

                        // Each protocol calls its own connect method with the account and its
                        // password; a protocol value without a case makes no connect call at all.
                        switch (getProtocol()) {
                        case FTP:
                            ((IServerClient) client).connectFTP(account,
                                    account.getPassword());
                            break;
                        case SFTP:
                            ((IServerClient) client).connectSFTP(account,
                                    account.getPassword());
                            break;
                        case SMB:
                            ((IServerClient) client).connectSMB(account,
                                    account.getPassword());
                            break;
                        case WEBDAV:
                            ((IServerClient) client).connectWebdav(account,
                                    account.getPassword());
                            break;
                        }

                        return null;
                    }
                }, new Completion<Void>() {

                    @Override
                    public void onSuccess(Context context, Void result) {
                        // Nothing happens when the completion receives a null context.
                        if (context != null) {

                            // Returning normally from doInBackground is not taken as success: only
                            // isConnected decides. On success the remote list is refreshed, the
                            // activity is told, and the local fragment receives the account's
                            // local folder; otherwise lastError from the client is shown as a
                            // toast.
                            if (((IServerClient) client).isConnected()) {

                                updateList();

                                ((ClientActivity) context)
                                        .clientConnectionCompleted(true);

                                ((ClientActivity) context).getLocalFragment()
                                        .clientConnected(
                                                account.getLocalFolder());
                            } else {

                                ToastUtils.showShort(context,
                                        ((IServerClient) client).lastError());
                            }
                        }
                    }

                    @Override
                    public void onError(Context context, Exception e) {
                        // An exception from a connect call shows a toast and resets the activity's
                        // fragments, but only when the context is a ClientActivity.
                        if (context != null && context instanceof ClientActivity) {
                            ToastUtils.showShort(context, e);

                            // reset fragment
                            ((ClientActivity) context).resetFragments();
                        }
                    }
                });
    }

    @Override
    public void asyncDownloadFile(final String defaultLocation,
            final TurboFile selectedFile, final boolean openTheFile) {

        // Single-file form of asyncDownloadFiles, sharing its progress, conflict and open
        // handling.
        asyncDownloadFiles(defaultLocation, new TurboFile[] { selectedFile },
                openTheFile);
    }

    /**
     * Copies the content behind a Uri into the app cache directory under its display name, then
     * uploads that copy marked OVERWRITE into the remote current directory. Any failure, including
     * a rejected name, ends in the same generic error toast.
     */
    public void asyncUploadUri(Uri uri) {
        try {
            String name = AccessStorageApi.getName(getMainActivity(), uri);

            // The display name must be a single path component, so the copy cannot land outside
            // the cache directory; for example "../x.txt" fails because File.getName gives
            // "x.txt".
            if (!isSingleFileName(name)) {
                throw new IOException("Invalid file name: " + name);
            }

            File f = new File(getMainActivity().getCacheDir(), name);

            f.createNewFile();

            InputStream inputStream = getMainActivity().getContentResolver()
                    .openInputStream(uri);

            FileUtils.copyInputStreamToFile(inputStream, f);

            // The cache copy is flagged as a file so asyncUploadFiles takes the uploadFile branch
            // rather than skipping it.
            TurboFile fileToUpload = new TurboFile(f);
            fileToUpload.setIsFile(true);
            fileToUpload.setTransferAction(TransferAction.OVERWRITE);
            asyncUploadFile(fileToUpload);

        } catch (Exception e) {
            ToastUtils.showShort(getMainActivity(), R.string.err_occured);
        }
    }

    @Override
    public void asyncUploadFile(final TurboFile selectedFile) {
        asyncUploadFiles(new TurboFile[] { selectedFile });
    }

    /**
     * True only for a non-null name that is one path element. For example, "a.txt" passes;
     * "dir/a.txt" fails because getName returns "a.txt"; "." and ".." are rejected explicitly
     * because getName returns them unchanged.
     */
    private static boolean isSingleFileName(String name) {
        return name != null && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * Downloads each selected remote item into localPath. The scroll position is saved before the
     * task starts, and openTheFile matters only when exactly one file was selected.
     */
    @Override
    public void asyncDownloadFiles(final String localPath,
            final TurboFile[] selectedFiles, final boolean openTheFile) {
        saveCurrentScrollPosition();

        // download

        new AsyncTask<Void, Integer, Boolean>() {

            // Forwards ProgressMonitor callbacks to the UI: file names and added file counts are
            // posted with runOnUiThread, while percentages go through publishProgress so
            // onProgressUpdate handles them on the main thread. super.newFile runs first so the
            // base monitor still records the file.
            private class DataTransferListener extends ProgressMonitor {

                public DataTransferListener(IServerClient client) {
                    super(client);
                }

                @Override
                public void newFile(final String file) {
                    super.newFile(file);

                    getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.setContent(file);
                            progressDialog.newFileTransferring();
                        }
                    });
                };

                /**
                 * Raises the dialog's file total by howMany; for example, with 2 selected items
                 * and a call with howMany 5, the total becomes 7.
                 */
                @Override
                public void willHaveToTransferMoreFiles(final int howMany) {
                    getMainActivity()
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.setMaxFiles(progressDialog
                                            .getMaxFiles() + howMany);

                                }
                            });

                }

                @Override
                public void percentDone(int percent) {
                    publishProgress(percent);
                }
            }

            SuperProgressDialog progressDialog;
            private DataTransferListener dataTransfer;
            private PowerManager.WakeLock mWakeLock;
            // Holds the exception caught in doInBackground so onPostExecute can show it when the
            // result is false.
            Exception errore;
            // Remote directory at the start of the task, changed back to after every item has been
            // processed.
            String rootFolder;

            // Acquires a partial wake lock that onPostExecute releases, and sizes the dialog to
            // the number of selected items. Cancel calls stopTransfer on a new thread, keeping
            // that call off the main thread.
            @Override
            protected void onPreExecute() {
                // keep the CPU running while the transfer is in progress
                PowerManager pm = (PowerManager) getMainActivity()
                        .getSystemService(android.content.Context.POWER_SERVICE);
                mWakeLock = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "Turbo Client Wakelock");
                mWakeLock.acquire();

                dataTransfer = new DataTransferListener((IServerClient) client);
                progressDialog = new SuperProgressDialog(getMainActivity(), "",
                        false);

                progressDialog.setMaxFiles(selectedFiles.length);

                progressDialog
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // stop the transfer

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            dataTransfer.stopTransfer();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();
                            }
                        }).build().show();

                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                try {

                    // take note of the initial remote folder
                    rootFolder = client.getCurrentDirectory();

                    // Each name is checked before anything is written, so a remote name such as
                    // "../x" throws, stops the remaining items and makes the task return false.
                    for (TurboFile remoteFile : selectedFiles) {

                        if (!isSingleFileName(remoteFile.getName())) {
                            throw new IOException("Invalid file name: "
                                    + remoteFile.getName());
                        }

                        TurboFile localFile = new TurboFile(localPath,
                                remoteFile.getName(), 0, 0,
                                remoteFile.isFolder(), false);

                        // Cancellation is checked once per item, so a stop takes effect between
                        // items, after the current one has finished.
                        if (dataTransfer.isStopped) {
                            break;
                        }

                        // Folders use downloadDirectory and files use downloadFile; an entry that
                        // is neither is skipped. Each downloaded single file is then broadcast to
                        // the media scanner so media apps can index it.
                        if (remoteFile.isFolder()) {
                            ((IServerClient) client).downloadDirectory(
                                    remoteFile, localFile, dataTransfer);

                        } else if (remoteFile.isFile()) {
                            ((IServerClient) client).downloadFile(remoteFile,
                                    localFile, dataTransfer);

                            {
                                // trigger the media scanner for this file path:
                                Intent mediaScanIntent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(localFile
                                        .getLocalFile());
                                mediaScanIntent.setData(contentUri);
                                getMainActivity().sendBroadcast(mediaScanIntent);
                            }

                        }
                    }

                    client.changeDirectory(rootFolder);

                    return true;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    errore = ex;

                }

                return false;

            }

            // Puts the percent into the dialog, then mirrors the dialog's content name, progress
            // and maximum into the download notification.
            @Override
            protected void onProgressUpdate(Integer... progress) {
                int percentProgress = progress[0];
                progressDialog.setProgress(percentProgress);

                NotificationHelper.updateDownload(getMainActivity(),
                        progressDialog.getContent(),
                        progressDialog.getProgress(), progressDialog.getMax());

                super.onProgressUpdate(progress[0]);
            }

            // Cleanup runs whatever the result: wake lock release, stopTransfer, closing the
            // dialog and cancelling all notifications.
            @Override
            protected void onPostExecute(Boolean result) {

                mWakeLock.release();

                dataTransfer.stopTransfer();
                progressDialog.end();

                NotificationHelper
                        .cancelAll(getMainActivity());

                if (result) {

                    // The completion toast is skipped when opening, or when every selected item
                    // came back ambiguous; for example, 3 selected with 3 ambiguous shows nothing,
                    // while 3 selected with 1 ambiguous shows the toast and then the conflict
                    // dialog.
                    if (!openTheFile
                            && dataTransfer.getAmbiguosFiles().size() != selectedFiles.length) {

                        Toast.makeText(getMainActivity(),
                                R.string.download_completato,
                                Toast.LENGTH_SHORT).show();

                        if (selectedFiles.length == 1) {
                            // show notification, so if the user clicks on it,
                            // we open the file

                            String downloadedFile = StringHelper.join(
                                    localPath, selectedFiles[0].getName());
                            // The notification path is the same localPath plus name join used when
                            // building the target in doInBackground.
                            NotificationHelper.downloadEnded(
                                    getMainActivity(), downloadedFile);
                        }

                        ((ClientActivity) getMainActivity()).showAd();

                    }

                    // reload list
                    ((ClientActivity) getMainActivity()).getLocalFragment()
                            .updateList();

                    // Resets the transfer action on the selected objects, so the OVERWRITE set by
                    // the open choice does not stay on them.
                    for (TurboFile file : selectedFiles) {
                        file.setTransferAction(TransferAction.UNDEFINED);
                    }

                    // Ambiguous files go to a FileActionsDialog built with isDownload true; the
                    // open step is reached only when no file is ambiguous.
                    if (dataTransfer != null
                            && dataTransfer.getAmbiguosFiles().size() > 0) {

                        int size = dataTransfer.getAmbiguosFiles().size();

                        TurboFile[] filesToCheck = dataTransfer
                                .getAmbiguosFiles().toArray(
                                        new TurboFile[size]);

                        FileActionsDialog newFragment = new FileActionsDialog(
                                filesToCheck, true);

                        newFragment.setTargetFragment(RemoteFragment.this, 0);

                        newFragment.show(getFragmentManager()
                                .beginTransaction(), "dialog");

                    } else {
                        // Opens only a single file requested with openTheFile; a failure shows a
                        // fixed message followed by the exception text.
                        if (selectedFiles.length == 1 && openTheFile) {
                            ((ClientActivity) getMainActivity()).showAd();
                            File localFile = new File(StringHelper.join(
                                    localPath, selectedFiles[0].getName()));
                            try {
                                openLocalFile(localFile);
                            } catch (Exception e) {
                                ToastUtils.showShort(
                                        getMainActivity(),
                                        getString(R.string.err_cant_open_the_file));

                                ToastUtils.showShort(getMainActivity(), e);
                            }
                        }
                    }

                } else {
                    ToastUtils.showShort(getMainActivity(), errore);
                }

                dataTransfer = null;
                super.onPostExecute(result);
            }

        }.execute();

    }

    private void openLocalFile(File localFile) {

        String localFilePath = localFile.getAbsolutePath();

        // check if we should open it as image:

        String ext = FileHelper.getExtension(localFile.getName());

        if (FileHelper.canOpenAsImage(localFile.getName())) {

            // open image

            Intent intent = new Intent(getMainActivity(),
                    ActivityPictureView.class);
            intent.putExtra("path", localFilePath);
            getMainActivity().startActivity(intent);

        } else {

            // open text file
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = "";

            MimeTypeMap mime = MimeTypeMap.getSingleton();

            if (FileHelper.canOpenAsText(localFile.getName())) {
                type = "text/*";
            } else {
                // MimeTypeMap returns null for an extension it does not know, so the intent then
                // carries a null type.
                type = mime.getMimeTypeFromExtension(ext);
            }

            intent.setDataAndType(Uri.fromFile(localFile), type);

            if (FileHelper.canOpenAsText(localFile.getName())) {
                // we need to stick some extras so the editor knows that we are
                // connected
                // to a client:

                IntentHelper.addClient((IServerClient) client);
                IntentHelper.addFilePath(localFilePath);

                OpenFileHelper.setId(localFile.length()
                        + localFile.lastModified());

                getMainActivity().startActivityForResult(intent,
                        OPEN_FILE_CODE);

                ((ClientActivity) getMainActivity()).anotherEditorOpened();

            } else {
                getMainActivity().startActivityForResult(intent,
                        OPEN_FILE_CODE);
            }

        }
    }

    /**
     * Uploads each selected local item into the remote directory that is current when that item is
     * reached; its structure mirrors asyncDownloadFiles, with its own listener, wake lock and
     * progress dialog.
     */
    public void asyncUploadFiles(final TurboFile[] selectedFiles) {

        // upload
        new AsyncTask<Void, Integer, Boolean>() {

            // Same UI bridging as the download listener: names and added counts go through
            // runOnUiThread, and percentages go through publishProgress.
            class DataTransferListener extends ProgressMonitor {

                public DataTransferListener(IServerClient client) {
                    super(client);
                }

                @Override
                public void newFile(final String file) {
                    super.newFile(file);

                    getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.setContent(file);
                            progressDialog.newFileTransferring();
                        }
                    });
                };

                @Override
                public void willHaveToTransferMoreFiles(final int howMany) {
                    getMainActivity()
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressDialog.setMaxFiles(progressDialog
                                            .getMaxFiles() + howMany);

                                }
                            });

                }

                @Override
                public void percentDone(int percent) {
                    publishProgress(percent);
                }
            }

            private DataTransferListener dataTransfer;
            private PowerManager.WakeLock mWakeLock;
            // Exception caught in doInBackground, shown by onPostExecute when the result is false.
            Exception error;

            SuperProgressDialog progressDialog;

            // Holds a partial wake lock until onPostExecute, and sizes the dialog to the selection
            // count; cancel runs stopTransfer on its own thread.
            @Override
            protected void onPreExecute() {
                // keep the CPU running while the transfer is in progress
                PowerManager pm = (PowerManager) getMainActivity()
                        .getSystemService(android.content.Context.POWER_SERVICE);
                mWakeLock = pm
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "Turbo Client Wakelock");
                mWakeLock.acquire();

                dataTransfer = new DataTransferListener((IServerClient) client);

                progressDialog = new SuperProgressDialog(getMainActivity(), "",
                        false);

                progressDialog.setMaxFiles(selectedFiles.length);

                progressDialog
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // stop the transfer

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            dataTransfer.stopTransfer();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();
                            }
                        }).build().show();

                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                try {

                    // Cancellation is checked before each item; the remote target takes the local
                    // name inside client.getCurrentDirectory(), and items that are neither folder
                    // nor file are skipped.
                    for (TurboFile localFile : selectedFiles) {

                        if (dataTransfer.isStopped) {
                            break;
                        }

                        TurboFile remoteFile = new TurboFile(
                                client.getCurrentDirectory(),
                                localFile.getName(), 0, 0,
                                localFile.isFolder(), false);

                        if (localFile.isFolder()) {

                            ((IServerClient) client).uploadDirectory(
                                    remoteFile, localFile, dataTransfer);

                        } else if (localFile.isFile()) {
                            ((IServerClient) client).uploadFile(remoteFile,
                                    localFile, dataTransfer);
                        }
                    }

                    return true;

                } catch (Exception ex) {

                    ex.printStackTrace();
                    error = ex;

                }

                return false;

            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                int percentProgress = progress[0];
                progressDialog.setProgress(percentProgress);

                // Updates the upload notification, rather than the download one, from the dialog's
                // current values.
                NotificationHelper.updateUpload(getMainActivity(),
                        progressDialog.getContent(),
                        progressDialog.getProgress(), progressDialog.getMax());

                super.onProgressUpdate(progress[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {

                mWakeLock.release();

                // Cleanup happens before any result handling, so the wake lock and notifications
                // are released on both success and failure.
                dataTransfer.stopTransfer();

                progressDialog.end();

                NotificationHelper
                        .cancelAll(getMainActivity());

                if (result) {

                    // For example, 2 selected with 2 ambiguous shows no toast, while 2 selected
                    // with 0 ambiguous shows the toast and, since the count is not 1, no
                    // notification.
                    if (dataTransfer.getAmbiguosFiles().size() != selectedFiles.length) {
                        // user didn't choose skip all
                        Toast.makeText(getMainActivity(),
                                R.string.upload_completato, Toast.LENGTH_SHORT)
                                .show();

                        if (selectedFiles.length == 1) {
                            NotificationHelper.uploadEnded(getMainActivity(),
                                    selectedFiles[0].getPathname());
                        }

                        ((ClientActivity) getMainActivity()).showAd();

                    }

                    // Ambiguous files open a FileActionsDialog with isDownload false; unlike the
                    // download task, the lists below are refreshed whether or not there are
                    // conflicts.
                    if (dataTransfer.getAmbiguosFiles().size() > 0) {

                        int size = dataTransfer.getAmbiguosFiles().size();

                        TurboFile[] filesToCheck = dataTransfer
                                .getAmbiguosFiles().toArray(
                                        new TurboFile[size]);

                        FileActionsDialog newFragment = new FileActionsDialog(
                                filesToCheck, false);

                        newFragment.setTargetFragment(RemoteFragment.this, 0);

                        newFragment.show(getFragmentManager()
                                .beginTransaction(), "dialog");

                    }

                    // reload list
                    ((ClientActivity) getMainActivity()).getLocalFragment()
                            .updateList();

                    // The remote list is reloaded as well, so uploaded entries appear.
                    updateList();

                } else {
                    ToastUtils.showShort(getMainActivity(), error);
                }

                dataTransfer = null;
                super.onPostExecute(result);
            }

        }.execute();
    }

}
