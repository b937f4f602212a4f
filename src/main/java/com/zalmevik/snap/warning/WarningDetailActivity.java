/*
 * Shows one warning record passed in the launching intent under the key warningInfo: camera name,
 * time, colored type label and detail text. When the record has picture URLs, it registers its
 * handler with the KeylibCloudInterface singleton, requests the images and shows a wait dialog.
 * The handler then dismisses the dialog and fills up to three image views with the returned
 * bitmaps. Tapping the back area finishes the activity.
 */
package com.zalmevik.snap.warning;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.List;

public class WarningDetailActivity extends Activity {

	private Context mContext = null;
	private RelativeLayout rl_img_back;
	private TextView tv_camera_name;
	private TextView tv_time;
	private TextView tv_type;
	private TextView tv_detail;

	private WarningInfoItem mWarningInfo = null;
	private ImageView img_warning, img_warning1, img_warning2;

	private WaitDialog waitDialog = null;

	/**
	 * Created with no looper argument, so it binds to the thread building the activity, and
	 * handleMessage can update views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// warning images loaded
			case KeylibCloudInterface.MSG_KEYLABCLOUD_GetWarningImage: {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}

				// msg.obj is cast to a list of bitmaps. Indexes 0, 1 and 2 go to img_warning,
				// img_warning1 and img_warning2, and bitmaps past the third are ignored. A null or
				// empty list leaves the images unchanged, but the dialog above has still been
				// dismissed.
				List<Bitmap> imgUrlList = (List<Bitmap>) msg.obj;
				if (imgUrlList != null && imgUrlList.size() > 0) {
					for (int i = 0; i < imgUrlList.size(); i++) {
						switch (i) {
						case 0: {
							img_warning.setImageBitmap(imgUrlList.get(i));
							break;
						}
						case 1: {
							img_warning1.setImageBitmap(imgUrlList.get(i));
							break;
						}
						case 2: {
							img_warning2.setImageBitmap(imgUrlList.get(i));
							break;
						}
						default:
							break;
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_detail_activity);
		mContext = this;
		// The views must be found before init, which writes into them.
		findViewsById();
		init();
		setViewClickListeners();
	}

	private void findViewsById() {
		rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);

		tv_camera_name = (TextView) findViewById(R.id.tv_camera_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_detail = (TextView) findViewById(R.id.tv_detail);

		img_warning = (ImageView) findViewById(R.id.img_warning);
		img_warning1 = (ImageView) findViewById(R.id.img_warning1);
		img_warning2 = (ImageView) findViewById(R.id.img_warning2);
	}

	private void init() {
		mWarningInfo = (WarningInfoItem) getIntent().getSerializableExtra(
				"warningInfo");
		if (mWarningInfo != null) {

			List<String> imgUrlList = mWarningInfo.warnningPicUrl;
			if (imgUrlList != null && imgUrlList.size() > 0) {

				KeylibCloudInterface.getInstance().setWarningDetailHandler(
						handler);
				KeylibCloudInterface.getInstance().getWarningImage(imgUrlList);

				// The dialog callback is left empty; the handler dismisses the dialog once the
				// image message arrives.
				waitDialog = new WaitDialog(WarningDetailActivity.this,
						R.style.dialog_style, new CallBackInterface() {

							@Override
							public void notifyReceivedMsg(String resultMsg) {
							}

						});
				waitDialog.setTextTip(R.string.warningImage_wait);
				waitDialog.show();
			}

			tv_camera_name.setText(mWarningInfo.cameraName);
			tv_time.setText(mWarningInfo.warnningTime);
			tv_type.setText(warningType2Str(mWarningInfo.warnningType));
			setWarningTypeColor(warningType2Str(mWarningInfo.warnningType));
			tv_detail.setText(mWarningInfo.warnningContent);
		}
	}

	/**
	 * Maps codes "1" to "4" to the labels that setWarningTypeColor pairs with blue, yellow, orange
	 * and red, in that order. Any other non-null code, such as "7", gets the same label as "1". A
	 * null code is returned as null.
	 */
	private String warningType2Str(String warningType) {
		String warningStr = warningType;
		if (warningType != null) {
			if (warningType.equals("1")) {
				warningStr = "蓝色告警";
			} else if (warningType.equals("2")) {
				warningStr = "黄色告警";
			} else if (warningType.equals("3")) {
				warningStr = "橙色告警";
			} else if (warningType.equals("4")) {
				warningStr = "红色告警";
			} else {
				warningStr = "蓝色告警";
			}
		}
		return warningStr;
	}

	/**
	 * Compares against the exact labels built in warningType2Str, so the two methods must change
	 * together. A null label reaches the final branch and is colored blue.
	 */
	private void setWarningTypeColor(String warningTypeStr) {
		if ("红色告警".equals(warningTypeStr)) {
			tv_type.setTextColor(mContext.getResources().getColor(
					R.color.red_warnning));
		} else if ("橙色告警".equals(warningTypeStr)) {
			tv_type.setTextColor(mContext.getResources().getColor(
					R.color.orange_warnning));
		} else if ("黄色告警".equals(warningTypeStr)) {
			tv_type.setTextColor(mContext.getResources().getColor(
					R.color.yellow_warnning));
		} else if ("蓝色告警".equals(warningTypeStr)) {
			tv_type.setTextColor(mContext.getResources().getColor(
					R.color.blue_warnning));
		} else {
			tv_type.setTextColor(mContext.getResources().getColor(
					R.color.blue_warnning));
		}
	}

	private void setViewClickListeners() {
		rl_img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
