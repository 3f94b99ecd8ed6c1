package com.ixderia.geeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.ixderia.geeview.network.FrameHeader;
import com.ixderia.geeview.network.Protocol;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video view of the live and playback screens. Frames are taken from
 * DataManager.getAllEncodeData() and decoded on a worker thread (as ViewThread did); the GL
 * renderer only draws the newest picture of the selected channel.
 */
public class GL2JNIView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/** LOGCAT message */
	private final String CLASS_NAME = "GL2JNIView.class";

	/** One decode thread for all views, so frames and AVI writes never overlap. */
	private static final ExecutorService decoder = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GL2JNIView decoder");
		t.setDaemon(true);
		return t;
	});

	private static final String VERTEX_SHADER =
			"attribute vec4 pos; varying vec2 tex;"
			+ "void main() { gl_Position = vec4(pos.xy, 0.0, 1.0); tex = pos.zw; }";
	private static final String FRAGMENT_SHADER =
			"precision mediump float; uniform sampler2D image; varying vec2 tex;"
			+ "void main() { gl_FragColor = texture2D(image, tex); }";

	private DataManager dataManager = DataManager.getInstance();
	private DecodeFrame df;

	private volatile boolean isPlay = true;		// live mode
	private volatile int channel = 0;
	private volatile int ui_update_count = 30;
	private volatile Bitmap shown;				// newest picture of the selected channel
	private volatile int refid = -1;
	private long last_msec = 0;
	private long last_tick = 0;

	// GL thread only
	private FloatBuffer quad;
	private Bitmap uploaded;
	private int viewWidth, viewHeight;

	public GL2JNIView(Context context) {
		super(context);
		df = new DecodeFrame(dataManager.get_os(), dataManager.get_1080p(), dataManager.get_neon());
		df.openDecoder();
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** Drops the picture shown; the next frames re-send the "frame shown" message. */
	public void init_view() {
		shown = null;
		refid = -1;
		ui_update_count = 30;
		dataManager.setBeforeImage(null);
		requestRender();
	}

	public void setPlayMode(boolean live) {
		isPlay = live;
	}

	public void setUIUpdate() {
		ui_update_count = 30;
	}

	public void setChannel(int ch) {
		channel = ch;
	}

	/** Called from the network threads when the frame queue goes from empty to one frame. */
	public void callDraw() {
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				DataManagerStructure.EncodeDataAllInfo info;
				while ((info = dataManager.getAllEncodeData().poll()) != null) {
					try {
						if (info.get_is_live()) {
							decodeLive(info.get_data());
						} else {
							decodePlayBack(info.get_header(), info.get_data());
						}
					} catch (Exception e) {
						LOGS.e(CLASS_NAME, "decode: " + e);
					}
				}
			}
		});
	}

	private void decodeLive(byte[] frame) {
		if (!isPlay) {
			return;
		}
		FrameHeader.VIDEO_FRAME_HDR hdr = new FrameHeader.VIDEO_FRAME_HDR(frame);
		int vop = hdr.getMembers().getVop();
		// a P-frame is only decoded when it refers to the last decoded frame
		if (vop != 0 && hdr.getRefId() != refid) {
			return;
		}
		byte[] data = Protocol.ByteUtil.divideByteArray(frame, FrameHeader.VIDEO_FRAME_HDR.getSize(), hdr.getMembers().getLength());
		int w = hdr.getWidth(), h = hdr.getHeight(), chid = hdr.getMembers().getChid();
		Bitmap bitmap = Bitmap.createBitmap(w / 2, h / 2, Bitmap.Config.RGB_565);
		if (df.decodeFrame(data, bitmap, w, h, w / 2, h / 2, chid % 4, hdr.getCodecId(), vop) >= 0) {
			refid = hdr.getId();
			show(new DataManagerStructure.DrawImageInfo(bitmap, hdr.getMembers().getTimeStamp(), chid, w == 1920 ? 2 : 1));
		}
	}

	private void decodePlayBack(FrameHeader.CFS_FRAME header, byte[] data) {
		int w = header.getframewidth(), h = header.getframeheight();
		if (dataManager.isRecordingMode()) {
			synchronized (df) {
				if (dataManager.getRecordingFile()) {
					dataManager.setRecordingFile(false);
					df.aviOpen(dataManager.getRecordingTitle(), w, h, 0);
				}
				df.aviWriteVideo(data, header.getframelength(), header.getmsec(), header.getframeframeid() == 0 ? 1 : 0);
			}
			return;
		}
		// wait until the frame's time has come (real time: Robolectric's SystemClock stands still)
		long now = System.nanoTime() / 1000000;
		long delay = header.getmsec() - last_msec - (now - last_tick);
		if (delay > 0 && delay <= 2000) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				LOGS.e(CLASS_NAME, "sleep: " + e);
			}
		}
		last_tick = System.nanoTime() / 1000000;
		last_msec = header.getmsec();

		Bitmap bitmap = Bitmap.createBitmap(w / 2, h / 2, Bitmap.Config.RGB_565);
		int chid = header.getframechannel();
		if (df.decodeFrame(data, bitmap, w, h, w / 2, h / 2, chid % 4, 6, header.getframeframeid()) >= 0) {
			show(new DataManagerStructure.DrawImageInfo(bitmap, 0, chid, w == 1920 ? 2 : 1));
		}
	}

	/** Keeps the newest picture; shows it when it is of the selected channel. */
	private void show(DataManagerStructure.DrawImageInfo image) {
		dataManager.setBeforeImage(image);
		if (image.getCameraFlag() != channel) {
			return;
		}
		shown = image.getImage();
		requestRender();
		// on the 1st, 11th and 21st picture after setUIUpdate/init_view: "frame shown"
		if (ui_update_count > 0) {
			if (ui_update_count % 10 == 0) {
				send(Globals.PLAYER_UI_UPDATE);
			}
			ui_update_count--;
		}
	}

	/** msg.arg1 to the current mode's update handler: 0 = frame shown, 1 = screen tap. */
	private void send(int arg1) {
		Handler handler = isPlay ? dataManager.getUpdatePlayerHandler() : dataManager.getUpdatePlayBackHandler();
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			send(Globals.PLAYER_UI_TOUCH);
		}
		return true;
	}

	/** Writes the picture shown to <path>.jpg, appending digits while that name exists. */
	public void screenshot(String path) {
		Bitmap bitmap = shown;
		if (bitmap == null) {
			LOGS.e(CLASS_NAME, "screenshot: no picture");
			return;
		}
		for (int i = 0; new File(path + ".jpg").exists(); i++) {
			path += String.valueOf(i);
		}
		try {
			FileOutputStream fos = new FileOutputStream(path + ".jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			LOGS.e(CLASS_NAME, "screenshot: " + e);
		}
	}

	/** Closes the AVI written in recording mode. */
	public void setAviStop() {
		dataManager.setRecordingStop(false);
		synchronized (df) {
			df.aviClose();
		}
	}

	// ---- Renderer (GL thread): draws the newest picture, black when there is none ----

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glBindAttribLocation(program, 0, "pos");
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);

		// x, y, s, t of a full-viewport strip; bitmap row 0 is the top
		quad = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(new float[] { -1, -1, 0, 1,  1, -1, 1, 1,  -1, 1, 0, 0,  1, 1, 1, 0 }).position(0);
		GLES20.glVertexAttribPointer(0, 4, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glEnableVertexAttribArray(0);

		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glClearColor(0, 0, 0, 1);
		uploaded = null;
	}

	private int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		Bitmap bitmap = shown;
		if (bitmap == null) {
			return;
		}
		if (bitmap != uploaded) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			uploaded = bitmap;
		}
		// fit the picture into the view, keeping its shape
		int w = viewWidth, h = viewWidth * bitmap.getHeight() / bitmap.getWidth();
		if (h > viewHeight) {
			h = viewHeight;
			w = viewHeight * bitmap.getWidth() / bitmap.getHeight();
		}
		GLES20.glViewport((viewWidth - w) / 2, (viewHeight - h) / 2, w, h);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
