/*
 * Shows a leaderboard popup: the paihang_list layout is titled with the app's label from the
 * PackageManager, and an empty vertical LinearLayout is put inside its ScrollView for callers to
 * fill through getListView. The share button passes the content view and a share.jpg path on
 * external storage to ScreenShot.shoot, then sends that same path, with a caption built around
 * SysApiManager.mNumber, through SysApiManager.sendWxReqImage. The chat button opens
 * SysApiManager's app wall, and a release outside the list's bounds dismisses the popup.
 */
package com.weltetec.tz;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

public class PaiHangWindow extends PopupWindow{
	
	private LinearLayout mListView;

	public PaiHangWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.paihang_list, null);
        ScrollView scroll = (ScrollView) view.findViewById(R.id.paihang_scroll);
        setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.gameTitle);
        PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			// Flag 0 asks for no extra metadata, since only the label is needed.
			applicationInfo = packageManager.getApplicationInfo(
				 context.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
  
		}
		final String applicationName = (String) packageManager.getApplicationLabel(
				applicationInfo);
        title.setText(applicationName);
        mListView  = new LinearLayout(context);
        mListView.setBackgroundColor(0xBB222222);
        mListView.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView accepts a single direct child, so rows must be added to mListView rather
        // than to the scroll view.
        scroll.addView(mListView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popwin_anim_style);
        ColorDrawable dw = new ColorDrawable(0xBB555555);
        setBackgroundDrawable(dw);
        Button share = (Button) view.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String filePath = Environment.getExternalStorageDirectory() +
						File.separator + "share.jpg";
				// The shoot call comes before the send call so the path handed to sendWxReqImage
				// refers to the file ScreenShot.shoot was given.
				ScreenShot.shoot(getContentView(), new File(filePath));
				SysApiManager.sendWxReqImage(filePath, "我是全世界第" 
						+ String.valueOf(SysApiManager.mNumber) + "名，你能打败我吗？");
			}
        });
        Button chat = (Button) view.findViewById(R.id.chat);
        chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysApiManager.showAppWall(true);
			}
        });
        // Touching outside the list closes the popup
        scroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // For example, with the list spanning y 0 to 400, a release at y 450 is below it
                // and hides the popup, while one at y 200 falls through to return false so the
                // scroll view still handles it.
                int t = mListView.getTop();
                int b = mListView.getBottom();
                int l = mListView.getLeft();
                int r = mListView.getRight();
                int y=(int) event.getY();
                int x=(int) event.getX();
               
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<t || y > b || x < l || x > r){
                        hideMe();
                        return true;
                    }
                }				
                return false;
            }
        });	
	}
	
	/**
	 * Callers add their rows here; the popup keeps no other record of them.
	 */
	public LinearLayout getListView(){
		return mListView;
	}
	
	public void hideMe(){
    	dismiss();
    }

}
