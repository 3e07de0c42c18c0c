/*
 * Singleton facade the app calls to load, show and hide banner, native, video, interstitial and
 * splash ads. InitAd stores the activity and posts a message so that Init runs through
 * runOnUiThread. Init takes the interstitial, video and splash objects from SDKMgr.init(), replays
 * banner and native loads queued earlier, shows any interstitial or splash requested earlier, then
 * sets _init. Before _init, loads are queued and shows are only flagged. After it, calls go to
 * SDKMgr or the held ad objects, with each show and hide posted to the UI thread of mActivity,
 * which only InitAd sets.
 */
package com.cydezo.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cydezo.sdk.ads.base.AdShowCallback;
import com.cydezo.sdk.ads.base.BannerLoadData;
import com.cydezo.sdk.ads.base.BaseBanner;
import com.cydezo.sdk.ads.base.BaseConfig;
import com.cydezo.sdk.ads.base.BaseInterstitial;
import com.cydezo.sdk.ads.base.BaseNative;
import com.cydezo.sdk.ads.base.BaseSplash;
import com.cydezo.sdk.ads.base.BaseVideo;
import com.cydezo.sdk.ads.base.NativeLoadData;
import com.cydezo.sdk.ads.config.SDKMgr;
import com.cydezo.sdk.utils.SDKLogger;

import java.util.ArrayList;
import java.util.Objects;

public class ADMgr {
    private Activity mActivity;
    private boolean _init = false;
    protected static ADMgr _Instance = null;

    /**
     * Set when ShowInterstitial or ShowSplash is called before init; Init consumes each flag once.
     */
    boolean mWaitForInterstitial = false;
    boolean mWaitForSplash = false;
    /**
     * Creates the instance on the first call; every later call returns the same one.
     */
    public static ADMgr I() {
        if (_Instance == null) {
            _Instance = new ADMgr();
        }
        return _Instance;
    }

    private BaseInterstitial mInterstitialAd;
    private BaseVideo mVideo;
    private BaseSplash mSplash;
    //缓存一下当前的value
    private ArrayList<BannerLoadData> loadBannerIDs = new ArrayList<>();
    private ArrayList<NativeLoadData> loadNativeIDs = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs ADMgr. An
     * exception thrown in Init is only logged and leaves _init false, so later loads keep
     * queueing.
     */
    private Handler m_InitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Init();
                    }catch (Exception e)
                    {
                        SDKLogger.log( "InitAd err" + e);
                    }
                }
            });
        }
    };

    //广告初始化
    public void InitAd(Activity act)
    {
        if(_init)
            return;
        FirebaseMgr.I().LogEvent("ADMgr Init");
        mActivity = act;
        m_InitHandler.sendEmptyMessage(0);
        SDKLogger.log( "ADMgr Init");
    }

    private void Init()
    {
        // A null result returns before _init is set, so the queues stay intact for a later InitAd
        // to retry.
        BaseConfig.InitReseult info = SDKMgr.init();
        if (info == null) {
            SDKLogger.error("ADMgr InitError ads is null");
            return;
        }
        mInterstitialAd = info.getInterstitial();
        mVideo = info.getVideo();
        mSplash = info.getSplash();
        //上一次loadbanner的都重新拉取
        if(!loadBannerIDs.isEmpty()) {
            for (BannerLoadData data : loadBannerIDs) {
                SDKMgr.loadBanner(data);
            }
            // The queue is cleared after the replay so that each queued load, carrying its
            // waitShow flag, reaches SDKMgr only once.
            loadBannerIDs.clear();
        }

        if(!loadNativeIDs.isEmpty()) {
            for (NativeLoadData data : loadNativeIDs) {
                SDKMgr.loadNative(data);
            }
            loadNativeIDs.clear();
        }
        if(mWaitForInterstitial)
        {
            // ShowInterstitial runs while _init is still false and so sets mWaitForInterstitial
            // again; clearing the flag after the call undoes that. The same applies to the splash
            // below.
            ShowInterstitial(null);
            mWaitForInterstitial = false;
        }
        if(mWaitForSplash){
            ShowSplash();
            mWaitForSplash = false;
        }
        _init = true;
    }

    //判断当前placeID是否可用
    public boolean IsBannerAvailable(String placeID)
    {
        BaseBanner ad = SDKMgr.getBanner(placeID);
        // Returns false when the placeID was never loaded, because getBanner then gives null.
        return ad != null && ad.IsAvailable();
    }

    //加载banner
    public void LoadBanner(BannerLoadData data)
    {
        if(!_init) {
            //初始化之前 先缓存等待 初始化完成后加载
            loadBannerIDs.add(data);
            return;
        }
        SDKMgr.loadBanner(data);
    }

    //显示banner
    public void ShowBanner(String placeID)
    {
        // Before init, a show is recorded by marking the first queued entry with the same placeID.
        // If none is queued, the request is dropped. Objects.equals lets two null IDs match.
        if(!_init) {
            for (BannerLoadData data : loadBannerIDs) {
                if (Objects.equals(placeID, data.mPlaceID)) {
                    data.setWaitShow(true);
                    break;
                }
            }
            return;
        }
        BaseBanner banner = SDKMgr.getBanner(placeID);
        if(banner == null)
        {
            SDKLogger.error("PlaceID", placeID, "Banner is null,please LoadBanner First");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner.Show();
            }
        });
    }

    public void LoadNative(NativeLoadData data){
        if(!_init) {
            //初始化之前 先缓存等待 初始化完成后加载
            loadNativeIDs.add(data);
            return;
        }
        SDKMgr.loadNative(data);
    }

    public void HideNative(String placeID){
        // Clears the pending show on the first matching queued entry so the replay after init will
        // not display it. Once init has run the queue is empty, and only the hide below acts.
        for(NativeLoadData data:loadNativeIDs){
            if(Objects.equals(placeID, data.mPlaceID)){
                data.setWaitShow(false);
                break;
            }
        }
        BaseNative nativead = SDKMgr.getNative(placeID);
        if(nativead != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativead.Hide();
                }
            });
        }
    }

    //隐藏banner
    public void HideBanner(String placeID)
    {
        // Same two-step hide as HideNative: cancel the pending show, then hide the loaded banner
        // if there is one.
        for(BannerLoadData data:loadBannerIDs){
            if(Objects.equals(placeID, data.mPlaceID)){
                data.setWaitShow(false);
                break;
            }
        }

        BaseBanner banner = SDKMgr.getBanner(placeID);
        if(banner!=null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banner.Hide();
                }
            });
        }
    }

    public void WatchVideo(AdShowCallback callBack)
    {
        // With no video object, either before init or because SDKMgr supplied none, a non-null
        // callback hears false synchronously on the caller's thread.
        if(mVideo == null)
        {
            if(callBack != null) {
                callBack.OnAdShowResult(false);
            }
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideo.Show(callBack);
            }
        });
    }

    public boolean IsVideoAvailable()
    {
        return mVideo != null && mVideo.IsAvailable();
    }

    //显示插页
    public void ShowInterstitial(AdShowCallback callBack)
    {
        //播放插页广告的时候 如果未初始化 则标记 后续初始化后补播
        if(!_init) {
            // The method does not return here. While mInterstitialAd is still null, a non-null
            // callback gets false at once. The deferred show after init passes a null callback, so
            // this caller hears nothing more.
            mWaitForInterstitial = true;
        }
        if (mInterstitialAd != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.Show(callBack);
                }
            });
        } else if (callBack != null) {
            callBack.OnAdShowResult(false);
        }
    }
    public void ShowSplash(){
        // Splash shows are deferred the same way, but with no callback to notify.
        if(!_init) {
            mWaitForSplash = true;
        }
        if(mSplash!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSplash.Show();
                }
            });
        }
    }

    public void HideSplash() {
        // Clearing the flag cancels a splash that was requested before init, so it never appears
        // once init runs.
        mWaitForSplash = false;
        if(mSplash!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSplash.Hide();
                }
            });
        }
    }

    public void HideInterstitial() {
        // Unlike HideSplash, this leaves mWaitForInterstitial set, so an interstitial requested
        // before init is still shown after init.
        if(mInterstitialAd!=null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.Hide();
                }
            });
        }
    }

    public boolean IsInterstitialAvailable()
    {
        return mInterstitialAd != null && mInterstitialAd.IsAvailable();
    }

    public boolean IsSplashAvailable(){
        return mSplash != null && mSplash.IsAvailable();
    }
}
