/*
 * Hosts the file client: a drawer lists saved FTP and SFTP accounts from Realm, and picking one
 * opens a RemoteFragment for that account next to a LocalFragment. On tablets the remote side
 * lives in the fragment_detail container; on phones both sides are pages of a ViewPager whose
 * adapter is replaced each time an account is chosen or the view is reset. Drawer positions count
 * one header row per non-empty protocol group, so the two static helpers turn a clicked position
 * into a protocol and an index into that protocol's findAll() results. Flags set before leaving
 * for settings or an external editor are read in onRestart to reload lists or offer to upload a
 * changed file. Files shared into the app wait in a Snackbar until a remote fragment exists to
 * receive them.
 */
package garratro.turboeditor.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import garratro.turboeditor.R;
import garratro.turboeditor.adapter.MyPagerAdapter;
import garratro.turboeditor.adapter.NsMenuAdapter;
import garratro.turboeditor.fragment.EmptyRemoteFragment;
import garratro.turboeditor.fragment.LocalFragment;
import garratro.turboeditor.fragment.RemoteFragment;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.Device;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.IntentHelper;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.compat.SmbAccount;
import garratro.turboeditor.util.helpers.FileHelper;
import garratro.turboeditor.util.helpers.OpenFileHelper;
import garratro.turboeditor.views.ViewUtils;

public class ClientActivity extends InAppClientActivity implements NsMenuAdapter.ItemInterface {
    /**
     * Request code for a file picker; onActivityResult sends the returned Uri to the current
     * remote fragment for upload.
     */
    public static final int ACTION_PICK_FILE = 323;

    private ActionBarDrawerToggle mDrawerToggle;
    private ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    /**
     * Set by anotherEditorOpened and cleared in onRestart, which then checks whether the file
     * opened elsewhere has changed.
     */
    private boolean anotherEditorOpenedEvent;
    /**
     * Set by OpenPreferences and cleared in onRestart, which then reloads the file lists.
     */
    private boolean settingsOpened;

    /**
     * Maps a drawer list position to an index within its protocol's account list. The drawer holds
     * an "FTP" header, the FTP items, then (if any) an "SFTP" header and the SFTP items, so each
     * header takes one slot. Example with 2 FTP and 3 SFTP accounts: position 1 gives FTP index 0,
     * position 4 skips both headers and gives SFTP index 0.
     */
    public static int getRealPosition(int ftpAccountsCount, int sftpAccountsCount, int position) {
        boolean hasFtpAccounts = ftpAccountsCount > 0;
        int realPosition;
        if (hasFtpAccounts) {
            if (position <= ftpAccountsCount) {
                realPosition = position - 1;
            } else {
                realPosition = position - ftpAccountsCount - 2;
            }
        } else {
            realPosition = position - 1;
        }

        return realPosition;
    }

    /**
     * Chooses the protocol group a drawer position falls in, using the same layout as
     * getRealPosition. With 2 FTP and 3 SFTP accounts, positions below 3 give FTP, positions 3 to
     * 6 give SFTP, and anything from 7 on gives WEBDAV. With no FTP accounts and 2 SFTP accounts,
     * positions below 3 give SFTP. With no accounts at all, every position gives WEBDAV.
     */
    public static EnumProtocol getProtocolFromPosition(int ftpAccountsCount, int sftpAccountsCount, int position) {
        boolean hasFtpAccounts = ftpAccountsCount > 0;
        boolean hasSFtpAccounts = sftpAccountsCount > 0;

        EnumProtocol protocol;
        if (hasFtpAccounts) {
            if (position < ftpAccountsCount + 1) {
                protocol = EnumProtocol.FTP;
            } else if (position < ftpAccountsCount + sftpAccountsCount + 2) {
                protocol = EnumProtocol.SFTP;
            } else {
                protocol = EnumProtocol.WEBDAV;
            }
        }
        else if (hasSFtpAccounts) {
            if (position < sftpAccountsCount + 1) {
                protocol = EnumProtocol.SFTP;
            } else {
                protocol = EnumProtocol.WEBDAV;
            }
        } else {
            protocol = EnumProtocol.WEBDAV;
        }

        return protocol;
    }

    @Override
    public void onCreate(Bundle savedState) {
        // The theme hook runs before super.onCreate, so any theme it applies is in place before
        // the views are inflated.
        setupTheme();

        super.onCreate(savedState);

        // The cache folder is created and the launch intent is read before the layout is built.
        setupJavaCode();
        setupViews(savedState);
    }

    private void setupTheme() {
    }

    private void setupJavaCode() {
        // The mkdirs result is not checked, so a folder that already exists is not treated as an
        // error.
        new File(FileHelper.getCacheFolder()).mkdirs();
        parseIntent(getIntent());
    }

    private void setupViews(Bundle savedState) {
        // The tablet flag decides which layout path is used for the remote side here and in the
        // other methods that branch on it.
        boolean isTablet = Device.getIsTablet(this);

        // Set layout
        setContentView(R.layout.turboclient_home);

        //Setup view
        ViewUtils.setVisible(findViewById(R.id.support_development_button), !PreferenceHelper.getIsPro(this));

        // get ViewPager from layout
        mViewPager = (ViewPager)findViewById(R.id.pager);

        // get DrawerLayout from layout
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        ListView mDrawerList = (ListView)findViewById(R.id.drawerList);

        Toolbar toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The custom title is shown only on phones.
        ViewUtils.setVisible(toolbar.findViewById(R.id.customTitle), !isTablet);

        // setup viewPager
        if (isTablet && savedState == null) {
            // On tablets the detail container starts with the placeholder fragment only on first
            // creation; after recreation the fragment manager restores whatever was shown.
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_detail, new EmptyRemoteFragment()).commit();
        } else if (mViewPager != null && mViewPager.getAdapter() == null) {
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this, new EmptyRemoteFragment(), new LocalFragment());
            mViewPager.setAdapter(myPagerAdapter);
            mViewPager.setCurrentItem(0);

            CircleIndicator customIndicator = (CircleIndicator)findViewById(R.id.indicator_custom);
            customIndicator.setViewPager(mViewPager);
            customIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the title in step with the visible page.
                    viewPagerPageChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }


        // The toggle ties the drawer to the toolbar's home button. Its open and close callbacks
        // are left empty.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.seleziona_account, R.string.nome_app) {
            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The drawer opens by itself only on a fresh start, so the user sees the account list
        // first.
        if (savedState == null) {
            mDrawerLayout.openDrawer(Gravity.START);
        }


        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Account counts are read again on every click, so the position mapping matches
                // the list updateAccountsList last built.
                Realm realm = Realm.getInstance(getBaseContext());
                int ftpSize = realm.where(FtpAccount.class).findAll().size();
                int sftpSize = realm.where(SftpAccount.class).findAll().size();
                realm.close();
                int realPosition = getRealPosition(ftpSize, sftpSize, position);
                EnumProtocol protocol = getProtocolFromPosition(ftpSize, sftpSize, position);
                showDetails(realPosition, protocol);
            }
        });
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();

        // The drawer list is filled here, after the views and the toggle are ready.
        updateAccountsList();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The list is rebuilt on every return, so accounts added or edited in
        // CreateAccountActivity show up.
        updateAccountsList();

        // Back from the settings: both lists load again with the list type, unit and dot files.
        if (settingsOpened) {
            settingsOpened = false;
            getLocalFragment().updateList();
            if (getRemoteFragment() != null) {
                getRemoteFragment().updateList();
            }
        }

        if (anotherEditorOpenedEvent) {
            anotherEditorOpenedEvent = false;
            // The path comes from IntentHelper. If building the File throws, the change check is
            // skipped.
            final File updatedFile;
            try {
                updatedFile = new File(IntentHelper.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            final String fileName = updatedFile.getName();

            long oldId = OpenFileHelper.getId();
            // A file's identity is its length plus its last-modified time. A 120-byte file
            // modified at time 1000 gives 1120, and any change in either value gives a different
            // sum from the stored id.
            long newId = updatedFile.length() + updatedFile.lastModified();

            if (newId != oldId) {
                new MaterialDialog.Builder(this)
                        .content(String.format(getString(R.string.file_modified), fileName))
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Sizes and flags are zeroed because only the parent folder and
                                // name are needed to find the local file. OVERWRITE makes the
                                // upload replace the remote copy.
                                TurboFile localFile = new TurboFile(updatedFile.getParent(), fileName, 0L, 0L, false, false);
                                localFile.setTransferAction(TransferAction.OVERWRITE);
                                getRemoteFragment().asyncUploadFile(localFile);
                            }
                        })
                        .theme(Theme.DARK)
                        .show();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // On tablets, Back always steps back in the remote browser while one is connected, and
        // closes the activity otherwise.
        if (Device.getIsTablet(this)) {
            if (getRemoteFragment() != null) {
                getRemoteFragment().asyncAction(AsyncAction.GO_BACK);
            } else {
                finish();
            }
        } else {
            // On phones with the drawer open, Back closes the activity only when the remote page
            // is showing and no account is connected; otherwise it just closes the drawer.
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                if (mViewPager != null && mViewPager.getCurrentItem() == 0 && getRemoteFragment() == null) {
                    finish();
                } else {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            } else if (mViewPager != null) {
                // With the drawer closed, the local page (index 1) navigates back itself. Any
                // other page goes to the remote browser, and the activity closes when none is
                // connected. Without a ViewPager, nothing happens here.
                if (mViewPager.getCurrentItem() == 1 && getLocalFragment() != null) {
                    getLocalFragment().asyncAction(AsyncAction.GO_BACK);
                } else if (getRemoteFragment() != null) {
                    getRemoteFragment().asyncAction(AsyncAction.GO_BACK);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; other items go to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);

        // Canceled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ACTION_PICK_FILE: {
                // The picked content Uri is passed as is, without turning it into a file path.
                getRemoteFragment().asyncUploadUri(extras.getData());
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Shares that arrive while the activity is already running go through the same handling as
        // the launch intent.
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        String action = intent.getAction();

        ArrayList<Uri> uris = new ArrayList<>();
        Uri uri = null;

        // A single share prefers the intent's data Uri and falls back to EXTRA_STREAM.
        if (Intent.ACTION_SEND.equals(action)) {
            if (intent.getData() == null) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                uris.add(uri);
            } else {
                uri = intent.getData();
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // The extra list can be null, so the check below guards the loop.
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        // Builds a comma-separated name list, such as "a.txt, b.txt" for two Uris, and resolves
        // each Uri to a path up front.
        if (uris != null && uris.size() > 0) {
            StringBuilder message = new StringBuilder();
            final TurboFile[] files = new TurboFile[uris.size()];

            for (int i = 0; i < uris.size(); i++) {
                message.append(AccessStorageApi.getName(this, uris.get(i)));
                if (i < uris.size() - 1) {
                    message.append(", ");
                }

                files[i] = new TurboFile(AccessStorageApi.getPath(this, uris.get(i)));
            }

            // The Snackbar stays until dismissed. Its action uploads only if a remote fragment
            // exists when it is tapped, so the user can connect to an account first.
            Snackbar.make(findViewById(android.R.id.content), String.format(getString(R.string.waiting_to_upload), message.toString()), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.upload, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getRemoteFragment() != null) {
                                getRemoteFragment().asyncUploadFiles(files);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Clears the subtitle, reopens the drawer, and swaps the remote side back to the placeholder
     * fragment.
     */
    public void resetFragments() {
        getSupportActionBar().setSubtitle(null);

        openNavigationDrawer();
        if (Device.getIsTablet(this)) {
            try {
                // commitAllowingStateLoss lets the reset run even after the state has been saved.
                // The IllegalStateException catch keeps a failed commit from stopping the reset.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fragment_detail, new EmptyRemoteFragment()).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // On phones a fresh adapter also brings a new LocalFragment.
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this, new EmptyRemoteFragment(), new LocalFragment());
            if (mViewPager != null) {
                mViewPager.setAdapter(myPagerAdapter);
            }
        }
    }

    private void viewPagerPageChanged() {
        // Page 0 is always the remote side, so it gets the remote title and every other page gets
        // the local title.
        if (mViewPager.getCurrentItem() == 0) {
            ((TextView)findViewById(R.id.fakeToolbarTitle)).setText(R.string.remoto);
        } else {
            ((TextView)findViewById(R.id.fakeToolbarTitle)).setText(R.string.locale);
        }
    }

    public void openNavigationDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void anotherEditorOpened() {
        anotherEditorOpenedEvent = true;
    }

    /**
     * The drawer closes only on success, so the account list stays in view after a failed
     * connection.
     */
    public void clientConnectionCompleted(boolean success) {
        if (success) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void showDetails(int position, EnumProtocol protocol) {
        // The position here is already the index within the protocol's list, as getRealPosition
        // gives it.
        RemoteFragment mRemoteFragment = RemoteFragment.newInstance(getAccount(protocol, position), protocol);

        if (Device.getIsTablet(this)) {
            getFragmentManager().beginTransaction()
                    .disallowAddToBackStack()
                    .replace(R.id.fragment_detail, mRemoteFragment)
                    .commit();
        } else {
            // On phones the whole adapter is replaced, which also creates a new LocalFragment. The
            // title is updated by hand because setAdapter does not go through the indicator's page
            // listener.
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this, mRemoteFragment, new LocalFragment());
            mViewPager.setAdapter(myPagerAdapter);

            viewPagerPageChanged();
        }
    }

    private void launchNewAccountCreation(EnumProtocol protocol, View v) {
        // Setup data goes to CreateAccountActivity through its static set call before the launch,
        // here with an empty GenericAccount.
        CreateAccountActivity.set(protocol, new GenericAccount(), true, false);

        Intent subActivity = new Intent(this, CreateAccountActivity.class);
        AnimationUtils.startActivityWithScale(this, subActivity, v);
    }

    @Override
    public void moreClicked(final View view, String title, final int position) {
        Realm realm = Realm.getInstance(this);
        int ftpSize = realm.where(FtpAccount.class).findAll().size();
        int sftpSize = realm.where(SftpAccount.class).findAll().size();
        realm.close();
        // The index and protocol are worked out before the popup opens and captured by the
        // listener, using the counts at the time of the click.
        final int realPosition = getRealPosition(ftpSize, sftpSize, position);
        final EnumProtocol protocol = getProtocolFromPosition(ftpSize, sftpSize, position);

        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.popup_account_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.im_delete) {
                    deleteAccount(protocol, realPosition);
                } else if (itemId == R.id.im_edit_account) {
                    editAccount(protocol, realPosition, view);
                }
                return true;
            }
        });
        popup.show();
    }

    private void updateAccountsList() {
        // The adapter is rebuilt from scratch each time. A header is added only for a non-empty
        // group, which is the layout getRealPosition and getProtocolFromPosition assume.
        NsMenuAdapter mAdapter = new NsMenuAdapter(this, this);
        Realm realm = Realm.getInstance(this);
        RealmResults<FtpAccount> resultsFtp = realm.where(FtpAccount.class).findAll();
        if (resultsFtp.size() > 0) {
            mAdapter.addHeader("FTP");
            for (FtpAccount account : resultsFtp) {
                mAdapter.addItem(account.getConnectionName(), account.getHost());
            }
        }

        RealmResults<SftpAccount> resultsSftp = realm.where(SftpAccount.class).findAll();
        if (resultsSftp.size() > 0) {
            mAdapter.addHeader("SFTP");
            for (SftpAccount account : resultsSftp) {
                mAdapter.addItem(account.getConnectionName(), account.getHost());
            }
        }

        // Realm is closed only after the results have been copied into the adapter.
        realm.close();
        ListView mDrawerList = (ListView)findViewById(R.id.drawerList);
        // The adapter is set only when the drawer list is found.
        if (mDrawerList != null) {
            mDrawerList.setAdapter(mAdapter);
        }
    }

    public void OpenPreferences(View view) {
        // Tells onRestart to reload both file lists when the user comes back from settings.
        settingsOpened = true;
        Intent subActivity = new Intent(this, SettingsActivity.class);
        AnimationUtils.startActivityWithScale(this, subActivity, view);
    }

    public void OpenNewAccount(final View view) {
        // Non-pro users who already have at least one FTP or SFTP account get the support dialog
        // instead of the protocol menu.
        if (!PreferenceHelper.getIsPro(this)) {
            Realm realm = Realm.getInstance(getBaseContext());
            int ftpSize = realm.where(FtpAccount.class).findAll().size();
            int sftpSize = realm.where(SftpAccount.class).findAll().size();
            realm.close();
            if (ftpSize + sftpSize >= 1) {
                OpenApplicationModeDialog(view);
                return;
            }
        }

        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.popup_new_account_protocols, popup.getMenu());
        // Which protocol choices appear depends on the application's package name. Other package
        // names keep all three.
        if (getPackageName().equals("turbo.client")) {
            popup.getMenu().removeItem(R.id.im_new_account_webdav);
        } else if (getPackageName().equals("com.maskyn.webdavclient")) {
            popup.getMenu().removeItem(R.id.im_new_account_ftp);
            popup.getMenu().removeItem(R.id.im_new_account_sftp);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.im_new_account_ftp) {
                    launchNewAccountCreation(EnumProtocol.FTP, view);
                } else if (itemId == R.id.im_new_account_sftp) {
                    launchNewAccountCreation(EnumProtocol.SFTP, view);
                } else if (itemId == R.id.im_new_account_webdav) {
                    launchNewAccountCreation(EnumProtocol.WEBDAV, view);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Only the positive button does anything: it starts the pro purchase. The negative button just
     * closes the dialog.
     */
    public void OpenApplicationModeDialog(View view) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .iconRes(R.drawable.ic_favorite_red_400_36dp)
                .title(R.string.support_development)
                .content(R.string.support_development_messagge)
                .contentLineSpacing(1.3f)
                .positiveText(R.string.support_development_yes)
                .negativeText(R.string.support_development_no_thanks)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        purchasePro();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .theme(Theme.DARK)
                .build();
        dialog.show();
    }

    /**
     * Returns null unless the remote slot (the detail container on tablets, or the pager adapter
     * on phones) holds an actual RemoteFragment, so callers treat null as "not connected".
     */
    public RemoteFragment getRemoteFragment() {
        Fragment fragment = null;

        if (Device.getIsTablet(this)) {
            fragment = getFragmentManager().findFragmentById(R.id.fragment_detail);
        } else {
            if (mViewPager.getAdapter() != null) {
                fragment = ((MyPagerAdapter)mViewPager.getAdapter()).getRemoteFragment();
            }
        }

        fragment = (fragment instanceof RemoteFragment) ? fragment : null;
        return (RemoteFragment)fragment;
    }

    /**
     * Works like getRemoteFragment, but looks in the fragment_upload container on tablets or at
     * the adapter's local page on phones.
     */
    public LocalFragment getLocalFragment() {
        Fragment fragment = null;

        if (Device.getIsTablet(this)) {
            fragment = getFragmentManager().findFragmentById(R.id.fragment_upload);
        } else {
            if (mViewPager.getAdapter() != null) {
                fragment = ((MyPagerAdapter)mViewPager.getAdapter()).getLocalFragment();
            }
        }

        fragment = (fragment instanceof LocalFragment) ? fragment : null;
        return (LocalFragment)fragment;
    }

    /**
     * Looks up the account by its index within the protocol's findAll() results and wraps it in a
     * GenericAccount before the Realm is closed.
     */
    private GenericAccount getAccount(EnumProtocol protocol, int position) {
        GenericAccount account;
        Realm realm = Realm.getInstance(this);

        switch (protocol) {
            case FTP:
                account = new GenericAccount(realm.where(FtpAccount.class).findAll().get(position), position);
                break;
            case SFTP:
                account = new GenericAccount(realm.where(SftpAccount.class).findAll().get(position), position);
                break;
            case SMB:
                account = new GenericAccount(realm.where(SmbAccount.class).findAll().get(position), position);
                break;

            // this should be unreachable
            default:
                throw new RuntimeException("unreachable");
        }
        realm.close();

        return account;
    }

    /**
     * The edit screen is handed the stored account, along with flags that differ from those used
     * for new accounts.
     */
    private void editAccount(EnumProtocol protocol, int position, View v) {
        GenericAccount account = getAccount(protocol, position);
        CreateAccountActivity.set(protocol, account, false, true);

        Intent subActivity = new Intent(this, CreateAccountActivity.class);
        AnimationUtils.startActivityWithScale(this, subActivity, v);
    }

    /**
     * Removes the account at the given index inside a single transaction, then rebuilds the drawer
     * so later positions map onto the shortened lists.
     */
    private void deleteAccount(EnumProtocol protocol, int position) {
        Realm realm = Realm.getInstance(this);
        realm.beginTransaction();

        switch (protocol) {
            case FTP:
                // The index relies on this findAll() query returning the same order as the one in
                // updateAccountsList.
                realm.where(FtpAccount.class).findAll().get(position).removeFromRealm();
                break;
            case SFTP:
                realm.where(SftpAccount.class).findAll().get(position).removeFromRealm();
                break;
            case SMB:
                realm.where(SmbAccount.class).findAll().get(position).removeFromRealm();
                break;
        }

        realm.commitTransaction();
        realm.close();

        updateAccountsList();
    }
}
