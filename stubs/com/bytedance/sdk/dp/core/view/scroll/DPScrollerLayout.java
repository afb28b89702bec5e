// Stand-in for the news SDK's scroller (com.bytedance.sdk.dp.core.view.scroll.DPScrollerLayout): a
// ScrollView over the detail page's column; o() lays it out again, f hears its vertical scrolls.
package com.bytedance.sdk.dp.core.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class DPScrollerLayout extends ScrollView {
    private f scrollListener;

    public DPScrollerLayout(Context context) {
        super(context);
    }

    public DPScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getOwnScrollY() {
        return getScrollY();
    }

    public void o() {
        requestLayout();
    }

    public void setOnVerticalScrollChangeListener(f listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && t != oldt) {
            scrollListener.a(this, t, oldt, 0);
        }
    }

    public interface f {
        void a(View view, int scrollY, int oldScrollY, int scrollState);
    }
}
