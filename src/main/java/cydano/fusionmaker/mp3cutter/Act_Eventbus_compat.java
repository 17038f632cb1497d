package cydano.fusionmaker.mp3cutter;

import android.os.Bundle;

import d.a.a.c_2;

public class Act_Eventbus_compat extends AdActivity{

	@Override
	public void onCreate(Bundle arg) {
		super.onCreate(arg);
		// Registration here is paired with unregistration in onDestroy, so an instance is
		// registered only while alive.
		c_2.b().j(this);
	}


	@Override
	public void onDestroy() {
		// Unregister before super.onDestroy(), mirroring the order of onCreate.
		c_2.b().l(Act_Eventbus_compat.this);
		super.onDestroy();
	}

}
