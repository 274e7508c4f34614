// Stand-in for the org.aiven framework: the pull-to-refresh indicator as seen by callers.
package org.aiven.framework.view.widget.PullToRefresh;

public interface ILoadingLayout {

    /** Text shown under the pull/refresh label (e.g. the time of the last refresh); empty hides it. */
    void setLastUpdatedLabel(CharSequence label);
}
