/*
 * Singleton that plays bgm.mp3 from the app assets in a loop, starting as soon as Init prepares
 * it; the activity's onPause and onResume pause and restart it. Both lifecycle methods return
 * early while no player has been created.
 */
package com.welvinor.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioMgr {

    private static AudioMgr _instance = null;

    public static AudioMgr I() {
        if (null == _instance) {
            _instance = new AudioMgr();
        }
        return _instance;
    }

    private Activity mActivity;
    private MediaPlayer mPlayer;

    public void Init(Activity activity) {
        mActivity = activity;
        AssetManager as = mActivity.getResources().getAssets();
        mPlayer = new MediaPlayer();
        // Try-with-resources closes the asset descriptor once prepare has read it; a missing or
        // unreadable asset is logged instead of thrown.
        try (AssetFileDescriptor aff = as.openFd("bgm.mp3")) {
            mPlayer.setDataSource(aff.getFileDescriptor(),aff.getStartOffset(),aff.getLength());
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        }catch (IOException e){
            e.printStackTrace();
            MyLogger.error("AudioMgr Init Err=> "+e);
        }
    }

    public void onPause()
    {
        if(mPlayer==null)
        {
            return;
        }
        if(mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void onResume()
    {
        if(mPlayer==null)
        {
            return;
        }
        // Starts only when not already playing, so repeated resumes don't restart the track.
        if(!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }
}
