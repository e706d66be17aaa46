/*
 * Shows a form for an FTP, SFTP or SMB account and either stores it in a Realm database, updates a
 * stored one, or only tries to connect with it. A caller first passes the protocol, a prefilled
 * GenericAccount and the create and edit flags through set(). onCreate then hides the inputs that
 * protocol does not use and copies the account into the form. Two pick buttons start
 * SelectFileActivity, and onActivityResult keeps the returned key file and local folder paths. The
 * menu's OK item saves through editAccount or newAccount, and its test item builds an unsaved
 * account and hands it to a background connection attempt whose outcome is shown as a toast.
 */
package garratro.turboeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import io.realm.Realm;

import garratro.turboeditor.R;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.compat.SmbAccount;
import garratro.turboeditor.views.ViewUtils;

/**
 * Screen for entering, editing or test-connecting a remote account. The caller must call set()
 * before starting it, because onCreate reads the static protocol and account; without them, as
 * after the process was restarted, the screen closes at once.
 */
public class CreateAccountActivity extends AppCompatActivity {

    /**
     * Request codes let onActivityResult tell a private key file pick (42) from a local folder
     * pick (434).
     */
    private static final int SELECT_FILE_REQUEST_CODE = 42;
    private static final int SELECT_FOLDER_REQUEST_CODE = 434;

    /**
     * Static state filled by set() and read by onCreate, the menu handler and the save and test
     * methods. It belongs to the class rather than to a screen, so a later set() call changes what
     * an already open screen saves.
     */
    private static EnumProtocol protocol;
    private static GenericAccount account;
    private static boolean create;
    private static boolean edit;

    /**
     * Must run before the activity starts. create and edit are separate flags. If both are true,
     * the title says create but OK still updates the stored account, because onOptionsItemSelected
     * checks edit first.
     */
    public static void set(EnumProtocol protocol, GenericAccount account, boolean create, boolean edit) {
        CreateAccountActivity.protocol = protocol;
        CreateAccountActivity.account = account;
        CreateAccountActivity.create = create;
        CreateAccountActivity.edit = edit;
    }

    /**
     * Form inputs bound once in onCreate. The save and test methods read their text afresh on each
     * call, so the current contents are always used.
     */
    private EditText connectionName, username, password, host, port, root, passphrase, charset;
    private SwitchCompat passiveConnection, usePassphrase;
    private Spinner connectionType;

    /**
     * Paths chosen through the pickers have no text field. They start empty, are loaded from the
     * account in onCreate, are replaced by picker results and are written to the database as they
     * stand.
     */
    private String privateKeyPath = "", localFolderPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing can be shown without an account, since every field below is filled from it.
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.create_account_dialog);

        final int title;
        // create wins over edit for the title; with neither flag set a generic alert title is
        // used.
        if (haveToCreateAccount()) title = R.string.create_new_account;
        else if (haveToEditAccount()) title = R.string.modifica;
        else title = android.R.string.dialog_alert_title;
        getSupportActionBar().setTitle(title);

        connectionName = (EditText) findViewById(R.id.connectionName);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        host = (EditText) findViewById(R.id.host);
        port = (EditText) findViewById(R.id.port);
        root = (EditText) findViewById(R.id.root);
        passphrase = (EditText) findViewById(R.id.passphrase);
        charset = (EditText) findViewById(R.id.charset);

        passiveConnection = (SwitchCompat) findViewById(R.id.passiveConnection);
        usePassphrase = (SwitchCompat) findViewById(R.id.usePassphrase);

        connectionType = (Spinner) findViewById(R.id.connectionType);
        // The spinner position is what gets stored as the FTP protocol and later restored with
        // setSelection. The order of R.array.protocoli must therefore match the values
        // getFtpProtocol returns.
        connectionType.setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, getResources().getStringArray(R.array.protocoli)));

        Button localFolder = (Button) findViewById(R.id.localFolder);
        Button privateKey = (Button) findViewById(R.id.privateKey);

        // The chosen folder comes back through onActivityResult under SELECT_FOLDER_REQUEST_CODE.
        localFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent subActivity = new Intent(CreateAccountActivity.this, SelectFileActivity.class);
                subActivity.putExtra("action", SelectFileActivity.Actions.SelectFolder);

                AnimationUtils.startActivityWithScale(
                        CreateAccountActivity.this,
                        subActivity, SELECT_FOLDER_REQUEST_CODE, v);
            }
        });
        // The chosen key file comes back through onActivityResult under SELECT_FILE_REQUEST_CODE.
        privateKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent subActivity = new Intent(CreateAccountActivity.this, SelectFileActivity.class);
                subActivity.putExtra("action", SelectFileActivity.Actions.SelectFile);

                AnimationUtils.startActivityWithScale(
                        CreateAccountActivity.this,
                        subActivity,
                        SELECT_FILE_REQUEST_CODE, v);
            }
        });

        // Hide the controls a protocol does not use. FTP lacks the key and passphrase inputs, SFTP
        // lacks the FTP connection type and passive mode, and WebDAV and SMB keep only the common
        // fields. The save code for each protocol reads none of the inputs hidden for it.
        switch (protocol) {
            case FTP:
                ViewUtils.setVisible(privateKey, false);
                ViewUtils.setVisible(usePassphrase, false);
                ViewUtils.setVisible(passphrase, false);
                break;
            case SFTP:
                ViewUtils.setVisible(connectionType, false);
                ViewUtils.setVisible(passiveConnection, false);
                ViewUtils.setVisible(findViewById(R.id.connectionTypeParent), false);
                break;
            case WEBDAV:
            case SMB:
                ViewUtils.setVisible(privateKey, false);
                ViewUtils.setVisible(usePassphrase, false);
                ViewUtils.setVisible(passphrase, false);
                ViewUtils.setVisible(connectionType, false);
                ViewUtils.setVisible(passiveConnection, false);
                ViewUtils.setVisible(findViewById(R.id.connectionTypeParent), false);
                break;
        }

        connectionName.setText(account.getConnectionName());
        username.setText(account.getUsername());
        password.setText(account.getPassword());
        host.setText(account.getHost());

        // A stored port of zero or below counts as unset, and the protocol's usual port is filled
        // in. For example, an SFTP account with port 0 shows 22 and an SMB one shows 445.
        if (account.getPort() > 0) {
            port.setText(String.valueOf(account.getPort()));
        } else {
            switch (protocol) {
                case FTP:
                    port.setText("21");
                    break;
                case SFTP:
                    port.setText("22");
                    break;
                case WEBDAV:
                    port.setText("80");
                    break;
                case SMB:
                    port.setText("445");
                    break;
            }
        }

        root.setText(account.getRemoteFolder());
        localFolderPath = account.getLocalFolder();

        // Only SFTP and FTP have extra fields to load; SMB and WebDAV stop at the common ones.
        switch (protocol) {
            case SFTP:
                passphrase.setText(account.getPassphrase());
                usePassphrase.setChecked(account.isUsePassphrase());
                privateKeyPath = account.getPrivateKeyPath();
                // A null key path falls back to empty text, matching the field's starting value.
                if (privateKeyPath == null) privateKeyPath = "";
                charset.setText(account.getCharset());
                break;
            case FTP:
                // FTP falls back to the charset name "ansi" when the account has none, while SFTP
                // shows whatever is stored, even if empty.
                charset.setText(TextUtils.isEmpty(account.getCharset()) ? "ansi" : account.getCharset());
                passiveConnection.setChecked(account.isPassive());
                connectionType.setSelection(account.getFtpProtocol());
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous path in place. Otherwise AccessStorageApi turns the
        // returned Uri into a path that replaces the old one and is saved later.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (requestCode == SELECT_FILE_REQUEST_CODE) {
                privateKeyPath = AccessStorageApi.getPath(this, uri);
            } else if (requestCode == SELECT_FOLDER_REQUEST_CODE) {
                localFolderPath = AccessStorageApi.getPath(this, uri);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.create_account_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        int id = item.getItemId();
        if (id == R.id.im_ok) {
            // No account of this protocol can be stored, so nothing is saved and the screen stays
            if (protocol == EnumProtocol.WEBDAV)
                ToastUtils.showShort(this, getString(R.string.not_supported, getString(R.string.webdav)));
            else if (haveToEditAccount())
                editAccount();
            else
                newAccount();
            // OK consumes the menu event even when validation fails and the screen stays open.
            toReturn = true;
        } else if (id == R.id.im_test) {
            // Testing never closes the screen and never stores anything, whatever the create and
            // edit flags say.
            tryAccount();
            toReturn = true;
        } else {
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    private boolean haveToCreateAccount() {
        return create;
    }

    private boolean haveToEditAccount() {
        return edit;
    }

    // An empty port is valid, as it keeps the stored one; other text must be an int
    private boolean isValidPort() {
        // Only parsing is checked. "8021" passes, while "21a", or "3000000000" (which overflows an
        // int), makes Integer.valueOf throw and yields false.
        try {
            if (!TextUtils.isEmpty(port.getText().toString())) Integer.valueOf(port.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void editAccount() {

        // Both checks run before the transaction opens, so an early return leaves no transaction
        // pending and no Realm instance open.
        if (host.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_hostname);
            return;
        }
        if (!isValidPort()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_port);
            return;
        }

        // The Realm instance is closed below after the commit; all row changes happen inside this
        // one transaction.
        Realm myRealm = Realm.getInstance(this);
        myRealm.beginTransaction();

        //noinspection ConstantConditions
        if (protocol == EnumProtocol.FTP) {
            // The stored row is found by its position in an unsorted findAll() of that class.
            // getIndexInDatabase must hold the row's position in that same query order.
            FtpAccount data = myRealm.where(FtpAccount.class).findAll().get(account.getIndexInDatabase());

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            // An empty port leaves the stored port unchanged. Text that is not an int was refused
            // before the transaction opened.
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));
            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            data.setFtpProtocol(connectionType.getSelectedItemPosition());
            data.setPassive(passiveConnection.isChecked());
            data.setCharset(charset.getText().toString());
            // These fields have no inputs on the form and get fixed values on every save,
            // overwriting anything stored in them before.
            data.setAccount("");
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");
        } else if (protocol == EnumProtocol.SFTP) {
            SftpAccount data = myRealm.where(SftpAccount.class).findAll().get(account.getIndexInDatabase());

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));
            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            // The key path and passphrase are saved whether or not usePassphrase is checked; the
            // switch only sets the stored flag.
            data.setPrivateKeyPath(privateKeyPath);
            data.setUsePassphrase(usePassphrase.isChecked());
            data.setPassphrase(passphrase.getText().toString());
            data.setCharset(charset.getText().toString());
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");
        } else if (protocol == EnumProtocol.SMB) {
            SmbAccount data = myRealm.where(SmbAccount.class).findAll().get(account.getIndexInDatabase());

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));

            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            // The SMB domain has no input and is reset to empty on every save.
            data.setDomain("");
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");
        }

        // Commit before close so the changes are written, then leave the screen.
        myRealm.commitTransaction();
        myRealm.close();

        super.finish();
    }

    private void newAccount() {

        if (host.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_hostname);
            return;
        }
        if (!isValidPort()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_port);
            return;
        }

        Realm myRealm = Realm.getInstance(this);
        myRealm.beginTransaction();

        //noinspection ConstantConditions
        if (protocol == EnumProtocol.FTP) {
            // createObject adds a new row inside the open transaction, so the account exists in
            // the database once commitTransaction runs below. Pressing OK again on a new screen
            // adds another row rather than updating this one.
            FtpAccount data = myRealm.createObject(FtpAccount.class);

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));
            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            data.setFtpProtocol(connectionType.getSelectedItemPosition());
            data.setPassive(passiveConnection.isChecked());
            data.setCharset(charset.getText().toString());
            data.setAccount("");
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");
        } else if (protocol == EnumProtocol.SFTP) {
            SftpAccount data = myRealm.createObject(SftpAccount.class);

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));
            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            data.setPrivateKeyPath(privateKeyPath);
            data.setUsePassphrase(usePassphrase.isChecked());
            data.setPassphrase(passphrase.getText().toString());
            data.setCharset(charset.getText().toString());
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");
        } else if (protocol == EnumProtocol.SMB) {
            SmbAccount data = myRealm.createObject(SmbAccount.class);

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));

            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            data.setDomain("");
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");
        }

        myRealm.commitTransaction();
        myRealm.close();

        super.finish();
    }

    /**
     * Builds a throwaway account of the chosen protocol inside a Realm transaction, starts a
     * connection attempt with it, then cancels the transaction. For WEBDAV no branch matches, so
     * after validation the transaction opens and is cancelled with no test run.
     */
    private void tryAccount() {

        if (host.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_hostname);
            return;
        }
        if (!isValidPort()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_port);
            return;
        }

        Realm myRealm = Realm.getInstance(this);
        myRealm.beginTransaction();

        //noinspection ConstantConditions
        if (protocol == EnumProtocol.FTP) {
            FtpAccount data = myRealm.createObject(FtpAccount.class);

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));
            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            data.setFtpProtocol(connectionType.getSelectedItemPosition());
            data.setPassive(passiveConnection.isChecked());
            data.setCharset(charset.getText().toString());
            data.setAccount("");
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");

            // The connection runs in the background, so this call returns, and the transaction
            // below is cancelled, before the attempt finishes.
            asyncConnectToServer(new GenericAccount(data, 0), EnumProtocol.FTP);
        } else if (protocol == EnumProtocol.SFTP) {
            SftpAccount data = myRealm.createObject(SftpAccount.class);

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));
            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            data.setPrivateKeyPath(privateKeyPath);
            data.setUsePassphrase(usePassphrase.isChecked());
            data.setPassphrase(passphrase.getText().toString());
            data.setCharset(charset.getText().toString());
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");

            asyncConnectToServer(new GenericAccount(data, 0), EnumProtocol.SFTP);
        } else if (protocol == EnumProtocol.SMB) {
            SmbAccount data = myRealm.createObject(SmbAccount.class);

            data.setConnectionName(connectionName.getText().toString());
            data.setUsername(username.getText().toString());
            data.setPassword(password.getText().toString());
            data.setHost(host.getText().toString());
            if (!TextUtils.isEmpty(port.getText().toString())) data.setPort(Integer.valueOf(port.getText().toString()));

            data.setRemoteFolder(root.getText().toString());
            data.setLocalFolder(localFolderPath);

            data.setDomain("");
            data.setAlwaysAskForCredentials(false);
            data.setTimezone("UTC");

            asyncConnectToServer(new GenericAccount(data, 0), EnumProtocol.SMB);
        }

        // The temporary objects were only needed to test the connection
        myRealm.cancelTransaction();
        myRealm.close();
    }

    /**
     * Each call makes its own ServerClient, so two tests in a row share no connection. Nanotasks
     * runs doInBackground off the calling thread and then calls onSuccess or onError with this
     * activity as context.
     */
    private synchronized void asyncConnectToServer(final GenericAccount account, final EnumProtocol protocol) {
        ToastUtils.showShort(this, R.string.log_in);

        final ServerClient client = new ServerClient();

        Tasks.executeInBackground(this, new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                // Each protocol has its own connect call, and the password is read from the
                // account that was passed in. Any other protocol returns null without connecting
                // and lands in onSuccess as not connected.
                switch (protocol) {
                    case FTP:
                        client.connectFTP(account, account.getPassword());
                        break;
                    case SFTP:
                        client.connectSFTP(account, account.getPassword());
                        break;
                    case SMB:
                        client.connectSMB(account, account.getPassword());
                        break;
                }
                return null;
            }
        }, new Completion<Void>() {
            @Override
            public void onSuccess(Context context, Void result) {
                // A connect call that returns without throwing may still leave the client
                // unconnected. The result is therefore read from isConnected, and the client's
                // lastError text is shown when it fails.
                if (client.isConnected()) {
                    ToastUtils.showShort(CreateAccountActivity.this, R.string.the_connection_is_good);
                } else {
                    ToastUtils.showShort(CreateAccountActivity.this, client.lastError());
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                // Exceptions thrown by a connect call arrive here and are shown as a toast instead
                // of the lastError text.
                ToastUtils.showShort(CreateAccountActivity.this, e);
            }
        });
    }
}
