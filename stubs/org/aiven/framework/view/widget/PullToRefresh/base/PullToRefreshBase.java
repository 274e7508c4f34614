// Stand-in for the org.aiven framework: vertical pull-to-refresh container (header above, footer below the content).
package org.aiven.framework.view.widget.PullToRefresh.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.aiven.framework.view.widget.PullToRefresh.ILoadingLayout;

/**
 * A LinearLayout holding a header indicator, the refreshable view and a footer indicator. The
 * indicators sit just outside the visible area (negative padding). Dragging down while the content
 * is at its top (or up while it is at its end, as the Mode allows) scrolls an indicator into view;
 * releasing once it is fully shown starts a refresh: the indicator stays shown and
 * onPullDownToRefresh / onPullUpToRefresh is called, until onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;
    private static final int INDICATOR_HEIGHT_DP = 60;
    private static final int SCROLL_DURATION_MS = 200;

    /** Which pulls are allowed. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Separate callbacks for a pull from the top and a pull from the bottom. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int indicatorHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    /** The pull in progress or the refresh running: PULL_FROM_START or PULL_FROM_END. */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener2<T> listener;
    private boolean beingDragged;
    private float initialY;
    private float lastY;
    private float lastX;
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                INDICATOR_HEIGHT_DP, getResources().getDisplayMetrics()));
        header = new LoadingLayout(context, "Pull down to refresh");
        footer = new LoadingLayout(context, "Pull up to load more");
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight));
        setPadding(getPaddingLeft(), -indicatorHeight, getPaddingRight(), -indicatorHeight);
    }

    /** Creates the wrapped view (called once, from the constructor). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very start, so a downward drag should pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so an upward drag should pull. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.PULL_FROM_START : mode;
        currentMode = this.mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
    }

    /** Sets the label on both indicators. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                header.setLastUpdatedLabel(label);
                footer.setLastUpdatedLabel(label);
            }
        };
    }

    /** Ends the running refresh and hides the indicator. */
    public void onRefreshComplete() {
        if (state == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialY = lastY = ev.getY();
            lastX = ev.getX();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (state == State.REFRESHING) {
                // No scrolling of the content while a refresh runs.
                return true;
            }
            float dy = ev.getY() - lastY;
            float dx = ev.getX() - lastX;
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                if (dy > 0 && mode.showHeader() && isReadyForPullStart()) {
                    startDrag(ev.getY(), Mode.PULL_FROM_START);
                } else if (dy < 0 && mode.showFooter() && isReadyForPullEnd()) {
                    startDrag(ev.getY(), Mode.PULL_FROM_END);
                }
            }
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        if (state == State.REFRESHING) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    // Reached only when no child took the touch (e.g. empty content).
                    float dy = ev.getY() - lastY;
                    if (Math.abs(dy) > touchSlop) {
                        if (dy > 0 && mode.showHeader() && isReadyForPullStart()) {
                            startDrag(ev.getY(), Mode.PULL_FROM_START);
                        } else if (dy < 0 && mode.showFooter() && isReadyForPullEnd()) {
                            startDrag(ev.getY(), Mode.PULL_FROM_END);
                        }
                    }
                }
                if (beingDragged) {
                    lastY = ev.getY();
                    pullEvent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        setState(State.RESET);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void startDrag(float y, Mode pullMode) {
        // The pull starts at the slop boundary so the indicator moves from zero.
        initialY = y;
        lastY = y;
        currentMode = pullMode;
        beingDragged = true;
    }

    /** Follows the finger with FRICTION and switches between pull and release labels at the indicator height. */
    private void pullEvent() {
        float travel = currentMode == Mode.PULL_FROM_START
                ? Math.min(initialY - lastY, 0) : Math.max(initialY - lastY, 0);
        int maxPull = Math.max(indicatorHeight, Math.round(getHeight() / FRICTION));
        int scroll = Math.round(travel / FRICTION);
        scroll = Math.max(-maxPull, Math.min(maxPull, scroll));
        cancelScrollAnimation();
        scrollTo(0, scroll);
        if (scroll != 0) {
            if (Math.abs(scroll) < indicatorHeight) {
                setState(State.PULL_TO_REFRESH);
            } else {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void startRefreshing() {
        setState(State.REFRESHING);
        if (listener != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                listener.onPullUpToRefresh(this);
            } else {
                listener.onPullDownToRefresh(this);
            }
        }
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        LoadingLayout indicator = currentMode == Mode.PULL_FROM_END ? footer : header;
        switch (newState) {
            case PULL_TO_REFRESH:
                indicator.showPull();
                break;
            case RELEASE_TO_REFRESH:
                indicator.showRelease();
                break;
            case REFRESHING:
                indicator.showRefreshing();
                smoothScrollTo(currentMode == Mode.PULL_FROM_END ? indicatorHeight : -indicatorHeight);
                break;
            case RESET:
            default:
                header.showPull();
                footer.showPull();
                smoothScrollTo(0);
                break;
        }
    }

    private void smoothScrollTo(int y) {
        cancelScrollAnimation();
        if (getScrollY() == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    private void cancelScrollAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /** One indicator: a state label and an optional "last updated" label under it. */
    private static final class LoadingLayout extends LinearLayout {
        private final CharSequence pullText;
        private final TextView stateLabel;
        private final TextView subLabel;

        LoadingLayout(Context context, CharSequence pullText) {
            super(context);
            this.pullText = pullText;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            stateLabel = new TextView(context);
            stateLabel.setGravity(Gravity.CENTER);
            subLabel = new TextView(context);
            subLabel.setGravity(Gravity.CENTER);
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            subLabel.setVisibility(GONE);
            addView(stateLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(subLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            showPull();
        }

        void showPull() {
            stateLabel.setText(pullText);
        }

        void showRelease() {
            stateLabel.setText("Release to refresh");
        }

        void showRefreshing() {
            stateLabel.setText("Loading\u2026");
        }

        void setLastUpdatedLabel(CharSequence label) {
            subLabel.setText(label);
            subLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }
}
