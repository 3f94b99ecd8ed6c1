/*
 * Surface view whose creation starts the DataManager's stream socket and marks the connection as
 * up; the other callbacks only log.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlayerSurface extends SurfaceView implements SurfaceHolder.Callback {
	private DataManager dataManager = DataManager.getInstance();
	private String CLASS_NAME = "PlayerSurface";
	
	public PlayerSurface(Context context) {
		super(context);
		this.getHolder().addCallback(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Logs the method name and source line taken from a new stack trace.
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] " );
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] " );
		
		// The socket is started only once the surface exists, and the connected flag is set right
		// after. Code reading DataManager therefore sees connected only after start has been
		// called.
		dataManager.getStreamSocket().start();
		dataManager.setConnected(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] " );
	}

	public void setPixelformat() {

	}
}
