package app.core;

/**
 * The news detail page's presenter. Related news come from the news SDK's feed, which has no
 * stand-in, so resuming loads nothing.
 */
public class NewsDetailPresenter implements FragmentPresenter {
	private NewsDetailParams params;

	public void setParams(NewsDetailParams params) {
		this.params = params;
	}

	public void onResume() {
	}
}
