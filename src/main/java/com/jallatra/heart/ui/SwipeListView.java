package com.jallatra.heart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show an action view on their right. Each row is a horizontal
 * LinearLayout [item_left MATCH_PARENT | item_right getRightViewWidth() wide], so the right view lies
 * just beyond the row's edge; a horizontal drag scrolls the row by up to that width and it snaps open
 * or closed on release. Vertical drags scroll the list as usual. Header and footer rows do not slide.
 */
public class SwipeListView extends ListView {

    private int rightViewWidth;
    private int touchSlop;

    private float downX;
    private float downY;
    private int startScroll;
    private View touchedView;// row under the finger
    private View openedView;// row currently slid open
    private boolean decided;// the gesture is known to be a swipe or a scroll
    private boolean swiping;
    private boolean swallowing;// the gesture only closed an open row

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Width in px of each row's right (action) view. */
    public int getRightViewWidth() {
        return rightViewWidth;
    }

    /** Slides the open row, if any, back closed. */
    public void hideRightView() {
        if (openedView != null) {
            openedView.scrollTo(0, 0);
            openedView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (swallowing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (decide(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && touchedView == null && !swallowing) {
            onDown(ev);
        }
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !decided && decide(ev)) {
            cancelListTouch(ev);
        }
        if (swiping) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    int x = startScroll + (int) (downX - ev.getX());
                    touchedView.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchedView.getScrollX() > rightViewWidth / 2) {
                        touchedView.scrollTo(rightViewWidth, 0);
                        openedView = touchedView;
                    } else {
                        touchedView.scrollTo(0, 0);
                        if (openedView == touchedView) {
                            openedView = null;
                        }
                    }
                    swiping = false;
                    touchedView = null;
                    break;
                default:
                    break;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedView = null;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        decided = false;
        swiping = false;
        touchedView = null;
        int position = pointToPosition((int) downX, (int) downY);
        if (position != INVALID_POSITION && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount()) {
            touchedView = getChildAt(position - getFirstVisiblePosition());
        }
        // A touch outside the open row only closes it.
        if (openedView != null && openedView != touchedView) {
            hideRightView();
            swallowing = true;
            touchedView = null;
            return;
        }
        startScroll = touchedView == null ? 0 : touchedView.getScrollX();
    }

    /** Returns true when this move starts a horizontal swipe of the touched row. */
    private boolean decide(MotionEvent ev) {
        if (decided) {
            return swiping;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy && touchedView != null) {
            decided = true;
            swiping = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (dy > touchSlop) {
            decided = true;
        }
        return swiping;
    }

    /** Ends the ListView's own handling (press state, click, long press) of the current gesture. */
    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
