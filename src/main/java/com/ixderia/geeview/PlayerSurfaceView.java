/*
 * Live-view surface that creates the ViewThread and registers it in DataManager so other views
 * such as PlayBackSurfaceView can share it. It starts or pauses that thread as the surface is
 * created or destroyed.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlayerSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private ViewThread viewThread;

	public PlayerSurfaceView(Context context) {
		super(context);
		initSufaceView(context);
	}

	public PlayerSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSufaceView(context);
	}

	public PlayerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSufaceView(context);
	}

	private void initSufaceView(Context context) {
		if(holder != null)
			return;
		holder = this.getHolder();
		holder.addCallback(this);
		int get_os = DataManager.getInstance().get_os();
		int get_1080p = DataManager.getInstance().get_1080p();
		boolean neon = DataManager.getInstance().get_neon();
		// The thread is built with the OS, 1080p and neon settings read from DataManager, so those
		// must be set before this view is constructed; connected is then reset to false for the
		// new thread.
		viewThread = new ViewThread(context, holder,true,get_os,get_1080p,neon);
		DataManager.getInstance().set_viewThread(viewThread);
		DataManager.getInstance().setConnected(false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Rebinds the holder passed by this callback before starting, since the thread draws
		// through it.
		viewThread.setHolder(holder);
		viewThread.startThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		viewThread.pauseThread();
	}

}
