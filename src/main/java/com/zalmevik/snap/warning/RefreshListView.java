/*
 * Pull-to-refresh ListView. The header starts hidden by a top padding of minus its own height, and
 * dragging down from the first row pulls it in at half the finger distance, moving the state from
 * DONE to PULL, then to RELEASE once it is fully shown. Releasing in RELEASE runs refreshing() on
 * a new thread and then refreshed() on the main thread. Stopping a scroll with the footer as the
 * last visible row calls more(). Pull handling is skipped while a refresh runs or when no listener
 * is set.
 */
package com.zalmevik.snap.warning;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevik.snap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表：头部一行（下拉后松开刷新），底部一行（滑到底部加载更多）
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface RefreshListener {
		/** 在后台线程执行 */
		Object refreshing();

		/** 在主线程执行，参数为 refreshing() 的结果 */
		void refreshed(Object obj);

		void more();
	}

	/**
	 * Header states; updateHeadView picks icons and text from them, and REFRESHING blocks pull
	 * handling until the background refresh posts back.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	// 手指移动距离与头部下拉距离之比
	private static final int RATIO = 2;

	private View headView;
	private View footView;
	private ImageView ivPullDown, ivReleaseUp;
	private ProgressBar headProgress;
	private TextView tvHeadText, tvLastUpdate;
	/**
	 * Natural header height, measured once in init; a top padding of -headHeight hides the header
	 * and 0 shows all of it.
	 */
	private int headHeight;
	private int state = STATE_DONE;
	private float startY;
	/**
	 * True once startY holds the point where a pull began; it is set only while the first row is
	 * visible.
	 */
	private boolean isRecorded = false;
	private boolean isFootAdded = false;
	private RefreshListener refreshListener;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.refresh_list_header, this, false);
		ivPullDown = (ImageView) headView.findViewById(R.id.refresh_list_header_pull_down);
		ivReleaseUp = (ImageView) headView.findViewById(R.id.refresh_list_header_release_up);
		headProgress = (ProgressBar) headView.findViewById(R.id.refresh_list_header_progressbar);
		tvHeadText = (TextView) headView.findViewById(R.id.refresh_list_header_text);
		tvLastUpdate = (TextView) headView.findViewById(R.id.refresh_list_header_last_update);
		// Before layout the header has no size, so it is measured unconstrained here to learn how
		// far to hide it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		// Added as not selectable, so the header does not act as a list item.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.refresh_list_footer, this, false);
		addFooterView(footView, null, false);
		isFootAdded = true;

		setOnScrollListener(this);
		updateHeadView();
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void removeFootView() {
		if (isFootAdded) {
			removeFooterView(footView);
			isFootAdded = false;
		}
	}

	private void setHeadPadding(int top) {
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}

	private void updateHeadView() {
		// The pull-down arrow shows in DONE and PULL, the release arrow only in RELEASE, and the
		// spinner only while refreshing.
		ivPullDown.setVisibility(state == STATE_PULL || state == STATE_DONE ? View.VISIBLE : View.GONE);
		ivReleaseUp.setVisibility(state == STATE_RELEASE ? View.VISIBLE : View.GONE);
		headProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_RELEASE) {
			tvHeadText.setText(R.string.app_list_header_refresh_up);
		} else if (state == STATE_REFRESHING) {
			tvHeadText.setText(R.string.app_list_header_refreshing);
		} else {
			tvHeadText.setText(R.string.app_list_header_refresh_down);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that starts further down can still become a pull once the list scrolls
				// back to its first row, measured from that moment.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = ev.getY();
				}
				if (isRecorded) {
					// Example: with a 60 px header, a 90 px finger drag gives distance 45, padding
					// -15 and PULL; a 120 px drag gives 60, padding 0 and RELEASE.
					int distance = (int) ((ev.getY() - startY) / RATIO);
					if (distance > 0) {
						state = distance >= headHeight ? STATE_RELEASE : STATE_PULL;
						setHeadPadding(distance - headHeight);
						updateHeadView();
					} else if (state != STATE_DONE) {
						state = STATE_DONE;
						setHeadPadding(-headHeight);
						updateHeadView();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				if (state == STATE_RELEASE) {
					refresh();
				} else if (state == STATE_PULL) {
					state = STATE_DONE;
					setHeadPadding(-headHeight);
					updateHeadView();
				}
				break;
			default:
				break;
			}
		}
		// The event always goes on to ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		state = STATE_REFRESHING;
		// Padding 0 holds the header fully in view with the spinner until the result is posted
		// back.
		setHeadPadding(0);
		updateHeadView();
		new Thread() {
			public void run() {
				// refreshing() runs off the main thread, so it must not touch views. Its result
				// reaches refreshed() only after the header is hidden and the last-update time is
				// set.
				final Object result = refreshListener.refreshing();
				mainHandler.post(new Runnable() {
					public void run() {
						state = STATE_DONE;
						setHeadPadding(-headHeight);
						tvLastUpdate.setText(getContext().getString(R.string.app_list_header_refresh_last_update,
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
						updateHeadView();
						refreshListener.refreshed(result);
					}
				});
			}
		}.start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires each time scrolling stops with the footer as the last visible position, because
		// getCount includes the header and footer rows; removeFootView ends these calls.
		if (scrollState == SCROLL_STATE_IDLE && isFootAdded && refreshListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			refreshListener.more();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
