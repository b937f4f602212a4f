/*
 * Static state shared across the app: three lists of scheduled time spans, each with a master
 * switch and keyed by the strings "video", "onoff" and "alarm", plus alert contacts and flags.
 * setData parses a camera command string into one list and its switch. getCommand turns a list and
 * its switch back into that string. setSwitch and Remove change the state and then call
 * saveOntimeInfo, which builds the command and sends it through the InterfaceToCamera singleton
 * with the caller's Handler. setData replaces a list rather than clearing it, so code holding the
 * old list reference stops seeing updates.
 */
package com.zalmevik.snap.utils;

import android.content.Context;
import android.os.Handler;

import com.zalmevik.snap.Interface.InterfaceToCamera;
import com.zalmevik.snap.entity.CameraDateTimeSpanBO;

import java.util.ArrayList;

public class DateSpan {
	/**
	 * Weekday labels, with index 0 for Sunday through 6 for Saturday.
	 */
	public  static final String[] period={"周日","周一","周二","周三","周四","周五","周六"};
	/**时间段类型集合-onoff**/
	public static ArrayList<CameraDateTimeSpanBO> ts_onoff=new ArrayList<CameraDateTimeSpanBO>();
	/**时间段类型集合-videoType**/
	public static ArrayList<CameraDateTimeSpanBO> ts_videoType=new ArrayList<CameraDateTimeSpanBO>();
	/**时间段类型集合-alertSetting**/
	public static ArrayList<CameraDateTimeSpanBO> ts_alertSetting=new ArrayList<CameraDateTimeSpanBO>();
	public static ArrayList<String> answer_list=new ArrayList<String>();
	public static ArrayList<String> question_list=new ArrayList<String>();
	/**推送信息开关**/
	public static boolean flag_pushmsg=true;
	public static  boolean flag_wifi=true;
	/**开关状态**/
	public static boolean switch_onoff=true;
	public static boolean switch_videoType=true;
	public static boolean switch_alertSetting=true;
	public final static int AlermLevel_Low=25;//低
	public final static int AlermLevel_Middle=50;//中
	public final static int AlermLevel_High=100;//高
	public static int alermLevel=AlermLevel_Low;
	public static ArrayList<String> alerttelList=new ArrayList<String>();
	public static ArrayList<String> alertemailList=new ArrayList<String>();
	public static String ukey="";
	public static ArrayList<CameraDateTimeSpanBO> checkedCameraTimeSettingsInfoList=new ArrayList<CameraDateTimeSpanBO>();
    public static void setUkey(String mukey){
    	ukey=mukey;
    }
    /**
     * These setters store the reference they are given and copy nothing, so later changes the
     * caller makes to the list show here.
     */
    public static void setTellist(ArrayList<String> mtellist){
    	alerttelList=mtellist;
    }
    public static void setMaillist(ArrayList<String> mmaillist){
    	alertemailList=mmaillist;
    }
    public static void setFlagPushmsg(boolean mflag_pushmsg){
    	flag_pushmsg=mflag_pushmsg;
    }
    public static void setFlagWifi(boolean mflag_wifi){
    	flag_wifi=mflag_wifi;
    }

    public static final int SEND_REFRESH_MESSAGE=100;
    public static final int REFRESH_TIMEINTERVAL=101;
    public static final int SAVED_ONTIMEITEM=102;
    public static final int REFRESH_ONTIMEITEM=103;
    public static final int REFRESH_TELLIST=104;
    public static final int REFRESH_EMAILLIST=105;
    public static final int REFRESH_LIST=106;
    public static int selectedIndex_onoff=-1;
    
	/**
	 * 
	 * @param context
	 * @param onoff 开关状态
	 * @param type 用于区分类型
	 */
	public static void setSwitch(Context context,boolean onoff,String type,Handler handler){
		// An unrecognised type changes no switch but still saves, which sends the command "0" with
		// type code 0.
		if (type.equals("video")) {
			switch_videoType=onoff;
		}else if (type.equals("onoff")) {
			switch_onoff=onoff;
		}else if (type.equals("alarm")) {
			switch_alertSetting=onoff;
		}
		saveOntimeInfo(context, type,handler);
	}
	public static void saveOntimeInfo(final Context context,final String type,Handler handler){
		String command = getCommand(type);
		InterfaceToCamera mInterfaceToCamera = InterfaceToCamera.getInstance();
		// setHandler runs before startCam on the shared singleton, so the handler from the most
		// recent call is the one installed.
		mInterfaceToCamera.setHandler(handler);
		// Type codes passed to startCam; an unrecognised type keeps 0.
		int typeIO=0;
		if (type.equals("video")) {
			typeIO=98;
		}else if (type.equals("onoff")) {
			typeIO=145;
		}else if (type.equals("alarm")) {
			typeIO=153;
		}
		mInterfaceToCamera.startCam(typeIO, command);
	}
	/**
	 * 
	 * @param type 用于区分类型
	 */
	public static boolean getSwitch(String type){
		boolean onoff=false;
		if (type.equals("video")) {
			onoff=switch_videoType;
		}else if (type.equals("onoff")) {
			onoff=switch_onoff;
		}else{
			onoff=switch_alertSetting;
		}
		return onoff;
	}
	
	public static void Remove(final Context context,int position,final String type,Handler handler){
		// position must be a valid index in the chosen list, otherwise ArrayList.remove throws; an
		// unknown type removes nothing but still saves.
		if (type.equals("video")) {
			ts_videoType.remove(position);
		}else if (type.equals("onoff")) {
		    ts_onoff.remove(position);
		}else if (type.equals("alarm")) {
			ts_alertSetting.remove(position);
		}
		saveOntimeInfo(context, type,handler);
	}

	/**
	 * 
	 * @param 开关状态+预置ID+时间轴
	 * @return 命令串
	 */
	
    public static String getCommand(String type){
    	// An unknown type keeps the empty list and a false switch, so the result is just "0".
    	ArrayList<CameraDateTimeSpanBO> tempTS = new ArrayList<CameraDateTimeSpanBO>();;
    	boolean tempSwitch=false;
    	if (type.equals("video")) {
			tempTS=ts_videoType;
			tempSwitch=switch_videoType;
		}else if (type.equals("onoff")) {
			tempTS=ts_onoff;
			tempSwitch=switch_onoff;
		}else if (type.equals("alarm")) {
			tempTS=ts_alertSetting;
			tempSwitch=switch_alertSetting;
		}
    	// Layout: one switch digit, then for each span a two-digit index, the start time, the end
    	// time, seven weekday entries, a selected digit and a repeat digit.
    	StringBuilder command=new StringBuilder();
    	/**添加开关状态**/
    	if(tempSwitch){
    		command.append("1");
    	}else{
    		command.append("0");
    	}
        // Indices below 10 get a leading zero so each index takes two characters; 3 becomes "03"
        // and 12 stays "12".
        for (int i = 0; i < tempTS.size(); i++) {
        	/**添加预置号**/
        	command.append(i<10?"0"+i:i);
        	/**添加开始时间**/
	    	command.append(tempTS.get(i).getStartTime());
	    	/**添加结束时间**/
	    	command.append(tempTS.get(i).getEndTime());
	    	/**添加星期**/
	    	for (int j = 0; j < 7; j++) {
	    		command.append(tempTS.get(i).getWeek_state()[j]);
			}
	    	command.append(tempTS.get(i).isSelected()?"1":"0");
	    	command.append(tempTS.get(i).isRepeat()?"1":"0");
		}
        command.append("");
    	return command.toString();
    }
    
    /**
     * command must be at least one character long, because substring(0, 1) throws on an empty
     * string; a first character of "0" means off and anything else means on.
     */
    public static void setData(String command,String type){
    	ArrayList<CameraDateTimeSpanBO> tempTS = new ArrayList<CameraDateTimeSpanBO>();
    	boolean tempSwitch=true;
    	if ((command.substring(0, 1).equals("0"))) {
    		tempSwitch=false;
		}
    	// Each span takes 19 characters after the switch digit, and integer division drops a
    	// shorter tail; length 39 gives (39 - 1) / 19 = 2 spans, and length 20 gives 1.
    	int length=(command.length()-1)/19;
    	for (int i = 0; i < length; i++) {
    		CameraDateTimeSpanBO tempSpanBO=new CameraDateTimeSpanBO(type);
        	// Span i starts at 19*i+1: characters 0-1 are the index and are skipped, 2-5 are the
        	// start time, 6-9 the end time, 10-16 the weekdays, 17 selected and 18 repeat. For
        	// example, "1"+"00"+"0800"+"1730"+"0111110"+"1"+"0" gives start "0800", end "1730",
        	// weekdays 1 to 5 set, selected true and repeat false.
        	tempSpanBO.setStartTime(command.substring(19*i+1+2,19*i+1+6));
        	tempSpanBO.setEndTime(command.substring(19*i+1+6,19*i+1+10));
        	for (int j = 0; j < 7; j++) {
        		// Only the character "0" reads as false; any other character reads as true, not
        		// just "1".
        		tempSpanBO.setWeek_state(j,(command.substring(19*i+1+10+j,19*i+1+11+j).equals("0"))?false:true);
    		}
        	tempSpanBO.setSelected(command.substring(19*i+1+17,19*i+1+18).equals("0")?false:true);
        	tempSpanBO.setRepeat(command.substring(19*i+1+18,19*i+1+19).equals("0")?false:true);
        	tempTS.add(tempSpanBO);
		}
    	// An unrecognised type falls through to the alarm list here, whereas getCommand and
    	// saveOntimeInfo match none of the three for it.
    	if(type.equals("onoff")){
    		ts_onoff=tempTS;
    		switch_onoff=tempSwitch;
    	}else if (type.equals("video")) {
			ts_videoType=tempTS;
			switch_videoType=tempSwitch;
		}else{
			ts_alertSetting=tempTS;
			switch_alertSetting=tempSwitch;
		}
    }
}
