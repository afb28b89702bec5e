package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its callback weakly, so a pending message keeps no page alive.
 */
public class WeakHandler extends Handler {
	private final WeakReference<Callback> callback;

	public WeakHandler(Looper looper, Callback callback) {
		super(looper);
		this.callback = new WeakReference<>(callback);
	}

	@Override
	public void handleMessage(Message msg) {
		Callback target = callback.get();
		if (target != null) {
			target.handleMessage(msg);
		}
	}

	public interface Callback {
		void handleMessage(Message msg);
	}
}
