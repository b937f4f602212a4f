/*
 * Shows the first step of password recovery, which offers recovery by phone or by email. Both
 * options are made focusable and share this fragment as their click listener. A tap on the phone
 * option adds an AL_FindPWStartFrag through BaseFragment.addFragment.
 */
package com.zalmevik.snap.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseFragment;
import com.zalmevik.snap.login.AL_FindPWStartFrag;

public class FindPWFirstFrag extends BaseFragment implements
		View.OnClickListener {
	private View rootView;
	private static final String TAG="RegisterFirstFrag";
	private TextView mPhoneFind;
	private TextView mEmailFind;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.findpw_0, container,false);
		findView();
		return rootView;
	}

	/**
	 * Must run after inflation in onCreateView, since both views are looked up inside rootView.
	 */
	private void findView() {
		mPhoneFind = (TextView)rootView. findViewById(R.id.tx_findbyphone);
		mEmailFind = (TextView)rootView. findViewById(R.id.tx_findbyemail);
		mPhoneFind.setFocusable(true);
		mEmailFind.setFocusable(true);
		mPhoneFind.setOnClickListener(this);
		mEmailFind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tx_findbyphone:
			addFragment(new AL_FindPWStartFrag());
			break;


		default:
			break;
		}
	}

}
