/*
 * Shows an array of TurboFile items as RecyclerView rows: each row has the name, a size-and-date
 * line (or a folder label), and an icon tinted by the file's category. Rows are always bound from
 * usedList; originalList keeps the array given at construction, and the filter searches it and
 * puts its matches into usedList. Selection is kept in a map from file to true. Icon taps and long
 * presses toggle a file through checkPosition, which then reports to Callbacks.onPositionChecked.
 * Plain row taps go to Callbacks.itemClicked.
 */
package garratro.turboeditor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.MimeTypes;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.helpers.FileHelper;

public class RecyclerAdapterDetailedList extends RecyclerView.Adapter<RecyclerAdapterDetailedList.ViewHolder> implements Filterable {

    /**
     * The array the filter searches. It is never reassigned, so filtering with an empty string
     * matches every name and brings back the whole list.
     */
    final TurboFile[] originalList;
    /**
     * Rows are indexed into this array. It is public and reassigned by UserFilter.publishResults,
     * so positions only mean something against the current array.
     */
    public TurboFile[] usedList;
    /**
     * Only checked files are keys, because unchecking removes the entry rather than storing false.
     */
    ArrayMap<TurboFile, Boolean> mSelection;
    boolean shouldSelect;
    int layoutId;
    String folderString;
    private final SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
    private final DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Divisor from bytes to the chosen unit. A value of 0 means the size is formatted by
     * FileUtils.byteCountToDisplaySize instead.
     */
    final long unitValue;
    final String unitName;
    final Drawable[] fileIcons;
    private Callbacks mCallbacks;

    public RecyclerAdapterDetailedList(Context context, int layoutId, TurboFile[] files, Callbacks callbacks,
                                       boolean shouldSelect) {
        originalList = files;
        usedList = files;
        mSelection = new ArrayMap<>();

        this.mCallbacks = callbacks;
        this.shouldSelect = shouldSelect;
        this.layoutId = layoutId;

        folderString = context.getString(R.string.folder);

        final String fileSizeUnit = PreferenceHelper.getUnitOfMeasurement(context);
        // The bytes option is compared against a localized string, while the other units are
        // compared against fixed codes. Any value that matches none of them ends in the 0
        // fallback.
        if (fileSizeUnit.equals(context.getString(R.string.bytes))) {
            unitValue = 1;
            unitName = "B";
        } else if (fileSizeUnit.equals("KB")) {
            unitValue = 1024;
            unitName = "KB";
        } else if (fileSizeUnit.equals("MB")) {
            unitValue = 1024 * 1024;
            unitName = "MB";
        } else if (fileSizeUnit.equals("GB")) {
            // The product is 1073741824, which still fits in an int, so the multiplication does
            // not overflow.
            unitValue = 1024 * 1024 * 1024;
            unitName = "GB";
        } else {
            unitValue = 0;
            unitName = "";
        }

        // Seven tinted copies of one file icon. Index 0 is html, 1 code, 2 archive, 3 music, 4
        // picture, 5 video, and 6 the fallback; onBindViewHolder picks icons by these indices.
        // mutate() gives each copy its own state, so one colour filter does not spread to the
        // others.
        fileIcons = new Drawable[7];
        Resources res = context.getResources();
        for (int i = 0; i < fileIcons.length; i++) {
            Drawable d = res.getDrawable(R.drawable.ic_insert_drive_file_white_24dp).mutate();
            switch (i) {
                case 0:
                    d.setColorFilter(res.getColor(R.color.file_html), PorterDuff.Mode.MULTIPLY);
                    break;
                case 1:
                    d.setColorFilter(res.getColor(R.color.file_code), PorterDuff.Mode.MULTIPLY);
                    break;
                case 2:
                    d.setColorFilter(res.getColor(R.color.file_archive), PorterDuff.Mode.MULTIPLY);
                    break;
                case 3:
                    d.setColorFilter(res.getColor(R.color.file_media_music), PorterDuff.Mode.MULTIPLY);
                    break;
                case 4:
                    d.setColorFilter(res.getColor(R.color.file_media_picture), PorterDuff.Mode.MULTIPLY);
                    break;
                case 5:
                    d.setColorFilter(res.getColor(R.color.file_media_video), PorterDuff.Mode.MULTIPLY);
                    break;
                case 6:
                    d.setColorFilter(res.getColor(R.color.file_text), PorterDuff.Mode.MULTIPLY);
                    break;
            }
            fileIcons[i] = d;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutId, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final TurboFile item = usedList[position];

        viewHolder.label.setText(item.getName());
        // The caller-chosen layout may lack the detail view, in which case findViewById gave null
        // and the line is skipped.
        if (viewHolder.sizeAndDateLabel != null) {
            if (item.isFile()) {

                String fileSize;
                if (unitValue > 0) {
                    // With KB chosen, 1536 bytes gives 1536 / 1024 = 1.5. The "#.##" pattern keeps
                    // at most two decimals and drops trailing zeros, producing "1.5  -  KB".
                    fileSize = df.format((double) item.getSize() / unitValue) + "  -  " + unitName;
                } else {
                    fileSize = FileUtils.byteCountToDisplaySize(item.getSize());
                }

                viewHolder.sizeAndDateLabel.setText(fileSize + "  -  " + format.format(item.getTime()));
            } else {
                viewHolder.sizeAndDateLabel.setText(folderString);
            }
        }
        final String fileName = item.getName();
        String ext = FileHelper.getExtension(fileName);
        // Branches are tried in order and the first match wins, so a name that fits several lists
        // gets the earlier colour. The suffix tests also match any name ending in those letters,
        // not only a real extension.
        if (item.isFolder()) {
            viewHolder.icon.setImageResource(R.drawable.ic_folder_amber_400_24dp);
        } else if (Arrays.asList(MimeTypes.MIME_HTML).contains(ext) || ext.endsWith("html")) {
            viewHolder.icon.setImageDrawable(fileIcons[0]);
        } else if (Arrays.asList(MimeTypes.MIME_CODE).contains(ext) || fileName.endsWith("css") || fileName.endsWith("js")) {
            viewHolder.icon.setImageDrawable(fileIcons[1]);
        } else if (Arrays.asList(MimeTypes.MIME_ARCHIVE).contains(ext)) {
            viewHolder.icon.setImageDrawable(fileIcons[2]);
        } else if (Arrays.asList(MimeTypes.MIME_MUSIC).contains(ext)) {
            viewHolder.icon.setImageDrawable(fileIcons[3]);
        } else if (Arrays.asList(MimeTypes.MIME_PICTURE).contains(ext)) {
            viewHolder.icon.setImageDrawable(fileIcons[4]);
        } else if (Arrays.asList(MimeTypes.MIME_VIDEO).contains(ext)) {
            viewHolder.icon.setImageDrawable(fileIcons[5]);
        } else {
            viewHolder.icon.setImageDrawable(fileIcons[6]);
        }

        // Listeners are set again on every bind and capture the item itself, so a recycled holder
        // acts on the file it shows now.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPosition(item);
            }
        });
        viewHolder.parent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                checkPosition(item);
                return true;
            }
        });
        viewHolder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.itemClicked(item);
                }
            }
        });

        // Both branches set a background because holders are reused; setting only the selected one
        // would leave a stale highlight on recycled rows.
        if (isPositionChecked(item)) {
            viewHolder.parent.setBackgroundResource(R.drawable.md_item_selected_dark);
        } else {
            viewHolder.parent.setBackgroundResource(R.drawable.md_selector_dark);
        }
    }

    @Override
    public int getItemCount() {
        return usedList.length;
    }

    /**
     * Looks for the same object in usedList, not an equal one, and returns -1 when the item is not
     * among the shown rows, for example after filtering.
     */
    private int itemPos(TurboFile item) {
        final int length = usedList.length;
        int pos = -1;
        for (int i = 0; i < length; i++) {
            if (item == usedList[i]) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Marks only the rows in usedList, so with a filter active, hidden files stay unchecked.
     */
    public void checkAll() {
        if (mCallbacks != null && shouldSelect) {
            for (int i = 0; i < usedList.length; i++) {
                mSelection.put(usedList[i], true);
            }
            notifyItemRangeChanged(0, usedList.length);
            mCallbacks.onPositionChecked();
        }
    }

    /**
     * Toggles one file, redraws its row, and notifies the listener. It does nothing when there are
     * no callbacks or when selection was disabled at construction.
     */
    public void checkPosition(TurboFile item) {
        if (mCallbacks != null && shouldSelect) {

            if (isPositionChecked(item)) {
                mSelection.remove(item);
            } else {
                mSelection.put(item, true);
            }

            notifyItemChanged(itemPos(item));

            mCallbacks.onPositionChecked();
        }
    }

    private boolean isPositionChecked(TurboFile item) {
        // A missing key yields null, which counts as unchecked.
        final Boolean b = mSelection.get(item);
        return b != null && b;
    }

    /**
     * Returns the key set of the current map. clearSelection replaces the map, so a set fetched
     * earlier does not reflect later changes.
     */
    public Set<TurboFile> getCurrentCheckedPosition() {
        return mSelection.keySet();
    }

    public void clearSelection() {
        if (mCallbacks != null && shouldSelect) {
            final int length = usedList.length;
            // Changed rows are notified before the map is swapped, because isPositionChecked still
            // needs the old entries to find them. Checked files hidden by a filter are dropped
            // without a notification, and onPositionChecked is not called.
            for (int i = 0; i < length; i++) {
                if (isPositionChecked(usedList[i])) {
                    notifyItemChanged(i);
                }
            }
            mSelection = new ArrayMap<>();
        }
    }


    @Override
    public Filter getFilter() {
        // A new filter is made on each call, always bound to the full original array.
        return new RecyclerAdapterDetailedList.UserFilter(this, originalList);
    }

    /**
     * Looks up the row views once per holder so binding does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public TextView sizeAndDateLabel;
        public ImageView icon;
        public RelativeLayout parent;

        public ViewHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.label);
            sizeAndDateLabel = (TextView) v.findViewById(R.id.detail);
            icon = (ImageView) v.findViewById(R.id.icon);
            parent = (RelativeLayout) v.findViewById(R.id.parent);
        }
    }

    private static class UserFilter extends Filter {
        private final RecyclerAdapterDetailedList adapter;
        private final TurboFile[] originalList;

        private UserFilter(RecyclerAdapterDetailedList adapter, TurboFile[] originalList) {
            super();
            this.adapter = adapter;
            this.originalList = originalList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults oReturn = new FilterResults();
            final ArrayList<TurboFile> results = new ArrayList<>();
            if (constraint != null) {
                if (originalList.length > 0) {
                    for (final TurboFile file : originalList) {
                        if (file.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                            results.add(file);
                    }
                }
                oReturn.values = results;
            }
            return oReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and replaces the shown array, then redraws every row because
            // positions may all have moved.
            final ArrayList<TurboFile> list = (ArrayList<TurboFile>) results.values;
            if (list != null) {
                adapter.usedList = list.toArray(new TurboFile[list.size()]);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Implemented by the host to learn about selection changes and plain taps on a row.
     */
    public interface Callbacks {
        void onPositionChecked();
        void itemClicked(TurboFile file);
    }
}
