package app.core;

/**
 * Says when a detail page reports: enter once, then percent once and exit once.
 */
public class NewsStatsTracker {
	private final String category;
	private boolean enterReported;
	private boolean percentReported;
	private boolean exitReported;

	public NewsStatsTracker(String category, NewsItem item, boolean hasFromGid, long fromGid) {
		if (item == null) {
			throw new IllegalArgumentException("item == null");
		}
		this.category = category;
	}

	/**
	 * The headline feed's pages are entered as click_headline, other categories' as click_category.
	 */
	public String getEnterFrom() {
		return "__all__".equals(category) ? "click_headline" : "click_category";
	}

	public boolean shouldReportEnter() {
		if (enterReported) {
			return false;
		}
		enterReported = true;
		return true;
	}

	public boolean shouldReportPercent(int percent) {
		if (!enterReported || percentReported) {
			return false;
		}
		percentReported = true;
		return true;
	}

	public boolean shouldReportExit(long duration) {
		if (!enterReported || exitReported) {
			return false;
		}
		exitReported = true;
		return true;
	}
}
