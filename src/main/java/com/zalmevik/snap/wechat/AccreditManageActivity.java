/*
 * Screen that lists the users who hold access to one device, taken from the "devId" intent extra,
 * and lets the owner revoke some of them. The list comes from the KeylibCloudInterface singleton,
 * which also delivers results to mHandler. A revoke result starts a fresh fetch, and a fetch
 * result reloads the list into the adapter. Delete mode starts from the delete button or a long
 * press. In it, taps toggle a row's isSelected, the all-check box sets or clears every row, and OK
 * sends the selected user ids for revocation. Each selection change is followed by
 * notifyDataSetChanged so the rows redraw.
 */
package com.zalmevik.snap.wechat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.KeylibCloudInterface;
import com.zalmevik.snap.R;
import com.zalmevik.snap.utils.ToastCustom;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.util.ArrayList;
import java.util.List;

public class AccreditManageActivity extends Activity
{
    private View v_top_line;
    private View v_below_line;
    private RelativeLayout rl_img_back;
    private CheckBox all_check_cb;
    private ImageButton delete_btn;
    private Button btn_cancel;
    private Button btn_ok;
    private ListView lv_accredit_users;
    private LinearLayout ll_btns;
    private TextView tv_accredit_tip;
    private TextView tv_no_accredit;
    
    private Context mContext;
    private AccreditUserAdapter mAccreditUserListViewAdapter;
    /**
     * Replaced on every successful fetch from the singleton. The click handlers iterate it without
     * a null check.
     */
    private List<AccreditUserInfoItem> mAccreditUserInfoItemList;
    private String mDevId;
    /**
     * Tracks delete mode for the row-click handler. The adapter keeps its own copy through
     * setDelMode, and every switch updates both.
     */
    private boolean isDelMode = false;
    /**
     * Holds the wait dialog that is showing now. Each handler result dismisses it before possibly
     * opening a new one.
     */
    private WaitDialog waitDialog = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accredit_manage_activity);
        mDevId = getIntent().getStringExtra("devId");
        mContext = this;
        findViewsById();
        init();
        setViewClickListeners();

    }

    @Override
    protected void onDestroy()
    {
        // Unregisters mHandler so results that arrive after the screen closes are not routed to
        // this activity.
        KeylibCloudInterface.getInstance().setCancelAccreditHandler(null);
        super.onDestroy();
    }

    private void findViewsById()
    {
         rl_img_back = (RelativeLayout) findViewById(R.id.rl_img_back);
         delete_btn = (ImageButton) findViewById(R.id.delete_btn);
         all_check_cb = (CheckBox) findViewById(R.id.all_check_cb);
         ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
         btn_cancel = (Button) findViewById(R.id.btn_cancel);
         btn_ok = (Button) findViewById(R.id.btn_ok);
         lv_accredit_users = (ListView)findViewById(R.id.lv_accredit_users);
         v_top_line = findViewById(R.id.v_top_line);
         v_below_line = findViewById(R.id.v_below_line);
         tv_accredit_tip = (TextView)findViewById(R.id.tv_accredit_tip);
         tv_no_accredit  = (TextView)findViewById(R.id.tv_no_accredit);
    }
    
    private void init(){
        // The delete-mode controls start hidden and appear only when delete mode is entered.
        ll_btns.setVisibility(View.GONE);
        all_check_cb.setVisibility(View.GONE);

        // Routes cancel and fetch results from the cloud interface to mHandler below. The settings
        // screen's slot is emptied, so a refreshed list does not open this screen again.
        KeylibCloudInterface.getInstance().setCancelAccreditHandler(mHandler);
        KeylibCloudInterface.getInstance().setAccreditHandler(null);
        // Reads the singleton's stored list instead of fetching, so the screen opens with whatever
        // the last fetch stored.
        mAccreditUserInfoItemList = KeylibCloudInterface.getInstance().getAccreditUserList();
        mAccreditUserListViewAdapter = new AccreditUserAdapter(mContext, mAccreditUserInfoItemList);
        mAccreditUserListViewAdapter.setListView(lv_accredit_users);
        lv_accredit_users.setAdapter(mAccreditUserListViewAdapter);
        
        // For a null or empty list, show the no-users text and hide the tip and both divider
        // lines.
        if(mAccreditUserInfoItemList==null || mAccreditUserInfoItemList.size()<=0)
        {
            tv_no_accredit.setVisibility(View.VISIBLE);
            tv_accredit_tip.setVisibility(View.GONE);
            v_top_line.setVisibility(View.GONE);
            v_below_line.setVisibility(View.GONE);
        }else{
            tv_accredit_tip.setVisibility(View.VISIBLE);
            tv_no_accredit.setVisibility(View.GONE);
        }
}
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and may
     * touch views directly.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
            case KeylibCloudInterface.MSG_KEYLABCLOUD_Hostcancelaccredit: // result of cancelling accredit
                if (waitDialog != null)
                    waitDialog.dismiss();
                // An Integer 0 in msg.obj means the revoke succeeded. The list is then requested
                // again and a new wait dialog covers that fetch. Any other value shows a failure
                // toast.
                if (((Integer) msg.obj) == 0)
                {
                    KeylibCloudInterface.getInstance().getaccreditusers(mDevId);
                    waitDialog = new WaitDialog(mContext, R.style.dialog_style, new CallBackInterface()
                    {
                        @Override
                        public void notifyReceivedMsg(String text)
                        {
                        }
                    });
                    waitDialog.setTextTip(R.string.getaccredit_wait);
                    waitDialog.show();

                } else
                {

                    ToastCustom.makeText(mContext, "取消授权失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            case KeylibCloudInterface.MSG_KEYLABCLOUD_Getaccreditusers: // result of fetching accredited users
                if (waitDialog != null)
                    waitDialog.dismiss();
                // A non-null obj marks a successful fetch. The fresh list is then read from the
                // singleton, not from msg.obj.
                if (msg.obj != null)
                {
                    mAccreditUserInfoItemList = KeylibCloudInterface.getInstance().getAccreditUserList();
                    // The adapter is handed the new list reference because the field was just
                    // replaced.
                    mAccreditUserListViewAdapter.setItemList(mAccreditUserInfoItemList);
                    mAccreditUserListViewAdapter.notifyDataSetChanged();
                    // When the refreshed list is empty, the screen switches to the same no-users
                    // state that init uses.
                    if (mAccreditUserInfoItemList == null || mAccreditUserInfoItemList.size() <= 0)
                    {
                        tv_no_accredit.setVisibility(View.VISIBLE);
                        tv_accredit_tip.setVisibility(View.GONE);
                        v_top_line.setVisibility(View.GONE);
                        v_below_line.setVisibility(View.GONE);
                    }
                } else
                {
                    ToastCustom.makeText(mContext, "获取授权信息失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }

        }

    };

    private void setViewClickListeners()
    {

        rl_img_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        delete_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With nothing to revoke the button does nothing, so this path never enters delete
                // mode on an empty list.
                if (mAccreditUserInfoItemList == null || mAccreditUserInfoItemList.size() <= 0)
                {
                    return;
                } else
                {
                    isDelMode = true;
                    delete_btn.setVisibility(View.GONE);
                    all_check_cb.setVisibility(View.VISIBLE);
                    ll_btns.setVisibility(View.VISIBLE);
                    mAccreditUserListViewAdapter.setDelMode(true);
                    mAccreditUserListViewAdapter.notifyDataSetChanged();
                }
            }
        });

        // Fires on each change of the box's state, including the setChecked calls from the cancel
        // and OK buttons. Checked selects every row and unchecked clears every row.
        all_check_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (all_check_cb.isChecked())
                {
                    for (AccreditUserInfoItem item : mAccreditUserInfoItemList)
                        item.isSelected = true;
                    mAccreditUserListViewAdapter.notifyDataSetChanged();
                } else
                {
                    for (AccreditUserInfoItem item : mAccreditUserInfoItemList)
                        item.isSelected = false;
                    mAccreditUserListViewAdapter.notifyDataSetChanged();
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isDelMode = false;
                delete_btn.setVisibility(View.VISIBLE);
                all_check_cb.setVisibility(View.GONE);
                ll_btns.setVisibility(View.GONE);
                mAccreditUserListViewAdapter.setDelMode(false);

                // Clears all selections so the next delete mode starts with nothing ticked; the
                // setChecked(false) after it brings the all-check box back in step.
                for (AccreditUserInfoItem item : mAccreditUserInfoItemList)
                    item.isSelected = false;
                mAccreditUserListViewAdapter.notifyDataSetChanged();
                all_check_cb.setChecked(false);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delete mode is left before the request is sent, so the rows redraw without check
                // icons while the wait dialog is up.
                isDelMode = false;
                delete_btn.setVisibility(View.VISIBLE);
                all_check_cb.setVisibility(View.GONE);
                ll_btns.setVisibility(View.GONE);
                mAccreditUserListViewAdapter.setDelMode(false);
                mAccreditUserListViewAdapter.notifyDataSetChanged();
                List<String> cidList = new ArrayList<String>();
                // Collects the userId of each selected row. For example, with three rows where the
                // first and third are selected, cidList holds those two ids in list order.
                for (int i = 0; i < mAccreditUserInfoItemList.size(); i++)
                {
                    if (mAccreditUserInfoItemList.get(i).isSelected)
                    {
                        String cid = mAccreditUserInfoItemList.get(i).userId;
                        cidList.add(cid);
                    }
                }
                // Must come after the loop: if the box was checked, this fires the all-check
                // listener, which clears every isSelected flag.
                all_check_cb.setChecked(false);
                // With no row selected, no request is sent and no wait dialog appears.
                if (cidList != null && cidList.size() > 0)
                {
                    waitDialog = new WaitDialog(mContext, R.style.dialog_style, new CallBackInterface()
                    {
                        @Override
                        public void notifyReceivedMsg(String text)
                        {
                        }
                    });
                    waitDialog.setTextTip(R.string.cancelaccredit_wait);
                    waitDialog.show();
                    // The wait dialog stays up until mHandler receives the revoke result and
                    // dismisses it.
                    KeylibCloudInterface.getInstance().hostcancelaccredit(mDevId, cidList);
                }
            }
        });
        
        lv_accredit_users.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Outside delete mode a tap does nothing. Inside it, the tap flips the row's
                // selection and redraws.
                if (isDelMode)
                {
                    if (mAccreditUserInfoItemList.get(position).isSelected)
                        mAccreditUserInfoItemList.get(position).isSelected = false;
                    else
                        mAccreditUserInfoItemList.get(position).isSelected = true;
                    mAccreditUserListViewAdapter.notifyDataSetChanged();
                }

            }
        });
        
        lv_accredit_users.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A long press enters delete mode the same way as the delete button, but without
                // the empty-list check. Returning true consumes the press, so no tap event follows
                // it.
                isDelMode = true;
                delete_btn.setVisibility(View.GONE);
                all_check_cb.setVisibility(View.VISIBLE);
                ll_btns.setVisibility(View.VISIBLE);
                mAccreditUserListViewAdapter.setDelMode(true);
                mAccreditUserListViewAdapter.notifyDataSetChanged();
                return true;
            }
        });

    }
}
