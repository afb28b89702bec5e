package app.core;

/**
 * The colours the news pages are drawn in, as "#RRGGBB".
 */
public class ThemeConfig {
	private static final ThemeConfig INSTANCE = new ThemeConfig();

	public static ThemeConfig getInstance() {
		return INSTANCE;
	}

	public String getBackgroundColor() {
		return "#F4F5F6";
	}

	public String getFontColor() {
		return "#222222";
	}
}
