/*
 * Edits a camera's alarm settings on one screen by switching five layouts (alarmset, exception,
 * target, al_telephonenumber, change_telnum) between VISIBLE and GONE; the back key and the title
 * back button step back through them. Camera data is requested through InterfaceToCamera.startCam
 * with a code, and the reply arrives on MyHandler under the same code: 154 for the first load, 152
 * for the alarm level, 86 after a level is set. The contact lists are loaded and uploaded through
 * InterfaceToCloud on worker threads started from mhandler, and the results come back with
 * runOnUiThread. State is shared through static DateSpan fields: the phone and email lists the
 * adapters show, the level and the switch flag. Edits change those lists first, and
 * SET_ALARMINGSETTINGS then uploads whatever they hold at that moment.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.Interface.InterfaceToCloud;
import com.zalmevik.snap.R;
import com.zalmevik.snap.ui.camerasetting.CM_Setting_Onoff_Video;
import com.zalmevik.snap.ui.camerasetting.CM_Setting_Time;
import com.zalmevik.snap.utils.DateSpan;
import com.zalmevik.snap.utils.DateSpanAdapter;
import com.zalmevik.snap.utils.MyToggleButton;
import com.zalmevik.snap.utils.WaitDialog;
import com.zalmevik.snap.wifi.CallBackInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Clicks on every panel control land in onClick. A click on the time-span list opens the span
 * editor, and a long click on it deletes that span.
 */
public class CM_Camera_AlarmSet extends Activity implements
    View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private final String TAG ="CM_Camera_AlarmSet";
    /**
     * The five panels act as separate screens: each navigation step makes one visible and hides
     * the others, and back decides its step from the one that is visible. title_back_alarmset is
     * the title bar's back button.
     */
    private LinearLayout alarmset, exception, target , title_back_alarmset , al_telephonenumber,
            change_telnum;
    private TextView tv_camera_alarm_exception, tv_camera_alarm, tv_alarm_target,
            tv_alarm_high, tv_alarm_middle, iv_camera_alarm_title, tv_alarm_low ; 
    private ImageView iv_camera_alarm_addtime, iv_camera_alarm_addtel,iv_camera_alarm_addemail, iv_camera_alarm_exception, iv_alarm_target,icon_change;
    private RadioButton rb_alarm_high, rb_alarm_middle, rb_alarm_low;
    private EditText camera_alarm_input_tel;
    private Button camera_addtel_ok,btn_camera_changetel_cancel, btn_camera_changetel_ok;
    private TextView camera_telnum;
    private MyToggleButton tgbtn_alert;
    private ListView lv_camera_alarm_timelist, telephone_list,email_list;
    /**
     * Time-span list adapter. The reply to request 154 replaces it with a new instance, so code
     * must read this field rather than keep a copy.
     */
    private DateSpanAdapter adapter;
    /**
     * teladapter shows phone numbers (flag 0) and emailadapter shows email addresses (flag 1).
     */
    private TelListAdapter teladapter,emailadapter;
    /**
     * Static, so every instance shares it. Another screen sets it through setHandler, and
     * MyHandler sends the switch state to it on what 86 and 153.
     */
    private static Handler ahandler;
    private Context mContext;
    private String  ukey, type, devId;
    /**
     * Text of the contact picked in the list and now being edited, or null when the editor was
     * opened to add. camera_addtel_ok removes this value before it appends the new one.
     */
    private String curItem;
    /**
     * Codes handled by mhandler: GET loads both contact lists from the cloud, SET uploads them.
     */
    private final int GET_ALARMINGSETTINGS = 88;
    private final int SET_ALARMINGSETTINGS = 99;
    private RelativeLayout layout_exception;
    /**
     * Reply target for InterfaceToCamera requests and for the DateSpan calls that receive it. It
     * is built with the no-argument Handler constructor during construction, so it runs on the
     * thread that created the activity.
     */
    private MyHandler handler = new MyHandler();
    /**
     * mDialog covers the level request, devDialog the first load and tDialog the contact load.
     * MyHandler closes the first two on any message, while only the GET result closes tDialog.
     */
    private WaitDialog mDialog,tDialog,devDialog;
    private CallBackInterface mCallBackInterface;
    /**
     * Each TelListAdapter constructor writes flag, so after onCreate it holds 1 from the email
     * adapter. typeflag says what the editor holds: 0 phone, 1 email, -1 before the editor has
     * been opened. camera_addtel_ok treats -1 the same as empty input.
     */
    private int flag, typeflag = -1;
    /**
     * Kind of the contact picked in the list: 0 phone, 1 email. While it is -1 no row has been
     * clicked: the change button then does nothing, and delete only switches to the target panel.
     */
    private int cancelflag = -1;
    /**
     * Row position of the entry being deleted. It is used as an index in remove(int),
     * not as a value.
     */
    public int currentId = -1;
    private int index = -1;
    /**
     * Must be called before a what 86 or 153 reaches MyHandler, because that branch sends to
     * ahandler.
     */
    public static void setHandler(Handler mhandler) {
        ahandler = mhandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.cm_camera_alarmset);
        type = getIntent().getStringExtra("type");
        ukey = getIntent().getStringExtra("ukey");
        devId = getIntent().getStringExtra("devId");
        // Registers mhandler with CM_Setting_Time, so that screen can post messages to this one's
        // UI handler.
        CM_Setting_Time.setHandler(mhandler);
        // Must come before the WaitDialogs are built, because it creates mCallBackInterface, which
        // they receive.
        findView();
        // Shows whatever DateSpan already holds for this type until the reply to 154 replaces the
        // adapter.
        adapter = new DateSpanAdapter(CM_Camera_AlarmSet.this, type);
        lv_camera_alarm_timelist.setAdapter(adapter);
        mDialog = new WaitDialog(mContext, R.style.dialog_style, mCallBackInterface);
        mDialog.setTextTip(R.string.camerasetting_wait_devinfo);
        devDialog = new WaitDialog(mContext, R.style.dialog_style, mCallBackInterface);
        devDialog.setTextTip(R.string.camerasetting_wait_devinfo);
        // devDialog stays up until MyHandler gets its first message, which is normally the reply
        // to request 154.
        devDialog.show();
        // Both adapters wrap the static DateSpan lists directly, so changes to those lists appear
        // after notifyDataSetChanged.
        teladapter = new TelListAdapter(this,0);
        emailadapter = new TelListAdapter(this,1);
        telephone_list.setAdapter(teladapter);
        email_list.setAdapter(emailadapter);
		// The thread is a field and a Thread can be started only once; onCreate runs once per
		// instance.
		getAlarmSettingThread.start();
    }

	
	/**
	 * Sends request 154 off the UI thread. MyHandler case 154 parses the reply into DateSpan and
	 * rebuilds the span list.
	 */
	Thread getAlarmSettingThread = new Thread(new Runnable() {

		@Override
		public void run() {
			InterfaceToCamera tocamera = InterfaceToCamera.getInstance();
			// Every request in this class first sets this activity's MyHandler on
			// InterfaceToCamera.getInstance(), so that its reply comes here.
			InterfaceToCamera.getInstance().setHandler(handler);
			tocamera.startCam(154, null);
		}
	});

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The keyboard is hidden on every key press. Back is handled here without calling the
        // superclass, and this method returns false for it.
        setInputMethodStatus(false);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // From target or exception, back returns to alarmset. From alarmset it closes the
                // screen. From the editor or the change panel it returns to target.
                if (target.getVisibility() == View.VISIBLE
                        || exception.getVisibility() == View.VISIBLE) {
                    alarmset.setVisibility(View.VISIBLE);
                    exception.setVisibility(View.GONE);
                    al_telephonenumber.setVisibility(View.GONE);
                    change_telnum.setVisibility(View.GONE);
                    target.setVisibility(View.GONE);
                    iv_camera_alarm_title
                            .setText(getResources().getString(R.string.camera_setting_alertSetting));
                }  else if (alarmset.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    alarmset.setVisibility(View.GONE);
                    exception.setVisibility(View.GONE);
                    al_telephonenumber.setVisibility(View.GONE);
                    change_telnum.setVisibility(View.GONE);
                    target.setVisibility(View.VISIBLE);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void findView() {
        alarmset = (LinearLayout) findViewById(R.id.alarmset);
        exception = (LinearLayout) findViewById(R.id.exception);
        target = (LinearLayout) findViewById(R.id.target);
        title_back_alarmset = (LinearLayout) findViewById(R.id.title_back_alarmset);
        al_telephonenumber = (LinearLayout) findViewById(R.id.al_telnumber);
        change_telnum = (LinearLayout) findViewById(R.id.change_telnum);

        tv_camera_alarm_exception = (TextView) findViewById(R.id.tv_camera_alarm_exception);
        lv_camera_alarm_timelist = (ListView) findViewById(R.id.lv_camera_alarm_timelist);
        email_list = (ListView) findViewById(R.id.email_list);
        telephone_list = (ListView) findViewById(R.id.telephone_list);
        iv_camera_alarm_addtime = (ImageView) findViewById(R.id.iv_camera_alarm_addtime);
        iv_camera_alarm_addtel = (ImageView) findViewById(R.id.iv_camera_alarm_addtel);
        iv_camera_alarm_addemail = (ImageView) findViewById(R.id.iv_camera_alarm_addemail);
        iv_camera_alarm_exception = (ImageView) findViewById(R.id.iv_camera_alarm_exception);
        iv_alarm_target = (ImageView) findViewById(R.id.iv_alarm_target);
        icon_change = (ImageView) findViewById(R.id.icon_change);
        tv_camera_alarm = (TextView) findViewById(R.id.tv_camera_alarm);
        camera_telnum = (TextView) findViewById(R.id.camera_telnum);
        iv_camera_alarm_title = (TextView) findViewById(R.id.iv_camera_alarm_title);
        camera_alarm_input_tel = (EditText) findViewById(R.id.camera_alarm_input_tel);
        camera_addtel_ok = (Button) findViewById(R.id.camera_addtel_ok);
        btn_camera_changetel_cancel = (Button) findViewById(R.id.btn_camera_changetel_cancel);
        btn_camera_changetel_ok = (Button) findViewById(R.id.btn_camera_changetel_ok);
        tv_camera_alarm.setText(getResources().getString(R.string.camera_alarm_time));
        tv_alarm_target = (TextView) findViewById(R.id.tv_alarm_target);
        tv_alarm_high = (TextView) findViewById(R.id.tv_alarm_high);
        tv_alarm_middle = (TextView) findViewById(R.id.tv_alarm_middle);
        tv_alarm_low = (TextView) findViewById(R.id.tv_alarm_low);
        tgbtn_alert = (MyToggleButton) findViewById(R.id.tgbtn_alert);
        rb_alarm_high = (RadioButton) findViewById(R.id.rb_alarm_high);
        rb_alarm_middle = (RadioButton) findViewById(R.id.rb_alarm_middle);
        rb_alarm_low = (RadioButton) findViewById(R.id.rb_alarm_low);
        layout_exception = (RelativeLayout) findViewById(R.id.layout_exception);
        iv_camera_alarm_addtime.setOnClickListener(this);
        iv_camera_alarm_title.setOnClickListener(this);
        iv_camera_alarm_exception.setOnClickListener(this);
        iv_alarm_target.setOnClickListener(this);
        iv_camera_alarm_addtel.setOnClickListener(this);
        iv_camera_alarm_addemail.setOnClickListener(this);
        btn_camera_changetel_ok.setOnClickListener(this);
        btn_camera_changetel_cancel.setOnClickListener(this);
        tv_camera_alarm_exception.setOnClickListener(this);
        camera_addtel_ok.setOnClickListener(this);
        tv_alarm_target.setOnClickListener(this);
        lv_camera_alarm_timelist.setOnItemClickListener(this);
        lv_camera_alarm_timelist.setOnItemLongClickListener(this);
        tgbtn_alert.setOnClickListener(this);
        rb_alarm_high.setOnClickListener(this);
        rb_alarm_middle.setOnClickListener(this);
        rb_alarm_low.setOnClickListener(this);
        layout_exception.setOnClickListener(this);
        tv_alarm_high.setOnClickListener(this);
        tv_alarm_middle.setOnClickListener(this);
        tv_alarm_low.setOnClickListener(this);
        title_back_alarmset.setOnClickListener(this);
        // The dialogs get a callback that ignores every message passed to it.
        mCallBackInterface = new CallBackInterface() {
            
            @Override
            public void notifyReceivedMsg(String msg) {
            }
        };
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Takes the same steps as the back key in onKeyDown.
            case R.id.title_back_alarmset:
                setInputMethodStatus(false);
                if (target.getVisibility() == View.VISIBLE
                        || exception.getVisibility() == View.VISIBLE) {
                    alarmset.setVisibility(View.VISIBLE);
                    exception.setVisibility(View.GONE);
                    al_telephonenumber.setVisibility(View.GONE);
                    change_telnum.setVisibility(View.GONE);
                    target.setVisibility(View.GONE);
                    iv_camera_alarm_title
                            .setText(getResources().getString(R.string.camera_setting_alertSetting));
                }else if(alarmset.getVisibility() == View.VISIBLE){
                	finish();
                }
                else {
                    alarmset.setVisibility(View.GONE);
                    exception.setVisibility(View.GONE);
                    al_telephonenumber.setVisibility(View.GONE);
                    change_telnum.setVisibility(View.GONE);
                    target.setVisibility(View.VISIBLE);
                }
                break;
            // Opens the exception panel and asks the camera for code 152. MyHandler case 152 sets
            // the radio buttons from the reply, and mDialog closes on that message.
            case R.id.tv_camera_alarm_exception:
                alarmset.setVisibility(View.GONE);
                target.setVisibility(View.GONE);
                change_telnum.setVisibility(View.GONE);
                exception.setVisibility(View.VISIBLE);
                al_telephonenumber.setVisibility(View.GONE);
                iv_camera_alarm_title.setText(getResources()
                        .getString(R.string.camera_alarm_exception));
                mDialog.show();
                InterfaceToCamera interfaceToCamera = InterfaceToCamera
                        .getInstance();
                InterfaceToCamera.getInstance().setHandler(handler);
                interfaceToCamera.startCam(152, null);
                break;
            // Opens the contact panel and reloads both lists from the cloud. currentId is reset so
            // that no row index from an earlier pick is left behind.
            case R.id.tv_alarm_target:
                alarmset.setVisibility(View.GONE);
                exception.setVisibility(View.GONE);
                change_telnum.setVisibility(View.GONE);
                al_telephonenumber.setVisibility(View.GONE);
                target.setVisibility(View.VISIBLE);
                currentId = -1;
                iv_camera_alarm_title.setText(getResources()
                        .getString(R.string.camera_alarm_target));
                tDialog = new WaitDialog(mContext, R.style.dialog_style, mCallBackInterface);
                tDialog.setTextTip(R.string.camerasetting_wait_devinfo);
                tDialog.show();
                mhandler.sendEmptyMessage(GET_ALARMINGSETTINGS);
                break;
            case R.id.tgbtn_alert:
                // The switch is flipped locally first, then the new state goes to DateSpan with
                // MyHandler as its reply target, and the span list is redrawn.
                tgbtn_alert.setChecked(!tgbtn_alert.Checked());
                DateSpan.setSwitch(mContext, tgbtn_alert.Checked(), type, handler);
                adapter.notifyDataSetChanged();
                break;
            // Adds a new span: no index extra is passed here, while onItemClick passes one to edit
            // an existing span.
            case R.id.iv_camera_alarm_addtime:
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("ukey", ukey);
                intent.setClass(CM_Camera_AlarmSet.this, CM_Setting_Time.class);
                startActivity(intent);
                break;
            case R.id.tv_alarm_high:
            case R.id.rb_alarm_high:
            case R.id.tv_alarm_middle:
            case R.id.rb_alarm_middle:
            case R.id.tv_alarm_low:
            case R.id.rb_alarm_low:
                // A level's label and its radio button share one branch, and the three buttons are
                // kept exclusive by hand. The chosen level is stored in DateSpan and sent as
                // request 86 in decimal text, and MyHandler handles the reply.
                if(v.getId() == R.id.rb_alarm_high||v.getId() == R.id.tv_alarm_high){
                    rb_alarm_high.setChecked(true);
                    rb_alarm_middle.setChecked(false);
                    rb_alarm_low.setChecked(false);
                    DateSpan.alermLevel = DateSpan.AlermLevel_High;
                }else if(v.getId() == R.id.rb_alarm_middle||v.getId() == R.id.tv_alarm_middle){
                    rb_alarm_middle.setChecked(true);
                    rb_alarm_high.setChecked(false);
                    rb_alarm_low.setChecked(false);
                    DateSpan.alermLevel = DateSpan.AlermLevel_Middle;
                }else if(v.getId() == R.id.rb_alarm_low||v.getId() == R.id.tv_alarm_low){
                    rb_alarm_low.setChecked(true);
                    rb_alarm_high.setChecked(false);
                    rb_alarm_middle.setChecked(false);
                    DateSpan.alermLevel = DateSpan.AlermLevel_Low;
                }
                InterfaceToCamera interToCamera = InterfaceToCamera.getInstance();
                InterfaceToCamera.getInstance().setHandler(handler);
                interToCamera.startCam(86, String.valueOf(DateSpan.alermLevel));
                break;
            // Opens the editor to add a phone number: typeflag 0, and curItem null so that saving
            // only appends.
            case R.id.iv_camera_alarm_addtel:
                al_telephonenumber.setVisibility(View.VISIBLE);
                alarmset.setVisibility(View.GONE);
                exception.setVisibility(View.GONE);
                change_telnum.setVisibility(View.GONE);
                target.setVisibility(View.GONE);
                camera_alarm_input_tel.setFocusable(true);
                typeflag = 0;
                curItem = null;
                camera_alarm_input_tel.setText("");
                iv_camera_alarm_title.setText(getResources()
                        .getString(R.string.telephonenumber));
                setInputMethodStatus(true);
                break;
            // Same as above for an email address, with typeflag 1.
            case R.id.iv_camera_alarm_addemail:
                alarmset.setVisibility(View.GONE);
                exception.setVisibility(View.GONE);
                target.setVisibility(View.GONE);
                change_telnum.setVisibility(View.GONE);
                al_telephonenumber.setVisibility(View.VISIBLE);
                typeflag = 1;
                curItem = null;
                camera_alarm_input_tel.setText("");
                iv_camera_alarm_title.setText(getResources()
                        .getString(R.string.email));
                setInputMethodStatus(true);
                break;
            case R.id.camera_addtel_ok:
            	setInputMethodStatus(false);
                String getstring = camera_alarm_input_tel.getText().toString();
                // matches() needs the whole string to be digits; the * also accepts an empty
                // string, which the length checks rule out. For example 12345678901 passes, while
                // ten digits or a number with dashes gets the length hint.
                Pattern p = Pattern.compile("[0-9]*"); 
                Matcher m = p.matcher(getstring); 
                if(typeflag ==0&&getstring.length()>0){
                	if(getstring.length()==11&&m.matches()){
                		// The duplicate test skips curItem, so an edited entry can be saved
                		// unchanged.
                		if(DateSpan.alerttelList.contains(getstring)&&!getstring.equals(curItem)){
                			Toast.makeText(CM_Camera_AlarmSet.this, "输入号码已存在，请检查后重试", Toast.LENGTH_SHORT).show();
                		}else{
                			// remove(Object) drops the old text; with curItem null it removes
                			// nothing unless the list holds a null. add then appends, so an edited
                			// entry moves to the end: editing B in [A, B, C] to D gives [A, C, D].
                			DateSpan.alerttelList.remove(curItem);
                			DateSpan.alerttelList.add(getstring);
                			// Both messages go to the same handler; the save starts its thread
                			// before the list refresh runs.
                			mhandler.sendEmptyMessage(SET_ALARMINGSETTINGS);
                			mhandler.sendEmptyMessage(DateSpan.REFRESH_TELLIST);
                		}
                	}else{
                		Toast.makeText(CM_Camera_AlarmSet.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                	}
                }
                else if(typeflag == 1&&getstring.length()>0){
                	// The only email check is the presence of '@'. Duplicates are handled as for
                	// phone numbers.
                	if(!getstring.contains("@")){
                		Toast.makeText(CM_Camera_AlarmSet.this, "请输入正确的email地址", Toast.LENGTH_SHORT).show();
                	}else if(DateSpan.alertemailList.contains(getstring)&&!getstring.equals(curItem)){
            			Toast.makeText(CM_Camera_AlarmSet.this, "输入邮箱已存在，请检查后重试", Toast.LENGTH_SHORT).show();
            		}else{
            			DateSpan.alertemailList.remove(curItem);
            			DateSpan.alertemailList.add(getstring);
            			mhandler.sendEmptyMessage(SET_ALARMINGSETTINGS);
                        mhandler.sendEmptyMessage(DateSpan.REFRESH_EMAILLIST);
            		}
                }else{
            		// Reached on empty input, and also when typeflag is still -1.
            		Toast.makeText(CM_Camera_AlarmSet.this, "输入内容为空，请输入", Toast.LENGTH_SHORT).show();
            	}            
                break;
            case R.id.btn_camera_changetel_cancel:
                // This button is labelled as "change". It refills the editor with the entry's old
                // text and leaves the entry (curItem) in the list, so back keeps it. camera_addtel_ok
                // replaces it with the edited value and saves.
                if(cancelflag == 0){
                    al_telephonenumber.setVisibility(View.VISIBLE);
                    alarmset.setVisibility(View.GONE);
                    exception.setVisibility(View.GONE);
                    change_telnum.setVisibility(View.GONE);
                    target.setVisibility(View.GONE);
                    camera_alarm_input_tel.setFocusable(true);
                    typeflag = 0;
                    iv_camera_alarm_title.setText(getResources()
                            .getString(R.string.telephonenumber));
                    // The old text comes from camera_telnum, which the row click filled in.
                    camera_alarm_input_tel.setText(camera_telnum.getText());
                }else if(cancelflag==1){
                    alarmset.setVisibility(View.GONE);
                    exception.setVisibility(View.GONE);
                    target.setVisibility(View.GONE);
                    change_telnum.setVisibility(View.GONE);
                    al_telephonenumber.setVisibility(View.VISIBLE);
                    typeflag = 1;
                    iv_camera_alarm_title.setText(getResources()
                            .getString(R.string.email));
                    camera_alarm_input_tel.setText(camera_telnum.getText());
                }
                break;
            // Deletes the picked row from the list that cancelflag selects. remove(int) removes by
            // position, so currentId must be a valid row of that list, as set by the last row
            // click. The lists are then uploaded and redrawn.
            case R.id.btn_camera_changetel_ok:
                setInputMethodStatus(false);
                alarmset.setVisibility(View.GONE);
                exception.setVisibility(View.GONE);
                target.setVisibility(View.VISIBLE);
                al_telephonenumber.setVisibility(View.GONE);
                change_telnum.setVisibility(View.GONE);
                if(cancelflag ==1){
                    DateSpan.alertemailList.remove(currentId);
                    mhandler.sendEmptyMessage(SET_ALARMINGSETTINGS);
                    emailadapter.notifyDataSetChanged();
                }else if(cancelflag==0){
                    DateSpan.alerttelList.remove(currentId);
                    mhandler.sendEmptyMessage(SET_ALARMINGSETTINGS);
                    teladapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Opening forces the keyboard up for the entry field. Closing hides it through that field's
     * window token, and only while an input method is active.
     */
    private void setInputMethodStatus(boolean isOpen) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        if (isOpen) {
            imm.showSoftInput(camera_alarm_input_tel,
                    InputMethodManager.SHOW_FORCED);
        } else {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(camera_alarm_input_tel.getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Every message first closes devDialog and mDialog, whatever request it answers.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (devDialog.isShowing()) {
                devDialog.dismiss();
            }
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // A camera in rescue state stops handling here with a toast, before what is checked.
            if (msg.arg2 == InterfaceToCamera.ERROR_PPPP_CAMERA_ON_RESCUE_STATE) {
                Toast.makeText(mContext,
                        getResources().getString(R.string.camera_rescure_state),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            switch (msg.what) {
                case InterfaceToCamera.STOP_THREAD:
                    Toast.makeText(mContext,
                            getResources().getString(R.string.login_time_out),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Both what 86 (the reply to the level change) and 153 send the current switch to
                // ahandler as SWITCH_STATE. arg1 is 1 if the switch is on and 0 if off, and obj is
                // the type.
                case 86:
                case 153:
                    Message mg = handler.obtainMessage();
                    mg.arg1 = !tgbtn_alert.Checked() ? 0 : 1;
                    mg.obj = type;
                    mg.what = CM_Setting_Onoff_Video.SWITCH_STATE;
                    ahandler.sendMessage(mg);
                    Toast.makeText(mContext, "设置成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 152:
                    mDialog.dismiss();
                    // obj must be a level in decimal text. Any value other than High or Middle is
                    // treated as Low.
                    int alarm = Integer.valueOf(msg.obj.toString());
                    if (alarm == DateSpan.AlermLevel_High) {
                        DateSpan.alermLevel = DateSpan.AlermLevel_High;
                        rb_alarm_high.setChecked(true);
                        rb_alarm_middle.setChecked(false);
                        rb_alarm_low.setChecked(false);
                    } else if (alarm == DateSpan.AlermLevel_Middle) {
                        DateSpan.alermLevel = DateSpan.AlermLevel_Middle;
                        rb_alarm_middle.setChecked(true);
                        rb_alarm_low.setChecked(false);
                        rb_alarm_high.setChecked(false);
                    } else {
                        DateSpan.alermLevel = DateSpan.AlermLevel_Low;
                        rb_alarm_low.setChecked(true);
                        rb_alarm_middle.setChecked(false);
                        rb_alarm_high.setChecked(false);
                    }
                    break;
                case 154:
                    // obj must be a String. The text "-1" turns the switch off and leaves DateSpan
                    // and the span list as they were.
                    String alarmSetting = new String((String) msg.obj);
                    if(alarmSetting.equals("-1")){
                        tgbtn_alert.setChecked(false);
                        return;
                    }
                    // setData parses the text for this type into DateSpan's static state, so the
                    // switch and a new adapter are built from it afterwards.
                    DateSpan.setData(alarmSetting,type);
                    Log.i(TAG, "收到的数据-=-"+alarmSetting);
                    tgbtn_alert.setChecked(DateSpan.switch_alertSetting);
                    adapter = new DateSpanAdapter(mContext, type);
                    lv_camera_alarm_timelist.setAdapter(adapter);
                default:
                    break;
            }
        }
    }
    /**
     * Handles UI-side work asked for by buttons and by other screens. Cloud calls start on new
     * threads from here, and their results come back through runOnUiThread, because views may only
     * be touched on the main thread.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case GET_ALARMINGSETTINGS:	
				// getAlarmSettings refills the shown lists in place; the UI part below notifies
				// their adapters.
				new Thread() {
					@Override
					public void run() {
						final int resultCode = InterfaceToCloud.getInstance()
								.getAlarmSettings(devId);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Any nonzero code counts as a failure, and the lists are not
								// redrawn.
								if (resultCode == 0) {
									teladapter.notifyDataSetChanged();
									emailadapter.notifyDataSetChanged();
									tDialog.dismiss();
								} else {
									tDialog.dismiss();
									Toast.makeText(CM_Camera_AlarmSet.this, "加载失败，重新加载", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
				break;
			// Uploads what the DateSpan lists hold now. On success it returns to the contact
			// panel. On a nonzero code nothing is shown, and the local lists keep the edit.
			case SET_ALARMINGSETTINGS:
				new Thread() {
					@Override
					public void run() {
						try {
							final int resultCode = InterfaceToCloud.getInstance()
									.setAlarmSettings(devId);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (resultCode == 0) {
										setInputMethodStatus(false);
										alarmset.setVisibility(View.GONE);
										exception.setVisibility(View.GONE);
										change_telnum.setVisibility(View.GONE);
										al_telephonenumber.setVisibility(View.GONE);
										target.setVisibility(View.VISIBLE);
										iv_camera_alarm_title
												.setText(getResources().getString(R.string.camera_alarm_target));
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
					}
				}.start();
				break;
				// These three codes only redraw one list each; nothing is fetched.
				case DateSpan.REFRESH_TELLIST:
					teladapter.notifyDataSetChanged();
					break;
				case DateSpan.REFRESH_EMAILLIST:
					emailadapter.notifyDataSetChanged();
					break;
				case DateSpan.REFRESH_LIST:
					adapter.notifyDataSetChanged();
					break;
				// Shows the success toast only when arg1 is 0; any other value is ignored.
				case 153:
					if (msg.arg1 == 0) {
						Toast.makeText(CM_Camera_AlarmSet.this, "设置成功！", Toast.LENGTH_SHORT).show();
					}
					break;
            }
            };
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("index", position);
        intent.setClass(CM_Camera_AlarmSet.this, CM_Setting_Time.class);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要删除该时间区间吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DateSpan removes the span at this position and gets MyHandler for
                        // replies. REFRESH_LIST then redraws the list through mhandler.
                        DateSpan.Remove(mContext, position, type, handler);
                        mhandler.sendEmptyMessage(DateSpan.REFRESH_LIST);
                    }
                }).setNegativeButton("否", null).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
    
    /**
     * Shows one of the static DateSpan contact lists. The reference is taken in the constructor,
     * so the view only follows that list if it is changed in place rather than replaced. Only
     * mflag 0 and 1 set the list.
     */
    public class TelListAdapter extends BaseAdapter {
        private Context context;
        ArrayList<String> list;
        public TelListAdapter(Context context,int mflag) {
            this.context = context;
            // Writes the activity's flag field, not a field of the adapter.
            flag = mflag;
            if(flag == 0){
                list = DateSpan.alerttelList;
            }else if(flag==1){
                list = DateSpan.alertemailList;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup vgroup) {
            // The holder keeps the position a row shows, and the click listener reads it when the
            // row is clicked, not when it is bound.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.telnum_list_item,
                        null);
                holder.telnum = (TextView) convertView.findViewById(R.id.tv_camera_name);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // recycled rows must point at the row they now show
                holder.position = position;
            }
            holder.telnum.setText(list.get(position).toString());
            Holder mHolder = holder;
            // A new listener is set on each bind. It fills the change panel with the row text and
            // records the row's index, kind and text for the change and delete buttons.
            holder.telnum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    al_telephonenumber.setVisibility(View.GONE);
                    alarmset.setVisibility(View.GONE);
                    exception.setVisibility(View.GONE);
                    target.setVisibility(View.GONE);
                    change_telnum.setVisibility(View.VISIBLE);
                    camera_telnum.setText(list.get(mHolder.position).toString());
                    currentId = mHolder.position;
                    // The kind comes from the text, not from which adapter holds the row: text
                    // found in the phone list counts as phone (0), anything else as email (1).
                    cancelflag = DateSpan.alerttelList.contains(list.get(mHolder.position).toString())?0:1;
                    if(cancelflag ==0){
                        icon_change.setImageResource(R.drawable.ic_phone);
                        btn_camera_changetel_cancel.setText(getResources()
                                .getString(R.string.camera_changetelnum));
                    }else  if(cancelflag == 1){
                        icon_change.setImageResource(R.drawable.ic_email);
                        btn_camera_changetel_cancel.setText(getResources()
                                .getString(R.string.camera_changeemail));
                    }
                    curItem = list.get(mHolder.position).toString();
                }
            });
            return convertView;
        }
    }

    /**
     * Per-row view holder stored as the row view's tag.
     */
    static class Holder {
        int position;
        TextView telnum;
        int flag;
    }
}
