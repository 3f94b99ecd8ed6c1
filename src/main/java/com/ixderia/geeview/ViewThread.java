/*
 * Runs a render loop on its own thread that takes encoded video frames from the queue shared
 * through DataManager, decodes them with DecodeFrame into half-size RGB_565 bitmaps and draws the
 * current one onto the SurfaceHolder's canvas. Live and playback frames take different paths: live
 * frames are accepted only while playing and are chained by reference id, while playback frames
 * are paced by their timestamps or, in recording mode, written to an AVI file. The public start,
 * pause, resume and stop methods set flags that run() reads under this object's monitor, and they
 * call notify() to wake the loop when it is parked in wait(). The decoded frame is kept as
 * DataManager's "before image", which singleDraw scales to the longer side of the device.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;

import com.ixderia.geeview.network.FrameHeader;
import com.ixderia.geeview.network.Protocol;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class ViewThread extends Thread implements Globals {
	/** LOGCAT message */
	private final String CLASS_NAME = "ViewThread.class";
	
	/**
	 * Singleton that holds the state shared with the rest of the app: sockets, the frame queue,
	 * the current image and the UI handlers.
	 */
	private DataManager dataManager = DataManager.getInstance();

	/**
	 * When set, the next draw pass drops the current image, clears the image list and paints the
	 * screen black.
	 */
	private boolean channelChanged = false;
	/**
	 * Condition of the run() loop; clearing it ends the loop after the current pass, after which
	 * the decoder is closed.
	 */
	private boolean doThread = false;
	/**
	 * When true, each pass ends in wait() until startPlayBackThread, resumeThread or stopThread
	 * calls notify().
	 */
	private boolean isWait = false;
	private boolean clear_surfaceCanvas = false;
	/**
	 * The same queue object DataManager hands out, so frames added to it elsewhere are consumed
	 * here.
	 */
	private Queue<DataManagerStructure.EncodeDataAllInfo> encodeDataQueue;
	private Queue<DataManagerStructure.DrawImageInfo> drawImageQueue;
	
	private SurfaceHolder holder;
	private Canvas surfaceCanvas;
	
	/**
	 * Playback pacing state: the timestamp of the last decoded frame, and the elapsed-realtime
	 * clock when it was decoded.
	 */
	long last_msec = 0;
	long last_tick = 0;
	long delay  = 0;
	long g_test = 0, g_test1 = SystemClock.elapsedRealtime();
	int g_frame_count = 0;
	/**
	 * Number of upcoming playback frames to decode without showing, set by setSkipCount.
	 */
	int skip_count = 0;
	/**
	 * The first drawn frame empties the queue, so any backlog that built up before the picture
	 * appeared is dropped.
	 */
	private boolean first_draw = true;
	private boolean enable_decoder = true;
	private boolean decoder_instance = false;
	private boolean isPlay = true;
	/**
	 * Id of the last decoded live frame; stays -1 until a live frame decodes.
	 */
	int refid = -1;
	
    /**
     * Counts down once per drawn frame while UI updates are allowed; a message goes out at 30, 20
     * and 10, so three updates follow each reset to 30.
     */
    int ui_update_count = 30;
	DecodeFrame df;
	boolean ui_update_ok;
	private Timer pingTimer;
	
	/**
	 * Opens no decoder here; run() does that on its first enabled pass. The instance registers
	 * itself with DataManager and keeps a reference to the shared queue.
	 */
	public ViewThread(Context context, SurfaceHolder holder, boolean isTablet, int os, int enable1080p, boolean isNeon) {
		df = new DecodeFrame(os, enable1080p, isNeon);
		this.holder = holder;
		dataManager.setViewThread(this);
		ui_update_ok = true;
		pingTimer = new Timer();
		
		encodeDataQueue = dataManager.getAllEncodeData();
	}
	public void setHolder(SurfaceHolder holder){
		this.holder=holder;
	}
	/**
	 * The decoder is opened lazily and closed whenever decoding is disabled, so a pause releases
	 * it. lockCanvas can return null, which is why the canvas is posted only when non-null. Any
	 * exception is logged and the loop carries on.
	 */
	@Override
	public void run() {
		doThread = true;
		while (doThread) {
			synchronized (this) {
				try {
					if ( enable_decoder ) {
						if ( !decoder_instance ) {
							df.openDecoder();
							decoder_instance = true;
						}
						surfaceCanvas = holder.lockCanvas();
						try {
							drawCanvas();
						} finally {
							if (surfaceCanvas != null) holder.unlockCanvasAndPost(surfaceCanvas);
						}
					} else {
						// While disabled, queued frames are discarded so that a resume starts from
						// fresh data.
						encodeDataQueue.clear();

						if ( decoder_instance ) {
							df.closeDecoder();
							decoder_instance = false;
						}
					}
				} catch (Exception e) {
					if (e.getMessage() != null) {
						LOGS.e(CLASS_NAME, e.getMessage());
					}
				}
				// wait() releases this monitor; the notify() callers synchronize on the same
				// object to wake the loop.
				if (isWait) {
					try {
						wait();
					} catch (Exception e) {
					}
				}
			}
		}
		if ( decoder_instance ) {
			df.closeDecoder();
			decoder_instance = false;
		}
	}

	/**
	 * Acts only while DataManager is not marked connected. A second Thread.start() would throw
	 * IllegalThreadStateException, so that flag must stay true for as long as this thread exists.
	 * One ping goes out after 5 seconds, and a repeating one follows while isPlay is true.
	 */
	public void startThread() {

		if(!dataManager.isConnected()){
			
			PingThread pt = new PingThread();
	        pt.start();
	        // keep-alive ping every 30 seconds while live
	        pingTimer.schedule( new TimerTask(){

	            public void run(){ 
	            	if(isPlay){
	            		dataManager.getManagerSocket().sendPingCommand();	
	            	}
	            }
	            }, NETWORK_PING_TIME, NETWORK_PING_TIME);
			
            if(!dataManager.getStreamSocket().isStarted()){
            	dataManager.getStreamSocket().start();
        	}
          	doThread = true;

			start();
			dataManager.setConnected(true);
			
		}
	}
	
	/**
	 * Switches to playback: decoding and drawing resume, the manager socket starts playback if it
	 * has not already, and the loop is woken. Setting isPlay to false routes singleDraw's UI
	 * messages to the playback handler, and the counter reset allows three more updates.
	 */
	public void startPlayBackThread() {
		enable_decoder = true;
		pause_thread = false;
		if ( !dataManager.getManagerSocket().isStarted()) {
			dataManager.getManagerSocket().playback_start();
		}

		isWait = false;
		synchronized (this) {
			notify();
		}		
		isPlay=false;
   		ui_update_count = 30;
	}
	
	/**
	 * The next pass closes the decoder and clears the queue, then waits; isPlay false also stops
	 * the periodic ping.
	 */
	public void pauseThread() {
		enable_decoder = false;
   		isWait = true;   
   		isPlay=false;
	}
	
	public void resumeThread() {
		enable_decoder = true;
		isWait = false;
		isPlay = true;
		synchronized (this) {
			notify();
		}
	}
	
	/**
	 * Same as pauseThread but leaves isPlay unchanged.
	 */
	public void pausePbThread() {
		enable_decoder = false;
		isWait = true;
	}

	/**
	 * The stream socket is stopped inside the log message expression, so the log call cannot be
	 * removed without moving that stop call elsewhere. The notify() lets a waiting loop see
	 * doThread false and exit.
	 */
	public void stopThread() {
    	pingTimer.cancel();
    	
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] " + dataManager.getStreamSocket().stop());
		dataManager.setBeforeImage(null);
		dataManager.getDrawImages().clear();		
		doThread = false;
		synchronized (this) {
			notify();
		}
	}
	
	/**
	 * Stops playback on the socket and drops the image, but leaves the render loop running.
	 */
	public void stopPlayBackThread() {
		dataManager.getManagerSocket().playback_stop();		
		dataManager.setBeforeImage(null);
		dataManager.getDrawImages().clear();
	}

	public void setProgressbar()
	{
		ui_update_count = 30;
	}
	/**
	 * The next 30 playback frames are still decoded, keeping the decoder's reference chain intact,
	 * but are not shown; UI messages are suppressed until showing resumes.
	 */
	public void setSkipCount()
	{
		skip_count = 30;
		ui_update_ok = false;
	}
	public void setPauseThread(boolean pause_thread) {
		this.pause_thread = pause_thread;
	}
	/**
	 * Also empties the queue, so playback continues only with frames that arrive afterwards.
	 */
	public void setPauseThread_reset() {
		encodeDataQueue.clear();
		this.pause_thread = false;
	}
	public void setAviClose() {
		dataManager.setRecordingStop(false);
		df.aviClose();
	}
	/**
	 * When true, drawCanvas redraws the current image every 100 ms and leaves the queue untouched.
	 */
	boolean pause_thread = false;
	/**
	 * Consumes at most one frame per pass, then paints the canvas black and draws the current
	 * image unless recording or a reset is pending.
	 */
	private void drawCanvas() {
		if ( pause_thread ) {
			singleDraw();
			try {
				Thread.sleep( 100 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			if ( !encodeDataQueue.isEmpty( ) ) {
				
				DataManagerStructure.EncodeDataAllInfo info = encodeDataQueue.poll( );
				Bitmap bitmap;

				// Live frames that arrive while isPlay is false are polled and dropped.
				if ( info.get_is_live( ) ) {
			    	if(isPlay){
			    		ui_update_ok = true;
			    		
			    		FrameHeader.VIDEO_FRAME_HDR hdr = new FrameHeader.VIDEO_FRAME_HDR( info.get_data( ) );
						byte[] data = Protocol.ByteUtil.divideByteArray(info.get_data( ), FrameHeader.VIDEO_FRAME_HDR.getSize(), hdr.getMembers().getLength() );
						// Half-size output, for example 960x540 for a 1920x1080 frame.
						bitmap = Bitmap.createBitmap(hdr.getWidth() / 2, hdr.getHeight() / 2, Bitmap.Config.RGB_565 );
						// a P-frame is only decoded when it refers to the last decoded frame
						if ((hdr.getMembers().getVop() == 0 || hdr.getRefId() == refid)
								&& df.decodeFrame(data, bitmap, hdr.getWidth(), hdr.getHeight(), hdr.getWidth() / 2, hdr.getHeight() / 2, hdr.getMembers().getChid() % 4, hdr.getCodecId(), hdr.getMembers().getVop()) >= 0 ) {
							// The next P-frame is accepted only if it references this id.
							refid = hdr.getId();
							// The previous bitmap is recycled before it is replaced, to free its
							// pixel memory at once.
							if (dataManager.getBeforeImage() != null) {
								dataManager.getBeforeImage().getImage().recycle();
								dataManager.setBeforeImage(null);
							}
							dataManager.setBeforeTime(getTime(hdr.getMembers().getTimeStamp()));
							// Resolution flag 2 for 1920-wide frames and 1 otherwise; singleDraw
							// picks its source rectangle by this flag.
							if ( hdr.getWidth() == 1920 )
				            	dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, hdr.getMembers().getTimeStamp(), hdr.getMembers().getChid(), 2));
				            else 
				            	dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, hdr.getMembers().getTimeStamp(), hdr.getMembers().getChid(), 1));
						}
			    	}
				} else {
					FrameHeader.CFS_FRAME header = info.get_header();
					byte[] data = info.get_data();

					// recording
					if ( dataManager.isRecordingMode() ) {
						// The recording-file flag works as a one-shot: the first frame of a
						// recording opens the AVI and clears it.
						if ( dataManager.getRecordingFile() ) {
							dataManager.setRecordingFile(false);
							df.aviOpen(dataManager.getRecordingTitle(), header.getframewidth(), header.getframeheight(), 0);
						}
						// The key-frame flag is 1 when the frame id is 0.
						df.aviWriteVideo(data, header.getframelength(), header.getmsec(), (header.getframeframeid() == 0) ? 1 : 0 );
					} else {
						bitmap = Bitmap.createBitmap(header.getframewidth() / 2, header.getframeheight() / 2, Bitmap.Config.RGB_565 );
						
						// playback: wait until the frame's time has come
						delay  = header.getmsec() - last_msec;
						// Example: last frame at 1000 ms, this one at 1040 ms, 15 ms spent since
						// the last decode, so the thread sleeps 25 ms. A gap above 2000 ms is
						// treated as a jump and not waited for.
						delay -= (SystemClock.elapsedRealtime() - last_tick);
						
						if(delay>2000) delay=0; 
						
						if ( delay > 0 ) {
							try {
								Thread.sleep(delay);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						last_tick = SystemClock.elapsedRealtime();
						last_msec = header.getmsec();
						
						// The codec id is fixed at 6 for playback frames.
						int ret = df.decodeFrame(data, bitmap, header.getframewidth(), header.getframeheight(), header.getframewidth() / 2, header.getframeheight() / 2, header.getframechannel() % 4, 6, header.getframeframeid() );
						
						if ( skip_count > 0 ) {
							skip_count--;
						}
						else {
							ui_update_ok = true;
							if ( ret >= 0 ) {
								if (dataManager.getBeforeImage() != null) {
						            dataManager.getBeforeImage().getImage().recycle();
						            dataManager.setBeforeImage(null);
								}
								if (header.getframewidth() == 1920 )
					            	dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, 0, header.getframechannel(), 2));
					            else 
					            	dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, 0, header.getframechannel(), 1));
							}
						}
					}
				}
			}
			// A null canvas means the surface could not be locked on this pass.
			if (surfaceCanvas == null) return;
			surfaceCanvas.drawColor(Color.BLACK);
			
			// In recording mode the screen stays black.
			if (dataManager.isRecordingMode()) {
		    	return;			//record 
		    }
			
			if (dataManager.getBeforeImage() == null || channelChanged) {
				channelChanged = false;
				dataManager.setBeforeImage(null);
				dataManager.getDrawImages().clear();
				surfaceCanvas.drawColor(Color.BLACK);
				dataManager.getUpdatePlayerHandler();
				return;
			} else {
				// Once an image for the watched channel exists, its camera timeout timer is
				// cancelled and removed.
				DataManagerStructure.TimeoutTimer timer = dataManager.getCheckCameraTimeout_ch1();
				if (timer != null) {
					if (timer.getCameraChannel() == dataManager.getBeforeImage().getCameraFlag()) {
						timer.getTimer().cancel();
						dataManager.setCheckCameraTimeout_ch1(null);
					}
				}
				if(first_draw)
				{
					first_draw = false;
					encodeDataQueue.clear();
				}
				singleDraw();
			}
		}
	}

	/**
	 * Draws only when the image's channel is the selected play channel. The width and height are
	 * swapped if needed so that dWidth is the longer side, for example 1080x1920 becomes
	 * 1920x1080.
	 */
	private void singleDraw() {
		if (dataManager.getBeforeImage().getCameraFlag() != dataManager.getPlayChannel()) {
			return;
		}
		int dWidth = dataManager.getDeviceWidth();
		int dHeight = dataManager.getDeviceHeight();
		if (dWidth < dHeight) {
			dWidth = dHeight;
			dHeight = dataManager.getDeviceWidth();
		}
	
		Rect srcRect = new Rect();
		Rect dstRect = new Rect();
		
		// Handler messages go to the live or the playback handler, depending on isPlay.
		if(ui_update_count > 0 && ui_update_ok == true)
		{
			if(ui_update_count % 10 == 0){
				if(isPlay){
					//Live
					Handler handler = dataManager.getUpdatePlayerHandler();
					Message msg = handler.obtainMessage();
					msg.arg1 = PLAYER_UI_UPDATE;
					handler.sendMessage(msg);

				} else {
					//PlayBack 
				    Handler handler = dataManager.getUpdatePlayBackHandler();
				    Message msg = handler.obtainMessage();
				    msg.arg1 = PLAYER_UI_UPDATE; 
				    handler.sendMessage(msg);
				}
			} 
			ui_update_count--;
		}
		
		switch (dataManager.getBeforeImage().getResolution()) {
		// Resolution 0 is drawn unscaled at the origin.
		case 0:
			dataManager.setBeforeDrawInfo(dataManager.getBeforeImage());
			surfaceCanvas.drawBitmap(dataManager.getBeforeImage().getImage(), 0, 0, null);
			break;
		case 1:
    		dataManager.setBeforeDrawInfo(dataManager.getBeforeImage());
    		srcRect.left = 0;
    		srcRect.top = 0;
    		srcRect.right = 640;
    		srcRect.bottom = 360;
    		dstRect.left = 0;
    		dstRect.top = 0;
    		dstRect.right = dWidth;
    		// The target height is 16:9 of the width less a margin: 1920 wide with 1080 high gives
    		// 1080 - 50 = 1030, and 1280 wide with 720 high gives 720 - 30 = 690.
    		if ( dHeight >= 1080 )
    			dstRect.bottom = (dWidth / 16) * 9 - 50;
    		else if ( dHeight >= 720 )
    			dstRect.bottom = (dWidth / 16) * 9 - 30;
    		else 
    			dstRect.bottom = (dWidth / 16) * 9;
    		surfaceCanvas.drawBitmap(dataManager.getBeforeImage().getImage(), srcRect, dstRect, null);
			break;
		case 2:
    		dataManager.setBeforeDrawInfo(dataManager.getBeforeImage());
    		srcRect.left = 0;
    		srcRect.top = 0;
    		srcRect.right = 860;
    		srcRect.bottom = 540;
    		dstRect.left = 0;
    		dstRect.top = 0;
    		dstRect.right = dWidth;
    		if ( dHeight >= 1080 )
    			dstRect.bottom = (dWidth / 16) * 9 - 50;
    		else if ( dHeight >= 720 )
    			dstRect.bottom = (dWidth / 16) * 9 - 30;
    		else 
    			dstRect.bottom = (dWidth / 16) * 9;
    		surfaceCanvas.drawBitmap(dataManager.getBeforeImage().getImage(), srcRect, dstRect, null);
			break;
		default:
			break;
		}
		
	}
	//yyyy-MM-dd HH:mm:ss
	private String getTime(long msec) {
		long sec = (msec / 1000);		
		long second = sec % 60;
    	long minutes = sec / 60;
    	long min = minutes % 60;    	
    	long hours = minutes / 60;
    	long hour = hours % 60;
    	
    	String string = DateFormat.format("yyyy-MM-dd ", System.currentTimeMillis()).toString();
    	
    	if (hour / 10 <= 0) {
    		string += "0";
    	}
    	string += String.valueOf(hour);
    	string += ":";
    	if (min / 10 <= 0) {
    		string += "0";
    	}
    	string += String.valueOf(min);
    	string += ":";
    	if (second / 10 <= 0) {
    		string += "0";
    	}
    	string += String.valueOf(second);
    	
    	return string;
	}

	
	public boolean isChannelChanged() {
		return channelChanged;
	}

	public void setChannelChanged(boolean channelChanged) {
		this.channelChanged = channelChanged;
	}

	/**
	 * Sends a single ping to the manager socket five seconds after starting.
	 */
	class PingThread extends Thread{
        
        @Override
        public void run() {
           try{
                sleep(5000);
                }catch (InterruptedException e){
                  e.printStackTrace();
                }
            dataManager.getManagerSocket().sendPingCommand();
            
        }
	}

	public DataManagerStructure.DrawImageInfo getBeforeImage() {
		return dataManager.getBeforeImage();
	}
	
	public void setBeforeImage(DataManagerStructure.DrawImageInfo beforeImage) {
		dataManager.setBeforeImage(beforeImage);
	}

	public String getBeforeTime() {
		return dataManager.getBeforeTime();
	}

	public void setBeforeTime(String beforeTime) {
		dataManager.setBeforeTime(beforeTime);
	}

	public boolean isDoThread() {
		return doThread;
	}

	public void setDoThread(boolean doThread) {
		this.doThread = doThread;
	}

	/**
	 * Draws onto whichever canvas run() last locked, so it only takes effect between lockCanvas
	 * and unlockCanvasAndPost.
	 */
	public void sampleDraw(Bitmap bitmap ) {
		surfaceCanvas.drawBitmap( bitmap, 0, 0, null );
	}
	
	/**
	 * Only drops the image; the next drawCanvas pass finds it null and paints the screen black.
	 */
	public void clearSurfaceCanvas()
	{
		dataManager.setBeforeImage(null);
	}

}
