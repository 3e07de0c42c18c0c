/*
 * Activity that sets up FirebaseMgr and the ad managers in onCreate and pauses or resumes AudioMgr
 * with the lifecycle. Native callers reach callJava either directly through onJniCall or by
 * posting a message with what 1000 and a String obj to the main-thread handler. Both paths end in
 * MyLogger.log.
 */
package com.welvinor.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.ads.ADMgr;
import com.cydezo.sdk.ads.FirebaseMgr;
import com.cydezo.sdk.ads.config.SDKBuilder;
import com.cydezo.sdk.ads.config.SDKMgr;

public class SGameActivity extends EsActivity implements JniBridge {

    ImageView imageView;
    static final int HANDLER_MSG_CALLJAVA = 1000;

    /**
     * Bound to the main looper, so messages posted from any thread run callJava on the UI thread;
     * any other message code goes only to the base handler.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            if (inputMessage.what == HANDLER_MSG_CALLJAVA) {
                String tag = (String) inputMessage.obj;
                callJava(tag);
            }
            super.handleMessage(inputMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because Android requires window features to be requested
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        {
            //firebase初始化
            FirebaseMgr.I().Init(this);

            // The builder, with debug ads off, must reach SDKMgr before ADMgr.InitAd runs below.
            SDKBuilder builder = new SDKBuilder();
            builder.DebugAd = false;
            builder.ADPlatform = ADConstant.ADPlatform.AdMob;
            SDKMgr.setBuilder(this, builder);
            // 广告模块初始化
            ADMgr.I().InitAd(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These calls do nothing until AudioMgr.Init has created the player.
        AudioMgr.I().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioMgr.I().onResume();
    }

    @Override
    public void onJniCall(String tag) {
        callJava(tag);
    }

    private void callJava(String server) {
        MyLogger.log(server);
    }
}
