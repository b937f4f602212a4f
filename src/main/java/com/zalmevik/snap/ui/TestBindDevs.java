/*
 * Shows a bind button and a result text view, and each tap on the button only clears the text
 * view.
 */
package com.zalmevik.snap.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevik.snap.R;

public class TestBindDevs extends Activity implements View.OnClickListener {
    Button btn_bind; 
    TextView tv_res;  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.testbinddevs);
	btn_bind=(Button) findViewById(R.id.btn_bind);
	tv_res=(TextView) findViewById(R.id.tv_res);
	btn_bind.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
	// The switch handles only btn_bind, the one view registered with this listener.
	switch (v.getId()) {
	case R.id.btn_bind:
	    tv_res.setText("");
	break;
	}
    }
    
}
