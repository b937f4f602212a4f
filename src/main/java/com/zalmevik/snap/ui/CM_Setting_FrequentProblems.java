/*
 * Shows frequently asked questions in an ExpandableListView, with each question as a group and its
 * answer as the group's only child. onCreate posts GET_FAQ to the handler. The handler starts a
 * thread that calls InterfaceToCloud.getFAQ. On result 0 it calls CommonUtil.saveInfo for
 * "question" and "answer" and takes the lists from DateSpan through initData. On any other result
 * it reloads both lists with CommonUtil.getInfo. "Qn" labels are built for each question, then
 * initView wires the back button and sets an adapter that reads the activity's lists directly.
 */
package com.zalmevik.snap.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;
import com.zalmevik.snap.utils.CommonUtil;
import com.zalmevik.snap.utils.DateSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class CM_Setting_FrequentProblems extends BaseActivity {

	private String TAG = "CM_Setting_FrequentProblems";

	private Context mContext;

	private List<String> group_list_title = new ArrayList<String>();
	private List<String> group_list_num = new ArrayList<String>();
	private List<List<Integer>> item_list2;
	/**
	 * group_cnt is the group count the adapter reports. It must not exceed the sizes of
	 * group_list_title, group_list_num and item_list, because all three are indexed by group
	 * position.
	 */
	private int group_cnt;

	private List<String> item_list = new ArrayList<String>();

	private ExpandableListView expandableListView;

	// 标题返回
	private LinearLayout title_back_faq;
	// 标题
	private TextView titleText;
	private ImageView backIView;
	/**
	 * This is the only message code the handler acts on; any other code is ignored.
	 */
	private final int GET_FAQ = 100;
	/**
	 * This Handler is created while the activity is built, so it uses that thread's looper; getFAQ
	 * runs on a thread of its own and the lists and views are set back on the main thread.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_FAQ:
				new Thread() {
					@Override
					public void run() {
						try {
							// getFAQ can throw network and JSON exceptions, so it runs here off
							// the main thread. The result is final so that the UI Runnable can
							// capture it.
							final int result = InterfaceToCloud.getInstance().getFAQ();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A result of 0 takes the DataSpan lists just filled by getFAQ
									// through initData, after the saveInfo calls; any other result
									// falls back to CommonUtil.getInfo.
									if (result == 0) {
										CommonUtil.saveInfo(mContext, "question");
										CommonUtil.saveInfo(mContext, "answer");
										initData();
									} else {
										group_list_title = CommonUtil
												.getInfo(mContext, "question");
										group_cnt = group_list_title.size();
										// If the list from getInfo is empty, group_cnt becomes 0
										// and the labels and answers are left untouched, so the
										// adapter shows no groups.
										if (group_cnt > 0) {
											group_list_num.clear();
											item_list.clear();
											item_list = CommonUtil
													.getInfo(mContext, "answer");
											for (int i = 0; i < group_list_title.size(); i++) {
												// Labels count from 1, e.g. three questions give
												// "Q1", "Q2" and "Q3".
												String text = "Q" + String.valueOf(i + 1);
												group_list_num.add(text);
											}
										}
									}
								}
							});
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// initView runs on every path, also after a caught exception, and after the lists above
						// are set; the adapter then shows the lists as they are (group_cnt 0 on a first load),
						// so the back button still works.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								initView();
							}
						});
					}
				}.start();

				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_setting_frequentproblems);
		mContext = this;
		// onCreate only queues the message; the thread starts when the handler runs it, after
		// onCreate has returned.
		mhandler.sendEmptyMessage(GET_FAQ);

	}

	private void initData() {
		// The lists are taken by reference, not copied, so group_list_title and item_list are the
		// same objects as DateSpan.question_list and answer_list.
		group_list_title = DateSpan.question_list;
		group_cnt = group_list_title.size();
		if (group_cnt > 0) {
			group_list_num.clear();
			item_list.clear();
			item_list = DateSpan.answer_list;
			for (int i = 0; i < group_list_title.size(); i++) {
				String text = "Q" + String.valueOf(i + 1);
				group_list_num.add(text);
			}
		}
	}

	private void initView() {
		title_back_faq = (LinearLayout) findViewById(R.id.title_back_faq);
		title_back_faq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CM_Setting_FrequentProblems.this.finish();
			}
		});

		expandableListView = (ExpandableListView) findViewById(R.id.program_expandlist);

		// Each call builds a new adapter. The adapter holds no data of its own and reads the outer
		// lists and group_cnt each time it is asked.
		expandableListView.setAdapter(new ProblemExpandableListViewAdapter(mContext));

	}

	/**
	 * The lifecycle overrides below only log under TAG; the rest is the default behaviour.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	 class ProblemExpandableListViewAdapter extends BaseExpandableListAdapter {

		private Context context;

		public ProblemExpandableListViewAdapter(Context context) {
			this.context = context;

		}

		@Override
		public int getGroupCount() {
			return group_cnt;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each question has exactly one child, the answer at the same index in item_list.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group_list_title.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// childPosition is ignored, since the only child of a group is its answer.
			return item_list.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, so they stay stable for as long as the lists are
			// not replaced.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder = null;
			// A new row is inflated only when no recycled view is given. The holder is stored in
			// the tag, so a reused row skips the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ca_expandlist_group_problem, null);
				groupHolder = new GroupHolder();
				// 问题内容
				groupHolder.title_txt = (TextView) convertView
						.findViewById(R.id.title_detail);
				// 问题图象
				groupHolder.title_img = (ImageView) convertView
						.findViewById(R.id.title_img);
				// 问题编号
				groupHolder.title_num_txt = (TextView) convertView
						.findViewById(R.id.title_num);

				groupHolder.title_img.setFocusable(false);
				groupHolder.title_img.setClickable(true);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			// The arrow follows the expanded state on every bind, because recycled rows can come
			// from a group in the other state.
			if (isExpanded) {
				groupHolder.title_img
						.setBackgroundResource(R.drawable.up_arrow);
			} else {
				groupHolder.title_img
						.setBackgroundResource(R.drawable.down_arrow);
			}
			groupHolder.title_txt.setText(group_list_title.get(groupPosition));
			groupHolder.title_num_txt.setText(group_list_num.get(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ItemHolder itemHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ca_expandlist_item_problem, null);
				itemHolder = new ItemHolder();
				itemHolder.txt = (TextView) convertView
						.findViewById(R.id.detail_expand_txt);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}

			// The colour is set on every bind, so recycled rows all show the same text colour.
			itemHolder.txt.setTextColor(getResources().getColorStateList(
					R.color.dark_gray));
			itemHolder.txt.setText(item_list.get(groupPosition));
			return convertView;
		} 

		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			return false;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
	} 

	/**
	 * Holds the question text, arrow image and "Qn" label of one group row, cached in the row's
	 * tag by getGroupView.
	 */
	class GroupHolder {
		public TextView title_txt;
		public ImageView title_img;
		public TextView title_num_txt;

	}

	/**
	 * Holds the answer TextView of one child row, cached in the row's tag by getChildView.
	 */
	class ItemHolder {
		public TextView txt;

	}
}
