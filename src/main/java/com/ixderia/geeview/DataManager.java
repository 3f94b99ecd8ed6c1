/*
 * Keeps the app's shared state in one lazily created instance: settings, firmware sizes, the
 * command and stream sockets, decoder and view objects, frame and encoded-data queues, recording
 * flags and list data. getInstance(Context) must run first. It restores the instance from the
 * private file setting.dat, or builds a new one, and the no-argument getInstance returns that same
 * object afterwards. saveInstanceData writes the instance back, but only non-transient fields
 * survive: the notice, notify-service, playback and password flags, the two file sizes,
 * correct_password, bookmark state, bbLists, total_bb and select_bb. Every transient field holds
 * its Java default after a restore until some caller sets it again.
 */
package com.ixderia.geeview;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.SurfaceView;

import com.ixderia.geeview.network.ManagerSocket;
import com.ixderia.geeview.network.Protocol;
import com.ixderia.geeview.network.StreamSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataManager implements DataManagerStructure,  Serializable {

	/**
	 * Fixed so setting.dat files written earlier still match on read; changing it makes readObject
	 * throw, loadInstanceData then returns null and the app starts from a fresh instance.
	 */
	private static final long serialVersionUID = 9090342663391798948L;

	private final static String CLASS_NAME = "DataManager.class";
	private final static String INSTANCE_SAVE_DATA_FILENAME = "setting.dat";


	private transient String connectionType;
	/**
	 * Transient, so a restored instance always starts disconnected; field initializers are not run
	 * for a deserialized object, and false is also the default.
	 */
	private transient boolean connected = false;

	private boolean notice_retry;
	private boolean notice_olleh_retry;
	private boolean use_Notifyservice;
	private boolean Playback_passwordMode;
	private boolean is_playback_play;
	private boolean wait_input_password;
	private long firmwareFileSize;
	private long md5FileSize;
	private transient boolean notify_mode;
	private transient boolean initializeActivity;

	private transient int event_folder;
	private transient String playback_Title;

	private transient String manual_link;

	private transient GL2JNIView gl2jniview;

	private transient Handler updatePlayerHandler;
	private transient Handler updatePlayBackHandler;

	private transient ViewThread viewThread;
	private transient ViewThread viewThread_player;
	private transient ViewThread viewThread_playback;
	transient ViewThread viewthread;
	/**
	 * The two LinkedList queues are not synchronized, while AllEncodeDataBuffer is a
	 * LinkedBlockingQueue, unbounded by default, that producers and consumers on different threads
	 * can share without extra locking.
	 */
	private transient Queue<DrawImageInfo> DrawImagesBuffer;
	private transient BlockingQueue<EncodeDataAllInfo> AllEncodeDataBuffer;
	private transient Queue<EncodeDataInfo> EncodeDataBuffer;

	private transient MediaCodec mediaCodec;
	private transient MediaFormat mediaFormat;
	private transient String multi_storage = null;
	private transient int os;
	private transient int enable1080p;
	private transient boolean neon;
	private transient int frame_rate;
	private transient int high_level;
	private transient int low_level;
	private transient SurfaceView surfaceView;

	private transient int save_network;
	private transient String save_network_ssid;
	private transient String beforeTime;
	private transient boolean changeChannel;
	private transient boolean auto_disconnect;
	private transient DrawImageInfo beforeImage;


	private int correct_password;

	private transient Protocol.DVRPC dvrPC;

	private transient int playChannel;

	private transient TimeoutTimer checkCameraTimeout_ch1;


	private transient boolean recording_mode;
	private transient boolean recording_file_create;
	private transient String recording_title;
	private transient boolean recording_stop;
	private transient boolean recording_audio;

	private boolean use_bookmark;
	private int bookmark_index;


	private transient int deviceHeight = 0;
	private transient int deviceWidth = 0;

	private transient int devOrientation;

	/**
	 * This initializer runs only for new DataManager(); a deserialized instance gets ver as null,
	 * which is why setVersion re-creates it.
	 */
	private transient Protocol.VERSION_INFO ver = new Protocol.VERSION_INFO();

	private transient StreamSocket streamSocket;
	private transient ManagerSocket managerSocket;

	private transient int selectList;
	private transient int rear_camera;
	/**
	 * Not transient, so each BBListInfo element must itself be serializable or saveInstanceData
	 * fails and is only logged.
	 */
	private ArrayList<ArrayAdapters.BBListInfo> bbLists;

	private transient ArrayList<ArrayAdapters.SavedImageInfo> savedImageLists;

	private transient int beforeactivity;

	private transient ArrayList<ArrayAdapters.SelectImageInfo> SelectImageLists;

	transient boolean noVideo;

	transient Protocol.BBSETUP bb_setup;
	private int total_bb;
	private int select_bb;
	
	private transient DrawImageInfo beforeDrawInfo;
	private transient ArrayList<ArrayAdapters.FWUpdateListInfo> fwuli;
	private transient ArrayList<PlayBackListActivity.BbItem> arbbList;

	private transient String notify_event_string;
	/**
	 * volatile so that the double-checked locking in getInstance never hands another thread a
	 * reference before the instance is fully built or restored.
	 */
	private static volatile DataManager uniqueInstance = null;

	/**
	 * Only the first caller pays for the file read; later calls return the cached instance without
	 * locking.
	 */
	public static DataManager getInstance(Context context){
		if(DataManager.uniqueInstance == null){
			synchronized(DataManager.class){
				if(DataManager.uniqueInstance == null){
					// Returns null when the file is missing, empty or unreadable, so the check
					// below still runs inside the same lock.
					DataManager.uniqueInstance = DataManager.loadInstanceData(context);
				}

				if(DataManager.uniqueInstance == null){
					DataManager.uniqueInstance = new DataManager();
				}
			}
		}
		return DataManager.uniqueInstance;
	}

	/**
	 * Returns null if getInstance(Context) has not yet run in this process.
	 */
	public static DataManager getInstance(){

		return DataManager.uniqueInstance;
	}

	/**
	 * Failures are swallowed and logged only when the exception has a message. Writing needs every
	 * non-null, non-transient field to be serializable, including the bbLists entries.
	 */
	public void saveInstanceData(Context context){
		// MODE_PRIVATE replaces any previous setting.dat, so each save stores a full snapshot
		// rather than appending.
		try(FileOutputStream fos = context.openFileOutput(INSTANCE_SAVE_DATA_FILENAME, Context.MODE_PRIVATE)){
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Serializes this object's non-transient fields; the static uniqueInstance and all
			// transient sockets, handlers, views and codecs are skipped.
			oos.writeObject(this);
			oos.close();
			fos.close();
		}
		catch(Exception e){
			if(e.getMessage()!=null) LOGS.e(CLASS_NAME,e.getMessage());
		}
	}

	/**
	 * Deserialization does not call the private constructor, so transient collections stay null
	 * here and are rebuilt by the lazy getters or left null until set.
	 */
	private static DataManager loadInstanceData(Context context){
		DataManager o = null;
		try(FileInputStream fis = context.openFileInput(INSTANCE_SAVE_DATA_FILENAME)){
			BufferedInputStream bis = new BufferedInputStream(fis);
			// An empty file is skipped so that ObjectInputStream, which reads a stream header at
			// construction, is never created on zero bytes and o stays null.
			if(bis.available()>0){
				ObjectInputStream ois = new ObjectInputStream(bis);
				o = (DataManager)ois.readObject();
				ois.close();
				fis.close();
			}
			else{
				fis.close();
			}
		}
		catch(Exception e){
			if(e.getMessage()!=null) LOGS.e(CLASS_NAME,e.getMessage());
		}
		return o;
	}

	/**
	 * Used only when no saved instance could be loaded; it seeds the collections and version so a
	 * fresh instance starts with empty lists and 0.0.0.0.
	 */
	private DataManager(){
		if(DrawImagesBuffer == null) DrawImagesBuffer = new LinkedList<DrawImageInfo>();
		if(bbLists == null) bbLists = new ArrayList<ArrayAdapters.BBListInfo>();
		if(savedImageLists == null) savedImageLists = new ArrayList<ArrayAdapters.SavedImageInfo>();
		if(SelectImageLists == null) SelectImageLists = new ArrayList<ArrayAdapters.SelectImageInfo>();
		if(EncodeDataBuffer == null) EncodeDataBuffer = new LinkedList<EncodeDataInfo>();
		if(AllEncodeDataBuffer == null) AllEncodeDataBuffer = new LinkedBlockingQueue<EncodeDataAllInfo>();
		if(fwuli == null) fwuli = new ArrayList<>();
		if(ver == null) ver = new Protocol.VERSION_INFO(0,0,0,0);
		if(arbbList == null) arbbList = new ArrayList<>();
	}

	public String getMulti_storage(){
		return multi_storage;
	}

	public void setMulti_storage(String p){
		multi_storage = p;
	}
	
	public void setNoticeRetry(boolean p){
		notice_retry = p;
	}
	
	public boolean getNoticeRetry(){
		return notice_retry;
	}
	
	public void setNoticeOllehRetry(boolean p){
		notice_olleh_retry = p;
	}
	
	public boolean getNoticeOllehRetry(){
		return notice_olleh_retry;
	}
	
	public void setUseNotifyService(boolean p){
		use_Notifyservice = p;
	}
	
	public boolean getUseNotifyService(){
		return use_Notifyservice;
	}
	
	
	public void setFileSize(long p){
		firmwareFileSize = p;
	}
	
	public void setMd5FileSize(long p){
		md5FileSize = p;
	}
	

	public long getFileSize(){
		return firmwareFileSize;
	}
	
	public long getMd5FileSize(){
		return md5FileSize;
	}
	
	public void setManualLink(String p){
		manual_link = p;
	}
	

	public String getManualLink(){
		return manual_link;
	}
	
	public void setEventString(String p){
		notify_event_string = p;
	}
	

	public String getEventString(){
		return notify_event_string;
	}
	public void setNotifyMode(boolean p){
		notify_mode = p;
	}
	

	public boolean getNotifyMode(){
		return notify_mode;
	}
	

	public void setGL2JNIView(GL2JNIView v){
		gl2jniview = v;
	}
	

	public GL2JNIView getGL2JNIView(){
		return gl2jniview;
	}
	

	public void callRender(){
		
		// The view is set by a caller and may still be null, in which case no draw is requested.
		if(gl2jniview != null) gl2jniview.callDraw();
	}
	
	// Parses a "major.minor.patch.ext" version string
	public void setVersion(String str){
		int temp1=0, temp2=0,temp3=0,temp4 = 0;
		
		// ver is null after a restore from file, because field initializers do not run for
		// deserialized objects.
		if(ver == null)
				ver = new Protocol.VERSION_INFO(0,0,0,0);

		if(str != null && str.length()>0){
			temp1 = str.indexOf('.');
			ver.setMajor(Integer.parseInt(str.substring(0, temp1)));
			temp2 = str.indexOf('.', temp1+1);
			ver.setMinor(Integer.parseInt(str.substring(temp1+1, temp2)));
			temp3 = str.indexOf('.', temp2+1);
			ver.setPatch(Integer.parseInt(str.substring(temp2+1, temp3)));
			temp4 = Integer.parseInt(str.substring(temp3+1));
			ver.setExt(temp4);
		}
	}
	
	public Protocol.VERSION_INFO getVersion(){
		return ver;
	}
	
	public String getVersionString(){
		String v = ver.getMajor() + "." + ver.getMinor() + "." + ver.getPatch() +"." + ver.getExt();
		return v;
		
	}
	
	public void initVersion(){
		ver = new Protocol.VERSION_INFO(0,0,0,0);
	}
	
	// True if the current version is at least major.minor.patch
	public boolean compVersion(int major, int minor, int patch){
		// Compares major, then minor, then patch, and ignores ext. With ver 1.4.0,
		// compVersion(1,3,9) is true through the minor branch, compVersion(1,4,0) is true through
		// the all-equal branch, and compVersion(1,5,0) is false.
		if(ver.getMajor() > major)
			return true;
		else if(ver.getMajor() == major &&
				ver.getMinor() > minor)
			return true;
		else if(ver.getMajor() == major &&
				ver.getMinor() == minor &&
				ver.getPatch() > patch)
			return true;
		else if(ver.getMajor() == major &&
				ver.getMinor() == minor &&
				ver.getPatch() == patch)
			return true;
		else
			return false;
	}

	
	public void setEventFolder(int p){
		event_folder = p;
	}
	

	public int getEventFolder(){
		return event_folder;
	}
	
	public void setPlayBackTitle(String p){
		playback_Title = p;
	}
	

	public String getPlayBackTitle(){
		return playback_Title;
	}
	

	public void set_InitailizeActivity(boolean b){
		initializeActivity = b;
	}
	

	public boolean get_InitailizeActivity(){
		return initializeActivity;
	}
	
	public void set_BeforeActivity(int i){
		beforeactivity = i;
	}
	

	public int get_BeforeActivity(){
		return beforeactivity;
	}
	
	public void set_viewThread(ViewThread thread){
		viewthread = thread;
	}
	

	public ViewThread get_viewThread(){
		return viewthread;
	}
	
	/**
	 * Stores the three values together in one call; each has its own getter.
	 */
	public void set_os_1080p(int o, int t, boolean nt){
		os = o;
		enable1080p = t;
		neon = nt;
		
	}
	
	public boolean get_neon(){
		return neon;
	}
	
	public int get_os(){
		return os;
	}
	
	public int get_1080p(){
		return enable1080p;
	}
	
	public int get_frame_rate(){
		return frame_rate;
		
	}
	
	public void set_frame_rate(int f_rate){
		frame_rate = f_rate;
	}
	
	/**
	 * Only stores the two levels; nothing here checks that the high level is above the low level.
	 */
	public void set_queue_level(int h_level, int l_level){
		high_level = h_level;
		low_level = l_level;
	}
	
	public int get_queue_highlevel(){
		return high_level;
	}
	
	public int get_queue_lowlevel(){
		return low_level;
	}
	
	public int get_rear_camera(){
		return rear_camera;
	}
	
	public void set_rear_camera(int r_camera){
		rear_camera = r_camera;
	}
	
	public int get_save_network(){
		return save_network;
	}
	
	public void set_save_network(int s_network){
		save_network = s_network;
	}
	
	public String get_save_networkSSID(){
		return save_network_ssid;
	}
	
	public void set_save_networkSSID(String ssid){
		save_network_ssid = ssid;
	}
	
	public boolean get_auto_disconnect(){
		return auto_disconnect;
	}
	
	public void set_auto_disconnect(boolean auto_d){
		auto_disconnect = auto_d;
	}


	
	public boolean is_playback_play(){
		return is_playback_play;
		
	}

	public void set_playback_play(boolean play){
		is_playback_play = play;
	}



	/**
	 * Re-creates an empty queue whenever the field is null, which happens after a restore or after
	 * setDrawImages(null), so callers never receive null from this getter.
	 */
	public Queue<DrawImageInfo> getDrawImages(){

		if(DrawImagesBuffer == null)
			DrawImagesBuffer = new LinkedList<DrawImageInfo>();

		return DrawImagesBuffer;
	}


	public void setDrawImages(Queue<DrawImageInfo> data){
		DrawImagesBuffer = data;
		
	}

	/**
	 * Same lazy creation as getDrawImages, for the per-frame encoded data queue.
	 */
	public Queue<EncodeDataInfo> getEncodeData(){

		if(EncodeDataBuffer == null)
			EncodeDataBuffer = new LinkedList<EncodeDataInfo>();

		return EncodeDataBuffer;
	}
	
	public void setAllEncodeData(BlockingQueue<EncodeDataAllInfo> data){
		
		AllEncodeDataBuffer = data;
	}
	
	/**
	 * Lazily creates an unbounded LinkedBlockingQueue, so offer and put never block for lack of
	 * capacity.
	 */
	public BlockingQueue<EncodeDataAllInfo> getAllEncodeData(){
		
		if(AllEncodeDataBuffer == null)
			AllEncodeDataBuffer = new LinkedBlockingQueue<EncodeDataAllInfo>();

		return AllEncodeDataBuffer;
	}

	public void setEncodeData(Queue<EncodeDataInfo> data){
		EncodeDataBuffer = data;
	}

	public ArrayList<ArrayAdapters.BBListInfo> getBbLists(){
		return bbLists;
	}

	public void setBbLists(ArrayList<ArrayAdapters.BBListInfo> bl){
		bbLists = bl;
	}
	
	/**
	 * No lazy creation here, so after a restore from file this returns null until setFWUpdateLis
	 * is called.
	 */
	public ArrayList<ArrayAdapters.FWUpdateListInfo> getFWUpdateLists(){
		return fwuli;
	}

	public void setFWUpdateLis(ArrayList<ArrayAdapters.FWUpdateListInfo> fwl){
		fwuli = fwl;
	}
	

	/**
	 * Like getFWUpdateLists, this returns null after a restore from file until setarbbList is
	 * called.
	 */
	public ArrayList<PlayBackListActivity.BbItem> getarbbList(){
		return arbbList;
	}

	public void setarbbList(ArrayList<PlayBackListActivity.BbItem> bl){
		arbbList = bl;
	}

	public int getSelectList(){
		return selectList;
	}

	public void setSelectList(int p){
		selectList = p;
	}

	/**
	 * Transient list, so after a restore it starts empty through this lazy creation rather than
	 * keeping saved entries.
	 */
	public ArrayList<ArrayAdapters.SavedImageInfo> getSavedImageLists(){
		if(savedImageLists == null)
			savedImageLists = new ArrayList<ArrayAdapters.SavedImageInfo>();
		return savedImageLists;
	}


	public void setSavedImageLists(ArrayList<ArrayAdapters.SavedImageInfo> sil){
		savedImageLists = sil;
	}


	/**
	 * Same lazy creation as getSavedImageLists.
	 */
	public ArrayList<ArrayAdapters.SelectImageInfo> getSelectImageLists(){
		if(SelectImageLists == null)
			SelectImageLists = new ArrayList<ArrayAdapters.SelectImageInfo>();
		return SelectImageLists;
	}
	

	public void setSelectImageLists(ArrayList<ArrayAdapters.SelectImageInfo> sil){
		SelectImageLists = sil;
	}

	//----------device size info-----------
	public int getDeviceHeight(){
		return deviceHeight;
	}
	
	public void setDeviceHeight(int h){
		deviceHeight = h;
	}
	
	public int getDeviceWidth(){
		return deviceWidth;
	}
	
	public void setDeviceWidth(int w){
		deviceWidth = w;
	}

	public int getDevOrientation(){
		return devOrientation;
	}

	public void setDevOrientation(int o){
		devOrientation = o;
	}

	//--------device information------------
	

	public Protocol.DVRPC getDvrPC(){
		return dvrPC;
	}

	public void setDvrPC(Protocol.DVRPC pc){
		dvrPC = pc;
	}


	//------------CMD connection Socket information-----------
	

	public ManagerSocket getManagerSocket(){
		return managerSocket;
	}

	public void setManagerSocket(ManagerSocket ms){
		managerSocket = ms;
	}

	//-----------Stream connection Socket information------------
	

	public StreamSocket getStreamSocket(){
		return streamSocket;
	}

	public void setStreamSocket(StreamSocket ms){
		streamSocket = ms;
	}

	//------------MediaPlayer Handler Information----------
	

	public Handler getUpdatePlayerHandler(){
		return updatePlayerHandler;
	}

	public void setUpdatePlayerHandler(Handler p){
		updatePlayerHandler = p;
	}
	

	public Handler getUpdatePlayBackHandler(){
		return updatePlayBackHandler;
	}

	public void setUpdatePlayBackHandler(Handler p){
		updatePlayBackHandler = p;
	}

	//------------ViewThread thread Information----------
	

	public ViewThread getViewThread(){
		return viewThread;
	}

	public void setViewThread(ViewThread p){
		viewThread = p;
	}


	public int getPlayChannel(){
		return playChannel;
	}

	public void setPlayChannel(int p){
		playChannel = p;
	}

	
	public TimeoutTimer getCheckCameraTimeout_ch1(){
		return checkCameraTimeout_ch1;
	}

	public void setCheckCameraTimeout_ch1(TimeoutTimer p){
		checkCameraTimeout_ch1 = p;
	}

	
	public boolean isConnected(){
		return connected;
	}

	public void setConnected(boolean p){
		connected = p;
	}

	

	public String getBeforeTime(){
		return beforeTime;
	}

	public void setBeforeTime(String p){
		beforeTime = p;
	}
	

	/**
	 * beforeImage is transient, like beforeDrawInfo, so it is not part of the saved file.
	 */
	public DrawImageInfo getBeforeImage(){
		return beforeImage;
	}

	public void setBeforeImage(DrawImageInfo p){
		beforeImage = p;
	}

	

	public boolean isNoVideo(){
		return noVideo;
	}

	public void setNoVideo(boolean p){
		noVideo = p;
	}
	

	public boolean isChangeChannel(){
		return changeChannel;
	}

	public void setChangeChannel(boolean p){
		changeChannel = p;
	}
	
	
	

	public String getConnectionType(){
		return connectionType;
	}

	public void setConnectionType(String p){
		connectionType = p;
	}

	
	public DrawImageInfo getBeforeDrawInfo(){
		return beforeDrawInfo;
	}

	public void setBeforeDrawInfo(DrawImageInfo p){
		beforeDrawInfo = p;
	}
	
	public void setSelectBB(int i){
		select_bb = i;
	}
	
	public int getSelectBB(){
		return select_bb;
	}
	
	public void setBBSetup(Protocol.BBSETUP setup){
		bb_setup = setup;
	}
	
	public Protocol.BBSETUP getBBSetup(){
		return bb_setup;
	}
	
	/**
	 * Flag and index are always set together; both are persisted, so they survive a save and
	 * reload.
	 */
	public void setBookmark(boolean m, int i){
		use_bookmark = m;
		bookmark_index = i;
	}
	
	public boolean isBookmark(){
		return use_bookmark;
	}
	
	public int getBookmark(){
		return bookmark_index;
	}
	
	
	public boolean isRecordingMode(){
		return recording_mode;
		
	}

	public boolean isAudio(){
		return recording_audio;
	}
	
	/**
	 * Every call also marks that a new recording file is to be created and clears the stop flag,
	 * so starting a recording always begins from a fresh-file, not-stopped state whatever the
	 * previous recording left.
	 */
	public void setRecordingMode(boolean p, String q, boolean audio){
		recording_mode = p;
		recording_title = q;
		recording_file_create  = true;
		recording_stop = false;
		recording_audio = audio;
	}
	
	
	public String getRecordingTitle(){
		return recording_title;
	}
	
	/**
	 * Set to true by setRecordingMode and changed afterwards only through setRecordingFile.
	 */
	public boolean getRecordingFile(){
		return recording_file_create;
		
	}

	public void setRecordingFile(boolean p){
		recording_file_create = p;
	}
	
	
	public boolean getRecordingStop(){
		return recording_stop;
		
	}

	public void setRecordingStop(boolean p){
		recording_stop = p;
	}
	
	/**
	 * Persisted with the other non-transient fields, so the stored value is kept in setting.dat
	 * across restarts.
	 */
	public void setCorrectPassword(int p){
		correct_password = p;
	}
	
	public int getCorrectPassword(){
		return correct_password;
		
	}

	public void setPlayback_PasswordMode(boolean p){
		Playback_passwordMode = p;
	}

	
	public boolean getPlayback_PasswordMode(){
		return Playback_passwordMode;
		
	}

	public boolean getWait_input_password(){
		return wait_input_password;
		
	}

	public void setWait_input_password(boolean p){
		wait_input_password = p;
	}
	
	
	
	
	/**
	 * Codec, format and surface are transient and only hold references that callers pass in; none
	 * is configured, started or released here.
	 */
	public void setMediaCodec(MediaCodec p){
		mediaCodec = p;
	}
	
	public MediaCodec getMediaCodec(){
		return mediaCodec;
		
	}

	
	
	public void setMediaFormat(MediaFormat p){
		mediaFormat = p;
	}
	
	
	public MediaFormat getMediaFormat(){
		return mediaFormat;
		
	}
	
	public void setSurface(SurfaceView p){
		surfaceView = p;
	}
	
	
	public SurfaceView getSurface(){
		return surfaceView;
		
	}
}
