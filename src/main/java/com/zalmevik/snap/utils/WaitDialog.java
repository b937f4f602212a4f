/*
 * Shows a full-width waiting dialog with a spinning image, a tip line and an optional button, and
 * can download and open a list of files on a worker thread. setUrlList starts MyThread, which
 * fetches each URL in order and opens it unless the button has been pressed. The button sets the
 * shared stopFlag, tells the caller through the callback and closes the dialog. The worker also
 * closes the dialog itself when it finishes or fails.
 */
package com.zalmevik.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WaitDialog extends Dialog implements View.OnClickListener{
	private static final String TAG="WaitDialog";
	private ImageView img_wait;
	private TextView tx_wait_tip;
	private Button cancelbtn;
	private int count_img=0;
	/**
	 * Volatile because the button click writes it on the UI thread while MyThread reads it.
	 */
	private volatile boolean stopFlag=false;
	private Animation rotateAnimation;
	private static final int LOAD_IMG_DELAY = 100 ;
	ArrayList<String> urlList=new ArrayList<String>();
	private CallBackInterface mCallBackInterface;
	private MyThread mt;
	public WaitDialog(Context context, int theme,CallBackInterface callBackInterface) {
		super(context, theme);
		mCallBackInterface=callBackInterface;
		setContentView(R.layout.cc_dialog_wait);
		Window win = getWindow();  
	    win.getDecorView().setPadding(0, 0, 0, 0); 
	    WindowManager.LayoutParams lp = win.getAttributes();  
	    lp.width = WindowManager.LayoutParams.FILL_PARENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
	    win.setAttributes(lp);  
		img_wait=(ImageView)this.findViewById(R.id.img_wait);
		tx_wait_tip=(TextView)this.findViewById(R.id.tx_wait_tip);
		cancelbtn=(Button)this.findViewById(R.id.btn_camera_update_cancel);
		// One full turn about the image centre every 1.5 s, at constant speed, repeated without
		// end.
		rotateAnimation =  new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f , Animation.RELATIVE_TO_SELF,0.5f);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(linearInterpolator);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		img_wait.startAnimation(rotateAnimation);
		cancelbtn.setOnClickListener(this);
	}
	
	public void setTextTip(int tipID){
		tx_wait_tip.setText(tipID);
	}
	public void setButton(boolean visibility,int textRes){
		if(visibility)
			cancelbtn.setVisibility(View.VISIBLE);
		else
			cancelbtn.setVisibility(View.GONE);
		// The label is set even when the button is hidden.
		cancelbtn.setText(textRes);
	}
	public void setImageVisibility(boolean imgvisibility){
		if(imgvisibility){
			img_wait.setVisibility(View.VISIBLE);
			// clearAnimation removes the rotation when the image is hidden, so showing it again
			// must restart the animation.
			img_wait.startAnimation(rotateAnimation);
		}else{
			img_wait.clearAnimation();
			img_wait.setVisibility(View.GONE);
		}
	}
	public void setUrlList(boolean visibility,ArrayList<String> list){
		if(visibility){
			// The list is held by reference, not copied, and a false flag leaves the previous list
			// and thread untouched.
			urlList=list;
			mt = new MyThread(getContext());
			mt.start();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	
	class MyThread extends Thread {
		
		private Context context;
		public MyThread(Context context) {
			this.context = context;
		}
		@Override
		public void run() {
			try {
				for(int i=0;i<urlList.size();i++){
					File revFile = InterfaceToCloud.downLoadFile(getContext(),urlList.get(i));
					// Checked for each file after its download returns; once the flag is set,
					// downloaded files are no longer opened.
					if(!stopFlag)
						InterfaceToCloud.openFile(getContext(),revFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after the last file or after the first IOException, which ends the loop
				// early.
				dismiss();
			}
		}
}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera_update_cancel:
			stopFlag=true;
			// The callback receives the button's current label, which setButton may have changed.
			mCallBackInterface.notifyReceivedMsg(cancelbtn.getText().toString());
			dismiss();
			break;

		default:
			break;
		}
	}
}
