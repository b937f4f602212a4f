/*
 * Handles two broadcast actions: the player action opens PlayActivity with the camId, ukey, owner
 * and camName extras copied from the broadcast, and the delete action only logs its path extra.
 */
package com.zalmevik.snap.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnobex.sample.PlayActivity;

public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("iii", "----------------------------");
		if (intent.getAction().equals("com.zalmevik.idc.recoderplayer")) {
			Intent it = new Intent(context, PlayActivity.class);
			// A receiver's context is not an Activity, so starting an activity from it needs this
			// flag.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("camId", intent.getStringExtra("camId"));
			it.putExtra("ukey", intent.getStringExtra("ukey"));
			it.putExtra("owner", intent.getStringExtra("owner"));
			it.putExtra("camName", intent.getStringExtra("camName"));
			context.startActivity(it);
		}else if (intent.getAction().equals("com.zalmevik.idc.recoderplayer.delete")) {
			Log.e("iii", "---------------------------- "+ intent.getStringExtra("path"));
		}
	}
}
