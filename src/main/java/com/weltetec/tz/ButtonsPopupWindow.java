/*
 * Builds a full-width bottom popup from the pop_wx layout, holding two action buttons, a cancel
 * button and a message line, and slides its pop_layout panel in with the from_bottom animation.
 * Callers set the text with setMsg and give both action buttons one shared listener with
 * setItemClickListener. Cancel, or a release above the panel, goes through hideMe, which detaches
 * that listener before dismissing, so it must be set again before the popup is reused.
 */
package com.weltetec.tz;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ButtonsPopupWindow extends PopupWindow {

    private View mMenuView;
    private Button wx_to_friend;
    private Button wx_to_friends;
    private Button wx_cancel;
    private TextView mMsg;

    public ButtonsPopupWindow(Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the popup, not an existing view group, owns the layout.
        mMenuView = inflater.inflate(R.layout.pop_wx, null);
        wx_to_friend = (Button) mMenuView.findViewById(R.id.wx_to_friend);
        wx_to_friends = (Button) mMenuView.findViewById(R.id.wx_to_friends);
        wx_cancel = (Button) mMenuView.findViewById(R.id.wx_cancel);
        wx_cancel.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			hideMe();
    		}
    	});
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popwin_anim_style);
        // Alpha B0 over black gives a translucent dark backdrop behind the panel.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        Animation anim = 
        		AnimationUtils.loadAnimation(
        			getContentView().getContext(), R.anim.from_bottom);
		mMenuView.findViewById(R.id.pop_layout).startAnimation(anim);
		mMsg = (TextView) mMenuView.findViewById(R.id.message);
		// Touching above the popup content closes the popup
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to mMenuView, so a release whose y is below the
                // panel's top value lies in the strip above it; every other touch returns false so
                // the buttons still receive it.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        hideMe();
                        return true;
                    }
                }				
                return false;
            }
        });	
    }
    
    public void setMsg(String msg){
    	mMsg.setText(msg);
    }
    
    public void setItemClickListener(View.OnClickListener itemsOnClick){
    	wx_to_friend.setOnClickListener(itemsOnClick);
    	wx_to_friends.setOnClickListener(itemsOnClick);
    }

    public void hideMe(){
		// Clearing both listeners leaves the action buttons dead until setItemClickListener is
		// called again.
		wx_to_friend.setOnClickListener(null);
    	wx_to_friends.setOnClickListener(null);
    	dismiss();
    }
}
