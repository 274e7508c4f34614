// Stand-in for the org.aiven framework: horizontally scrolling list of adapter views with item clicks.
package org.aiven.framework.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out one child per adapter item from left to right (meant for short lists such as the camera
 * filters), scrolls them by dragging or flinging, and reports a tap on an item through
 * performItemClick (OnItemClickListener). The selection is the item scrolled to by setSelection.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private boolean dataChanged = true;
    private int scrollOffset;
    private int contentWidth;
    private int selectedPosition = INVALID_POSITION;
    private int pendingSelection = INVALID_POSITION;
    private final Scroller scroller;
    private final GestureDetector gestures;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            scrollOffset = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollToOffset(scrollOffset + Math.round(distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(scrollOffset, 0, Math.round(-velocityX), 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        selectedPosition = INVALID_POSITION;
        pendingSelection = INVALID_POSITION;
        removeAllViewsInLayout();
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        if (selectedPosition < 0 || selectedPosition >= getChildCount()) {
            return null;
        }
        return getChildAt(selectedPosition);
    }

    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        if (position >= 0 && position < getChildCount()) {
            scrollToOffset(getChildAt(position).getLeft() + scrollOffset - getPaddingLeft());
        } else {
            pendingSelection = position;
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestures.onTouchEvent(ev);
        return handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY || adapter == null || adapter.getCount() == 0) {
            return;
        }
        View first = getChildCount() > 0 ? getChildAt(0) : adapter.getView(0, null, this);
        first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        if (dataChanged || changed) {
            rebuildChildren();
            dataChanged = false;
        }
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            int target = 0;
            for (int i = 0; i < pendingSelection; i++) {
                target += getChildAt(i).getMeasuredWidth();
            }
            scrollOffset = target;
            pendingSelection = INVALID_POSITION;
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        positionChildren();
    }

    /** Gets a view for every item (reusing the old ones as convert views) and measures it. */
    private void rebuildChildren() {
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        boolean reuse = adapter.getViewTypeCount() == 1;
        int innerHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        contentWidth = 0;
        for (int pos = 0; pos < adapter.getCount(); pos++) {
            View convert = reuse && pos < old.size() ? old.get(pos) : null;
            View child = adapter.getView(pos, convert, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY),
                    0, lp.height);
            child.measure(widthSpec, heightSpec);
            contentWidth += child.getMeasuredWidth();
        }
    }

    private void positionChildren() {
        int x = getPaddingLeft() - scrollOffset;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private int maxOffset() {
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollToOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        if (clamped != scrollOffset) {
            scrollOffset = clamped;
            positionChildren();
            invalidate();
        }
    }
}
