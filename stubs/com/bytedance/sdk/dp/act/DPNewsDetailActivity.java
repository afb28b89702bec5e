// Stand-in for the news SDK's detail activity (com.bytedance.sdk.dp.act.DPNewsDetailActivity): it
// hosts a NewsDetailTextFragment for the NewsDetailParams given to start, and asks the page before
// it takes back.
package com.bytedance.sdk.dp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.R;

import app.core.NewsDetailParams;
import app.core.NewsDetailTextFragment;

public class DPNewsDetailActivity extends FragmentActivity {
    private static NewsDetailParams sParams;

    private NewsDetailTextFragment fragment;

    public static void start(Context context, NewsDetailParams params) {
        sParams = params;
        Intent intent = new Intent(context, DPNewsDetailActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.ttdp_news_detail_frame);
        setContentView(root);
        if (sParams == null) {
            finish();
            return;
        }
        fragment = new NewsDetailTextFragment().setParams(sParams);
        getSupportFragmentManager().beginTransaction().replace(R.id.ttdp_news_detail_frame, fragment).commitNow();
    }

    /**
     * Turns swipe-back on or off; the stand-in has no swipe-back, so there is nothing to turn.
     */
    public void w(boolean enable) {
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && !fragment.canBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
