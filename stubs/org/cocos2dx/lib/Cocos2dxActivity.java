package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x engine's host activity. The engine and its GL view are not here:
 * a plain focused view stands where the game's GL view would be, so the activity has a focus.
 */
public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View gameView = new View(this);
		gameView.setFocusableInTouchMode(true);
		setContentView(gameView);
		gameView.requestFocus();
	}
}
