/*
 * Stand-in for the Wi-Fi dash camera the app talks to, used by the start command and the tests.
 * A plain TCP server on 127.0.0.1: port 9091 is the manager port (logins, settings, recording
 * lists, playback, firmware, events) and 9092 the stream port (live video), speaking the protocol
 * as the app's network package (ManagerSocket, SocketClient, StreamSocket) writes and reads it and
 * answering from its state. The default state is read from stubs/camera/ (camera.properties,
 * settings.properties); tests change it with set(key, value).
 *
 * Every video frame's payload is a tiny picture: 'R','G','B', width (1 byte), height (1 byte),
 * then width*height*3 bytes of RGB. Each channel has its own colour, a white column moves one
 * pixel per frame, and a playback frame has a black row at fid % height of its recording.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraServer {
	public static final int PORT = 9091, STREAM_PORT = PORT + 1;
	/** The camera that is switched on, which the phone's Wi-Fi stand-in finds; null when none is. */
	public static volatile CameraServer running;
	static final int W = 32, H = 18, GOP = 15;
	static final int[][] COLOURS = {{200, 40, 40}, {40, 160, 60}, {40, 80, 200}, {200, 160, 30}};
	static final String[] INFO_KEYS = {"fwprefix", "language", "adas_linepos", "videomode", "event_folder",
			"multi_storage", "accept_client"};
	static final Set<Integer> KNOWN = Set.of(269, 300, 302, 303, 304, 312, 318, 319, 320);
	static final String[] FLAGS = {"support_event_service", "support_adas", "support_nightvision", "support_mirror"};

	private final Map<String, String> state = new HashMap<>();
	private final Map<String, String> settings = new TreeMap<>();
	private final Set<Closeable> open = new HashSet<>();
	private final List<Thread> acceptors = new ArrayList<>();
	private final AtomicInteger liveFrames = new AtomicInteger(), playbackFrames = new AtomicInteger(), pings = new AtomicInteger();
	private String settingsText, timeSet, firmwareVersion, firmwareName;
	private byte[] firmware, firmwareInfo;
	private boolean recording = true;

	public CameraServer() {
		this(new File(System.getProperty("geeview.camera.dir", "stubs/camera")));
	}

	public CameraServer(File dir) {
		load(new File(dir, "camera.properties"), state);
		load(new File(dir, "settings.properties"), settings);
	}

	private static void load(File f, Map<String, String> into) {
		Properties p = new Properties();
		try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			throw new UncheckedIOException("camera stand-in: cannot read " + f.getAbsolutePath(), e);
		}
		for (String k : p.stringPropertyNames()) into.put(k, p.getProperty(k).trim());
	}

	// ---- public API for tests -----------------------------------------------------------------

	/** Sets a settings key if it is one, otherwise a state key (identity, recordings, events...). */
	public synchronized CameraServer set(String key, String value) {
		(settings.containsKey(key) ? settings : state).put(key, value);
		return this;
	}

	public synchronized String get(String key) {
		String v = settings.containsKey(key) ? settings.get(key) : state.get(key);
		return v == null ? "" : v;
	}

	public synchronized Map<String, String> settings() { return new TreeMap<>(settings); }
	/** The text of the last settings write (302), or null. */
	public synchronized String settingsText() { return settingsText; }
	/** The last "systemtime=" value set by the app (yyyy-MM-dd HH:mm:ss), or null. */
	public synchronized String timeSet() { return timeSet; }
	public synchronized byte[] firmware() { return firmware; }
	public synchronized byte[] firmwareInfo() { return firmwareInfo; }
	public synchronized String firmwareVersion() { return firmwareVersion; }
	public synchronized String firmwareName() { return firmwareName; }
	/** false after the app sent "rec_stop" (312/318), true again after "rec_start". */
	public synchronized boolean recording() { return recording; }
	public int liveFrames() { return liveFrames.get(); }
	public int playbackFrames() { return playbackFrames.get(); }
	/** Keep-alive pings (269) received. */
	public int pings() { return pings.get(); }

	public synchronized CameraServer start() throws IOException {
		listen(PORT, true);
		listen(STREAM_PORT, false);
		running = this;
		return this;
	}

	public void stop() {
		if (running == this) running = null;
		List<Closeable> all;
		List<Thread> threads;
		synchronized (this) {
			all = new ArrayList<>(open);
			threads = new ArrayList<>(acceptors);
			open.clear();
			acceptors.clear();
		}
		for (Closeable c : all) {
			try { c.close(); } catch (IOException e) { /* already closed */ }
		}
		for (Thread t : threads) {
			try { t.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
	}

	public static void main(String[] args) throws Exception {
		CameraServer cam = args.length > 0 ? new CameraServer(new File(args[0])) : new CameraServer();
		cam.start();
		System.out.println("camera stand-in " + cam.get("ssid") + " on 127.0.0.1:" + PORT + "/" + STREAM_PORT);
		Thread.currentThread().join();
	}

	// ---- connections --------------------------------------------------------------------------

	private void listen(int port, boolean manager) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		open.add(ss);
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					synchronized (this) { open.add(s); }
					Thread c = new Thread(() -> serve(s, manager), "camera-" + port);
					c.setDaemon(true);
					c.start();
				}
			} catch (IOException e) { /* closed by stop() */ }
		}, "camera-accept-" + port);
		t.setDaemon(true);
		t.start();
		acceptors.add(t);
	}

	private void serve(Socket s, boolean manager) {
		try (s) {
			s.setTcpNoDelay(true);
			if (manager) new Manager(s).run();
			else new Stream(s).run();
		} catch (IOException | InterruptedException | RuntimeException e) {
			// connection ended
		} finally {
			synchronized (this) { open.remove(s); }
		}
	}

	// ---- wire helpers -------------------------------------------------------------------------

	/** SYNCPK: func and param, big-endian. */
	static byte[] pk(int func, int param) {
		return new byte[] {(byte) (func >> 24), (byte) (func >> 16), (byte) (func >> 8), (byte) func,
				(byte) (param >> 24), (byte) (param >> 16), (byte) (param >> 8), (byte) param};
	}

	static byte[] le(int v) {
		return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
	}

	static void le16(ByteArrayOutputStream b, int v) {
		b.write(v);
		b.write(v >> 8);
	}

	static int readLe(DataInputStream in) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	/** The app's sendString: int32 LE length, then the bytes. */
	static byte[] readBlock(DataInputStream in) throws IOException {
		byte[] b = new byte[readLe(in)];
		in.readFully(b);
		return b;
	}

	static String readString(DataInputStream in) throws IOException {
		return new String(readBlock(in), StandardCharsets.US_ASCII);
	}

	/** A text block as recvText reads it: int32 LE strlen+1, the text, one NUL. */
	static byte[] textBlock(String s) {
		byte[] t = s.getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(le(t.length + 1));
		b.writeBytes(t);
		b.write(0);
		return b.toByteArray();
	}

	static Map<String, String> keyValues(String text) {
		Map<String, String> m = new HashMap<>();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) m.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return m;
	}

	static byte[] picture(int ch, int n, int rec) {
		int[] c = COLOURS[ch & 3];
		byte[] p = new byte[5 + W * H * 3];
		p[0] = 'R';
		p[1] = 'G';
		p[2] = 'B';
		p[3] = (byte) W;
		p[4] = (byte) H;
		for (int y = 0, i = 5; y < H; y++) {
			for (int x = 0; x < W; x++) {
				boolean bar = x == n % W, row = rec >= 0 && y == rec % H;
				for (int k = 0; k < 3; k++) p[i++] = (byte) (bar ? 255 : row ? 0 : c[k]);
			}
		}
		return p;
	}

	// ---- state helpers ------------------------------------------------------------------------

	private int num(String key) {
		return Integer.parseInt(get(key));
	}

	private boolean verAtLeast(int a, int b, int c) {
		String[] v = get("ver").split("\\.");
		int[] have = {Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])};
		return have[0] != a ? have[0] > a : have[1] != b ? have[1] > b : have[2] >= c;
	}

	/** Frames per second from videomode (channel 0's first mode). */
	private int fps() {
		return Integer.parseInt(get("videomode").split(",")[0].split(":")[0].split("@")[1].trim());
	}

	/** A channel's picture size as the headers give it, from its first mode in videomode. */
	private int[] size(int ch) {
		String[] chans = get("videomode").split(",");
		String res = chans[Math.min(ch, chans.length - 1)].split(":")[0].split("@")[0].trim().toUpperCase();
		switch (res) {
			case "3K": case "1440P": return new int[] {2560, 1440};
			case "1080P": return new int[] {1920, 1080};
			case "450P": return new int[] {800, 450};
			case "D1": return new int[] {720, 480};
			default: return new int[] {1280, 720};
		}
	}

	/** Information text of the main (315/old) and device-info (307) logins. */
	private synchronized String info() {
		StringBuilder b = new StringBuilder("model=" + get("model") + "\nver=" + get("ver") + "\nmaxch=" + get("maxch")
				+ "\nchangepwd=" + (get("password").equals("1619") ? 0 : 1));
		for (String k : INFO_KEYS) if (!get(k).isEmpty()) b.append('\n').append(k).append('=').append(get(k));
		for (String k : FLAGS) if (get(k).equals("1")) b.append('\n').append(k).append("=1");
		return b.toString();
	}

	/** Text of a setup session: the settings plus the read-only keys. */
	private synchronized String setupText() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : settings.entrySet()) b.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		b.append("ver=").append(get("ver")).append("\nmax_ch=").append(get("maxch")).append("\nvideomode=").append(get("videomode"));
		if (!get("fwprefix").isEmpty()) b.append("\nfwprefix=").append(get("fwprefix"));
		return b.toString();
	}

	record Rec(int fid, int eid, String date, String folder, int event, String storage) {}

	/** Recordings of a list ("normal" or "event") and storage, newest first. */
	private synchronized List<Rec> recs(String list, String storage) {
		String firstStorage = get("multi_storage").split(",")[0];
		boolean split = !get("event_folder").isEmpty() && !get("event_folder").equals("0");
		List<Rec> out = new ArrayList<>();
		for (Map.Entry<String, String> e : state.entrySet()) {
			if (!e.getKey().startsWith("rec.") || e.getValue().isEmpty()) continue;
			String[] f = e.getValue().split(",");
			Rec r = new Rec(Integer.parseInt(e.getKey().substring(4)), 0, f[0].trim(), f[1].trim(),
					Integer.parseInt(f[2].trim()), f.length > 3 ? f[3].trim() : firstStorage);
			boolean inList = list == null || (list.equals("event") ? r.folder.equals("event") : !split || r.folder.equals("normal"));
			boolean inStorage = storage == null || get("multi_storage").isEmpty() || storage.equals(r.storage);
			if (inList && inStorage) out.add(r);
		}
		out.sort((a, b) -> a.date.equals(b.date) ? b.fid - a.fid : b.date.compareTo(a.date));
		return out;
	}

	/** A 46-byte record (one camera) or 49-byte record (with maxch), fixed-position ASCII. */
	private byte[] record(Rec r, int maxch) {
		String d = r.date;
		String s = String.format("%08d,%08d,%04d,%04d,%02d,%02d,%02d,%02d,%02d,", r.fid, r.eid,
				Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(5, 7)), Integer.parseInt(d.substring(8, 10)),
				Integer.parseInt(d.substring(11, 13)), Integer.parseInt(d.substring(14, 16)), Integer.parseInt(d.substring(17, 19)),
				r.event);
		s = maxch > 1 ? String.format("%-47s%02d", s, maxch) : String.format("%-46s", s);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes(le(s.length()));
		b.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
		return b.toByteArray();
	}

	// ---- manager port -------------------------------------------------------------------------

	private class Manager {
		final DataInputStream in;
		final OutputStream out;
		boolean authed, pbAuthed, playing, key;
		Rec cur;
		int total, pos, ch;
		long next;

		Manager(Socket s) throws IOException {
			in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
		}

		void reply(int param) throws IOException {
			out.write(pk(2, param));
		}

		/** Reads the login strings and answers; checkPassword for the logins that send the real one. */
		boolean login(boolean checkPassword) throws IOException {
			readString(in);
			String pw = readString(in);
			int r = num("login_result");
			if (r == 0 && checkPassword && !pw.equals(get("password"))) r = -50;
			reply(r);
			return authed = r >= 0;
		}

		void run() throws IOException, InterruptedException {
			out.write(pk(256, 0));
			byte[] first = new byte[8];
			in.readFully(first);
			int code = first[4] << 24 | (first[5] & 0xff) << 16 | (first[6] & 0xff) << 8 | (first[7] & 0xff);
			switch (code) {
				case 321: { // event pull: the app echoes the greeting first
					in.readFully(new byte[8]);
					String[] ev = get("events").isEmpty() ? new String[0] : get("events").split(",");
					StringBuilder t = new StringBuilder();
					for (String e : ev) t.append(e.trim()).append('@');
					out.write(le(ev.length));
					if (ev.length > 0) {
						byte[] b = t.toString().getBytes(StandardCharsets.US_ASCII);
						out.write(le(b.length));
						out.write(b);
					}
					return;
				}
				case 315: case 256: case 307: // main login (new / old firmware), device info
					if (login(code == 256)) {
						out.write(textBlock(info()));
						readLe(in); // echo of the length
						if (verAtLeast(1, 0, 3)) readLe(in); // the phone's recording frame rate
						if (code == 307) {
							out.write(le(0)); // no extra data
							readLe(in);
						}
					}
					break;
				case 313: case 309: // setup
					if (login(code == 309)) {
						out.write(textBlock(setupText()));
						readLe(in);
					}
					break;
				case 308: // change password: the old one must match
					login(true);
					break;
				case 314: // register: the owner presses the camera's button
					readString(in);
					readString(in);
					int ms = num("button_ms"), r = num("login_result");
					if (ms < 0) break;
					Thread.sleep(ms);
					reply(r);
					authed = r >= 0;
					break;
				case 317: // connection check
					reply(num("login_result"));
					authed = num("login_result") >= 0;
					break;
				case 306: // firmware upload
					reply(num("login_result"));
					if (num("login_result") >= 0) firmwareUpload();
					break;
				default:
					return;
			}
			while (true) {
				if (!playing || in.available() > 0) {
					request();
				} else if (System.nanoTime() >= next) {
					frame();
				} else {
					Thread.sleep(2);
				}
			}
		}

		void firmwareUpload() throws IOException, InterruptedException {
			Map<String, String> kv = keyValues(readString(in));
			String version = kv.getOrDefault("version", "");
			if (version.equals(get("ver"))) {
				out.write(le(-10)); // refused: this version is already installed
				return;
			}
			out.write(le(0));
			byte[] file = readBlock(in);
			Thread.sleep(1000); // writing the image before it answers, as a camera does
			out.write(le(file.length));
			byte[] txt = readBlock(in);
			out.write(le(txt.length));
			synchronized (CameraServer.this) {
				firmware = file;
				firmwareInfo = txt;
				firmwareVersion = version;
				firmwareName = kv.get("filename");
				state.put("ver", version);
			}
		}

		void request() throws IOException {
			byte[] p = new byte[8];
			in.readFully(p);
			int func = (p[0] & 0xff) << 24 | (p[1] & 0xff) << 16 | (p[2] & 0xff) << 8 | (p[3] & 0xff);
			if (func == 2) return; // the app's OK/FAIL codes (310/311)
			if (func == 305) {
				String cmd = readString(in);
				if (authed) play(cmd);
				return;
			}
			playing = false;
			if (!authed) {
				reply(-1);
				return;
			}
			reply(KNOWN.contains(func) ? 0 : -1);
			switch (func) {
				case 269: // ping: empty string, one byte back
					pings.incrementAndGet();
					readString(in);
					out.write(0);
					break;
				case 300: { // time set or new password
					String s = readString(in);
					synchronized (CameraServer.this) {
						if (s.startsWith("systemtime=")) timeSet = s.substring(11);
						else state.put("password", s);
					}
					out.write(le(0));
					break;
				}
				case 302: { // settings write: keep every key=value sent
					String s = readString(in);
					synchronized (CameraServer.this) {
						settingsText = s;
						settings.putAll(keyValues(s));
					}
					out.write(le(0));
					break;
				}
				case 303:
					list(readString(in));
					break;
				case 304:
					select(readString(in));
					break;
				case 312: case 318: { // "rec_stop" / "rec_start"
					String s = readString(in);
					synchronized (CameraServer.this) { recording = !s.equals("rec_stop"); }
					out.write(le(0));
					break;
				}
				case 319: // is there a playback password?
					out.write(le(get("playback_password").isEmpty() ? 0 : 1));
					break;
				case 320: { // "<id>\n<password>"
					String[] s = readString(in).split("\n", 2);
					pbAuthed = s.length == 2 && !get("playback_password").isEmpty() && s[1].equals(get("playback_password"));
					out.write(le(pbAuthed ? 1 : 0));
					break;
				}
				default:
					break;
			}
		}

		/** "<fid>,<eid>,R,<count>,<list>[,<storage>]": count records from that one (-1: the newest). */
		void list(String req) throws IOException {
			String[] f = req.split(",");
			List<Rec> recs = recs(f[4], f.length > 5 ? f[5] : null);
			int fid = Integer.parseInt(f[0]), eid = Integer.parseInt(f[1]), start = 0;
			if (fid != -1) {
				while (start < recs.size() && (recs.get(start).fid != fid || recs.get(start).eid != eid)) start++;
			}
			int n = Math.max(0, Math.min(Integer.parseInt(f[3]), recs.size() - start));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes(le(n));
			for (int i = start; i < start + n; i++) b.writeBytes(record(recs.get(i), num("maxch")));
			out.write(b.toByteArray());
		}

		/** "<fid>,<eid>,<list>[,<storage>]": answers the frame count, -10 while a playback password is owed. */
		void select(String req) throws IOException {
			String[] f = req.split(",");
			if (!get("playback_password").isEmpty() && !pbAuthed) {
				out.write(le(-10));
				return;
			}
			cur = null;
			for (Rec r : recs(null, null)) {
				if (r.fid == Integer.parseInt(f[0]) && r.eid == Integer.parseInt(f[1])) cur = r;
			}
			total = cur == null ? 0 : Math.min(num("frames"), 9000);
			pos = 0;
			key = true;
			out.write(le(cur == null ? -1 : total));
		}

		/** "GOTO i", "PLAY 0|1|2", "CH n" lines; PLAY 0 is acknowledged with -20. */
		void play(String cmd) throws IOException {
			int play = -1;
			for (String line : cmd.split("\n")) {
				String[] w = line.trim().split(" ");
				if (w.length < 2) continue;
				int v = Integer.parseInt(w[1].trim());
				if (w[0].equals("GOTO")) {
					pos = Math.max(0, Math.min(v, total));
					key = true;
				} else if (w[0].equals("CH")) {
					if (v - 1 != ch) key = true;
					ch = Math.max(0, v - 1);
				} else if (w[0].equals("PLAY")) {
					play = v;
				}
			}
			if (play == 0) {
				playing = false;
				out.write(le(-20));
			} else if (play > 0) {
				if (!playing) key = true;
				playing = true;
				next = System.nanoTime();
				if (cur == null || pos >= total) end();
			}
		}

		void end() throws IOException {
			playing = false;
			pos = total;
			out.write(le(-1));
		}

		/** frame index, 44-byte CFS_FRAME (10 LE ints + 4 unused), payload. */
		void frame() throws IOException {
			int fps = fps();
			byte[] pic = picture(ch, pos, cur.fid);
			int[] wh = size(ch);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.writeBytes(le(pos));
			int[] hdr = {ch, key || pos % GOP == 0 ? 0 : 1, 0, pic.length, wh[0], wh[1], 0, pos, cur.event, pos * 1000 / fps, 0};
			for (int v : hdr) b.writeBytes(le(v));
			b.writeBytes(pic);
			out.write(b.toByteArray());
			playbackFrames.incrementAndGet();
			key = false;
			pos++;
			next += 1_000_000_000L / fps;
			if (pos >= total) end();
		}
	}

	// ---- stream port --------------------------------------------------------------------------

	private class Stream {
		final InputStream in;
		final OutputStream out;
		final int[] lastId = {-1, -1, -1, -1}, count = new int[4];
		int flags, id;
		long next;

		Stream(Socket s) throws IOException {
			in = s.getInputStream();
			out = s.getOutputStream();
		}

		void send(String text) throws IOException {
			out.write((text + '\0').getBytes(StandardCharsets.US_ASCII));
		}

		/** A NUL-terminated command, or null at the end of the stream. */
		String command() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != 0; ) {
				if (c < 0) return null;
				b.write(c);
			}
			return b.toString(StandardCharsets.US_ASCII);
		}

		void run() throws IOException, InterruptedException {
			send("NSP 1.0");
			while (true) {
				if (flags != 0 && in.available() == 0) {
					if (System.nanoTime() < next) {
						Thread.sleep(2);
						continue;
					}
					for (int c = 0; c < 4; c++) if ((flags & 1 << c) != 0) frame(c);
					next += 1_000_000_000L / fps();
					continue;
				}
				String cmd = command();
				if (cmd == null) return;
				String verb = cmd.split("\n")[0];
				switch (verb) {
					case "login":
						send("errcode=0\nkey=" + (1000 + (int) (Math.random() * 9000)) + "\ntimeout=30");
						break;
					case "subsession_setup":
						send("errcode=0\ntimeout=30");
						break;
					case "streaming_realtime": { // "chflags=b0x<hex>,t0x..."
						String f = keyValues(cmd).getOrDefault("chflags", "b0x0");
						int comma = f.indexOf(',');
						flags = Integer.parseInt(f.substring(3, comma < 0 ? f.length() : comma), 16);
						send("errcode=0");
						Arrays.fill(lastId, -1);
						next = System.nanoTime();
						break;
					}
					case "streaming_stop":
						flags = 0;
						break;
					case "subsession_teardown":
						return;
					default:
						break;
				}
			}
		}

		/** int32 BE length, 21-byte VIDEO_FRAME_HDR (LE), payload. */
		void frame(int c) throws IOException {
			byte[] pic = picture(c, count[c], -1);
			int[] wh = size(c);
			id = (id + 1) & 0xffff;
			boolean i = lastId[c] < 0 || count[c] % GOP == 0;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int len = 21 + pic.length;
			b.writeBytes(new byte[] {(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
			b.write(0x10);
			b.write(c);
			b.write(i ? 0 : 1);
			b.writeBytes(le((int) (LocalTime.now().toNanoOfDay() / 1_000_000))); // ms since midnight
			b.writeBytes(le(pic.length));
			le16(b, id);
			le16(b, i ? id : lastId[c]);
			b.write(6); // codec id, as playback uses
			b.write(0);
			le16(b, wh[0]);
			le16(b, wh[1]);
			b.writeBytes(pic);
			out.write(b.toByteArray());
			lastId[c] = id;
			count[c]++;
			liveFrames.incrementAndGet();
		}
	}
}
