/*
 * Backs a drawer ListView with rows appended in call order by addHeader and addItem. Each row is a
 * String array whose length marks its kind: one element for a header, two for an item.
 * getItemViewType reads that length to pick the layout, keep recycled views apart by kind, and
 * enable only items. Tapping an item's "more" view reports its title and position through the
 * ItemInterface given at construction.
 */
package garratro.turboeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import garratro.turboeditor.R;

/**
 * Drawer list of accounts: headers (not clickable) and items with a title, a subtitle and a
 * "more" button.
 */
public class NsMenuAdapter extends BaseAdapter {

    public interface ItemInterface {
        void moreClicked(View view, String title, int position);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater inflater;
    private final ItemInterface itemInterface;
    /**
     * Index in this list is the row's position, its item id and the position passed to
     * moreClicked.
     */
    private final ArrayList<String[]> rows = new ArrayList<>();

    public NsMenuAdapter(Context context, ItemInterface itemInterface) {
        this.inflater = LayoutInflater.from(context);
        this.itemInterface = itemInterface;
    }

    public void addHeader(String title) {
        rows.add(new String[] { title });
    }

    public void addItem(String title, String subtitle) {
        rows.add(new String[] { title, subtitle });
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position)[0];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching TYPE_HEADER and TYPE_ITEM. The list keeps a recycled pool for
        // each, so a convertView always has the layout of its row's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).length == 1 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are disabled, so the list gives them no click or selection.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String[] row = rows.get(position);
        // A convertView, when given, was inflated for this same view type, so only its texts need
        // setting.
        View view = convertView;
        if (getItemViewType(position) == TYPE_HEADER) {
            if (view == null) {
                view = inflater.inflate(R.layout.row_drawer_header, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.title)).setText(row[0]);
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.row_drawer_item, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.title)).setText(row[0]);
            ((TextView) view.findViewById(android.R.id.summary)).setText(row[1]);
            // A new listener is set on each bind, capturing this row and position, so a recycled
            // view never reports the row it showed before.
            view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemInterface.moreClicked(v, row[0], position);
                }
            });
        }
        return view;
    }
}
