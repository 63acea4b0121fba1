/*
 * Launches SensorEventActivity on any broadcast it receives, without checking the action; the
 * new-task flag is needed because a receiver's context is not an activity.
 */
package com.veltanex.alym;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltanex.alym.ui.SensorEventActivity;

public class AutoStartReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startintent = new Intent(context, SensorEventActivity.class);
		startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startintent);
		
	}

}
