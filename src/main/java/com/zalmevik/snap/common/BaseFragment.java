/*
 * Gives fragments shared helpers to swap fragments in the activity's R.id.content container and to
 * persist small values in preferences. Strings, ints and booleans live in separate files
 * ("userInfo", "flag", "flag_fragment"), so one key can hold a value of each type without
 * collision. saveAcInfo serializes a whole account list, Base64-encodes the bytes and stores them
 * as one string that getAcInfo decodes back. Each helper calls getActivity(), so the fragment must
 * be attached when they run.
 */
package com.zalmevik.snap.common;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevik.snap.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class BaseFragment extends Fragment{
	private static final String TAG = "BaseFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	// initial:如果是第一个界面用true
	protected void changeFragment(Fragment newFrag, boolean init) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, newFrag);
		// With init false the replacement goes on the back stack so Back restores the previous
		// fragment; the first screen skips it so Back does not return to an empty container.
		if (!init)
			ft.addToBackStack(null);
		// commitAllowingStateLoss lets the switch run even after the activity has saved its state,
		// where commit would throw; the change may then be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Adds on top of whatever is already in the container, leaving it underneath, and records the
	 * add on the back stack so Back removes only the new fragment.
	 */
	protected void addFragment(Fragment newFrag) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content, newFrag);
		ft.addToBackStack(null);
		ft.commit();
	}
	protected void removeFragment() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Removed without a back stack entry, so Back cannot bring this fragment back.
		ft.remove(this);
		ft.commit();
	}

	public void putValueToTable(String key,String value){
		// Same "userInfo" file as CommonFunction's instance helpers, so string values written here
		// are read there and vice versa.
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getValueFromTable(String key,String defaultValue){
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
		String value = sp.getString(key, defaultValue);
		return value;
	}
	public void putIntToTable(String key,int value){
		SharedPreferences sp = getActivity().getSharedPreferences("flag", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getIntToTable(String key,int defaultValue){
		SharedPreferences sp = getActivity().getSharedPreferences("flag", getActivity().MODE_PRIVATE);
		int value = sp.getInt(key, defaultValue);
		return value;
	}
	public void saveAcInfo(ArrayList<AcInfo> acInfoList)
	{
		for(int i = 0; i < acInfoList.size(); i++)
		{
			Log.v(TAG, "saveAcnfo---" + acInfoList.get(i).getNickName());
		}
		SharedPreferences preferences = getActivity().getSharedPreferences("base64", getActivity().MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// The list is written as one object graph, so every element must be Serializable; the
			// new string replaces any list saved earlier.
			oos.writeObject(acInfoList);
			// encode the raw serialized bytes so the binary data survives the round trip
			String infoBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("acinfo", infoBase64);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public ArrayList<AcInfo> getAcInfo()
	{
		// Stays the result when nothing has been saved yet or reading fails, because each catch
		// below only prints the error.
		ArrayList<AcInfo> acInfoList = new ArrayList<AcInfo>();
		final SharedPreferences preferences = getActivity().getSharedPreferences("base64", getActivity().MODE_PRIVATE);
		String infoBase64 = preferences.getString("acinfo", "");
		byte[] base64 = Base64.decode(infoBase64, Base64.NO_WRAP);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
			try {
				// The cast is unchecked and assumes the stored object is the ArrayList written by
				// saveAcInfo.
				acInfoList = (ArrayList<AcInfo>) bis.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return acInfoList;
	}
	
	
	public void putBooleanToTable(String key,Boolean value){
		SharedPreferences sp = getActivity().getSharedPreferences("flag_fragment", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public Boolean getBooleanToTable(String key,Boolean defaultValue){
		SharedPreferences sp = getActivity().getSharedPreferences("flag_fragment", getActivity().MODE_PRIVATE);
		Boolean value = sp.getBoolean(key, defaultValue);
		return value;
	}
}
