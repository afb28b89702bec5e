/*
 * Makes one synchronous binder call to a remote identifier service and returns the string it
 * replies with. It returns an empty string if any step of the call throws.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads the OAID through the binder of the open device identifier service.
 */
public final class OpenDeviceIdentifierProxy implements OaidInterface {

	public IBinder binder;

	public OpenDeviceIdentifierProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public final String getOaid() {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String oaid = "";
		try {
			// The interface token must match the descriptor that the remote service checks before
			// it reads the request.
			data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
			this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			// Rethrows any exception the remote side wrote into the reply, so that it reaches the
			// catch below.
			reply.readException();
			oaid = reply.readString();
		} catch (Throwable e) {
			ErrorHandler.handle(e);
		} finally {
			// Both parcels go back to the pool on every path, including failure.
			reply.recycle();
			data.recycle();
		}
		return oaid;
	}

	@Override
	public final IBinder asBinder() {
		return this.binder;
	}
}
