// Stand-in for the org.aiven framework: pull-to-refresh wrapper around a ListView.
package org.aiven.framework.view.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.ListView;

import org.aiven.framework.view.widget.PullToRefresh.base.PullToRefreshBase;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The XML id stays with this wrapper (found by @EWidget); the inner list gets android's list id.
        listView.setId(android.R.id.list);
        return listView;
    }

    /** True when the list is empty or its first row is fully shown at the top. */
    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    /** True when the list is empty or its last row is fully shown at the bottom. */
    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        return list.getLastVisiblePosition() == adapter.getCount() - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom()
                <= list.getHeight() - list.getPaddingBottom();
    }
}
