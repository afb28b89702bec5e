package app.core;

import android.view.View;

public final class RelatedAdHost {
	private RelatedAdHost() {
	}

	/**
	 * What a detail page's related list asks of its page.
	 */
	public interface Listener {
		String getRelatedAdCodeId();

		NewsDetailParams getParams();

		long getGroupId();

		void onClose();

		void onItemChanged(View view, int newPos);
	}
}
