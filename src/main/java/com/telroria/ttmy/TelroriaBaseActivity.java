/*
 * Lets a single broadcast close any chosen set of the older screens. Each screen registers a
 * receiver when it is created and unregisters it when destroyed, so screens in the background can
 * be closed as well.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base of the older screens: a "com.telroria.ttmy.USER_ACTION" broadcast whose "finish" extra
 * names this screen (",SimpleName,") closes it.
 */
public class TelroriaBaseActivity extends Activity {
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String names = intent.getStringExtra("finish");
			// The commas stop partial matches. For ",PayActivity," the runtime subclass name "Pay"
			// does not match, but "PayActivity" does.
			if (names != null && names.contains("," + TelroriaBaseActivity.this.getClass().getSimpleName() + ",")) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(finishReceiver, new IntentFilter("com.telroria.ttmy.USER_ACTION"));
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, before the activity is torn down.
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
