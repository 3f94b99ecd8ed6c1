package com.ixderia.geeview;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

class Limit_timer extends AsyncTask<Void, Void, Integer> {

	// volatile: timeinit resets it from the caller's thread while the counting thread reads it.
	private volatile int time_count = 0;
	private int limit_time = 0;
	private Handler handler = null;
	private final static String CLASS_NAME = "AsyncTask";
	/**
	 * Per timer, so quitting one timer is not undone by constructing the next.
	 */
	private volatile boolean quit_limit_thread = false;
	
	public Limit_timer(Handler hand, Integer limit)		{
		handler = hand;
		limit_time = limit;
		quit_limit_thread = false;
	}

	public void timeinit()	{
		time_count = 0;
	}
	
	public void quit()	{
		quit_limit_thread = true;
	}
		
	@Override
	protected Integer doInBackground(Void... params)	
	{
		// Counting runs on its own thread, so this returns null at once.
		new Thread(){
			@Override
			public void run(){
				try{
					// One pass per second, limit_time passes in total.
					while(time_count++ < limit_time)
					{
						Thread.sleep(1000);						
						// With a limit of 60, this fires once after 50 seconds with arg2 at 10.
						if((limit_time - time_count) == 10){
							if(handler != null){
								LOGS.d(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] handler exsist");
								Message msg = handler.obtainMessage();
								msg.arg1 = Connect_state.CONNECT_TIMEOVER;		
								msg.arg2 = (limit_time - time_count);		
								handler.sendMessage(msg);			
							}else{
								LOGS.e(CLASS_NAME, "["+new Throwable().getStackTrace()[0].getLineNumber()+"] handler null");
							}
						}
						// Quitting ends the thread without sending the final message
						if(quit_limit_thread) {
							return;
						}
					}
					// arg2 of 0 marks the limit reached.
					if(handler != null){
						Message msg = handler.obtainMessage();
						msg.arg1 = Connect_state.CONNECT_TIMEOVER;		
						msg.arg2 = 0;		
						handler.sendMessage(msg);	
					}					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}					
			}
		}.start();
		
		return null;
	}
}
