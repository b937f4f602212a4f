/*
 * Shows a reset guide screen whose camera image blinks between a blue and a red picture. onCreate
 * posts the first Blink message, and each handled Blink message swaps the image and queues the
 * next one 500 ms later, so the loop feeds itself. onDestroy removes the pending message to stop
 * the loop, and tapping the main layout finishes the activity.
 */
package com.zalmevik.snap.bindDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmevik.snap.R;
import com.zalmevik.snap.common.BaseActivity;

/**
 *         重置引导页面2
 */
public class CA_ResetGuide_2 extends BaseActivity {

    private final static String TAG = "CameraResettingGuide";

    private RelativeLayout rl_main;

    private ImageView iv_camera_resetting_guide;

    /**
     * The only message code the handler reacts to; onDestroy removes pending messages by this same
     * code.
     */
    private final int Blink = 1;

    public CA_ResetGuide_2() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ca_resetguide_2);

        rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        iv_camera_resetting_guide = (ImageView) findViewById(R.id.iv_camera_resetting_guide);

        rl_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Message msg = new Message();
        msg.what = Blink;
        // The loop starts with "blue", so the first frame shown is the blue image.
        msg.obj = "blue";
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Without this, the message queued 500 ms ahead would keep re-posting itself and setting
        // the image after the activity is gone.
        handler.removeMessages(Blink);
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Blink:

                    Message msgNew = new Message();
                    msgNew.what = Blink;
                    // Any obj other than "blue" takes the red branch. Trace: "blue" shows blue and
                    // queues "red"; 500 ms later "red" shows red and queues "blue", giving one
                    // blue-red cycle per second.
                    if (msg.obj.equals("blue")) {
                        iv_camera_resetting_guide.setImageResource(R.drawable.ico_camera_blue);
                        msgNew.obj = "red";
                        handler.sendMessageDelayed(msgNew, 500);
                    } else {
                        iv_camera_resetting_guide.setImageResource(R.drawable.ico_camera_red);
                        msgNew.obj = "blue";
                        handler.sendMessageDelayed(msgNew, 500);
                    }

                    break;

                default:
                    break;
            }
        }

    };

}
