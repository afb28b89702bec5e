package app.core;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A panel shown over a container of its host; the listener hears when it opens and closes. With
 * cancelOnTouch a tap on the panel's backdrop closes it.
 */
public class PopupFragment extends Fragment implements PageEntry {
	private Listener listener;
	private boolean cancelOnTouch;
	private FragmentManager manager;

	public void setCancelOnTouch(boolean cancelOnTouch) {
		this.cancelOnTouch = cancelOnTouch;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Adds the panel to containerId through the first manager given.
	 */
	public void show(FragmentManager supportManager, FragmentManager fragmentManager, int containerId) {
		manager = supportManager != null ? supportManager : fragmentManager;
		if (manager != null) {
			manager.beginTransaction().add(containerId, this).commitAllowingStateLoss();
		}
	}

	public void close() {
		if (manager != null && isAdded()) {
			manager.beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setClickable(true);
		if (cancelOnTouch) {
			view.setOnClickListener(v -> close());
		}
		if (listener != null) {
			listener.onOpened(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (listener != null) {
			listener.onClosed(this);
		}
	}

	public interface Listener {
		void onOpened(PageEntry page);

		void onClosed(PageEntry page);
	}
}
