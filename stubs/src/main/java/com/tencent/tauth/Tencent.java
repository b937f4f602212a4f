/* Stand-in for the QQ share SDK (com.tencent.tauth): shareToQQ accepts the share, keeps its params for a test to read and reports success. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    public static Bundle lastSharedParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastSharedParams = params;
        listener.onComplete(params);
    }
}
