/*
 * Binds Java to native decoder code through JNI. Constructing an instance loads either the NEON or
 * the plain builds of the ffmpeg and Decoder libraries, then initializes the decoder with the
 * 1080p flag. The native methods cover decoding into Bitmaps, view setup, screenshots and AVI
 * writing.
 */
package com.ixderia.geeview;

import android.graphics.Bitmap;

class DecodeFrame {


	public native int openDecoder();
	public native int decodeFrame(byte[] in_buffer,Bitmap out_buffer,int width,int height,int out_width,int out_height,int camera_index,int interpolation,int preExtract);
	public native int decodeFrameEx(byte[] mbuffer, Bitmap image, int width, int height, int bitsPerPixel, int stride, int index, int interpolation, int preExtract, int x, int y);
	public native int closeDecoder();
	public native int setViewRect(int width,int height,int view_width,int view_height,int camera_index,int interpolation);
	public native int getScreenshot(Bitmap bitmap,int width,int height,int ch,int preroll);
	public native int aviOpen(String filename,int width,int height,int reserved);
	public native int aviClose();
	public native int aviWriteVideo(byte[] data,int length,int msec,int keyFlag);
	public native int aviWriteAudio(byte[] data,int channel,int frequency,int samepleBit,int len,int flags);
	
	public static native int initDecoder(int mode);
	
	public DecodeFrame(int os, int enable1080p, boolean isNeon)
	{
		if(isNeon){
			
			System.loadLibrary("ffmpeg-neon");
			System.loadLibrary("Decoder-neon");
		} else{
			System.loadLibrary("ffmpeg");
			System.loadLibrary("Decoder");

		}
		// Must follow the loadLibrary calls, because calling a native method before its library is
		// loaded throws UnsatisfiedLinkError. Repeat loads on later constructions are no-ops
		// within one class loader.
		DecodeFrame.initDecoder(enable1080p);
	}


	
}
