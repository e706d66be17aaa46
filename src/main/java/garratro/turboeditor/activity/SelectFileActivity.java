/*
 * Lets the user walk the folder tree from external storage and hands back the chosen item as a
 * file: Uri in the result Intent's data. The caller sets the "action" extra to an Actions value.
 * SelectFolder lists only folders and adds an action-bar item that returns the folder in view.
 * SelectFile also lists files and returns one when it is tapped. showFolder refills entries and
 * the adapter together, so a tapped position points to the same item in both.
 */
package garratro.turboeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garratro.turboeditor.R;

/**
 * Browses the device's folders from the storage root and returns the chosen folder or file as a
 * file: Uri (extra "action" says which).
 */
public class SelectFileActivity extends AppCompatActivity {

    public enum Actions {
        SelectFolder,
        SelectFile
    }

    /**
     * Null when the extra is absent; then folders are listed but neither mode's way of returning a
     * result is offered.
     */
    private Actions action;
    private File currentFolder;
    /**
     * Parallel to the adapter's labels: list position i shows adapter item i and opens
     * entries.get(i).
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = (Actions) getIntent().getSerializableExtra("action");

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                // A folder tap descends, the parent entry included. A file tap returns only in
                // file mode; in folder mode files are never listed in the first place.
                if (file.isDirectory()) {
                    showFolder(file);
                } else if (action == Actions.SelectFile) {
                    returnResult(file);
                }
            }
        });
        setContentView(listView);

        showFolder(Environment.getExternalStorageDirectory());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (action == Actions.SelectFolder) {
            menu.add(Menu.NONE, R.id.im_select_folder, Menu.NONE, R.string.select_this_folder)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.im_select_folder) {
            // Returns whichever folder showFolder displayed last.
            returnResult(currentFolder);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnResult(File file) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    // Lists the parent entry (".."), then the folders, then (in file mode) the files, by name.
    private void showFolder(File folder) {
        currentFolder = folder;
        // The subtitle tracks the full path of the folder in view.
        getSupportActionBar().setSubtitle(folder.getAbsolutePath());

        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles gives null for a folder that cannot be read; the list then holds only the
        // parent entry.
        File[] children = folder.listFiles();
        if (children != null) {
            // File's natural order compares path names, so children appear alphabetically,
            // case-sensitive on Unix-like systems.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (action == Actions.SelectFile) {
                    files.add(child);
                }
            }
        }

        entries.clear();
        adapter.clear();
        // The parent chain ends at "/", whose getParentFile is null, so the top has no ".." entry.
        // For example, "/storage/emulated/0" offers ".." leading to "/storage/emulated".
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            adapter.add(getString(R.string.parent_folder));
        }
        for (File child : folders) {
            entries.add(child);
            adapter.add(child.getName() + "/");
        }
        for (File child : files) {
            entries.add(child);
            adapter.add(child.getName());
        }
    }
}
