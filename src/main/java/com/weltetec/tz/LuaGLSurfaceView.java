package com.weltetec.tz;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's GL view, drawn by the engine.
 */
public class LuaGLSurfaceView extends GLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
