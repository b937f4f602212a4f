/*
 * Hosts the playback screen. onCreate reads the CameraInfo passed under the "camInfo" extra into a
 * static field that other code reads through getCameraInfo. It then adds the local playback
 * fragment to the fl_videolist container, and changeFragment swaps fragments in that same
 * container later.
 */
package com.zalmevik.snap.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zalmevik.snap.R;
import com.zalmevik.snap.entity.CameraInfo;

public class PlaybackActivity extends FragmentActivity {
	private Context mContext;
	public static CameraInfo camInfo;
	
	public static CameraInfo getCameraInfo() {
		return camInfo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_activity);
		mContext = this;

		findViewsById();
		init();
		setViewClickListeners();
	}

	private void findViewsById() {

	}

	private void init() {
		
		Intent intent = getIntent();
		//取出intent中的数据
		camInfo = (CameraInfo) intent.getSerializableExtra("camInfo");
		
		//加载本地回放碎片
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fl_videolist, new PlaybackLocalFragment(mContext));
		fragmentTransaction.commit();
        
	}

	private void setViewClickListeners() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always finishes the activity, so fragments pushed with addToBackStack are not
		// popped one by one by the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PlaybackActivity.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void changeFragment(Fragment newFrag, boolean init){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fl_videolist, newFrag);
		// The first fragment (init true) is kept off the back stack so there is no empty container
		// to return to; later swaps are recorded.
		if(!init){
			ft.addToBackStack(null);
		}
		ft.commit();
	}
	
}
