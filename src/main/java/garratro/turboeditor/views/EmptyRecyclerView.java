/*
 * Keeps an optional empty view's visibility in step with the adapter's item count by listening to
 * the current adapter's data changes. setAdapter moves the single observer from the old adapter to
 * the new one and then rechecks. setEmptyView rechecks at once, so the two can be called in either
 * order.
 */
package garratro.turboeditor.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only inserts, removals and full changes trigger a recheck; item changes and moves leave the
     * count as it was.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering stops the old adapter's later changes from toggling the empty view.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    // Before the first adapter is set nothing has been listed yet, so the empty view stays hidden.
    private void checkIfEmpty() {
        if (emptyView != null) {
            // Shown only when an adapter is set and holds zero items; otherwise GONE, so it takes
            // no layout space.
            ViewUtils.setVisible(emptyView, getAdapter() != null && getAdapter().getItemCount() == 0);
        }
    }
}
