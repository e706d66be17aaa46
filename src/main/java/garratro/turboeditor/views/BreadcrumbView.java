/*
 * Rebuilds a horizontally scrolling row of text items from a path string on each updateView call,
 * and passes taps to the registered IBreadcrumb. updateView clears the inner LinearLayout, adds
 * the root item, then adds one item per non-empty path segment, and each item keeps the path built
 * up to it. addItem puts a "›" separator before every item but the first. After the next layout
 * the view scrolls to its right end so the deepest folder stays in sight.
 */
package garratro.turboeditor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a path as a row of tappable folders, the root "/" first; tapping one reports the path up
 * to that folder, e.g. "b" of /a/b/c gives "/a/b".
 */
public class BreadcrumbView extends HorizontalScrollView {

    public interface IBreadcrumb {
        void onBreadcrumbClicked(String path);
    }

    private final LinearLayout container;
    private IBreadcrumb breadcrumbInterface;

    public BreadcrumbView(Context context) {
        this(context, null);
    }

    public BreadcrumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreadcrumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The scroll view hosts a single child, this container, which holds every item and
        // separator.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setInterface(IBreadcrumb breadcrumbInterface) {
        this.breadcrumbInterface = breadcrumbInterface;
    }

    public void updateView(String path) {
        container.removeAllViews();
        addItem("/", "/");

        StringBuilder current = new StringBuilder();
        // Empty segments come from the leading slash, doubled slashes or a trailing slash, and are
        // skipped; e.g. "/a//b/" splits to "", "a", "", "b" and yields items "/", "a", "b" with
        // paths "/", "/a", "/a/b", while "" yields only the root.
        for (String folder : path.split("/")) {
            if (folder.isEmpty()) {
                continue;
            }
            current.append('/').append(folder);
            addItem(folder, current.toString());
        }

        // Scrolling is posted because the new children have no width until the next layout pass;
        // scrolling at once would use the old width.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    private void addItem(String name, final String pathUpToFolder) {
        // A child count of zero means this is the root item, so no separator goes before it.
        if (container.getChildCount() > 0) {
            TextView separator = newTextView("›");
            container.addView(separator);
        }

        TextView item = newTextView(name);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setInterface do nothing.
                if (breadcrumbInterface != null) {
                    breadcrumbInterface.onBreadcrumbClicked(pathUpToFolder);
                }
            }
        });
        container.addView(item);
    }

    private TextView newTextView(String text) {
        TextView textView = new TextView(getContext());
        // 8dp is converted to pixels for the current density and truncated; each item gets half of
        // that at each side and the full amount above and below, e.g. at 3 pixels per dp that is
        // 12px sideways and 24px vertically.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        textView.setPadding(padding / 2, padding, padding / 2, padding);
        textView.setText(text);
        return textView;
    }
}
