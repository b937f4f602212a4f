/*
 * A fragment for the main device screen: it offers the ways to start binding a camera, shows the
 * bound devices, and reacts to messages posted to its MyHandler. Every add path (the add icon, its
 * caption, the barcode text and the three pop-up rows) starts CA_ResetGuide_1 with a bindtype
 * extra of auto, qrcode or manual. setType has to be called before the view is created, because
 * onCreateView reads mType once to pick the initial panel and texts. MyHandler drives the binding
 * flow: MSG_SEND_NETWORK opens a wait dialog and queues MSG_GET_DEVLIST_DELAY, which closes the
 * dialog and shows mEditDev. MSG_MODIFY_NAME_SUCCESS renames the entry that was last long-pressed.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.R;
import com.zalmevik.snap.bindDevice.CA_ResetGuide_1;
import com.zalmevik.snap.common.AcInfo;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.common.SlidFragActivity;
import com.zalmevik.snap.utils.EditAcAdapter;
import com.zalmevik.snap.utils.EditAcDialog;
import com.zalmevik.snap.utils.LinkWifiDialog;
import com.zalmevik.snap.utils.MyDeviceInfo;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CA_mainFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "FindCameraFragment";
    /**
     * Screen modes passed to setType. onCreateView reads the value to choose the visible panel and
     * its texts.
     */
    public static final int TYPE_ADDDEV = 0;
    public static final int TYPE_FINDDEV = 1;
    public static final int TYPE_EDITDEV = 2;
    public static final int TYPE_NOTFINDDEV = 3;

    /**
     * Horizontal shift of the pop-up in dp. It is converted to pixels with the screen density each
     * time the pop-up is shown.
     */
    private static final int POP_WINDOW_OFFSET = 116;

    /**
     * Serves as a Message what code in MyHandler. A message with this code closes the wait dialog
     * and shows the device list.
     */
    public static final int MSG_GET_DEVLIST_DELAY = 2000;
    public static final int MSG_MODIFY_NAME_SUCCESS = 1;
    public static final int MSG_UNBIND_SUCCESS = 2;
    public static final int MSG_SEND_NETWORK = 3;
    private int mType = TYPE_ADDDEV;

    private View PopView;
    private ImageView img_slid;
    private ImageView img_pop_window;
    private ImageView img_add_ac;		// scan camera 
    private RelativeLayout rl_add_ac;

    private TextView add_device_byBarcode;
    private TextView tv_add_ac_1, tv_add_ac_2;
    private TextView tv_ca_main_fragment_click;

    private RelativeLayout rl_find_ac_list, rl_edit_ac_list;

    private ListView lv_edit_ac_list;
    public EditAcAdapter editAcAdapter;

    private EditAcDialog editAcDialog;
    private WaitDialog waitDialog;
    private LinkWifiDialog linkWifiDialog;
    /**
     * Index into mEditDev of the item last long-pressed. It is -1 until the first long press, and
     * MSG_MODIFY_NAME_SUCCESS uses it to find the entry to rename.
     */
    private int mFocusEditItemPos = -1;

    private List<MyDeviceInfo> mFindDevList;
    /**
     * Devices shown in the edit panel. Rows of lv_edit_ac_list and mFocusEditItemPos both refer to
     * positions in this list.
     */
    private ArrayList<MyDeviceInfo> mEditDev = new ArrayList<MyDeviceInfo>();

    /**
     * Created along with the fragment. MyHandler keeps only a weak reference back to it.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
        Log.i(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.ca_main_fragment, container, false);
        // ################ IDs ########################
        img_slid = (ImageView) v.findViewById(R.id.img_slid_common);
        img_pop_window = (ImageView) v.findViewById(R.id.img_pop_window_common);
        img_add_ac = (ImageView) v.findViewById(R.id.img_add_ac);
        rl_add_ac = (RelativeLayout) v.findViewById(R.id.rl_add_ac);
        add_device_byBarcode = (TextView) v.findViewById(R.id.tv_add_device_byBarcode);
        tv_add_ac_1 = (TextView) v.findViewById(R.id.tv_add_ac_1);
        tv_add_ac_2 = (TextView) v.findViewById(R.id.tv_add_ac_2);
        tv_ca_main_fragment_click = (TextView) v.findViewById(R.id.tv_ca_main_fragment_click);
        rl_find_ac_list = (RelativeLayout) v.findViewById(R.id.rl_find_ac_list);
        rl_edit_ac_list = (RelativeLayout) v.findViewById(R.id.rl_edit_ac_list);
        lv_edit_ac_list = (ListView) v.findViewById(R.id.lv_edit_ac);

        // Listeners and the pop-up are set up before the mode switch. PopUpWindow needs
        // img_pop_window to have been looked up already.
        setViewClickListeners();
        PopUpWindow();

        //controlling ui displayed
        switch (mType) {
            // Add and find modes keep the layout's defaults. The not-found mode swaps the icon and
            // both texts for their failure versions.
            case TYPE_ADDDEV:
            case TYPE_FINDDEV:
                break;
            case TYPE_EDITDEV:
                setEditAcRLVisibleOnly();
                break;
            case TYPE_NOTFINDDEV:
                img_add_ac.setBackgroundResource(R.drawable.ico_scan_failed);
                tv_add_ac_1.setText(R.string.search_ac_failed_tx1);
                tv_add_ac_2.setText(R.string.search_ac_failed_tx2);
                break;
        }
        return v;
    }

    private void setViewClickListeners() {
        img_slid.setOnClickListener(this);
        img_add_ac.setOnClickListener(this);
        lv_edit_ac_list.setOnItemLongClickListener(this);

        add_device_byBarcode.setOnClickListener(this);
        tv_ca_main_fragment_click.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The icon and its caption share one path: the guide with bindtype auto.
            case R.id.img_add_ac:
            case R.id.tv_ca_main_fragment_click:
                Log.v(TAG, "R.id.img_add_ac");
                Bundle bundle = new Bundle();
                bundle.putString("bindtype", "auto");
                Intent it = new Intent(getActivity(), CA_ResetGuide_1.class);
                it.putExtras(bundle);
                startActivity(it);
                break;
            case R.id.tv_add_device_byBarcode:
                Log.v(TAG, "R.id.tv_add_device_byBarcode");
                Bundle bundle1 = new Bundle();
                bundle1.putString("bindtype", "qrcode");
                Intent it1 = new Intent(getActivity(), CA_ResetGuide_1.class);
                it1.putExtras(bundle1);
                startActivity(it1);
                break;
            case R.id.img_slid_common:
                Log.v(TAG, "R.id.img_slid_common");
                ((SlidFragActivity) getActivity()).toggle();
                break;
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        Log.v(TAG, "click lv_edit_ac_list");
        // Saved so MyHandler can apply the new name to this entry once the rename succeeds.
        mFocusEditItemPos = pos;// record item position
        editAcDialog = new EditAcDialog(getActivity(), R.style.dialog_style, mEditDev.get(pos));
        editAcDialog.show();
        // Returning false means the long press is not reported as consumed.
        return false;
    }

    public void setType(int type) {
        mType = type;
    }

    private void setEditAcRLVisibleOnly() {
        rl_add_ac.setVisibility(View.INVISIBLE);
        rl_find_ac_list.setVisibility(View.INVISIBLE);
        rl_edit_ac_list.setVisibility(View.VISIBLE);
    }

    private void setFindAvRLVisibleOnly() {
        rl_add_ac.setVisibility(View.INVISIBLE);
        rl_find_ac_list.setVisibility(View.VISIBLE);
        rl_edit_ac_list.setVisibility(View.INVISIBLE);
    }

    public void setFindDeviceList(List<MyDeviceInfo> list) {
        // Copies the given elements into a new ArrayList, so later adds or removes on the caller's
        // list leave mFindDevList unchanged.
        mFindDevList = new ArrayList<MyDeviceInfo>(list);
    }

    // pop window
    private void PopUpWindow() {
        PopView = LayoutInflater.from(getActivity()).inflate(R.layout.ca_pop_window, null);
        final RelativeLayout rl_auto = (RelativeLayout) PopView.findViewById(R.id.rl_auto);
        final RelativeLayout rl_code = (RelativeLayout) PopView.findViewById(R.id.rl_code);
        final RelativeLayout rl_manual = (RelativeLayout) PopView.findViewById(R.id.rl_manual);

        // Created non-focusable, then made focusable and outside-touchable with a background
        // drawable, so a tap outside the pop-up dismisses it.
        final PopupWindow pop = new PopupWindow(PopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        img_pop_window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "pop window click, pop = " + pop);
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    // Shifts the pop-up left of its anchor by the offset in pixels. For example,
                    // at density 2.0, 116 dp becomes 232 px, giving an x offset of -232.
                    pop.showAsDropDown(v, -(int) (POP_WINDOW_OFFSET * getActivity().getResources().getDisplayMetrics().density), 0);
                }

            }
        });

        // Each menu row opens the guide with its own bindtype, then closes the pop-up.
        rl_auto.setOnClickListener(new View.OnClickListener() {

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
        rl_code.setOnClickListener(new View.OnClickListener() {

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
        rl_manual.setOnClickListener(new View.OnClickListener() {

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
     * Switches to the edit panel, turns each entry of mEditDev into an AcInfo holding its ID and
     * name, and passes the whole list to saveAcInfo. An empty mEditDev passes an empty list.
     */
    private void showMyDevList() {
        // according binding acs to input name list
        setEditAcRLVisibleOnly();
        ArrayList<AcInfo> acInfos = new ArrayList<AcInfo>();
        for (int i = 0; i < mEditDev.size(); i++) {
            Log.d(TAG, "the binding" + i + "ac name = " + mEditDev.get(i).mDevName);
            AcInfo itemAcInfo = new AcInfo(mEditDev.get(i).mDevID, mEditDev.get(i).mDevName);
            acInfos.add(itemAcInfo);
        }
        saveAcInfo(acInfos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "enter onActivityResult function");
        // Only RESULT_OK is handled: the scanned text under the key result is logged and shown in
        // a toast. In that case data must be non-null, and other result codes do nothing.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Bundle bundle = data.getExtras();
                String barCodeScanResult = bundle.getString("result");
                Log.i(TAG, "scanResult = " + barCodeScanResult);
                Toast.makeText(getActivity(), "scanResult = " + barCodeScanResult, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and its active network reports
     * isAvailable. A missing manager or no active network gives false.
     */
    private boolean detectNetwork(Context context) {
        boolean isAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w(TAG, "fragment onStop");
    }


    private void startWaitDlg() {
        // The callback does nothing. The wait dialog is instead closed by MSG_GET_DEVLIST_DELAY in
        // MyHandler.
        waitDialog = new WaitDialog(getActivity(), R.style.dialog_style, new CallBackInterface() {
            @Override
            public void notifyReceivedMsg(String message) {
            }
        });
        waitDialog.setTextTip(R.string.find_ac);
        waitDialog.show();
    }

    private void startLinkWifiDlg() {
        linkWifiDialog = new LinkWifiDialog(getActivity(), R.style.dialog_style);
        linkWifiDialog.show();
        // The no-link button only closes the dialog.
        linkWifiDialog.getNoLinkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkWifiDialog.dismiss();
            }
        });
    }

    /**
     * Opens the guide without a bindtype extra, unlike the add paths.
     */
    public void scanAgain() {
        Intent it = new Intent(getActivity(), CA_ResetGuide_1.class);
        startActivity(it);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive.
     */
    public static class MyHandler extends Handler {
        WeakReference<CA_mainFragment> fragmentWeakReference;

        MyHandler(CA_mainFragment fragment) {
            fragmentWeakReference = new WeakReference<CA_mainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CA_mainFragment fragment = fragmentWeakReference.get();
            switch (msg.what) {
                case MSG_SEND_NETWORK:
                    // waiting binding for certain time
                    fragment.startWaitDlg();
                    // The message obj must be a Bundle. ssid and password default to empty strings
                    // when they are absent.
                    Bundle bld = (Bundle) msg.obj;
                    String ssid = bld.getString("ssid", "");
                    String passwd = bld.getString("password", "");
                    // Queues MSG_GET_DEVLIST_DELAY with no delay, so the wait dialog is dismissed
                    // and the list shown on a later pass of this handler.
                    sendEmptyMessage(MSG_GET_DEVLIST_DELAY);
                    break;
                case MSG_MODIFY_NAME_SUCCESS:
                    // Writes the new name from msg.obj into the entry at mFocusEditItemPos, then
                    // passes the list to the adapter and redraws it.
                    fragment.mEditDev.get(fragment.mFocusEditItemPos).mDevName = (String) msg.obj;
                    fragment.editAcAdapter.setNameList(fragment.mEditDev);
                    fragment.editAcAdapter.notifyDataSetChanged();
                    break;
                case MSG_UNBIND_SUCCESS:
                    break;
                case MSG_GET_DEVLIST_DELAY:
                    // Relies on the waitDialog created by startWaitDlg in the MSG_SEND_NETWORK
                    // case, which runs first in this flow.
                    fragment.waitDialog.dismiss();
                    fragment.showMyDevList();
                    break;
            }
        }
    }
}
