package garratro.turboeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import garratro.turboeditor.R;

/**
 * One row per file name with the R.id.resumeButton toggle (checked = resume, else overwrite).
 */
public class FileActionsAdapter extends ArrayAdapter<String> {

    // The toggle of each position, kept here because rows are reused as the list scrolls
    public final boolean[] resume;

    public FileActionsAdapter(Context context, String[] names) {
        super(context, R.layout.row_file_action, android.R.id.text1, names);
        resume = new boolean[names.length];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ToggleButton toggle = (ToggleButton) view.findViewById(R.id.resumeButton);
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(resume[position]);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                resume[position] = isChecked;
            }
        });
        return view;
    }
}
