/*
 * Shows one directory, read through an IGeneralClient, as a recycler list, with sorting, live
 * search filtering, a breadcrumb, create and rename dialogs, and a contextual action bar for
 * selection, cut and paste, delete, info and sharing. Subclasses supply isRemote, canSelect and
 * openFile, which decide the menus, whether progress is shown and what opening an item does.
 * Creating, renaming, deleting, pasting and navigating all go through asyncAction, which records
 * the scroll position, runs the client call in the background and then calls updateList.
 * updateList lists, splits and sorts the entries off the main thread, then builds a fresh adapter
 * whose filter the search view drives. The sort choice lives in PreferenceHelper and is shared
 * with the sibling panel in ClientActivity.
 */
package garratro.turboeditor.fragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialcab.MaterialCab;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.adapter.RecyclerAdapterDetailedList;
import garratro.turboeditor.dialogfragment.EditTextDialog;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.Device;
import garratro.turboeditor.util.FileComparators;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.IGeneralClient;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.views.BreadcrumbView;
import garratro.turboeditor.views.EmptyRecyclerView;
import garratro.turboeditor.views.ViewUtils;

/**
 * Contains a list of items (recycler view) Remote host or local device
 */
public abstract class AbstractFileListFragment extends Fragment implements
        AdapterView.OnItemSelectedListener,
        BreadcrumbView.IBreadcrumb,
        EditTextDialog.EditDialogListener,
        RecyclerAdapterDetailedList.Callbacks,
        SearchView.OnQueryTextListener,
        MaterialCab.Callback {

    /**
     * Shows the entries. Its adapter is replaced on each successful updateList and is cast to
     * RecyclerAdapterDetailedList wherever selection is read or cleared.
     */
    protected EmptyRecyclerView mRecycleView;
    /**
     * Contextual action bar. Each updateCab call starts a new one. It is finished when the
     * selection empties, on detach, and after a reload unless it is in paste mode.
     */
    private MaterialCab cab;
    /**
     * Files remembered by the cut action. Paste moves these into whatever directory is current
     * when paste is pressed.
     */
    private TurboFile[] cabFilesToCut;
    /**
     * True while the bar offers paste. In that mode item clicks navigate instead of toggling
     * checks, and reloads keep the bar open so the user can browse to the target directory.
     */
    private boolean cabIsInPasteMode;
    /**
     * Source of listings and file operations. It is not assigned here, so it must be set before
     * updateList or asyncAction run, because both dereference it.
     */
    protected IGeneralClient client;
    /**
     * First visible row for each directory path, recorded before each asyncAction and restored
     * after a reload of that directory.
     */
    private ArrayMap<String, Integer> savedPositions;
    /**
     * Filter of the current adapter, replaced on each reload. It is null until the first
     * successful listing, and search text is ignored until then.
     */
    private Filter filter;

    public AbstractFileListFragment() {
    }

    @Override
    public final void onDetach() {
        // Ending an active bar here triggers onCabFinished, which clears the adapter's checks.
        super.onDetach();

        if (cab != null && cab.isActive()) {
            cab.finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps client, savedPositions and the cut files across configuration
        // changes, while onCreateView rebuilds the views.
        setRetainInstance(true);

        // Created here rather than in onCreateView, so the saved positions survive view recreation
        // of the retained fragment.
        savedPositions = new ArrayMap<>();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_remote, container, false);

        mRecycleView = (EmptyRecyclerView) v.findViewById(R.id.listFile);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Starts at the top. Saved per-directory positions are applied later, after each reload.
        layoutManager.scrollToPosition(0);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setHasFixedSize(true);
        // Registers the view that EmptyRecyclerView uses for an empty listing.
        mRecycleView.setEmptyView(v.findViewById(android.R.id.empty));

        // The breadcrumb exists only in some layouts, so it is wired only when present. Its clicks
        // come back through onBreadcrumbClicked.
        if (getBreadcrumb(v) != null) {
            getBreadcrumb(v).setInterface(this);
        }

        // Optional title view. When present, it names the panel as remote or local.
        TextView tabletTitle = (TextView) v.findViewById(R.id.titleServer);
        if (tabletTitle != null) {
            tabletTitle.setText(isRemote() ? R.string.remoto : R.string.locale);
        }

        // Spinner sorter
        final Spinner sortSpinner = (Spinner) v.findViewById(R.id.sort);
        if (sortSpinner != null) {
            // The four entries are in the same order as sort ids 0 to 3 used by
            // onOptionsItemSelected and updateList, so a spinner position is stored directly as
            // the sort id.
            String[] items = new String[]{
                    getString(R.string.name),
                    getString(R.string.modification_date),
                    getString(R.string.size),
                    getString(R.string.type)
            };
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(getMainActivity(), android.R.layout.simple_spinner_item,
                            items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortSpinner.setAdapter(adapter);
            // Set before the listener is attached. When the spinner later reports this position,
            // onItemSelected ignores it because it equals the stored id.
            sortSpinner.setSelection(PreferenceHelper.getSortId(getMainActivity()));
            sortSpinner.setOnItemSelectedListener(this);
        }

        final FloatingActionButton fabFile =
                (FloatingActionButton) v.findViewById(R.id.fab_create_file);
        fabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionsMenu) v.findViewById(R.id.fab_menu)).collapse();
                if (isRemote()) {
                    // isFile true makes onFinishEditDialog end in CREATE_FILE. The empty name
                    // means the dialog starts blank.
                    showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(), true);
                } else {
                    showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(), true);
                }
            }
        });

        final FloatingActionButton fabFolder =
                (FloatingActionButton) v.findViewById(R.id.fab_create_folder);
        fabFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionsMenu) v.findViewById(R.id.fab_menu)).collapse();
                if (isRemote()) {
                    // isFile false makes onFinishEditDialog end in CREATE_FOLDER.
                    showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(), false);
                } else {
                    showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(), false);
                }
            }
        });

        FloatingActionButton fabGetFile = (FloatingActionButton) v.findViewById(
                R.id.fab_get_file_from_other_app);
        // Picking a file from another app uses the document picker, which needs KitKat, and the
        // button is offered only on the remote panel; the result comes back to ClientActivity.
        ViewUtils.setVisible(fabGetFile, isRemote() && Device.hasKitKatApi());
        fabGetFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionsMenu) v.findViewById(R.id.fab_menu)).collapse();

                // Let another app pick the file to send
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // The openable category and wildcard type let the picker offer any document that
                // can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // The view v is passed as the origin of the scale animation, and ACTION_PICK_FILE
                // is the request code the result is matched by.
                AnimationUtils
                        .startActivityWithScale(getActivity(), intent, ClientActivity.ACTION_PICK_FILE,
                                v);
            }
        });

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Either menu may lack the search item, hence the null check below.
        inflater.inflate(isRemote() ? R.menu.fragment_remotepanel : R.menu.fragment_localpanel,
                menu);

        final MenuItem searchViewMenuItem = menu.findItem(R.id.im_search);
        if (searchViewMenuItem != null) {
            SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
            mSearchView.setIconifiedByDefault(true);
            // Typing filters the list live through onQueryTextChange. Submit is hidden because
            // onQueryTextSubmit adds nothing.
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setSubmitButtonEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sort ids are 0 name, 1 modification date, 2 size and 3 type, matching the spinner order.
        // A reload happens only when the choice changes, e.g. picking size while id 2 is stored
        // does nothing.
        int sortId = PreferenceHelper.getSortId(getMainActivity());
        boolean isOptionHandled = true;
        int id = item.getItemId();

        if (id == R.id.im_disconnect) {
            // Disconnect rebuilds the client fragments of ClientActivity. Outside that activity
            // the item does nothing but is still reported as handled.
            if (getActivity() instanceof ClientActivity) {
                ((ClientActivity) getMainActivity()).resetFragments();
            }
        } else if (id == R.id.im_sortby_name) {
            if (sortId != 0) {
                PreferenceHelper.setSortId(getMainActivity(), 0);
                updateList();
            }
        } else if (id == R.id.im_sortby_modification_date) {
            if (sortId != 1) {
                PreferenceHelper.setSortId(getMainActivity(), 1);
                updateList();
            }
        } else if (id == R.id.im_sortby_size) {
            if (sortId != 2) {
                PreferenceHelper.setSortId(getMainActivity(), 2);
                updateList();
            }
        } else if (id == R.id.im_sortby_type) {
            if (sortId != 3) {
                PreferenceHelper.setSortId(getMainActivity(), 3);
                updateList();
            }
        } else if (id == android.R.id.selectAll) {
            ((RecyclerAdapterDetailedList) mRecycleView.getAdapter()).checkAll();
        } else {
            // Items not matched above go to the superclass, whose result is returned.
            isOptionHandled = super.onOptionsItemSelected(item);
        }
        return isOptionHandled;
    }

    @Override
    public final void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
        // Only the sort spinner is handled, and pos doubles as the sort id.
        if (spinner.getId() == R.id.sort) {
            int sortId = PreferenceHelper.getSortId(getMainActivity());
            // Equal ids are skipped, which also absorbs the call a spinner makes for its initial
            // selection. For example, a stored id of 2 with pos 2 causes no reload.
            if (sortId != pos) {
                PreferenceHelper.setSortId(getMainActivity(), pos);
                updateList();

                // The sort preference is shared, so the other panel is reloaded too. The remote
                // panel is reloaded only if it exists.
                if (getMainActivity() instanceof ClientActivity) {
                    if (isRemote()) {
                        ((ClientActivity) getMainActivity()).getLocalFragment().updateList();
                    } else if (((ClientActivity) getMainActivity()).getRemoteFragment() != null) {
                        ((ClientActivity) getMainActivity()).getRemoteFragment().updateList();
                    }
                }
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No filter exists before the first listing completes, so earlier keystrokes are dropped.
        if (filter != null) {
            // Null or empty text resets the filter so every entry shows again.
            if (TextUtils.isEmpty(newText)) {
                filter.filter("");
            } else {
                filter.filter(newText);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the default handling, since filtering already happened
        // while typing.
        return false;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> spinner) {
    }

    /**
     * Collects the adapter's checked items into an array in the set's iteration order. Single-item
     * actions use index 0.
     */
    private TurboFile[] getSelectedFiles() {
        final Set<TurboFile> set =
                ((RecyclerAdapterDetailedList) mRecycleView.getAdapter()).getCurrentCheckedPosition();

        return set.toArray(new TurboFile[set.size()]);
    }

    @Override
    public final void onPositionChecked() {
        TurboFile[] fileList = getSelectedFiles();

        // One or more checked items start a fresh selection-mode bar, so its count title and menu
        // match the new selection. No checked items ends the bar.
        if (fileList.length > 0) {
            updateCab(null);
        } else if (cab != null && cab.isActive()) {
            cab.finish();
        }
    }

    @Override
    public void itemClicked(final TurboFile item) {
        final String name = item.getName();
        // With a selection bar open, a click toggles the item's check instead of opening it, and
        // the home entry can never be checked. In paste mode clicks navigate, so the target
        // directory can be reached.
        if (cab != null && cab.isActive() && !cabIsInPasteMode) {
            if (!name.equals(getString(R.string.home))) {
                ((RecyclerAdapterDetailedList) mRecycleView.getAdapter()).checkPosition(item);
            }
        } else {
            // The home entry is matched by its localized label. It jumps to the client's default
            // directory, and does nothing if the client reports none.
            if (name.equals(getString(R.string.home))) {
                if (!TextUtils.isEmpty(client.getDefaultDirectory())) {
                    asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(client.getDefaultDirectory()));
                }
            } else {
                // All other items are delegated to the subclass, with no view given.
                openFile(item, null);
            }
        }
    }

    @Override
    public final void onFinishEditDialog(final String result,
            final String hint,
            final EditTextDialog.Actions action,
            final boolean isRemote,
            final boolean isFile) {
        // Both names are joined onto the current directory. fileFrom is used only for renames; a
        // create uses only fileTo.
        final TurboFile fileFrom = new TurboFile(StringHelper.join(client.getCurrentDirectory(),
                hint));
        final TurboFile fileTo =
                new TurboFile(StringHelper.join(client.getCurrentDirectory(), result));

        switch (action) {
            case Create:
                if (isFile) {
                    fileTo.setIsFile(true);
                    asyncAction(AsyncAction.CREATE_FILE, fileTo);
                } else {
                    fileTo.setIsFolder(true);
                    asyncAction(AsyncAction.CREATE_FOLDER, fileTo);
                }
                break;
            // Both ends are flagged the same way, so the background step picks renameFile or
            // renameDirectory.
            case Rename:
                if (isFile) {
                    fileFrom.setIsFile(true);
                    fileTo.setIsFile(true);
                    asyncAction(AsyncAction.RENAME_FILE, fileFrom, fileTo);
                } else {
                    fileFrom.setIsFolder(true);
                    fileTo.setIsFolder(true);
                    asyncAction(AsyncAction.RENAME_DIR, fileFrom, fileTo);
                }
                break;
            // Actions other than Create and Rename are ignored.
            default:
                break;
        }
    }

    @Override
    public void onBreadcrumbClicked(final String path) {
        // Navigates to the clicked path. asyncAction saves the scroll position of the directory
        // being left.
        asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(path));
    }

    /**
     * Records the first visible row under the current directory path, replacing any older value.
     * It is skipped while the client, map or view is not ready. updateList reads this back after a
     * reload.
     */
    void saveCurrentScrollPosition() {
        if (client != null && savedPositions != null && mRecycleView != null) {
            savedPositions.put(client.getCurrentDirectory(),
                    ((LinearLayoutManager) mRecycleView.getLayoutManager())
                            .findFirstVisibleItemPosition());
        }
    }

    /**
     * Runs one client operation off the main thread, then reloads the list. files holds the
     * operands: one item for create and change directory, from and to for renames, any number for
     * delete and paste, and none for GO_BACK.
     */
    public final synchronized void asyncAction(final AsyncAction asyncAction,
            final TurboFile... files) {
        // Paste clears the checks first, since the listing is about to change.
        if (asyncAction == AsyncAction.PASTE && mRecycleView.getAdapter() != null) {
            ((RecyclerAdapterDetailedList) mRecycleView.getAdapter()).clearSelection();
        }

        // Passing false shows the progress view only on remote panels. Local operations keep the
        // list visible.
        showProgress(false);
        // Saved before the directory may change, so coming back later restores the spot.
        saveCurrentScrollPosition();

        // Tasks.executeInBackground runs the work off the main thread, then calls onSuccess or
        // onError with the activity as context.
        Tasks.executeInBackground(getMainActivity(), new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                switch (asyncAction) {
                    case CREATE_FOLDER:
                        // Folders are created by the full joined path, while files are passed to
                        // createFile by bare name.
                        client.createDirectory(
                                StringHelper.join(client.getCurrentDirectory(), files[0].getName()));
                        break;
                    case CREATE_FILE:
                        client.createFile(files[0].getName());
                        break;
                    case RENAME_FILE:
                        client.renameFile(files[0].getPathname(), files[1].getPathname());
                        break;
                    case RENAME_DIR:
                        client.renameDirectory(files[0].getPathname(), files[1].getPathname());
                        break;
                    case DELETE:
                        // The directory is captured before the deletions and passed to
                        // changeDirectory again afterwards.
                        final String currentDirectory = client.getCurrentDirectory();
                        for (final TurboFile file : files) {
                            // Items flagged as neither file nor folder are skipped.
                            if (file.isFile()) {
                                client.deleteFile(file.getPathname());
                            } else if (file.isFolder()) {
                                client.deleteDirectory(file.getPathname());
                            }
                        }
                        client.changeDirectory(currentDirectory, false);
                        break;
                    case PASTE:
                        // Paste moves each cut item by renaming it into the current directory
                        // under its own name. For example, a/b.txt pasted in c becomes a rename to
                        // the join of c and b.txt, so the source path no longer holds it.
                        for (final TurboFile file : files) {
                            if (file.isFile()) {
                                client.renameFile(file.getPathname(),
                                        StringHelper.join(client.getCurrentDirectory(),
                                                file.getName()));
                            } else if (file.isFolder()) {
                                client.renameDirectory(file.getPathname(),
                                        StringHelper.join(client.getCurrentDirectory(),
                                                file.getName()));
                            }
                        }
                        break;
                    case CHANGE_DIRECTORY:
                        client.changeDirectory(files[0].getPathname(), false);
                        break;
                    case GO_BACK:
                        // GO_BACK ignores files and moves one level up.
                        client.changeDirectoryUp();
                        break;
                    default:
                        break;
                }
                return null;
            }
        }, new Completion<Void>() {
            @Override
            public void onSuccess(Context context, Void result) {
                // Every listed action reloads, which also ends the progress view and restores the
                // saved scroll position.
                switch (asyncAction) {
                    case CREATE_FOLDER:
                    case CREATE_FILE:
                    case RENAME_FILE:
                    case RENAME_DIR:
                    case DELETE:
                    case PASTE:
                    case CHANGE_DIRECTORY:
                    case GO_BACK:
                        updateList();
                        break;
                    default:
                        break;
                }

                switch (asyncAction) {
                    case CREATE_FOLDER:
                    case CREATE_FILE:
                    case RENAME_FILE:
                    case RENAME_DIR:
                    case DELETE:
                    case PASTE:
                        // Only actions that change files, not navigation, call the activity's
                        // showAd.
                        if (context != null && context instanceof ClientActivity) {
                            ((ClientActivity) context).showAd();
                        }
                        break;
                }
            }

            @Override
            public void onError(Context context, Exception e) {
                // A failed navigation leaves no valid directory to show, so a remote panel resets
                // the client fragments and a local panel closes the activity; other failures show
                // a toast and the list as it is now.
                if ((asyncAction == AsyncAction.GO_BACK
                        || asyncAction == AsyncAction.CHANGE_DIRECTORY)) {
                    if (isRemote()) {
                        if (getActivity() instanceof ClientActivity) {
                            ((ClientActivity) getMainActivity()).resetFragments();
                        }
                    } else {
                        getMainActivity().finish();
                    }
                } else {
                    // Reloading brings back the list that showProgress hid.
                    ToastUtils.showShort(context, e);
                    updateList();
                }
            }
        });
    }

    public void asyncDownloadFile(final String localPath,
            final TurboFile selectedFile,
            final boolean openIfOneFile) {
    }

    public void asyncUploadFile(final TurboFile selectedFile) {
    }

    void asyncDownloadFiles(final String localPath, final TurboFile[] selectedFiles,
            final boolean openIfOneFile) {
    }

    /**
     * Hides the list and the empty view and shows the progress view. Without force this happens
     * only on remote panels. It must run while the fragment's view exists.
     */
    final void showProgress(final boolean force) {
        if (isRemote() || force) {
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            getView().findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like the forced form, but it also shows message as a toast and applies to local panels too.
     */
    final void showProgress(final String message) {
        ToastUtils.showShort(getMainActivity(), message);

        mRecycleView.setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        getView().findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showProgress and is null-checked, so it can run after the view is gone. The empty
     * view is not re-shown here.
     */
    final void endProgress() {
        if (mRecycleView != null) {
            mRecycleView.setVisibility(View.VISIBLE);
        }

        if (getView() != null && getView().findViewById(android.R.id.progress) != null) {
            getView().findViewById(android.R.id.progress).setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the current directory. In the background it fetches, splits and sorts the entries.
     * On the main thread it rebuilds the adapter, restores the scroll position and refreshes the
     * filter and menu. It does nothing while detached from an activity.
     */
    public synchronized void updateList() {
        if (getMainActivity() != null) {
            if (getView() != null) {
                Spinner sortSpinner = (Spinner) getView().findViewById(R.id.sort);
                if (sortSpinner != null) {
                    // Keeps the spinner in step with the stored sort, e.g. after a menu item or
                    // the other panel changed it. Because the value equals the stored id, the
                    // resulting listener call causes no reload.
                    sortSpinner.setSelection(PreferenceHelper.getSortId(getMainActivity()));
                }
            }

            Tasks.executeInBackground(getMainActivity(), new BackgroundWork<TurboFile[]>() {
                @Override
                public TurboFile[] doInBackground() throws Exception {
                    // The dot-file preference is passed to the client, so hidden entries never
                    // reach the adapter or the filter.
                    final boolean hideDotItemsPref =
                            PreferenceHelper.getHideDotFiles(getMainActivity());

                    final LinkedList<TurboFile> listDirectory = new LinkedList<>();
                    final LinkedList<TurboFile> listFile = new LinkedList<>();

                    final TurboFile[] fileList = client.listFiles(hideDotItemsPref);

                    // Anything not flagged as a folder goes with the files.
                    for (final TurboFile file : fileList) {
                        if (file.isFolder()) {
                            listDirectory.add(file);
                        } else {
                            listFile.add(file);
                        }
                    }

                    // Folders are always sorted by name and listed first; only files follow the
                    // chosen order. With sort id 2, folders b and a and files x and y become a, b,
                    // then x and y as the size comparator orders them.
                    Collections.sort(listDirectory, FileComparators.getFileNameComparator());
                    switch (PreferenceHelper.getSortId(getMainActivity())) {
                        case 0:
                            Collections.sort(listFile, FileComparators.getFileNameComparator());
                            break;
                        case 1:
                            Collections.sort(listFile,
                                    FileComparators.getModifiedDateComparator());
                            break;
                        case 2:
                            Collections.sort(listFile, FileComparators.getSizeComparator());
                            break;
                        case 3:
                            Collections.sort(listFile, FileComparators.getTypeComparator());
                            break;
                        // An unknown sort id leaves the files in listing order.
                        default:
                            break;
                    }

                    // Files are appended after the folders to form the final array.
                    listDirectory.addAll(listFile);

                    return listDirectory.toArray(new TurboFile[listDirectory.size()]);
                }
            }, new Completion<TurboFile[]>() {
                @Override
                public void onSuccess(Context context, TurboFile[] result) {
                    if (getActivity() == null) return; // the fragment was replaced meanwhile
                    // The breadcrumb is refreshed from the client, whose directory the preceding
                    // action may have changed.
                    if (getBreadcrumb(getView()) != null) {
                        getBreadcrumb(getView()).updateView(client.getCurrentDirectory());
                    }

                    // A reload invalidates checked rows, so a selection bar is closed. A paste bar
                    // survives, so the user can still navigate before pasting.
                    if (cab != null && cab.isActive() && !cabIsInPasteMode) {
                        cab.finish();
                    }

                    endProgress();
                    RecyclerAdapterDetailedList mAdapter;
                    int layoutId;
                    // An unrecognized list type falls back to the two-line layout, the same as the
                    // explicit two-line choice.
                    final String list_type = PreferenceHelper.getListType(context);
                    if (list_type.equals(
                            getMainActivity().getString(R.string.single_line_list))) {
                        layoutId = R.layout.item_single_line_details;
                    } else if (list_type.equals(
                            getMainActivity().getString(R.string.two_lines_list))) {
                        layoutId = R.layout.item_two_line_details;
                    } else if (list_type.equals(getMainActivity().getString(R.string.simple_list))) {
                        layoutId = R.layout.item_single_line_simple;
                    } else {
                        layoutId = R.layout.item_two_line_details;
                    }

                    // A new adapter is built on every reload instead of updating the old one, so
                    // checks and filter state start fresh.
                    mAdapter = new RecyclerAdapterDetailedList(
                            context, layoutId, result, AbstractFileListFragment.this,
                            canSelect());

                    mRecycleView.setAdapter(mAdapter);

                    // Restored only for a saved row above 0. Row 0, or no saved entry for this
                    // path, leaves the new list at the top.
                    final Integer position = savedPositions.get(client.getCurrentDirectory());
                    if (savedPositions.size() > 0 && position != null && position > 0) {
                        mRecycleView.scrollToPosition(position);
                    }

                    // From now on the search view filters this adapter. Text typed before the
                    // reload is not reapplied.
                    filter = mAdapter.getFilter();

                    // Makes the activity rebuild its options menu, running onCreateOptionsMenu
                    // again.
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onError(Context context, Exception e) {
                    if (getActivity() == null) return; // the fragment was replaced meanwhile
                    // A failed listing shows the error as a toast and, inside ClientActivity,
                    // resets the panels.
                    ToastUtils.showShort(getMainActivity(), e);
                    if (getActivity() instanceof ClientActivity) {
                        ((ClientActivity) getMainActivity()).resetFragments();
                    }
                }
            });
        }
    }

    /**
     * Shows the name dialog: a rename pre-fills the current name, and a create starts empty.
     * Setting the target fragment routes the result back to onFinishEditDialog.
     */
    private void showDialogEditText(final String fileName,
            final EditTextDialog.Actions action,
            final boolean isRemote,
            final boolean isFile) {
        String editText_hint = "";
        if (action == EditTextDialog.Actions.Rename) {
            editText_hint = fileName;
        }
        final EditTextDialog dialogFrag =
                EditTextDialog.newInstance(action, editText_hint, isRemote, isFile);
        dialogFrag.setTargetFragment(this, 0);
        dialogFrag.show(getFragmentManager().beginTransaction(), "mProgressDialog");
    }

    // Null or empty -> selection mode, otherwise paste mode for the given files
    public void updateCab(final TurboFile[] filesToCut) {
        // Panels that cannot select never show the bar. Each call replaces the bar, and
        // onCabCreated picks its menu from cabFilesToCut and the current selection.
        if (canSelect()) {
            cabFilesToCut = filesToCut;
            cabIsInPasteMode = filesToCut != null && filesToCut.length > 0;
            // start(this) makes this fragment receive onCabCreated, onCabItemClicked and
            // onCabFinished.
            cab = new MaterialCab(getMainActivity(), R.id.cab_stub).start(this);
        }
    }

    protected abstract boolean canSelect();

    protected abstract boolean isRemote();

    protected abstract void openFile(final TurboFile item, @Nullable View v);

    /**
     * Package-level access lets another panel read this panel's client, e.g. the local current
     * directory used as the download target.
     */
    IGeneralClient getClient() {
        return client;
    }

    /**
     * The cast requires an AppCompatActivity host. The result is null while detached.
     */
    protected AppCompatActivity getMainActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * A null view yields null, so callers can pass getView() before a view exists.
     */
    protected BreadcrumbView getBreadcrumb(final View view) {
        return view == null ? null : (BreadcrumbView) view.findViewById(R.id.realBread);
    }

    @Override
    public boolean onCabCreated(MaterialCab materialCab, Menu menu) {
        final TurboFile[] selectedFiles = getSelectedFiles();

        // A non-empty cut list wins and shows only the paste menu. Otherwise the title is the
        // checked count, e.g. three checked items give the title 3 and the multi-item menu.
        if (cabFilesToCut != null && cabFilesToCut.length > 0) {
            materialCab.setMenu(R.menu.actionmode_paste);
        } else {
            if (selectedFiles != null && selectedFiles.length > 0) {
                final int size = selectedFiles.length;
                final String title = String.valueOf(size);
                materialCab.setTitle(title);

                // A single item picks a folder or file menu, in its remote or local form.
                if (size == 1) {
                    boolean isDir = selectedFiles[0].isFolder();
                    boolean isRemote = isRemote();

                    if (isDir) {
                        materialCab.setMenu(isRemote ? R.menu.actionmode_folder : R.menu.actionmode_folder_local);
                    } else {
                        materialCab.setMenu(isRemote ? R.menu.actionmode_file : R.menu.actionmode_file_local);
                    }
                } else if (size > 1) {
                    materialCab.setMenu(isRemote() ? R.menu.actionmode_files : R.menu.actionmode_files_local);
                }

                // Upload option only if a remote panel is available
                if (!(getActivity() instanceof ClientActivity) ||
                        ((ClientActivity) getMainActivity()).getRemoteFragment() == null) {
                    menu.findItem(R.id.im_upload).setVisible(false);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem menuItem) {
        // b reports whether the item was handled; ids not matched below return false.
        boolean b = true;
        int id = menuItem.getItemId();
        // Upload hands the checked files to the remote panel's asyncUploadFiles.
        if (id == R.id.im_upload) {
            if (getActivity() instanceof ClientActivity &&
                    ((ClientActivity) getMainActivity()).getRemoteFragment() != null) {
                ((ClientActivity) getMainActivity()).getRemoteFragment()
                        .asyncUploadFiles(getSelectedFiles());
            }
        } else if (id == R.id.im_download) {
            // Get localPath from LocalFragment (client connected!)
            if (getActivity() instanceof ClientActivity &&
                    ((ClientActivity) getMainActivity()).getLocalFragment().getClient() != null) {
                // Downloads target the local panel's current directory.
                final String localPath =
                        ((ClientActivity) getMainActivity()).getLocalFragment()
                                .getClient()
                                .getCurrentDirectory();
                asyncDownloadFiles(localPath, getSelectedFiles(), false);
            }
        } else if (id == R.id.im_delete) {
            // Captured now, so confirming deletes exactly what was checked when the dialog opened.
            final TurboFile[] selectedFiles = getSelectedFiles();

            final String[] arrayOfContent = new String[selectedFiles.length];
            for (int j = 0; j < selectedFiles.length; j++) {
                arrayOfContent[j] = selectedFiles[j].getName();
            }

            // The dialog starts with autoDismiss off; each button handler switches it on before
            // calling through to the default handling.
            final MaterialDialog.Builder dialog =
                    new MaterialDialog.Builder(getMainActivity()).title(R.string.sicuro)
                            .items(arrayOfContent)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view,
                                        int i, CharSequence charSequence) {

                                }
                            })
                            .autoDismiss(false)
                            .positiveText(android.R.string.ok)
                            .negativeText(android.R.string.cancel)
                            .theme(Theme.DARK);

            dialog.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog materialDialog) {
                    dialog.autoDismiss(true);
                    super.onNegative(materialDialog);
                }

                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    dialog.autoDismiss(true);
                    // Only confirmation starts DELETE with the captured files.
                    asyncAction(AsyncAction.DELETE, selectedFiles);
                    super.onPositive(materialDialog);
                }
            }).show();
        } else if (id == R.id.im_rename) {
            // Uses index 0, so it needs a non-empty selection.
            final TurboFile file = getSelectedFiles()[0];

            showDialogEditText(file.getName(), EditTextDialog.Actions.Rename, isRemote(),
                    file.isFile());
        } else if (id == R.id.im_info) {
            final TurboFile file = getSelectedFiles()[0];

            // Formats the modification time with month name, day, year, and a 12-hour clock with
            // an AM/PM marker.
            final SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
            final String date = format.format(file.getTime());
            // Commons IO turns the byte count into a readable size, e.g. 2048 gives 2 KB.
            final String size = FileUtils.byteCountToDisplaySize(file.getSize());

            // Shows name, current directory, date and size as plain rows.
            new MaterialDialog.Builder(getMainActivity()).title(R.string.info)
                    .items(file.getName(), client.getCurrentDirectory(), date, size)
                    .theme(Theme.DARK)
                    .show();
        } else if (id == R.id.im_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // Shares only the first checked file, as a file URI built from its local File.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(getSelectedFiles()[0].getLocalFile()));
            shareIntent.setType("file/*");
            startActivity(shareIntent);
        } else if (id == R.id.im_paste) {
            // Leaving paste mode first means the reload after the paste closes the bar.
            cabIsInPasteMode = false;
            asyncAction(AsyncAction.PASTE, cabFilesToCut);
        } else if (id == R.id.im_cut) {
            // Cut restarts the bar in paste mode with the checked files, which stay in place until
            // paste.
            updateCab(getSelectedFiles());
        } else if (id == R.id.im_copy_url) {
            final StringBuilder url = new StringBuilder();
            String protocol = null;
            switch (((ServerClient) client).getProtocol()) {
                case FTP:
                    protocol = "ftp://";
                    break;
                case SFTP:
                    protocol = "sftp://";
                    break;
                default:
                    break;
            }

            // Any exception while building is printed, and the clipboard still receives whatever
            // was appended so far.
            try {
                url.append(protocol)
                        .append(((ServerClient) client).getUsername())
                        .append("@")
                        .append(((ServerClient) client).getHost())
                        .append(":")
                        .append(((ServerClient) client).getPort())
                        .append(client.getCurrentDirectory());
            } catch (Exception e) {
                e.printStackTrace();
            }

            //add paste url into clipboard
            ClipboardManager clipboard =
                    (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copied as plain text under the label url.
            ClipData clip = ClipData.newPlainText("url", url);
            clipboard.setPrimaryClip(clip);
        } else {
            b = false;
        }
        return b;
    }

    @Override
    public boolean onCabFinished(MaterialCab materialCab) {
        // Runs however the bar ends, so no checks remain once it is gone.
        if (mRecycleView.getAdapter() != null) {
            ((RecyclerAdapterDetailedList) mRecycleView.getAdapter()).clearSelection();
        }
        return true;
    }
}
