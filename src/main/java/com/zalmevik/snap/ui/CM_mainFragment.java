/*
 * Shows the user's cameras as a list inside a scroll view, fed by a device list that
 * KeylibCloudInterface delivers to MyHandler as a message. On each arrival the handler rebuilds
 * myList, one map per camera, beside the static deviceList. It then restarts a 30-second timer
 * whose task probes every listed camera over P2PDev on its own thread and writes "yes" or "no"
 * back into myList through the handler. MyAdapter reads both lists by position, so they must match
 * in length and order. Static flags set from other screens decide whether onStart refetches the
 * list or only redraws.
 */
package com.zalmevik.snap.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.bindDevice.CA_ResetGuide_1;
import com.zalmevik.snap.bindDevice.ScanCodeActivity;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.common.CommonFunction;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.entity.CameraInfo;
import com.zalmevik.snap.playback.AsyncImageLoader;
import com.zalmevik.snap.playback.AsyncLocalImageLoader;
import com.zalmevik.snap.playback.BitmapUntil;
import com.zalmevik.snap.playback.PlaybackActivity;
import com.zalmevik.snap.playback.TagInfo;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting;
import com.zalmevik.snap.ui.camerasetting.CM_Camera_Setting_auth;
import com.zalmevik.snap.ui.camerasetting.CM_Dialog_CameraUbind;
import com.zalmevik.snap.utils.FastBlur;
import com.zalmevik.snap.utils.NetworkUtils;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;
import com.jalnobex.sample.P2PDev;
import com.jalnobex.sample.PlayActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that is also the scroll view's touch listener, the slide button's click listener and
 * the list's long-click listener.
 */
public class CM_mainFragment extends BaseFragment implements
		OnTouchListener, OnClickListener,OnItemLongClickListener{
	private String TAG = CM_mainFragment.class.getCanonicalName();

	private KeylibCloudInterface keylibCloud;

	private ListView lv_camera_list;
	private ScrollView sv_camera_list;
	private ImageView img_slid,img_pop_window;
	/**
	 * Row index captured when the context menu is built; onContextItemSelected indexes deviceList
	 * and myList with it, and it stays -1 until the first long-press.
	 */
	private int selectedItem = -1;

	private static final int POP_WINDOW_OFFSET = 116;

	/**
	 * Only index 1 is read, as the camera_pic value stored in each row map.
	 */
	private static int[] picArr = new int[] {
			R.drawable.ico_scan_failed,
			R.drawable.ico_test_camera };

	// the list of cameraInfo from server
	public static ArrayList<CameraInfo> deviceList = null;
	private Context context;
	/**
	 * Row maps built from deviceList in the same order; static so getDeviceList can hand them out,
	 * and replaced by a new list on each view creation. Keys read later include camera_name,
	 * friend_name, isAuth, isOnline, owner and ukey.
	 */
	private static ArrayList<HashMap<String, Object>> myList;
	protected boolean stopedScroll = true;
	protected boolean firstLoad = true;
	private WaitDialog waitDialog;
	private TextView tx_commom_center;
	private RelativeLayout cm_title_common_background;
	private AsyncImageLoader loader;
	private AsyncLocalImageLoader loaderLocal;
	private HashMap<Integer, TagInfo> tag_map;
	private HashMap<Integer, TagInfo> tag_mapLocal;
	/**
	 * Friend avatars cached by URL; imgCacheLocal below caches screenshot drawables by file path
	 * and is nulled in onDestroyView.
	 */
	private HashMap<String, Drawable> imgCache;
	private HashMap<String, Drawable> imgCacheLocal;
	private MyAdapter myAdapter;

	// 是否需要刷新摄像头列表
	private static boolean mTotalRefresh = true;
	/**
	 * When true, the next onStart either refetches the list or only redraws, then clears it; the
	 * play button sets it.
	 */
	private static boolean mIsOnStratRefresh = false;
	/**
	 * Row whose picture getView may replace with CommonFunction.lastBitmap or reload from its
	 * screenshot; -1 matches no row.
	 */
	private static int mPlayPos = -1;

	public static void setTotalRefresh(boolean refresh) {
		mTotalRefresh = refresh;
	}

	public static void setOnStartRefresh(boolean refresh) {
		mIsOnStratRefresh = refresh;
	}

	public static void setPlayPostion(int pos) {
		mPlayPos = pos;
	}

	/**
	 * Returns the row maps, not the CameraInfo list; null until the first onCreateView assigns
	 * myList.
	 */
	public static ArrayList<HashMap<String, Object>> getDeviceList() {
		return myList;
	}

	/**
	 * Lets getView reload the played row's picture; status messages clear it once the timer is
	 * past its first run.
	 */
	private boolean mNeedPicRefresh = true;
	/**
	 * Set in onStop so the next onStart restarts the status timer that onStop stopped.
	 */
	private boolean mIsFromStop = false;

	private TimerTask mRefreshTimerTask;
	/**
	 * Handler() binds it to the looper of the thread that constructs the fragment; worker threads
	 * post online results and redraw requests to it.
	 */
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Receives list and status messages and updates views on the handler's thread. The weak
	 * reference is read only in the empty-list branch; every other field is reached through the
	 * enclosing instance.
	 */
	public class MyHandler extends Handler{
		WeakReference<CM_mainFragment> fragmentWeakReference;
		MyHandler(CM_mainFragment fragment){
			fragmentWeakReference = new WeakReference<CM_mainFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			CM_mainFragment fragment = fragmentWeakReference.get();
			switch(msg.what){
			// device list received
			case KeylibCloudInterface.MSG_KEYLABCLOUD_GetDeviceList:
				// Drops the stored last frame so getView does not put a playback picture on the
				// rebuilt list.
				CommonFunction.lastBitmap = null;
				// dismiss the Dialog then show the list
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				// A null msg.obj leads to the connection toast below, while an empty non-null list
				// leads to the fragment switch.
				deviceList = (ArrayList<CameraInfo>) msg.obj;
				// Clearing and notifying first makes the adapter see zero rows while the new
				// deviceList and the old myList differ in length.
				myList.clear();
				myAdapter.notifyDataSetChanged();

				if (deviceList != null && deviceList.size() > 0
						&& myList != null) {
					// Each map mirrors the CameraInfo at the same index; position is kept as a
					// decimal string, e.g. "0" for the first camera.
					for (int i = 0; i < deviceList.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("camera_name", deviceList.get(i)
								.getCameraName());
						map.put("friend_pic",
								deviceList.get(i).getAccImageUrl());
						map.put("friend_name", deviceList.get(i)
								.getFriendName());
						map.put("cameraId", deviceList.get(i).getCameraId());

						map.put("camera_pic", picArr[1]);
						map.put("isAuth", deviceList.get(i).isAuth());
						map.put("isShared", deviceList.get(i).isShared());
						map.put("isOnline", deviceList.get(i).getOnlineStatus());
						map.put("owner", deviceList.get(i).getOwner());
						map.put("ukey", deviceList.get(i).getUKey());
						map.put("position", Integer.valueOf(i).toString());
						myList.add(map);
					}
					// Each call cancels the previous timer and task, so the second call below
					// still leaves one schedule running.
					startRefreshTimer();
					mNeedPicRefresh = true;
					myAdapter.notifyDataSetChanged();
					// The list sits in a ScrollView, so its height is set to all rows' total
					// height to show every row without its own scrolling.
					setListViewHeightBasedOnChildren(lv_camera_list);
					// On a full refresh the title text returns to alphas[15], "00", giving
					// "#00FFFFFF", the bar to alpha 0, and the scroll view is moved to y 20.
					if(mTotalRefresh){
						tx_commom_center.setTextColor(Color
								.parseColor("#" + alphas[15] + "FFFFFF"));
						cm_title_common_background.getBackground().setAlpha(0);
						sv_camera_list.smoothScrollTo(0, 20);
					}
					startRefreshTimer();
				}else{
					if (deviceList == null) {
						ToastCustom
								.makeText(context, "无法连接到服务器,请稍后再试",
										Toast.LENGTH_SHORT).show();
					} else {
						// An empty but non-null list replaces this screen with CA_mainFragment.
						fragment.changeFragment(new CA_mainFragment(), false);
					}
				}
				break;
			// online status of a camera checked
			case KeylibCloudInterface.MSG_KEYLABCLOUD_UpdateDeviceStatusList:
				// After the timer's first run, status updates only redraw badges and names;
				// clearing both flags stops getView reloading screenshots.
				if(!isFirstRefresh){
					mTotalRefresh = false;
					mNeedPicRefresh = false;
				}
				myAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Leaves context null; onCreateView then uses the host activity.
	 */
	public CM_mainFragment(){

	}
	public CM_mainFragment(Context context){
		this.context = context;
	}

	/**
	 * Builds the views, registers myHandler with the singleton cloud interface so list replies
	 * arrive here, shows the wait dialog and requests the list; the handler dismisses the dialog
	 * when MSG_KEYLABCLOUD_GetDeviceList arrives.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.cm_main_fragment, container,false);

		keylibCloud = KeylibCloudInterface.getInstance();
		keylibCloud.setCameraMangerHandler(myHandler);

		// Blurred copy of the test camera picture, drawn into a 360x203 bitmap by blur with radius
		// 5.
		cameraBg = blur(BitmapFactory.decodeResource(getResources(), R.drawable.ico_test_camera), 5f);

		lv_camera_list = (ListView) view.findViewById(R.id.lv_camera_list);
		sv_camera_list = (ScrollView) view.findViewById(R.id.sv_camera_list);
		img_slid = (ImageView) view.findViewById(R.id.img_slid_common);
		img_pop_window = (ImageView)view.findViewById(R.id.img_pop_window_common);
		// get the common title bar
		tx_commom_center = (TextView)view.findViewById(R.id.title_bar).findViewById(R.id.tx_commom_center);

		tx_commom_center.setText("摄像头");

		cm_title_common_background = (RelativeLayout) view.findViewById(R.id.title_bar);

		// The adapter, the timer task and posted status runnables all read this list through the
		// static field.
		myList = new ArrayList<HashMap<String, Object>>();
		img_slid.setOnClickListener(this);
		img_pop_window.setOnClickListener(this);
		imgCache = new HashMap<String, Drawable>();
		tag_map = new HashMap<Integer, TagInfo>();

		loader = new AsyncImageLoader();

		imgCacheLocal = new HashMap<String, Drawable>();
		loaderLocal = new AsyncLocalImageLoader();
		tag_mapLocal = new HashMap<Integer, TagInfo>();

		if(context == null){
			context = getActivity();
		}
		// The adapter needs a context, so the activity fallback above must run first.
		myAdapter = new MyAdapter(context);
		lv_camera_list.setAdapter(myAdapter);

		// Starts with transparent title text and background, matching scroll position 0 in the
		// fade runnable.
		tx_commom_center.setTextColor(Color
				.parseColor("#" + alphas[15] + "FFFFFF"));

		cm_title_common_background.getBackground().setAlpha(0);
		lv_camera_list.setOnItemLongClickListener((OnItemLongClickListener) this);

		sv_camera_list.setVerticalScrollBarEnabled(false);
		// Posted so the jump to the top runs after layout, when the content height is known.
		sv_camera_list.post(new Runnable() {
			@Override
			public void run() {
				sv_camera_list.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		sv_camera_list.setOnTouchListener(this);
		// Replaces the listener set on img_pop_window above, so its clicks toggle the popup
		// instead of reaching onClick.
		PopUpWindow();

		// show the WaitDialog while reading the camera list from server

		waitDialog = new WaitDialog(context, R.style.dialog_style,
				new CallBackInterface() {
					@Override
					public void notifyReceivedMsg(String msgHead) {

					}
				});
		waitDialog.setTextTip(R.string.reflashlist_wait);

		// show the WaitDialog before refresh list data
		waitDialog.show();

		// Resets the static flags so this request counts as a full refresh and the next onStart
		// does not refetch again.
		mIsOnStratRefresh = false;
		mTotalRefresh = true;
		keylibCloud.getDeviceList();
		return view;
	}

	/**
	 * Restarts the status timer after onStop, then, if another screen asked, either refetches
	 * everything or only redraws so the played camera's picture can change.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mIsFromStop) {
			startRefreshTimer();
			mIsFromStop = false;
		}
		if (mIsOnStratRefresh) {
			if (mTotalRefresh) {
				keylibCloud.getDeviceList();
			} else {
				if (mNeedPicRefresh) {
					myAdapter.notifyDataSetChanged();
				}

			}
			mIsOnStratRefresh = false;
		}
	}

	/**
	 * Setting isStopTimer through stopRefreshTimer also makes checks still in flight skip their
	 * results.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mIsFromStop = true;
		stopRefreshTimer();
	}

	/**
	 * Nulls the screenshot loader and its maps so pending callbacks see imgCacheLocal null and
	 * return, and getView shows the default picture instead. timer here is separate from the
	 * status timer.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		log("super.onDestroyView()");
		imgCacheLocal = null;
		tag_mapLocal = null;
		loaderLocal = null;
		timer.cancel();
		System.gc();
	}

	/**
	 * Measures each row with unspecified specs and adds the dividers between rows, e.g. three rows
	 * of 200 px with a 2 px divider give 600 + 2 * 2 = 604.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * True while the fade runnable is polling, so repeated touch events start only one poll loop.
	 */
	private boolean isScroll = false;

	/**
	 * Returns false so the ScrollView still handles the touch and scrolls.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (!isScroll) {
			isScroll = true;
			handler.post(runnable);
		}
		return false;
	}

	private int mScorllY = 0;
	/**
	 * Cancelled only in onDestroyView; status checks use mRefreshTimer instead.
	 */
	Timer timer = new Timer();
	Handler handler = new Handler();
	/**
	 * Hex alpha prefixes from FF down to 00 in steps of 0x11; index 15 is fully transparent.
	 */
	private String[] alphas = new String[] { "FF", "EE", "DD", "CC", "BB", "AA",
			"99", "88", "77", "66", "55", "44", "33", "22", "11", "00" };
	// fades the title bar in with the scroll position until scrolling stops
	Runnable runnable = new Runnable() {
		// Polls every 100 ms while the scroll position changes and stops when two polls match.
		// With scrollY clamped to 0..230, at 115 the index is 115*15/230 = 7, so the text uses
		// alphas[8] "77", and the bar alpha is 115*255/230 = 127.
		public void run() {
			int scrollY = sv_camera_list.getScrollY();
			if (mScorllY != scrollY) {
				if (scrollY < 0) {
					scrollY = 0;
				}
				int height = 230;
				if (scrollY > height) {
					scrollY = height;
				}
				int index = scrollY * 15 / height;
				int alpha = scrollY * 255 / height;
				// After clamping alpha is at most 255, so the modulo leaves it unchanged.
				int alpha1 = alpha % 256;
				tx_commom_center.setTextColor(Color
						.parseColor("#" + alphas[15 - index] + "FFFFFF"));
				// Values below 10 snap to 0 so the bar is fully clear near the top.
				if (alpha1 < 10) {
					alpha1 = 0;
				}
				cm_title_common_background.getBackground().setAlpha(alpha1);
				// Stores the live position, not the clamped one, so beyond 230 polling continues
				// until scrolling actually stops.
				mScorllY = sv_camera_list.getScrollY();
				handler.postDelayed(this, 100);
			} else {
				isScroll = false;
			}
		}
	};

	/**
	 * The slide button toggles the host's sliding menu, so the host must be a SlidFragActivity; a
	 * barcode scan returns through onActivityResult with request code 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_device_byBarcode:
			Log.v(TAG, "R.id.tv_add_device_byBarcode");

			Intent it = new Intent(getActivity(),ScanCodeActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.img_slid_common:
			Log.v(TAG, "R.id.img_slid_common");
			((SlidFragActivity) getActivity()).toggle();
			break;
		default:
			break;
		}
	}




	private View PopView;
	/**
	 * Set by stopRefreshTimer and read by the timer task, worker threads and posted runnables to
	 * drop work after a stop.
	 */
	private boolean isStopTimer = false;
	/**
	 * Goes false after the first timer run and stays false across timer restarts for this
	 * instance.
	 */
	private boolean isFirstRun = true;
	/**
	 * True only during the first timer run; while true, status messages leave picture reloads
	 * enabled.
	 */
	private boolean isFirstRefresh = true;
	private Bitmap cameraBg;

	/**
	 * Builds the add-device dropdown once per view; its three entries open CA_ResetGuide_1 with
	 * bindtype auto, qrcode or manual, then close the popup.
	 */
	private void PopUpWindow(){
		PopView = LayoutInflater.from(getActivity()).inflate(R.layout.ca_pop_window, null);
        RelativeLayout rl_auto = (RelativeLayout) PopView.findViewById(R.id.rl_auto);
        RelativeLayout rl_code = (RelativeLayout) PopView.findViewById(R.id.rl_code);
        RelativeLayout rl_manual = (RelativeLayout) PopView.findViewById(R.id.rl_manual);

        // Focusable with a background drawable and outside touch enabled, so a touch outside the
        // popup dismisses it.
        final PopupWindow pop =new PopupWindow(PopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);

        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        img_pop_window.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "pop window click, pop = " + String.valueOf(pop));
				if (pop.isShowing()) {
		            pop.dismiss();
		        } else {
		            // Shifts the dropdown left by 116 dp in pixels, e.g. -348 px at density 3.
		            pop.showAsDropDown(v,(int)(-116*getActivity().getResources().getDisplayMetrics().density), 0);
		        }
			}
		});
        rl_auto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("bindtype", "auto");
				Intent it = new Intent(getActivity(), CA_ResetGuide_1.class);
				it.putExtras(bundle);
				startActivity(it);
				pop.dismiss();
			}
		});
        rl_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("bindtype", "qrcode");
				Intent it = new Intent(getActivity(), CA_ResetGuide_1.class);
				it.putExtras(bundle);
				startActivity(it);
				pop.dismiss();
			}
		});
        rl_manual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("bindtype", "manual");
				Intent it = new Intent(getActivity(), CA_ResetGuide_1.class);
				it.putExtras(bundle);
				startActivity(it);
				pop.dismiss();
			}
		});
	}
	/**
	 * Opens the reset guide without a bindtype extra.
	 */
	public void scanAgain() {

		Intent it = new Intent(getActivity(), CA_ResetGuide_1.class);
		startActivity(it);
	}
	/**
	 * Draws the source unscaled at the top-left of a fixed 360x203 canvas, so larger images are
	 * cropped, then blurs that bitmap with the radius cast to int.
	 */
	private Bitmap blur(Bitmap bkg, float radius)
    {
      Bitmap scaledBitmap  = Bitmap.createBitmap(360, 203, Bitmap.Config.ARGB_8888) ;
      Canvas canvas = new Canvas(scaledBitmap) ;

      Paint paint = new Paint() ;
      paint.setFlags(Paint.FILTER_BITMAP_FLAG) ;
      canvas.drawBitmap(bkg, 0, 0, paint);
		return FastBlur.doBlur(scaledBitmap, (int) radius, true);
    }

	/**
	 * Counts rows from myList, but getView also reads deviceList at the same position, so both
	 * lists must have equal length.
	 */
	private final class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return myList.size();
		}

		public Object getItem(int position) {
			return myList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * Click listeners and holder.ukey are set only when a row view is first inflated, using
		 * that call's position; a reused view keeps them and only has texts, badges and pictures
		 * refreshed.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cm_camera_list_item,
						null);
				holder.cameraImage = (ImageView) convertView
						.findViewById(R.id.iv_camera_pic);
				holder.cameraName = (TextView) convertView
						.findViewById(R.id.tv_camera_name);
				holder.friendImage = (ImageView) convertView
						.findViewById(R.id.iv_camera_friendPic);
				holder.friendName = (TextView) convertView
						.findViewById(R.id.tv_camera_frendName);
				holder.friendNameLabel = (TextView)convertView.findViewById(R.id.tv_camera_friendNameLabel);

				holder.camera_authorization = (TextView) convertView
						.findViewById(R.id.tv_camera_authorization);
				holder.camera_offline = (TextView) convertView
						.findViewById(R.id.tv_camera_offline);

				holder.iv_camera_play = (ImageView) convertView
						.findViewById(R.id.iv_camera_play);
				holder.iv_camera_replay = (ImageView) convertView
						.findViewById(R.id.iv_camera_replay);
				holder.iv_camera_setting = (ImageView) convertView
						.findViewById(R.id.iv_camera_setting);
				holder.friendNameLabel = (TextView)convertView.findViewById(R.id.tv_camera_friendNameLabel);
				// Keeps the text before the first comma, e.g. "a,b" gives "a".
				holder.ukey = deviceList.get(position).getUKey().split(",")[0];
				// 文字添加阴影
				holder.cameraName.setShadowLayer(2F, 4F, 4F, Color.parseColor("#44000000"));
				holder.camera_offline.setShadowLayer(2F, 4F, 4F, Color.parseColor("#44000000"));
				holder.friendName.setShadowLayer(2F, 4F, 4F, Color.parseColor("#44000000"));
				holder.camera_authorization.setShadowLayer(2F, 4F, 4F, Color.parseColor("#44000000"));
				holder.iv_camera_play.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// clear last image
						CommonFunction.lastBitmap = null;

						//check netType
						SharedPreferences sharedPreferences = context.getSharedPreferences("setinfo", Context.MODE_PRIVATE);
						// flag_wifi defaults to 1, which refuses live view unless NetworkUtils
						// reports type 4.
						int isOnlyWifi = sharedPreferences.getInt("flag_wifi", 1);
						boolean isWiFi = false;
						int netType  =  NetworkUtils.getNetWorkType(context);
						// network type 4 is WiFi
						if(netType == 4){
							isWiFi = true;
						}else
							isWiFi = false;
						if(isOnlyWifi==1 && !isWiFi){
							ToastCustom.makeText(context, "监控功能仅WiFi网络下可用！", Toast.LENGTH_SHORT).show();
						}else{
							// An empty ukey means the camera is not ready yet; the list is
							// refetched so a later tap can have one.
							if (!TextUtils.equals(deviceList.get(position)
									.getUKey(), "")) {

								// These flags make the next onStart redraw without refetching, so
								// getView swaps in the played row's last frame or screenshot.
								mTotalRefresh = false;
								mIsOnStratRefresh = true;
								mNeedPicRefresh = true;
								CM_mainFragment.setPlayPostion(position);
								// When P2P is not ready, initialisation runs on a background
								// thread and the user has to tap again.
								if(P2PDev.isP2PReady){
									Intent intent = new Intent(getActivity(), PlayActivity.class);
									intent.putExtra("ukey", deviceList
											.get(position).getUKey().split(",")[0]);
									intent.putExtra("camId", deviceList.get(position)
											.getCameraId());
									intent.putExtra("owner", deviceList.get(position)
											.getOwner());
									intent.putExtra("camName", deviceList.get(position)
											.getCameraName());
									startActivityForResult(intent, 0);
								} else {
									ToastCustom.makeText(context, "摄像头连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
									new Thread() {
										public void run() {
											P2PDev.initAll();
										}
									}.start();
								}
							} else {
								ToastCustom.makeText(context, "摄像头正在启动中，请稍后再试！",
										Toast.LENGTH_SHORT).show();
								keylibCloud.getDeviceList();

							}
						}
					}
				});
				holder.iv_camera_replay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Playback gets the whole CameraInfo as an extra rather than single
						// fields.
						if (!deviceList.get(position).getUKey()
								.equals("")) {
							CameraInfo camInfo = deviceList.get(position);

							Intent it = new Intent(context,
									PlaybackActivity.class);
							it.putExtra("camInfo", camInfo);
							startActivity(it);

						} else {
							ToastCustom.makeText(context, "摄像头正在启动中，请稍后再试！",
									Toast.LENGTH_SHORT).show();
							keylibCloud.getDeviceList();
						}
					}
				});
				holder.iv_camera_setting.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!deviceList.get(position).getUKey()
								.equals("")) {
							// P2P initialisation starts in the background, but the settings screen
							// opens without waiting for it.
							if(!P2PDev.isP2PReady){
								new Thread() {
									public void run() {
										P2PDev.initAll();
									}
								}.start();
							}
							putValueToTable("camera_name", myList.get(position).get("camera_name").toString());
							String devName = deviceList.get(position).getCameraName();
							String devId = deviceList.get(position).getCameraId();
							String isOnline = myList.get(position).get("isOnline").toString();

							Intent intentSet = new Intent();
							intentSet.putExtra("ukey", deviceList.get(position).getUKey().split(",")[0]);
							intentSet.putExtra("devName", devName);
							intentSet.putExtra("devId", devId);
							intentSet.putExtra("isOnline", isOnline);
							intentSet.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

							// Cameras shared in by others open CM_Camera_Setting_auth, owned ones
							// CM_Camera_Setting.
							if(deviceList.get(position).isAuth()){
								intentSet.setClass(context, CM_Camera_Setting_auth.class);
							} else {
								intentSet.setClass(context, CM_Camera_Setting.class);
							}
							startActivity(intentSet);
						} else {
							ToastCustom.makeText(context, "摄像头正在启动中，请稍后再试！", Toast.LENGTH_SHORT).show();
							// Refetches without the full-refresh title reset and picture reload.
							mTotalRefresh = false;
							keylibCloud.getDeviceList();
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The played row shows the frame left by playback when one exists; otherwise, on a
			// full refresh or for the played row, the picture comes from the screenshot named
			// after the ukey's first field, or a default image when that file is absent.
			if (mNeedPicRefresh && mPlayPos == position && CommonFunction.lastBitmap != null) {
				holder.cameraImage.setImageBitmap(CommonFunction.lastBitmap);
			}
	         else{
				if ((mTotalRefresh)
						|| (mNeedPicRefresh && (position == mPlayPos))) {
					String cameraName = deviceList.get(position).getCameraName();
					// Screenshot path is <sdcard>/com.zalmevik.snap/screenshot/<first ukey
					// field>.jpg, the same path the context menu deletes on unbind.
					String path = CommonFunction.getSDCardPath()
							+ "/com.zalmevik.snap/screenshot/";
					String prefix = deviceList.get(position).getUKey()
							.split(",")[0];
					String strPicFileFullName = path + prefix + ".jpg";
					File file = new File(strPicFileFullName);
					// loaderLocal is null after onDestroyView, which also leads to the default
					// image.
					if (file.exists() && loaderLocal != null) {
						loaderLocal.setCameraPicLoadType(true);
						Drawable cachedark = imgCacheLocal.get(strPicFileFullName);
						TagInfo tag = new TagInfo();
						tag.setPosition(position);
						tag.setUrl(strPicFileFullName);
						holder.cameraImage.setTag(tag);
						// The callback finds its ImageView by the tag stored for the returned
						// position, so only a view still carrying that tag is updated.
						tag_mapLocal.put(position, tag);
						loaderLocal.loadDrawableByTag(tag, new AsyncLocalImageLoader.ImageCallBack1() {
							@Override
							public void obtainImage(TagInfo ret_info) {
								// call back for Loacal imageLoader
								if(imgCacheLocal == null){
									Log.e(TAG, "imgCacheLocal==============null");
									return;
								}
								if(ret_info == null){
									Log.e(TAG, "ret_info==============null");
									return;
								}

								imgCacheLocal.put(ret_info.getUrl(), ret_info.getDrawable());
								ImageView tag_view = (ImageView) lv_camera_list.findViewWithTag(tag_mapLocal.get(ret_info.getPosition()));
								Drawable d1;
								if (tag_view != null) {
									d1 = ret_info.getDrawable();
									tag_view.setImageDrawable(d1);
								}
							}
						});

					} else {
						holder.cameraImage.setImageResource(R.drawable.default_cam_bk);
					}
				}
			}

			// The timer writes "yes" or "no"; any other stored value hides the badge.
			if (myList.get(position).get("isOnline").equals("yes")) {
				holder.camera_offline.setText("[在线]");
				holder.camera_offline.setVisibility(View.VISIBLE);
			} else if (myList.get(position).get("isOnline")
					.equals("no")) {
				holder.camera_offline.setText("[离线]");
				holder.camera_offline.setVisibility(View.VISIBLE);
			} else  {
				holder.camera_offline.setVisibility(View.GONE);
			}

			holder.cameraName.setText(myList.get(position).get("camera_name").toString());
			holder.friendName.setText(myList.get(position).get("friend_name").toString());

			boolean isAuth = (boolean) myList.get(position).get("isAuth");
			if (isAuth) {
				Log.w(TAG, "holder.friendImage.setVisibility(View.VISIBLE)");
				holder.friendImage.setVisibility(View.VISIBLE);
				holder.friendImage.setVisibility(View.VISIBLE);
				holder.friendName.setVisibility(View.VISIBLE);
				holder.friendNameLabel.setVisibility(View.VISIBLE);
			} else {
				holder.friendImage.setVisibility(View.INVISIBLE);
				holder.friendName.setVisibility(View.INVISIBLE);
				holder.friendNameLabel.setVisibility(View.INVISIBLE);
			}

			// The authorization label shows only for shared cameras whose owner is "mine".
			if (deviceList.get(position).isShared()
					&& myList.get(position).get("owner")
							.equals("mine")) {
				holder.camera_authorization.setVisibility(View.VISIBLE);
			} else {
				holder.camera_authorization.setVisibility(View.INVISIBLE);
			}
			String imgUrl = deviceList.get(position)
					.getAccImageUrl();

			// A cached avatar is drawn at once with rounded corners; a miss is loaded
			// asynchronously and the callback rounds it only when the drawable is non-null.
			Drawable cachedImage = imgCache.get(imgUrl);
			TagInfo tag = new TagInfo();
			tag.setPosition(position);
			tag.setUrl(imgUrl);
			holder.friendImage.setTag(tag);
			tag_map.put(position, tag);
			if (cachedImage != null) {
				holder.friendImage
						.setImageBitmap(BitmapUntil
								.getRoundedCornerBitmap(((BitmapDrawable) cachedImage)
										.getBitmap()));
			} else {
				loader.loadDrawableByTag(tag, new AsyncImageLoader.ImageCallBack() {
					@Override
					public void obtainImage(TagInfo ret_info) {
						imgCache.put(ret_info.getUrl(), ret_info.getDrawable());
						ImageView tag_view = (ImageView) lv_camera_list
								.findViewWithTag(tag_map.get(ret_info
										.getPosition()));
						Drawable d1;
						if (tag_view != null) {
							d1 = ret_info.getDrawable();
							if (d1 != null) {
								tag_view.setImageBitmap(BitmapUntil
										.getRoundedCornerBitmap(((BitmapDrawable) d1)
												.getBitmap()));
							}
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Per-row view references kept as the row view's tag.
	 */
	private final class ViewHolder {
		public ImageView cameraImage;
		public TextView cameraName;
		public ImageView friendImage;
		public TextView friendName;
		public TextView friendNameLabel;
		
		public TextView camera_authorization;

		public TextView camera_offline;

		public ImageView iv_camera_play;
		public ImageView iv_camera_replay;
		public ImageView iv_camera_setting;

		/**
		 * Filled only when the row view is first inflated.
		 */
		public String ukey = "";
	}


	/**
	 * Returns false so the long-press goes on to the list's context menu; the listener set here
	 * records the row and the screenshot path that an unbind deletes.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		lv_camera_list
				.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						selectedItem = position;

						// Item 0's title depends on isAuth, but both titles open the same unbind
						// dialog, which receives isAuth as 1 or 0.
						if (deviceList.get(selectedItem).isAuth()) {
							menu.add(0, 0, 0, "取消关注");
						} else {
							menu.add(0, 0, 0, "解除绑定");
						}

						menu.add(0, 1, 0, "编辑设备信息");
						mSelectedCamPicPath = CommonFunction.getSDCardPath() + "/com.zalmevik.snap/screenshot/"
								+ deviceList.get(position)
											.getUKey().split(",")[0]
								+ ".jpg";
					}
				});
		return false;
	}
	/**
	 * Screenshot path of the last long-pressed camera, built the same way getView builds it.
	 */
	private String mSelectedCamPicPath = null;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			{
				int isAuth = 0;
				if (deviceList.get(selectedItem).isAuth()) {
					isAuth = 1;
				} else {
					isAuth = 0;
				}
				CM_Dialog_CameraUbind cameraUbindDialog = new CM_Dialog_CameraUbind(
						getActivity(), R.style.dialog_style, deviceList
								.get(selectedItem).getCameraId(), isAuth,
						new CallBackInterface() {
							@Override
							public void notifyReceivedMsg(String msgHead) {
								// update list
								File tmpFile = new File(mSelectedCamPicPath);
								if (tmpFile.exists()) {
									tmpFile.delete();
								}
								mTotalRefresh = true;
								keylibCloud.getDeviceList();
							}
						});
				Window window = cameraUbindDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				cameraUbindDialog.show();

				CommonFunction.setDialogWidth(getActivity(), cameraUbindDialog);
			}
			break;
		// Same steps as the row's settings button, applied to the long-pressed row.
		case 1:
			{
				Log.v(TAG, "CM_Camera_Setting");
				if (!deviceList.get(selectedItem).getUKey()
						.equals("")) {
					if(!P2PDev.isP2PReady){
						new Thread() {
							public void run() {
								P2PDev.initAll();
							}
						}.start();
					}

					putValueToTable("camera_name", myList.get(selectedItem).get("camera_name").toString());

					// get the next activity reference info
					String devName = deviceList.get(selectedItem).getCameraName();
					String devId = deviceList.get(selectedItem).getCameraId();
					String isOnline = myList.get(selectedItem).get("isOnline").toString();

					// switch to next activity
					Intent intent = new Intent();
					intent.putExtra("ukey", deviceList.get(selectedItem)
							.getUKey().split(",")[0]);
					intent.putExtra("devName", devName);
					intent.putExtra("devId", devId);
					intent.putExtra("isOnline", isOnline);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					if(deviceList.get(selectedItem).isAuth()){
						intent.setClass(context, CM_Camera_Setting_auth.class);
					} else {
						intent.setClass(context, CM_Camera_Setting.class);
					}
					startActivity(intent);
				} else {
					ToastCustom.makeText(context, "摄像头正在启动中，请稍后再试！",
							Toast.LENGTH_SHORT).show();
					keylibCloud.getDeviceList();
				}
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Any RESULT_OK result, whatever its request code, has its result extra shown in a toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log("enter onActivityResult function");
		if (resultCode == getActivity().RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			Log.i(TAG, "scanResult = " + scanResult);
				ToastCustom.makeText(context, "scanResult = " + scanResult,
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cancels any previous task and timer, then schedules a daemon timer running RefreshTimerTask
	 * now and every 30 000 ms; isStopTimer is cleared first so the new run proceeds.
	 */
	private void startRefreshTimer(){
		// 先关闭定时器后打开
		isStopTimer = false;
		if (mRefreshTimerTask != null) {
			mRefreshTimerTask.cancel();
		}
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
		}
		mRefreshTimerTask = new RefreshTimerTask();
		mRefreshTimer = new Timer(true);
		mRefreshTimer.schedule(mRefreshTimerTask, 0, 30000);
	}
	private Timer mRefreshTimer;
	/**
	 * Setting isStopTimer first makes running loops and pending posts return early; the timer
	 * reference is dropped, while the task is only cancelled.
	 */
	private void stopRefreshTimer(){
		isStopTimer = true;
		if(mRefreshTimerTask != null){
			mRefreshTimerTask.cancel();
		}
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}

	/**
	 * Applies the result on the handler's thread and only if the row at curPos still has the same
	 * ukey, so a result for a list rebuilt meanwhile is discarded.
	 */
	private void setOnlineStatus(final int curPos, final String curUkey, final String status) {
		myHandler.post(new Runnable() {
			public void run() {
				if (isStopTimer) return;
				if (myList != null && myList.size() > curPos
						&& curUkey.equals(myList.get(curPos).get("ukey"))) {
					myList.get(curPos).put("isOnline", status);
				}
			}
		});
	}

	/**
	 * Runs on the timer thread and starts one thread per row, e.g. five cameras give five
	 * concurrent checks every 30 s.
	 */
	class RefreshTimerTask extends TimerTask {
		@Override
		public void run(){
			if(isFirstRun){
				isFirstRefresh = true;
				isFirstRun = false;
			} else {
				isFirstRefresh = false;
			}
			log("开始检查摄像头是否在线!!!");
			try {
				// check each camera's online status in its own thread
				for (int i = 0; i < myList.size(); i++) {
					if (isStopTimer) {
						Log.i(TAG, "stop run RefreshTimerTask!!!");
						return;
					}
					
					final String curUkey = myList.get(i).get("ukey").toString();
					final String curName = myList.get(i).get("camera_name").toString();
					final int curPos = i;
					new Thread() {
						public void run() {
							checkCameraOnlineStatus(curPos, curUkey, curName);
						}
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on a worker thread: initialises P2P if needed, connects to the device by ukey and
	 * treats a negative result as offline, disconnecting at once on success. Unless stopped, it
	 * then asks the handler to redraw.
	 */
	private void checkCameraOnlineStatus(int curPos, String curUkey, String curName) {
		P2PDev camera = new P2PDev();
		camera.setData(curUkey);
		if (!P2PDev.isP2PReady) {
			Log.i(TAG, "P2PDev.isP2PReady not ready!!!");
			P2PDev.initAll();
		}
		int res = camera.connectDev(false, true);
		if (res < 0) {
			if(isStopTimer) return;
			// The size check here avoids posting for rows that are gone; setOnlineStatus checks
			// again on the handler's thread.
			if (myList != null && myList.size() > curPos) {
				setOnlineStatus(curPos, curUkey, "no");

				Log.i(TAG, new StringBuilder(String.valueOf(curName)).append("不在线").toString());
			}
		} else {
			camera.disconnDev();
			if(isStopTimer) return;
			if (myList != null && myList.size() > curPos) {
				setOnlineStatus(curPos, curUkey, "yes");
				Log.i(TAG, new StringBuilder(String.valueOf(curName)).append("在线").toString());
			}
		}
		if(!isStopTimer)
			myHandler.sendEmptyMessage(KeylibCloudInterface.MSG_KEYLABCLOUD_UpdateDeviceStatusList);
	}
}
