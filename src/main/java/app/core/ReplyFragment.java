/*
 * Builds its view in code: a web view on a half-transparent backdrop, loading the url that create
 * stores. It opens and closes like any PopupFragment panel.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * The reply thread of a comment: its page in a web view, on a panel over the detail page.
 */
public class ReplyFragment extends PopupFragment {
	private String url;

	public static ReplyFragment create(Context context, NewsItem item, String category, String url, int replyCount) {
		ReplyFragment fragment = new ReplyFragment();
		fragment.url = url;
		return fragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		// The backdrop is the panel's root view, so when cancelOnTouch is set, a tap on it closes
		// the panel.
		root.setBackgroundColor(0x80000000);
		WebView webView = new WebView(context);
		webView.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The web view starts a quarter of the screen height down; on a display 1920 px tall that
		// is 480 px, which leaves the backdrop visible above it.
		params.topMargin = context.getResources().getDisplayMetrics().heightPixels / 4;
		root.addView(webView, params);
		// A null url leaves the web view blank.
		if (url != null) {
			webView.loadUrl(url);
		}
		return root;
	}
}
