// Stand-in for the news SDK's load status view
// (com.bytedance.sdk.dp.core.bunewsdetail.DPNewsStatusView): b() loading, d() error (a tap
// retries), e() hidden.
package com.bytedance.sdk.dp.core.bunewsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DPNewsStatusView extends FrameLayout {
    private final TextView textView;
    private View.OnClickListener retryListener;
    private boolean error;

    public DPNewsStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (error && retryListener != null) {
                retryListener.onClick(v);
            }
        });
    }

    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void b() {
        error = false;
        textView.setText("加载中…");
        setVisibility(VISIBLE);
    }

    public void d() {
        error = true;
        textView.setText("加载失败，点击重试");
        setVisibility(VISIBLE);
    }

    public void e() {
        error = false;
        setVisibility(GONE);
    }
}
