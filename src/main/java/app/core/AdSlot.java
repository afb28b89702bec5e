package app.core;

/**
 * One ad request of the news pages: code id, size in dp (0 height: as the ad needs) and the
 * category and widget it is for.
 */
public class AdSlot {
	private final String codeId;
	public final float width;
	public final float height;
	public final String category;
	public final int widgetHash;

	public AdSlot(String codeId, float width, float height, String category, int widgetHash) {
		this.codeId = codeId;
		this.width = width;
		this.height = height;
		this.category = category;
		this.widgetHash = widgetHash;
	}

	public String getCodeId() {
		return codeId;
	}
}
