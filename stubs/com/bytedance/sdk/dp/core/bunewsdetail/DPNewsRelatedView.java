// Stand-in for the news SDK's related-news list
// (com.bytedance.sdk.dp.core.bunewsdetail.DPNewsRelatedView): the related feed has no stand-in, so
// it keeps what it is given and shows nothing.
package com.bytedance.sdk.dp.core.bunewsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

import app.core.RelatedAdHost;

public class DPNewsRelatedView extends FrameLayout {
    private RelatedAdHost.Listener listener;
    private List ads;

    public DPNewsRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RelatedAdHost.Listener listener) {
        this.listener = listener;
    }

    /** The related ads loaded. */
    public void c(List ads) {
        this.ads = ads;
    }

    /** The item at newPos came into view. */
    public void a(int newPos) {
    }
}
