/*
 * Stand-in for the design support library's AppBarLayout, which is not served here.
 * SmartRefreshLayout 2.1.0 is built against the support libraries: when it finds its scrolling
 * content it checks for an AppBarLayout inside a CoordinatorLayout and listens to its offset, so
 * the class must exist for SmartRefreshLayout to start. The app lays out no AppBarLayout.
 * Called members only.
 */
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    /** Told how far the bar has moved. */
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }
}
