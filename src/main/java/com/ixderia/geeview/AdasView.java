/*
 * Draws two red straight lines over the view when line drawing is enabled. Line i runs from
 * (startX[i], startY[i]) to (endX[i], endY[i]). Turning drawing on or off forces a redraw, while
 * new coordinates show only on the next redraw.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

class AdasView extends View{
	private final static String CLASS_NAME = "ADASVIEW";
	private int[] startX = {0,0};
	private int[] endX = {0,0};
	private int[] startY = {0,0};
	private int[] endY = {0,0};
	private boolean enable_line;
	
	public AdasView(Context context) {
		super(context);
	}
	
	/**
	 * Keeps the caller's arrays themselves, so later changes to them show on the next draw. Each
	 * array needs at least two entries, because onDraw reads indexes 0 and 1.
	 */
	public void setLinePos(int[] left_x, int[] left_y, int[] right_x, int[] right_y){
		startX = left_x;
		startY = left_y;
		endX = right_x;
		endY = right_y;
	}
	
	public boolean getEnable_line(){
		return enable_line;
	}
	
	public void setEnable_line(boolean enable){
		enable_line = enable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LOGS.d(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + enable_line);
		if(enable_line){
			Path path = new Path();
			Path path1 = new Path();
			Paint paint = new Paint();
			// Both lines share this 5-pixel red stroke; STROKE style draws only the outline of
			// each path.
			paint.setStrokeWidth(5.0f);
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
		  
			path.moveTo(startX[0],startY[0]);
			path.lineTo(endX[0],endY[0]);
			canvas.drawPath(path, paint);
		  
			path1.moveTo(startX[1],startY[1]);
			path1.lineTo(endX[1],endY[1]);
			canvas.drawPath(path1, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
