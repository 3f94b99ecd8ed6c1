/*
 * Stand-in for the maker's native decoder libraries (ffmpeg, Decoder and their -neon twins) behind
 * com.ixderia.geeview.DecodeFrame: a Robolectric shadow of its native methods. Registered in
 * src/test/resources/robolectric.properties (instrumentedPackages=com.ixderia.geeview.DecodeFrame,
 * which also lets its System.loadLibrary calls pass; shadows=stubs.ShadowDecodeFrame). Natives not
 * shadowed here return 0.
 *
 * decodeFrame reads the payload the camera stand-in (CameraServer) sends: 'R','G','B', width
 * (1 byte), height (1 byte), then width*height*3 bytes of RGB. It scales that picture (nearest
 * neighbour) into the output bitmap and returns 0, or -1 for any other payload.
 *
 * The AVI written by aviOpen/aviWriteVideo/aviClose is a plain RIFF 'AVI ' file with one
 * uncompressed video stream: 24-bit bottom-up BGR frames ('DIB ', BI_RGB) of the payload's own
 * size, each a '00db' chunk in the 'movi' list, and an 'idx1' index. The frame rate comes from the
 * msec values passed. aviClose fills in the headers. The callers (ViewThread, GL2JNIView) pass
 * aviOpen(path, width, height, 0) and aviWriteVideo(payload, length, msec, keyFlag).
 */
package stubs;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixderia.geeview.DecodeFrame", isInAndroidSdk = false)
public class ShadowDecodeFrame {
	private static final int HEADER = 224; // RIFF + LIST hdrl (avih, LIST strl (strh, strf)) + LIST movi

	private byte[] last; // payload of the last picture decoded
	private RandomAccessFile avi;
	private int frames, width, height, firstMsec, lastMsec;

	@Implementation
	protected int decodeFrame(byte[] in, Bitmap out, int width, int height, int outWidth, int outHeight,
			int camera, int codec, int vop) {
		if (fill(in, out) < 0) return -1;
		last = in;
		return 0;
	}

	@Implementation
	protected int getScreenshot(Bitmap bitmap, int width, int height, int ch, int preroll) {
		return last == null ? -1 : fill(last, bitmap);
	}

	private static boolean isPicture(byte[] in) {
		return in != null && in.length >= 5 && in[0] == 'R' && in[1] == 'G' && in[2] == 'B'
				&& (in[3] & 0xff) > 0 && (in[4] & 0xff) > 0 && in.length >= 5 + (in[3] & 0xff) * (in[4] & 0xff) * 3;
	}

	private static int fill(byte[] in, Bitmap out) {
		if (!isPicture(in)) return -1;
		int w = in[3] & 0xff, h = in[4] & 0xff, ow = out.getWidth(), oh = out.getHeight();
		int[] pixels = new int[ow * oh];
		for (int y = 0; y < oh; y++) {
			for (int x = 0; x < ow; x++) {
				int p = 5 + ((y * h / oh) * w + x * w / ow) * 3;
				pixels[y * ow + x] = 0xff000000 | (in[p] & 0xff) << 16 | (in[p + 1] & 0xff) << 8 | (in[p + 2] & 0xff);
			}
		}
		out.setPixels(pixels, 0, ow, 0, 0, ow, oh);
		return 0;
	}

	@Implementation
	protected int aviOpen(String filename, int width, int height, int reserved) {
		aviClose();
		try {
			avi = new RandomAccessFile(filename, "rw");
			avi.setLength(0);
			avi.write(new byte[HEADER]); // filled in by aviClose
			frames = 0;
			return 0;
		} catch (IOException e) {
			avi = null;
			return -1;
		}
	}

	@Implementation
	protected int aviWriteVideo(byte[] data, int length, int msec, int keyFlag) {
		if (avi == null || !isPicture(data)) return -1;
		int w = data[3] & 0xff, h = data[4] & 0xff, row = (w * 3 + 3) & ~3;
		if (frames == 0) {
			width = w;
			height = h;
			firstMsec = msec;
		} else if (w != width || h != height) {
			return -1; // one frame size per stream
		}
		ByteBuffer b = ByteBuffer.allocate(8 + row * h).order(ByteOrder.LITTLE_ENDIAN);
		b.put(fourcc("00db")).putInt(row * h);
		for (int y = h - 1; y >= 0; y--) {
			b.position(8 + (h - 1 - y) * row);
			for (int x = 0; x < w; x++) {
				int p = 5 + (y * w + x) * 3;
				b.put(data[p + 2]).put(data[p + 1]).put(data[p]);
			}
		}
		try {
			avi.write(b.array());
		} catch (IOException e) {
			return -1;
		}
		frames++;
		lastMsec = msec;
		return 0;
	}

	@Implementation
	protected int aviClose() {
		if (avi == null) return -1;
		int size = ((width * 3 + 3) & ~3) * height, movi = frames * (8 + size);
		int usPerFrame = frames > 1 && lastMsec > firstMsec ? (int) ((lastMsec - firstMsec) * 1000L / (frames - 1)) : 100000;
		ByteBuffer idx = ByteBuffer.allocate(8 + 16 * frames).order(ByteOrder.LITTLE_ENDIAN);
		idx.put(fourcc("idx1")).putInt(16 * frames);
		for (int i = 0; i < frames; i++) {
			idx.put(fourcc("00db")).putInt(0x10).putInt(4 + i * (8 + size)).putInt(size); // key frame
		}
		ByteBuffer h = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
		h.put(fourcc("RIFF")).putInt(HEADER - 8 + movi + idx.capacity()).put(fourcc("AVI "));
		h.put(fourcc("LIST")).putInt(192).put(fourcc("hdrl"));
		h.put(fourcc("avih")).putInt(56).putInt(usPerFrame).putInt(0).putInt(0).putInt(0x10) // has index
				.putInt(frames).putInt(0).putInt(1).putInt(8 + size).putInt(width).putInt(height)
				.putInt(0).putInt(0).putInt(0).putInt(0);
		h.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
		h.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("DIB ")).putInt(0).putInt(0)
				.putInt(0).putInt(usPerFrame).putInt(1000000).putInt(0).putInt(frames).putInt(size)
				.putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
				.putShort((short) width).putShort((short) height);
		h.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height)
				.putShort((short) 1).putShort((short) 24).putInt(0).putInt(size)
				.putInt(0).putInt(0).putInt(0).putInt(0);
		h.put(fourcc("LIST")).putInt(4 + movi).put(fourcc("movi"));
		try {
			avi.seek(HEADER + movi);
			avi.write(idx.array());
			avi.seek(0);
			avi.write(h.array());
			avi.close();
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			avi = null;
		}
	}

	private static byte[] fourcc(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}
}
