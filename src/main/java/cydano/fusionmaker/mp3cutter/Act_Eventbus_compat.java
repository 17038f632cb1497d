/*
 * Keeps the activity registered with the default EventBus from creation until destruction, so
 * subclasses can receive posted events.
 */
package cydano.fusionmaker.mp3cutter;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class Act_Eventbus_compat extends AdActivity{

	@Override
	public void onCreate(Bundle arg) {
		super.onCreate(arg);
		// Registration follows super.onCreate, so the activity is fully set up before any event
		// can be delivered to it.
		EventBus.getDefault().register(this);
	}


	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching an activity that is
		// being torn down.
		EventBus.getDefault().unregister(Act_Eventbus_compat.this);
		super.onDestroy();
	}

}
