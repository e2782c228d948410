/*
 * Keeps MainActivity's shopHelper in step with the bound service: it is set from the binder
 * through com.a.a.a.b.a when the connection is made, and reset to null when the connection drops.
 */
package com.calvidor.killyourbestfriend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class BillingServiceConnection implements ServiceConnection {
	
	final MainActivity activity;
	
	BillingServiceConnection(MainActivity activity) {
		this.activity = activity;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		activity.shopHelper = com.a.a.a.b.a(service);
	}
	
	public void onServiceDisconnected(ComponentName name) {
		
		activity.shopHelper = null;
	}
}
