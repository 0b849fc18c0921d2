/*
 * Stand-in for the platform's hidden com.android.internal.telephony.ITelephony interface, which no
 * public SDK holds. Only the four members that Phone calls are declared, in the old form Phone uses.
 * On a device (and under Robolectric) the framework's own class is the one loaded at run time.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
	void call(String number) throws RemoteException;

	boolean endCall() throws RemoteException;

	void answerRingingCall() throws RemoteException;

	void silenceRinger() throws RemoteException;
}
