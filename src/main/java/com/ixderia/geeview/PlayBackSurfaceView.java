/*
 * Playback surface that drives the shared ViewThread from its surface lifecycle: creation starts
 * the playback thread and destruction pauses it.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlayBackSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private ViewThread viewThread;

	public PlayBackSurfaceView(Context context) {
		super(context);
		initSufaceView(context);
	}

	public PlayBackSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSufaceView(context);
	}

	public PlayBackSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSufaceView(context);
	}

	/**
	 * Reuses the ViewThread already registered in DataManager (PlayerSurfaceView.initSufaceView
	 * registers one) and points it at this view's holder; the holder check keeps the callback from
	 * being added twice.
	 */
	private void initSufaceView(Context context) {
		if(holder != null)
			return;
		holder = this.getHolder();
		holder.addCallback(this);
		viewThread = DataManager.getInstance().get_viewThread();
		viewThread.setHolder(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		viewThread.startPlayBackThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		viewThread.pausePbThread();
	}

	/**
	 * Delegates clearing the drawn canvas to the shared ViewThread.
	 */
	public void clearSurfaceView() {
		viewThread.clearSurfaceCanvas();
	}
}
