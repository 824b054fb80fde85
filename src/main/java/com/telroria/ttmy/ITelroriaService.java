package com.telroria.ttmy;

import android.os.IBinder;
import android.os.IInterface;

/** The older screens' handle on the app's service, as its binder gives it. */
public interface ITelroriaService extends IInterface {
	String DESCRIPTOR = "com.telroria.ttmy.ITelroriaService";

	abstract class Stub extends android.os.Binder implements ITelroriaService {
		/** The service behind the binder, when it is this process's own; else null. */
		public static ITelroriaService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof ITelroriaService ? (ITelroriaService) local : null;
		}
	}
}
