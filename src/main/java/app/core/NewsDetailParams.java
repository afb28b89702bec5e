package app.core;

import com.bytedance.sdk.dp.DPWidgetNewsParams;

/**
 * What a news detail page shows: the article, the feed category it was opened from and the
 * widget's parameters (listener and ad code ids).
 */
public class NewsDetailParams {
	public NewsItem item;
	public String category;
	public boolean hasFromGid;
	public long fromGid;
	public DPWidgetNewsParams widgetParams;

	public String getNewsUrl() {
		return item == null ? null : item.newsUrl;
	}

	public String getCommentUrl() {
		return item == null ? null : item.commentUrl;
	}

	public String getTitle() {
		return item == null ? null : item.title;
	}

	public String getSource() {
		return item == null ? null : item.source;
	}
}
