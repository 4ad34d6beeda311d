/*
 * Hosts the Cocos2d-x game activity. The static block loads the hellolua native library before the
 * class is used, and onCreate hands the activity to SysApiManager. The init methods build ad views
 * on demand. initQQAd and init360Ad each wrap a banner in a RelativeLayout, lay it over the game
 * content with addContentView and store it in SysApiManager.mBannerView, so whichever runs last
 * owns that field. initQQAppWall stores a GdtAppwall in SysApiManager.mAppWall. The lifecycle
 * overrides only delegate to the base class.
 */
package com.weltetec.tz;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pubukeji.diandeows.adviews.DiandeBanner;
import com.pubukeji.diandeows.adviews.DiandeResultCallback;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.appwall.GdtAppwall;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TuZi extends Cocos2dxActivity {

    private LuaGLSurfaceView mGLView;
    
    static {
    	System.loadLibrary("hellolua");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the activity is set up before SysApiManager receives it.
        SysApiManager.setMainContext(this);
    }
    
    public void initQQAd(){
    	ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout l = new RelativeLayout(this);
        l.setLayoutParams(framelayout_params);
        AdView adv = new AdView(
			this, AdSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
        l.addView(adv);
        AdRequest adr = new AdRequest();
        // 31 is set as the request's refresh value before fetchAd uses the request.
        adr.setRefresh(31);
        adv.setAdListener(new AdListener() {
			@Override
			public void onNoAd() {
				Log.i("no ad cb:", "no");
			}
			@Override
			public void onBannerClosed() {
			}
			@Override
			public void onAdExposure() {
			}
			@Override
			public void onAdReceiv() {
				Log.i("ad recv cb:", "revc");
			}
		});
        adv.fetchAd(adr);
        // addContentView layers the banner over the existing game view instead of replacing it.
        addContentView(l, framelayout_params);
        // Replaces any banner container stored earlier by init360Ad.
        SysApiManager.mBannerView = l;
    }
    
    public void initQQAppWall(){
    	GdtAppwall g = new GdtAppwall(this, "YOUR_GDT_APPWALL_APP_ID", "YOUR_GDT_APPWALL_POS_ID", false);
    	SysApiManager.mAppWall = g;
    }
    
    public void init360Ad(){
    	ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_ad = new RelativeLayout(this);
        rl_ad.setLayoutParams(framelayout_params);
        DiandeBanner banner = new DiandeBanner(
                this, "YOUR_DIANDE_AD_KEY");
        rl_ad.addView(banner);
        // The banner is shown and its callback is set before it is attached. Each success, failure
        // or shown event raises a short Toast with the message the callback receives.
        banner.show();
        banner.setRequestCallBack(new DiandeResultCallback() {
            @Override
            public void onSuccess(boolean result, String message) {
                Toast.makeText(TuZi.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(String errorMessage) {
                Toast.makeText(TuZi.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdShowSuccess(int code, String message) {
                Toast.makeText(TuZi.this, String.valueOf(code) + "  " + message, Toast.LENGTH_SHORT).show();
            }
        });
        addContentView(rl_ad, framelayout_params);
        SysApiManager.mBannerView = rl_ad;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
