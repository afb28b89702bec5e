package app.core;

import android.os.IInterface;

/**
 * The open device identifier service as a binder interface: it gives the OAID.
 */
public interface OaidInterface extends IInterface {
	String getOaid();
}
