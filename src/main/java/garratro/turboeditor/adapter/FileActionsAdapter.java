package garratro.turboeditor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import garratro.turboeditor.R;

/**
 * One row per file name with the R.id.resumeButton toggle (checked = resume, else overwrite).
 */
public class FileActionsAdapter extends ArrayAdapter<String> {

    public FileActionsAdapter(Context context, String[] names) {
        super(context, R.layout.row_file_action, android.R.id.text1, names);
    }
}
