/*
 * Shows a news article detail screen: an article web view and a comments web view inside a
 * vertical scroller, two inline ad containers and a related-content view. onViewCreated binds the
 * views, wires the web views through setupWebViews and starts both page loads. onActivityCreated
 * then builds the stats tracker, reports entry and registers for ad-load events before loadAds
 * requests three ad slots. The pages call back through two JS bridge listeners, and most events
 * that change content size end in postUpdate, which calls the scroller's o() after a short delay
 * on the main-thread handler. Read time adds up across resume and pause, read percent only ever
 * grows, and onDestroyView reports both before releasing bridges, web views and ad views.
 */
package app.core;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.R;
import com.bytedance.sdk.dp.act.DPNewsDetailActivity;
import com.bytedance.sdk.dp.core.bunewsdetail.DPNewsRelatedView;
import com.bytedance.sdk.dp.core.bunewsdetail.DPNewsStatusView;
import com.bytedance.sdk.dp.core.view.scroll.DPScrollerLayout;
import com.bytedance.sdk.dp.core.web.DPWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the back-press gate for the host and as the callback of the weak main-looper handler;
 * in the code shown that handler is used only for delayed runnables.
 */
public class NewsDetailTextFragment extends BaseFragment implements PageBackListener, WeakHandler.Callback {

    /**
     * Must be set through setParams before the view is created, because onViewCreated reads the
     * title, source and both URLs from it without a null check.
     */
    public NewsDetailParams params;
    public DPWebView newsWebView;
    public DPWebView commentWebView;
    public DPNewsStatusView newsStatusView;
    public DPNewsStatusView commentStatusView;
    public DPScrollerLayout scrollerLayout;
    public TextView titleView;
    public TextView sourceView;
    public FrameLayout ad1Container;
    public FrameLayout ad2Container;
    public DPNewsRelatedView relatedView;
    public ReplyFragment replyFragment;

    /**
     * Built in loadAds; they stay null when params or params.widgetParams is null.
     */
    public AdSlot firstAd;
    public AdSlot secondAd;
    public AdSlot relatedAd;

    /**
     * Compared with the code id of each AdLoadEvent to decide which inline container that event
     * should fill.
     */
    public String firstAdCodeId;
    public String secondAdCodeId;

    /**
     * Becomes true once the first ad view has been placed, which turns later loadFirstAd calls
     * from events or retry taps into no-ops; once both flags are true, the ad listener unregisters
     * itself.
     */
    public boolean ad1Loaded = false;

    public boolean ad2Loaded = false;

    /**
     * Taken from AdManager on first placement; destroyed and set to null in onDestroyView.
     */
    public AdView firstAdView;
    public AdView secondAdView;

    public NewsStatsTracker statsTracker;

    /**
     * Milliseconds spent in the foreground; readStartTime holds the start of the open span, and
     * zero means no span is open. Example: resumed at 1000 and paused at 4000 adds 3000 and resets
     * the start to 0.
     */
    public long readDuration = 0;
    public long readStartTime = 0;
    /**
     * Total page height reported by the article page through syncTotalHeight, before scaling;
     * updateReadPercent uses it when it is larger than the web view's own content height.
     */
    public int contentHeight = 0;
    /**
     * Tallest visible part of the article web view seen so far; while the scroller has not passed
     * the web view's top, its bottom edge sets the read percent.
     */
    public Rect visibleRect = new Rect();
    /**
     * Deepest read position as 0 to 100; updateReadPercent only ever raises it.
     */
    public int readPercent = 0;

    /**
     * Set only when the page's own URL fails; while set, progress and finish callbacks skip the
     * status view's e(). The retry buttons clear them.
     */
    public boolean newsLoadError = false;
    public boolean commentLoadError = false;

    /**
     * Pending runnables are cleared in both onDestroyView and onDestroy, so delayed relayouts and
     * the delayed presenter resume are dropped once the view is gone.
     */
    public WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

    public JsBridge newsJsBridge;
    public JsBridge commentJsBridge;
    /**
     * Handles calls coming from the comments page; events are ignored.
     */
    public JsBridgeListener commentBridgeListener = new JsBridgeListener() {
        @Override
        public void handleEvent(String method, JsMessage message) {
        }

        @Override
        public void handleCall(String method, JsMessage message) {
            // A jumpToPage call with pageName replyDetail opens a reply popup for the same item
            // and category, using the url and pageMeta.replyCount from the message.
            if ("jumpToPage".equals(method)) {
                String pageName = message.data.optString("pageName");
                if ("replyDetail".equals(pageName)) {
                    String url = message.data.optString("url");
                    int replyCount = message.data.optJSONObject("pageMeta").optInt("replyCount");
                    ReplyFragment fragment = ReplyFragment.create(getHostContext(), params.item, params.category, url, replyCount);
                    fragment.setCancelOnTouch(true);
                    // Keeps a reference to the open reply popup so canBackPress can close it; when
                    // the host is a DPNewsDetailActivity, w is called with false on open and true
                    // on close.
                    fragment.setListener(new PopupFragment.Listener() {
                        @Override
                        public void onOpened(PageEntry page) {
                            if (page instanceof ReplyFragment) {
                                replyFragment = (ReplyFragment) page;
                            }
                            if (getActivity() instanceof DPNewsDetailActivity) {
                                ((DPNewsDetailActivity) getActivity()).w(false);
                            }
                        }

                        @Override
                        public void onClosed(PageEntry page) {
                            if (page instanceof ReplyFragment && replyFragment != null) {
                                replyFragment = null;
                            }
                            if (getActivity() instanceof DPNewsDetailActivity) {
                                ((DPNewsDetailActivity) getActivity()).w(true);
                            }
                        }
                    });
                    // The popup is placed into the ttdp_detail_text_container view.
                    fragment.show(getSupportFragmentManager(), getFragmentManager(), R.id.ttdp_detail_text_container);
                }
            } else if ("refreshWebviewHeight".equals(method)) {
                // The comments page asks for this when its height changes, so the scroller is
                // refreshed after 50 ms.
                postUpdate(50);
            }
        }
    };

    /**
     * Handles calls coming from the article page: fold height, total height sync, stats events and
     * theme config.
     */
    public JsBridgeListener newsBridgeListener = new JsBridgeListener() {
        @Override
        public void handleEvent(String method, JsMessage message) {
        }

        @Override
        public void handleCall(String method, JsMessage message) {
            // Answers only successful messages; the reply carries the computed fold height under
            // the message's callbackId.
            if ("getArticleFoldHeight".equals(method)) {
                if (message == null || !message.isSuccess()) {
                    return;
                }

                // two screens minus the bars, fixed paddings and both ad slots
                int screenHeight = DimenUtils.getScreenHeight(getContext());
                int statusBarHeight = DimenUtils.getStatusBarHeight(getContext());
                int underAdListHeight = DimenUtils.dp(48);
                int adTipsHeight = DimenUtils.dp(85);
                // A container at or below 30 dp tall counts as a 200 dp placeholder. Example at
                // density 3 with both containers empty: screen 2000 px, status bar 60 px, so 4000
                // - 60 - 144 - 255 - 600 - 600 = 2341 px, which pxToDp turns into the dp value
                // sent to the page.
                int ad1Height = ad1Container.getMeasuredHeight() > DimenUtils.dp(30) ? ad1Container.getMeasuredHeight() : DimenUtils.dp(200);
                int ad2Height = ad2Container.getMeasuredHeight() > DimenUtils.dp(30) ? ad2Container.getMeasuredHeight() : DimenUtils.dp(200);
                int height = screenHeight * 2 - statusBarHeight - underAdListHeight - adTipsHeight - ad1Height - ad2Height;
                // Seeds visibleRect with what is visible now, so read percent has a baseline
                // before any scroll happens.
                newsWebView.getLocalVisibleRect(visibleRect);
                postUpdate(50);

                JsResponse jsResponse = JsResponse.create();
                jsResponse.setCallbackId(message.callbackId);
                jsResponse.put("height", DimenUtils.pxToDp(height));
                jsResponse.send(newsJsBridge);
            } else if ("syncTotalHeight".equals(method)) {
                try {
                    // Defaults to 0 when the key is missing; any exception is swallowed and leaves
                    // the old value in place.
                    contentHeight = message.data.optInt("totalHeight", 0);
                } catch (Throwable ignore) {
                }
            } else if ("trackEvent".equals(method)) {
                // Forwards the named event as a stats event under the article's category and
                // copies every key of its params object into it.
                if (message.data != null) {
                    String eventName = message.data.optString("event");
                    // click_detail also triggers a delayed relayout through trackClickDetail.
                    if ("click_detail".equals(eventName)) {
                        trackClickDetail();
                    }

                    if (!TextUtils.isEmpty(eventName)) {
                        JSONObject paramsJson = JsonUtils.getJsonObject(message.data, "params");
                        StatsEvent statsEvent = StatsEvent.create(params.category, eventName);
                        if (paramsJson != null && paramsJson.length() > 0) {
                            Iterator<String> iterator = paramsJson.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                statsEvent.put(key, paramsJson.opt(key));
                            }
                        }
                        // For click_detail, the item's group and item ids, group source and
                        // enter_from are added on top of the page-supplied params.
                        if ("click_detail".equals(eventName)) {
                            statsEvent.putLong("group_id", params.item.getGroupId());
                            statsEvent.putLong("item_id", params.item.getItemId());
                            statsEvent.putInt("group_source", params.item.getGroupSource());
                            statsEvent.putString("enter_from", statsTracker.getEnterFrom());
                            if (!TextUtils.isEmpty(params.category)) {
                                statsEvent.putString("category_name", params.category);
                            }
                            // from_gid is added only when the params carry one.
                            if (params.hasFromGid) {
                                statsEvent.putLong("from_gid", params.fromGid);
                            }
                        }
                        statsEvent.send();
                    }
                }
            } else if ("getDynamicConfig".equals(method)) {
                // Replies with the theme colours for the page's expand button, shaped as
                // theme.expandBtn.bgColor and fontColor; any failure is swallowed and no reply is
                // sent.
                try {
                    JSONObject expandBtnJson = JsonUtils.newJsonObject();
                    JsonUtils.put(expandBtnJson, "bgColor", ThemeConfig.getInstance().getBackgroundColor());
                    JsonUtils.put(expandBtnJson, "fontColor", ThemeConfig.getInstance().getFontColor());
                    JSONObject themeJson = JsonUtils.newJsonObject();
                    JsonUtils.put(themeJson, "expandBtn", expandBtnJson);
                    JsResponse jsResponse = JsResponse.create();
                    jsResponse.setCallbackId(message.callbackId);
                    jsResponse.put("theme", themeJson);
                    jsResponse.send(newsJsBridge);
                } catch (Throwable ignore) {
                }
            }
        }
    };

    /**
     * On each AdLoadEvent, tries to place the inline ad whose code id matches; other event types
     * and unmatched code ids are ignored.
     */
    public AdEventListener adLoadListener = new AdEventListener() {
        @Override
        public void onAdEvent(AdEvent event) {
            if (event instanceof AdLoadEvent) {
                AdLoadEvent loadEvent = (AdLoadEvent) event;
                if (firstAdCodeId != null && firstAdCodeId.equals(loadEvent.getCodeId())) {
                    loadFirstAd();
                } else if (secondAdCodeId != null && secondAdCodeId.equals(loadEvent.getCodeId())) {
                    loadSecondAd();
                }
                // It stops listening once both inline ads are placed; onDestroyView also
                // unregisters it in case that never happens.
                if (ad1Loaded & ad2Loaded) {
                    AdEventBus.getInstance().unregister(this);
                }
            }
        }
    };

    /**
     * Tracks the article page load: progress above 90 counts as loaded unless the article URL has
     * already failed.
     */
    public WebLoadListener newsWebListener = new WebLoadListener() {
        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            // Example: progress 91 with no error calls e() and schedules a relayout, while
            // progress 90 does neither.
            if (progress > 90 && !newsLoadError) {
                if (newsStatusView != null) {
                    newsStatusView.e();
                    postUpdate(30);
                }
            }
        }

        @Override
        public void onError(String failingUrl, int errorCode, String description) {
            super.onError(failingUrl, errorCode, description);
            LogUtils.print("DPNewsDetailTextFrag", "news load error: " + errorCode + ", " + description);
            // Only a failure of the article URL itself sets the error state; failures of other
            // URLs are just logged.
            if (failingUrl != null && failingUrl.equals(params.getNewsUrl())) {
                newsLoadError = true;
                if (newsStatusView != null) {
                    newsStatusView.d();
                }
                postUpdate(30);
            }
        }

        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            if (!newsLoadError) {
                if (newsStatusView != null) {
                    newsStatusView.e();
                }
            }
            // A relayout is scheduled whether or not the load failed.
            postUpdate(30);
        }
    };

    /**
     * Same handling as the article listener, using the comment URL, commentLoadError and
     * commentStatusView.
     */
    public WebLoadListener commentWebListener = new WebLoadListener() {
        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            if (progress > 90 && !commentLoadError) {
                if (commentStatusView != null) {
                    commentStatusView.e();
                    postUpdate(30);
                }
            }
        }

        @Override
        public void onError(String failingUrl, int errorCode, String description) {
            super.onError(failingUrl, errorCode, description);
            LogUtils.print("DPNewsDetailTextFrag", "comment load error: " + errorCode + ", " + description);
            if (failingUrl != null && failingUrl.equals(params.getCommentUrl())) {
                commentLoadError = true;
                if (commentStatusView != null) {
                    commentStatusView.d();
                }
                postUpdate(30);
            }
        }

        @Override
        public void onPageFinished(String url) {
            super.onPageFinished(url);
            if (!commentLoadError) {
                if (commentStatusView != null) {
                    commentStatusView.e();
                }
            }
            postUpdate(30);
        }
    };

    /**
     * The only effect is a relayout 50 ms later.
     */
    public final void trackClickDetail() {
        postUpdate(50);
    }

    @Override
    public Object getLayoutId() {
        return R.layout.ttdp_frag_detail_text;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public final NewsDetailTextFragment setParams(@NonNull NewsDetailParams params) {
        this.params = params;
        return this;
    }

    /**
     * Delegates to newPresenter, which hands the current params to the presenter, so params must
     * already be set when the presenter is created.
     */
    @Override
    public FragmentPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Each call posts its own runnable, and calls are not merged. The isAdded check skips the
     * refresh if the fragment has been detached by the time it runs.
     */
    public final void postUpdate(long delayMills) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (scrollerLayout != null) {
                    scrollerLayout.o();
                }
            }
        }, delayMills);
    }

    /**
     * Makes the container's first child wrap its content and sit centred; any failure, such as a
     * missing child or a different LayoutParams type, is ignored.
     */
    public final void centerChild(FrameLayout container) {
        if (container == null) {
            return;
        }
        try {
            View child = container.getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            child.setLayoutParams(layoutParams);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Drops the result if the fragment is detached or its activity is finishing; otherwise the
     * list goes to relatedView.c and the layout is refreshed.
     */
    @Override
    public void onAdsLoaded(List ads) {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        relatedView.c(ads);
        postUpdate(50);
    }

    /**
     * While a reply popup is open, back closes it and the press is consumed; otherwise the host
     * may handle back.
     */
    @Override
    public boolean canBackPress() {
        if (replyFragment != null) {
            replyFragment.close();
            return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(View view) {
        findViewById(R.id.ttdp_detail_text_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewClickAgent.trackClick(v);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        // The casts assume the layout's view types; every field bound here is used by the
        // listeners set up below.
        scrollerLayout = (DPScrollerLayout) findViewById(R.id.ttdp_detail_text_scroller_layout);
        newsStatusView = (DPNewsStatusView) findViewById(R.id.ttdp_detail_text_status);
        commentStatusView = (DPNewsStatusView) findViewById(R.id.ttdp_detail_text_web_comment_error);
        titleView = (TextView) findViewById(R.id.ttdp_detail_text_title);
        sourceView = (TextView) findViewById(R.id.ttdp_detail_text_source);
        newsWebView = (DPWebView) findViewById(R.id.ttdp_detail_text_web_news);
        commentWebView = (DPWebView) findViewById(R.id.ttdp_detail_text_web_comment);
        ad1Container = (FrameLayout) findViewById(R.id.ttdp_detail_text_ad1);
        ad2Container = (FrameLayout) findViewById(R.id.ttdp_detail_text_ad2);

        relatedView = (DPNewsRelatedView) findViewById(R.id.ttdp_detail_text_related_view);
        // Supplies the related view with its ad code id, the params and the group id; its close
        // action finishes the activity.
        relatedView.setListener(new RelatedAdHost.Listener() {
            @Override
            public String getRelatedAdCodeId() {
                return params.widgetParams.mRelatedAdCodeId;
            }

            @Override
            public NewsDetailParams getParams() {
                return params;
            }

            @Override
            public long getGroupId() {
                return params.item.getGroupId();
            }

            @Override
            public void onClose() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onItemChanged(View view, int newPos) {
                relatedView.a(newPos);
            }
        });

        // On each scroll, keeps the taller of the stored and the current visible part of the
        // article web view, then recomputes read percent.
        scrollerLayout.setOnVerticalScrollChangeListener(new DPScrollerLayout.f() {
            @Override
            public void a(View view, int scrollY, int oldScrollY, int scrollState) {
                Rect currentVisibleRect = new Rect();
                newsWebView.getLocalVisibleRect(currentVisibleRect);
                // A negative top is not stored, so such a rect never replaces visibleRect.
                if (currentVisibleRect.top < 0) {
                    // do-nothing
                } else {
                    int newVisibleRectH = currentVisibleRect.bottom - currentVisibleRect.top;
                    int oldVisibleRectH = visibleRect.bottom - visibleRect.top;
                    if (newVisibleRectH > oldVisibleRectH) {
                        visibleRect = currentVisibleRect;
                    }
                }
                updateReadPercent();
            }
        });

        // Tapping the title copies the article URL to the clipboard and shows a toast; it does
        // nothing when params or the URL is missing.
        titleView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick() {
                super.onSafeClick();
                if (params == null) {
                    return;
                }
                String url = params.getNewsUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                ClipboardUtils.copyText(getContext(), url);
                ToastUtils.show(getContext(), getResources().getString(R.string.ttdp_str_copy_success));
            }
        });

        // Each status view gets b() before its page starts loading. Retry taps do nothing while
        // offline.
        commentStatusView.b();
        commentStatusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewClickAgent.trackClick(v);
                if (!NetworkUtils.isConnected(getContext())) {
                    return;
                }
                // A comments retry clears its error flag, reloads the comment URL and retries both
                // inline ads, which do nothing if already placed.
                commentLoadError = false;
                commentStatusView.b();
                commentWebView.loadUrl(params.getCommentUrl());

                loadFirstAd();
                loadSecondAd();
            }
        });

        newsStatusView.b();
        newsStatusView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewClickAgent.trackClick(v);
                if (!NetworkUtils.isConnected(getContext())) {
                    return;
                }
                newsLoadError = false;
                newsStatusView.b();
                newsWebView.loadUrl(params.getNewsUrl());

                // An article retry also reloads the comments, but only if they had failed too.
                if (commentLoadError) {
                    commentLoadError = false;
                    commentStatusView.b();
                    commentWebView.loadUrl(params.getCommentUrl());
                }

                loadFirstAd();
                loadSecondAd();
            }
        });

        // setupWebViews runs before loadUrl so the clients and JS bridges are attached before
        // either page starts loading.
        titleView.setText(params.getTitle());
        sourceView.setText(params.getSource());
        setupWebViews();
        newsWebView.loadUrl(params.getNewsUrl());
        commentWebView.loadUrl(params.getCommentUrl());

        // The same placement is retried by matching AdLoadEvents and by both retry buttons.
        loadFirstAd();
        loadSecondAd();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If this throws, the error is logged, statsTracker stays null and the enter, percent
            // and exit reports are skipped.
            statsTracker = new NewsStatsTracker(params.category, params.item, params.hasFromGid, params.fromGid);
        } catch (Throwable throwable) {
            LogUtils.print("DPNewsDetailTextFrag", "detail log error: category or feed");
        }
        // Entry is reported only when the tracker allows it and a host listener exists, with group
        // id, category and enter_from.
        if (statsTracker != null && statsTracker.shouldReportEnter()) {
            if (params != null && params.widgetParams != null && params.widgetParams.mListener != null) {
                Map<String, Object> enterExtra = new HashMap<>();
                enterExtra.put("group_id", params.item.getGroupId());
                enterExtra.put("category_name", params.category);
                enterExtra.put("enter_from", statsTracker.getEnterFrom());
                params.widgetParams.mListener.onDPNewsDetailEnter(enterExtra);
            }
        }
        // Registering before loadAds means load events raised by these requests can reach
        // adLoadListener.
        AdEventBus.getInstance().register(adLoadListener);
        loadAds();
    }

    public NewsDetailPresenter newPresenter() {
        NewsDetailPresenter presenter = new NewsDetailPresenter();
        presenter.setParams(params);
        return presenter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // presenter.onResume runs 100 ms after start; the call is dropped if the view is destroyed
        // first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((NewsDetailPresenter) presenter).onResume();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If a span is still open, for example after a resume without a pause, it is added before
        // a new span starts.
        if (readStartTime > 0) {
            readDuration += System.currentTimeMillis() - readStartTime;
        }
        readStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the open span so background time is not counted.
        if (readStartTime > 0) {
            readDuration += System.currentTimeMillis() - readStartTime;
            readStartTime = 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records a final read percent before onDestroyView reports it.
        updateReadPercent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any runnables still pending on the handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        // Closes an open span so the exit report includes it.
        if (readStartTime > 0) {
            readDuration += System.currentTimeMillis() - readStartTime;
            readStartTime = 0;
        }
        // The tracker decides from readPercent and readDuration whether the percent and exit
        // reports go to the host listener.
        if (statsTracker != null && statsTracker.shouldReportPercent(readPercent)) {
            if (params != null && params.widgetParams != null && params.widgetParams.mListener != null) {
                Map<String, Object> percentExtra = new HashMap<>();
                percentExtra.put("group_id", params.item.getGroupId());
                percentExtra.put("percent", readPercent);
                percentExtra.put("category_name", params.category);
                percentExtra.put("enter_from", statsTracker.getEnterFrom());
                params.widgetParams.mListener.onDPNewsOtherA(percentExtra);
            }
        }
        if (statsTracker != null && statsTracker.shouldReportExit(readDuration)) {
            if (params != null && params.widgetParams != null && params.widgetParams.mListener != null) {
                Map<String, Object> exitExtra = new HashMap<>();
                exitExtra.put("group_id", params.item.getGroupId());
                exitExtra.put("category_name", params.category);
                exitExtra.put("enter_from", statsTracker.getEnterFrom());
                params.widgetParams.mListener.onDPNewsDetailExit(exitExtra);
            }
        }

        // Teardown: the bridges are released, ad events are unregistered, both web views are
        // removed, destroyed and nulled, and both ad views are destroyed.
        if (newsJsBridge != null) {
            newsJsBridge.release();
        }
        if (commentJsBridge != null) {
            commentJsBridge.release();
        }
        AdEventBus.getInstance().unregister(adLoadListener);

        WebViewCleaner.removeWebView(getContext(), newsWebView);
        WebViewCleaner.destroyWebView(newsWebView);
        WebViewCleaner.removeWebView(getContext(), commentWebView);
        WebViewCleaner.destroyWebView(commentWebView);
        newsWebView = null;
        commentWebView = null;

        if (firstAdView != null) {
            firstAdView.destroy();
            firstAdView = null;
        }
        if (secondAdView != null) {
            secondAdView.destroy();
            secondAdView = null;
        }
        // Drops the popup reference so a later canBackPress does not try to close it.
        replyFragment = null;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Example: reported height 3000, web content 2800, scale 1.0 gives total 3000. With the
     * scroller at or above the web view top and visibleRect.bottom 1500, the percent is 50. Past
     * the top, with the web view scrolled by 1200 and 1800 tall, it is 100.
     */
    public final void updateReadPercent() {
        int scrollY = scrollerLayout.getOwnScrollY();
        int webContentHeight = newsWebView.getContentHeight();
        float scale = newsWebView.getScale();
        int scaledWebHeight = Math.round(webContentHeight * scale);
        int scaledReportedHeight = (int) (contentHeight * newsWebView.getScale());
        int total = Math.max(scaledWebHeight, scaledReportedHeight);
        // Guards the division when neither height is known yet.
        if (total <= 0) {
            total = 1;
        }

        int percent = 0;
        if (scrollY >= 0 && scrollY <= newsWebView.getTop()) {
            percent = Math.round(visibleRect.bottom * 100f / total);
        } else if (scrollY > newsWebView.getTop() && newsWebView.getScrollY() > 0) {
            percent = Math.round((newsWebView.getScrollY() + newsWebView.getMeasuredHeight()) * 100f / total);
        }
        // Only a larger value replaces readPercent, and the stored value is clamped to 0 to 100.
        if (percent > readPercent) {
            readPercent = percent;
            if (readPercent < 0) {
                readPercent = 0;
            } else if (readPercent > 100) {
                readPercent = 100;
            }
        }
    }

    /**
     * Each of the three slots uses the screen width in dp minus 8, a height of 0, the category and
     * the widgetParams hash code. Each slot is requested through AdManager and then loaded.
     */
    public final void loadAds() {
        if (params != null && params.widgetParams != null) {
            firstAdCodeId = params.widgetParams.mNewsFirstAdCodeId;
            firstAd = new AdSlot(firstAdCodeId,
                    DimenUtils.pxToDp(DimenUtils.getScreenWidth(AppContext.getInstance())) - 8, 0,
                    params.category, params.widgetParams.hashCode());
        }

        // The host ad listener is passed only when widgetParams exists.
        AdManager.getInstance().requestAd(2, firstAd, params != null && params.widgetParams != null ? params.widgetParams.mAdListener : null);
        AdManager.getInstance().loadAd(firstAd, 0);

        if (params != null && params.widgetParams != null) {
            secondAdCodeId = params.widgetParams.mNewsSecondAdCodeId;
            secondAd = new AdSlot(secondAdCodeId,
                    DimenUtils.pxToDp(DimenUtils.getScreenWidth(AppContext.getInstance())) - 8, 0,
                    params.category, params.widgetParams.hashCode());
        }

        AdManager.getInstance().requestAd(2, secondAd, params != null && params.widgetParams != null ? params.widgetParams.mAdListener : null);
        AdManager.getInstance().loadAd(secondAd, 0);

        if (params != null && params.widgetParams != null) {
            relatedAd = new AdSlot(params.widgetParams.mRelatedAdCodeId,
                    DimenUtils.pxToDp(DimenUtils.getScreenWidth(AppContext.getInstance())) - 8, 0,
                    params.category, params.widgetParams.hashCode());
        }

        AdManager.getInstance().requestAd(2, relatedAd, params != null && params.widgetParams != null ? params.widgetParams.mAdListener : null);
        AdManager.getInstance().loadAd(relatedAd, 0);
    }

    /**
     * Prefetch and image loading are turned off for both web views, and each gets its own clients
     * built on its load listener plus a JS bridge with its own listener.
     */
    public final void setupWebViews() {
        WebViewHelper newsHelper = WebViewHelper.of(getActivity());
        newsHelper.setPrefetchEnabled(false);
        newsHelper.setImageLoadEnabled(false);
        newsHelper.bind(newsWebView);
        WebSettings settings = newsWebView.getSettings();
        if (settings != null) {
            try {
                // App cache settings apply only to the article view; 100 * 1024 * 1024 is
                // 104,857,600 bytes. The catch keeps a failure here from stopping the rest of
                // setup.
                settings.setAppCacheEnabled(true);
                settings.setAppCacheMaxSize(100 * 1024 * 1024);
                settings.setAppCachePath(FileUtils.getCacheDir(AppContext.getInstance()).getAbsolutePath());
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } catch (Throwable ignore) {
            }
        }
        newsWebView.setWebViewClient(new DetailWebViewClient(newsWebListener));
        newsWebView.setWebChromeClient(new DetailWebChromeClient(newsWebListener));
        // The bridge is created after the clients are set, and the listener is attached before
        // onViewCreated loads the page.
        newsJsBridge = JsBridge.create(newsWebView);
        newsJsBridge.addListener(newsBridgeListener);

        WebViewHelper commentHelper = WebViewHelper.of(getActivity());
        commentHelper.setPrefetchEnabled(false);
        commentHelper.setImageLoadEnabled(false);
        commentHelper.bind(commentWebView);
        commentWebView.setWebViewClient(new DetailWebViewClient(commentWebListener));
        commentWebView.setWebChromeClient(new DetailWebChromeClient(commentWebListener));
        commentJsBridge = JsBridge.create(commentWebView);
        commentJsBridge.addListener(commentBridgeListener);
    }

    /**
     * Puts the first ad into its container once. If AdManager has no view for the slot yet, it
     * returns without setting the flag, so a later event or retry can place it.
     */
    public final void loadFirstAd() {
        if (ad1Loaded) {
            return;
        }
        if (firstAdView == null) {
            AdView adView = AdManager.getInstance().getAdView(firstAd);
            if (adView != null) {
                firstAdView = adView;
            } else {
                return;
            }
        }

        // Set before showing, so a show error hides the container but placement is not attempted
        // again.
        ad1Loaded = true;
        View adView = firstAdView.getView();
        if (adView != null) {
            // Any earlier children are removed so the container holds only this ad view, which
            // centerChild then centres.
            ad1Container.removeAllViews();
            ad1Container.addView(adView);
        }
        centerChild(ad1Container);
        firstAdView.show(getActivity(), new AdView.Listener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onError(int code, String message) {
                // A failed show hides the whole container.
                ad1Container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same steps as loadFirstAd for the second slot, container and flag.
     */
    public final void loadSecondAd() {
        if (ad2Loaded) {
            return;
        }
        if (secondAdView == null) {
            AdView adView = AdManager.getInstance().getAdView(secondAd);
            if (adView != null) {
                secondAdView = adView;
            } else {
                return;
            }
        }
        ad2Loaded = true;

        View adView = secondAdView.getView();
        if (adView != null) {
            ad2Container.removeAllViews();
            ad2Container.addView(adView);
        }
        centerChild(ad2Container);
        secondAdView.show(getActivity(), new AdView.Listener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onError(int code, String message) {
                // A failed show hides the second container.
                ad2Container.setVisibility(View.GONE);
            }
        });
    }
}
