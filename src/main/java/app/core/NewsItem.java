/*
 * Plain fields filled in by whoever builds the item. Getters are given only for the id fields and
 * the group source.
 */
package app.core;

/**
 * One news article of the feed.
 */
public class NewsItem {
	public long groupId;
	public long itemId;
	public int groupSource;
	public String title;
	public String source;
	public String newsUrl;
	public String commentUrl;

	public long getGroupId() {
		return groupId;
	}

	public long getItemId() {
		return itemId;
	}

	public int getGroupSource() {
		return groupSource;
	}
}
