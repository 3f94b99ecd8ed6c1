/*
 * Drives a command connection to a recording device over the socket kept by SocketClient. Each
 * connect method opens the connection and runs a login handshake of sync packets and
 * length-prefixed strings. It then runs one transfer step that reads or writes a key=value text
 * block or a file. Steps return small negative codes, and some pass device reply codes such as
 * -30, -50 or -80 up unchanged. Playback runs on the inner PlayBackStreamThread, which shares this
 * object's flag fields with the setters and feeds received frames into DataManager's queue. All
 * exchanges share one socket stream, so replies must be consumed in the order the requests were
 * sent.
 */
package com.ixderia.geeview.network;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ixderia.geeview.ArrayAdapters;
import com.ixderia.geeview.DataManager;
import com.ixderia.geeview.DataManagerStructure;
import com.ixderia.geeview.Globals;
import com.ixderia.geeview.LOGS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

/**
 * str, key and cont are inherited fields. A text block is parsed by putting it in str and calling
 * splitKey repeatedly, reading key and cont after each call until splitKey returns a negative
 * value.
 */
public class ManagerSocket  extends SocketClient implements Protocol, Globals{

	private final String CLASS_NAME = "ManagerSocket.class";
	/**
	 * Passed as the index argument of bb_SelectRecPlay for modes 2 and 3, whose command text does
	 * not include the index.
	 */
	private final int FRAME_BLOCK = 30;
	/**
	 * Connection parameters and session state; the same object is handed to PlayBackStreamThread,
	 * so both read and write the flags behind getNscpObj().
	 */
	private Protocol.DVRPC dvrPC;
	/**
	 * Process-wide singleton through which parsed settings, versions, the camera count and
	 * received frames are published.
	 */
	private DataManager dataManager = DataManager.getInstance();
	/**
	 * Created lazily by playback_start and dropped by playback_stop.
	 */
	private PlayBackStreamThread pbthread;
	
	/**
	 * total_byte and send_byte track firmware upload progress for getSendByte; send_byte is reset
	 * at the start of connectupdate.
	 */
	private int total_byte;
	private int send_byte;
	private boolean RecStart;
	
	/**
	 * Shared receive buffer for sync packets. Several transfer steps reassign it to a 4-byte array
	 * for length words, so its size depends on which methods ran before.
	 */
	private byte [] recvData  = new byte[SOCKET_BUFFER_SIZE];
	/**
	 * Command slot written from outside and consumed by the stream loop: 0 stops sending and
	 * waits, 1 resumes, 3 seeks to mframe_index and resumes, 4 is just cleared; the loop sets it
	 * back to 2 once handled.
	 */
	int user_pause;
	/**
	 * Last frame number received, or the end position (mtotal_frame or one less) once the stream
	 * reports a status code; read through get_frame_index.
	 */
	private int mframe_index;
	/**
	 * Frame count returned by bb_SelectRecList; it bounds valid frame numbers and scales seek
	 * positions.
	 */
	private int mtotal_frame;
	/**
	 * Queue size captured when the loop pauses itself; the pause lifts once the queue grows past
	 * it.
	 */
	private int stop_queuesize;
	/**
	 * True while the loop idles without reading from the socket; set by the loop itself or through
	 * set_playstop.
	 */
	boolean pause_thread;
	/**
	 * Set when a stream started in mode 4 reaches its end; setAviDialog clears it.
	 */
	private boolean avi_dialog_popup;
	/**
	 * Set by threadStop; the loop clears the run flag on its next pass.
	 */
	boolean stop_thread;
	/**
	 * True from the start of run until its cleanup finishes; playback_stop polls it.
	 */
	boolean isthreadrunning;
	/**
	 * Set to 1 by playback_start; otherwise changed only through set_is_playback.
	 */
	private int is_playback = 0;
	/**
	 * Seek request flag, set by set_frame_index or by a failed frame-number read. The loop clears
	 * it when it acts on it, and frames that arrive while it is set are dropped.
	 */
	private boolean changeDateTime = false;
	/**
	 * Seek position out of 100, scaled onto mtotal_frame by the loop.
	 */
	private int changeTime;
	/**
	 * Makes the pending seek use mode 4 instead of mode 1.
	 */
	private boolean backup;
	/**
	 * When a seek is pending, this makes the loop stop play and reselect the record list instead
	 * of seeking.
	 */
	private boolean file_change;
	/**
	 * Ends the stream loop in the same way as stop_thread.
	 */
	private boolean saveStop;
	/**
	 * Consumed at the top of each loop pass to empty the frame queue.
	 */
	private boolean queue_reset;
	/**
	 * Whether the last resolution parsed from videomode in getsetup contains D1.
	 */
	private boolean is_D1;
	
	/**
	 * Record list built by bb_GetFirstRecList and extended by bb_GetNextRecList; the bb_GetRec*
	 * getters index into it.
	 */
	ArrayList<Protocol.BBRecList> arbrl = new ArrayList<Protocol.BBRecList>();
	
	/**
	 * Credentials sent by bb_PlaybackPassword_send, joined by a newline.
	 */
	private String mID_Playback = null;
	private String mPassword_Playback = null;
	
	/**
	 * Record chosen through bb_SetRecSelect; bbfid and bbeid go into the bb_SelectRecList request.
	 */
	private int bbfid, bbeid, bbmaxch;
	/**
	 * Event filter text appended to record-list and select requests, as given to setGetListEvent.
	 */
	private String normal_event;
	/**
	 * Set from the multi_storage key of the info text read by transfer.
	 */
	private String multi_storage = null;
	/**
	 * Appended as an extra comma field to list and select requests when not null.
	 */
	private String selected_storage = null;
	
	public String getMulti_storage() {
		return multi_storage;
	}

	public void setMulti_storage(String multi_storage) {
		this.multi_storage = multi_storage;
	}
	
	public String getSelected_storage() {
		return selected_storage;
	}

	public void setSelected_storage(String selected_storage) {
		this.selected_storage = selected_storage;
	}
	
	/**
	 * Ends the stream loop on its next pass.
	 */
	public void saveFinish(){
		saveStop = true;
	}

	/**
	 * The queue is emptied by the stream loop at the top of its next pass, not here.
	 */
	public  void clearLiveQueue(){
		queue_reset = true;
	}	
	
	
	public void setAviDialog(){
		avi_dialog_popup = false;
	}
	public boolean getAviDialog(){
		return avi_dialog_popup;
	}

	public void setFileChange(boolean b){
		file_change = b;
	}
	public int get_is_playback(){
		return this.is_playback;
	}
	public void set_is_playback(int value){
		is_playback = value;
	}
	public boolean get_chagetime(){
		return changeDateTime;
	}
	/**
	 * Setting true makes the loop idle without reading; it resumes on its own once the queue size
	 * exceeds stop_queuesize.
	 */
	public void set_playstop(boolean stop){
		pause_thread = stop;
	}
	public boolean get_playstop(){
		return pause_thread;
	}
	/**
	 * The value is read by the stream loop; see user_pause for what each value does.
	 */
	public void set_playpause(int pause){
		user_pause = pause;
	}
	public void setGetListEvent(String event)
	{
		normal_event = event;
	}
	public void setRecStart(boolean start)
	{
		RecStart = start;
	}
	public boolean getRecStart()
	{
		return RecStart;
	}
	/**
	 * Percentage of the firmware upload sent. With total_byte 204800 and send_byte 102400 the
	 * result is 102400/(204800/100) = 102400/2048 = 50. Returns 0 before any bytes have gone out.
	 */
	public int getSendByte()
	{
		if(total_byte == 0|| send_byte == 0)
			return 0;
		else
			return send_byte/(total_byte/100);
		
	}
	/**
	 * Wraps an existing DVRPC and shares its state with any other holder of that object.
	 */
	public ManagerSocket(Protocol.DVRPC dvrPC) {
		this.dvrPC = dvrPC;
	}
	
	/**
	 * Builds a fresh DVRPC with the given address, port and credentials; login sends this id and
	 * password to devices below version 1.2.0.
	 */
	public ManagerSocket(String addr, String port, String id, String passwd){
		dvrPC = new Protocol.DVRPC();
		dvrPC.getParam().setIpaddr(addr);
		dvrPC.getParam().setPort(port);
		dvrPC.getParam().setUserid(id);
		dvrPC.getParam().setPasswd(passwd);
	}
	
	/**
	 * Full login: connect, run the handshake, then read the device info text. On success it marks
	 * the session DVRPC_STAT_LOGINED and returns 0. Failure codes: -1 when the connection fails,
	 * -2 when login's final read fails (its -3), -30/-50/-80 passed through, -4 for other login
	 * failures, -5 when transfer fails and -6 when there is no input stream.
	 */
	public int connect(ArrayAdapters.BBListInfo values) {
		int connectFlag = 0;
		
		connectFlag = connection(dvrPC, CONNECTION_MANAGER_SOCKET);
		
		if (connectFlag < 0) {
			LOGS.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		if (inputStream != null) {
			int loginValue = login(values.ver);
			if (loginValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue)+")");
				if(loginValue == -3)
					return -2;
				if(loginValue == -30)
					return -30;
				if(loginValue == -50)
					return -50;
				if(loginValue == -80)
					return -80;
				return -4;
			}
			
			int transferValue = transfer(values);
			if (transferValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -5 (transferValue : " + Integer.toString(transferValue)+")");
				return -5;
			} else {
				dvrPC.getNscpObj().setStat(DVRPC_STAT_LOGINED);
				
				return 0;
			}
		} else {
			return -6;
		}
	}
	/**
	 * Firmware upload session: connect, loginupdate, then transferupdate. Returns -1, -4 or -5 for
	 * the failing stage and -30 when transferupdate reports a refusal. It returns -2 without an
	 * input stream and 0 on success. Authority codes from loginupdate are not passed through here
	 * and become -4.
	 */
	public int connectupdate(BBUPDATE values, ArrayAdapters.BBListInfo values2) {
		send_byte = 0;
		int connectFlag = 0;
		connectFlag = connection(dvrPC, CONNECTION_MANAGER_SOCKET);
		if (connectFlag < 0) {
			LOGS.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		if (inputStream != null) {
			int loginValue = loginupdate(values2);
			if (loginValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue)+")");
				return -4;
			}

			int transferValue = transferupdate(values);
			if (transferValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -5 (transferValue : " + Integer.toString(transferValue)+")");
				if(transferValue == -30)
					return -30;
				return -5;
			} else {			
				return 0;
			}
		} else {
			return -2;
		}
	}
	/**
	 * Reads the device's opening sync packet, answers with DVRP_BB_FW_UPDATE, then reads the
	 * authority reply. A param of -30, -50 or -80 in that reply is returned as is.
	 */
	private int loginupdate(ArrayAdapters.BBListInfo valus2) {
		int login = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		
		if (login < 0) {
			LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(login) + ")");
			return -1;
		}
		if (sendResponseCode(DVRP_BB_FW_UPDATE) < 0) {
			LOGS.e(CLASS_NAME, "login return -1");
				return -2;	
		} 
		
		login = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		// user authority check
		Protocol.SYNCPK pk = new Protocol.SYNCPK(recvData);
		
		if(pk.getParam() == -30)
			return -30;
		if(pk.getParam() == -50)
			return -50;
		if(pk.getParam() == -80)
			return -80;
		
		if (login < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}

		return 0;
	}
	/**
	 * Upload protocol: send version, filename and model as one newline-separated string and read a
	 * little-endian int result, where negatives stop the upload. Then send the firmware length and
	 * bytes and compare the length the device read back. The same length, bytes and check follow
	 * for the companion file named with .txt appended, and DVRP_BB_OK ends the exchange. A count
	 * mismatch sends DVRP_BB_FAIL. Failure points return distinct codes from -1 to -21, plus -30.
	 */
	private int transferupdate(BBUPDATE values) {
		recvData = new byte[4];
		sendString("version="+values.getVersion()+"\n"+"filename="+values.getFilename()+"\n"+"model="+values.getModel());
		int len  = recvBinary(recvData, 4, true);
		if(len < 0)
			return -1;
		
		int result = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
		if (result < 0) 
		{
			// Result codes -10, -20 and -30 are folded into -30, which connectupdate passes up;
			// any other negative result gives -2.
			if(result == -10 || result == -20 || result == -30)
				return -30;
			return -2;
		}
		String file_path = null;
		
		if(("Classic Limited").equalsIgnoreCase(values.getModel())){
			file_path = APP_GET_ABSOLUTE_PATH+values.getFilename();
		}else{
			file_path = APP_GET_ABSOLUTE_PATH+values.getFilename();
		}
		
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
				+ file_path);
		
		// Firmware is read from APP_GET_ABSOLUTE_PATH plus the given filename; a missing file
		// returns -3 before its length is sent.
		File file = new File( file_path);
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -3;
		}

		// The file length is cast to int, sent as a 4-byte little-endian count and kept as
		// total_byte for progress.
		int len_recv = (int) file.length();
		total_byte = len_recv;
		
		if((sendBinary(ByteUtil.int2byte(len_recv, ByteUtil.LITTLE_ENDIAN))) < 0)
			{
				LOGS.e(CLASS_NAME, "transfer return -2");
				return -4;
			}
		// Sends 1024-byte blocks, then one shorter block for the rest. For 2500 bytes, two full
		// blocks leave remain 452, which is sent as a 452-byte buffer. For 2048 bytes the second
		// full block leaves remain 0 and the loop breaks with no short block. A zero-length file
		// goes straight to the else branch and sends an empty buffer.
		byte[] buffer = new byte[1024];
		int remain = len_recv;
		try {
			while(true)
			{
				if(remain-1024 >= 0)
				{
					remain -= buffer.length;
					fis.read(buffer,0,1024);
					if(sendBinary(buffer) < 0)
					{
						return -5;
					}
					send_byte += 1024;
					// a full last block leaves nothing more to send
					if(remain != 0)
						continue;
				}
				else
				{
					byte[] buffer2 = new byte[remain];
					fis.read(buffer2, 0, remain);
					if(sendBinary(buffer2) < 0)
					{
						return -6;
					}
					send_byte = len_recv;
				}
				break;
			}
			
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return -7;
		}
		
		// The device answers with the byte count it received; a mismatch with the file length is
		// reported back to it with DVRP_BB_FAIL.
		int len2  = recvBinary(recvData, 4, true);
		if(len2 < 0)
		{
			LOGS.e(CLASS_NAME,"["
					+ new Throwable().getStackTrace()[0].getLineNumber()
					+ "] " + "send finish result " + len2);
			return -8;
		}
		len2 = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
		if(len2 < 0)
			return -9;
		if(len_recv != len2){
			if(sendResponseCode(DVRP_BB_FAIL) <0)
				return -10;
			return -11;
		}
		

		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
				+ file_path+".txt");
		
		// Second stage: the companion text file sits beside the firmware with .txt appended and is
		// sent whole in one buffer after its length.
		file = new File(file_path+".txt");
		
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e4) {
			e4.printStackTrace();
			return -12;
		}
		int txt_len = (int)file.length();
		byte[] txt_info = new byte[txt_len];
		try {
			fis.read(txt_info);
		} catch (IOException e3) {
			e3.printStackTrace();
			return -13;
		}

		if(sendBinary(ByteUtil.int2byte(txt_len, ByteUtil.LITTLE_ENDIAN))<0)
		{
			LOGS.e(CLASS_NAME, "transfer return -2");
			return -14;
		}
		if((sendBinary(txt_info)) < 0)
		{
			LOGS.e(CLASS_NAME, "transfer return -2");
			return -15;
		}
		try {
			fis.close();
		} catch (IOException e2) {
			e2.printStackTrace();
			return -16;
		}
		len2  = recvBinary(recvData, 4, true);
		if(len2 < 0)
		{
			return -17;
		}
		len2 = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
		if(len2 < 0)
			return -18;
		if(txt_len != len2){
			if(sendResponseCode(DVRP_BB_FAIL) <0)
				return -19;
			return -20;
		}
		// DVRP_BB_OK is sent only after both byte counts matched, which completes the upload.
		if(sendResponseCode(DVRP_BB_OK) <0 )
			return -21;
		return 0;
	}
	
	public String make_update_version(String ver)
	{
		String version ="";
		int h,m,l1,l2;
		h=0;m=0;l1=0;l2=0;
		
		if(ver != null && ver.length() > 0)
		{
			int temp = 0;
			temp = ver.indexOf('.');
			h = Integer.parseInt(ver.substring(0, temp));
			int temp2 = temp+1;
			temp = ver.indexOf('.',temp2);
			m = Integer.parseInt(ver.substring(temp2, temp));
			temp2 = temp+1;
			temp = ver.indexOf('.',temp2);
			l1 = Integer.parseInt(ver.substring(temp2, temp));
			l2 = Integer.parseInt(ver.substring(temp+1));
		}
		
		if(h > 9)
			version += h+".";
		else
			version += "0"+h+".";
		
		if(m > 9)
			version += m+".";
		else
			version += "0"+m+".";
		
		if(l1 > 9)
			version += l1+".";
		else
			version += "0"+l1+".";
		
		if(l2 > 9)
			version += l2;
		else
			version += "0"+l2;

		return version;
	}
	
	/**
	 * Opens a list session: loginlist, then transferlist. Login replies -30, -70 and -80 become
	 * positive 1, 2 and 3, and a transferlist result of 1 (accept_client set to 1) also gives 1.
	 * Other failures give -1, -4, -5, or -2 when there is no input stream; 0 means success.
	 */
	public int connectlist(BBSEARCHLIST values) {
		int connectFlag = 0;
		
		connectFlag = connection(dvrPC, CONNECTION_MANAGER_SOCKET);
		if (connectFlag < 0) {
			LOGS.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		if (inputStream != null) {
			int loginValue = loginlist();
			if (loginValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue)+")");
				if(loginValue == -30)
					return 1;
				if(loginValue == -70)
					return 2;
				if(loginValue == -80)
					return 3;
				return -4;
			}
			
			int transferValue = transferlist(values);
			if (transferValue == 1) {
				return 1;
			} else if (transferValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -5 (transferValue : " + Integer.toString(transferValue)+")");
				return -5;
			} else {
				return 0;
			}
		} else {
			return -2;
		}
	}
	
	/**
	 * Reads the device settings: connect, loginsetup, then getsetup stores a parsed BBSETUP in
	 * DataManager. Codes: -1 on connect failure, -30/-50/-80 from the authority reply, -4 for
	 * other login failures, -5 when reading the settings fails, -6 without an input stream and 0
	 * on success.
	 */
	public int connectsetup(ArrayAdapters.BBListInfo values) {
		int connectFlag = 0;
		connectFlag = connection(dvrPC, CONNECTION_MANAGER_SOCKET);
		if (connectFlag < 0) {
			LOGS.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		if (inputStream != null) {
			int loginValue = loginsetup(values.bbPassword,values.ver);
			
			if (loginValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue)+")");
				if(loginValue == -30)
					return -30;
				if(loginValue == -50)
					return -50;
				if(loginValue == -80)
					return -80;
				return -4;
			}
			
			int passValue = getsetup(values);
			if (passValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -5 (passValue : " + Integer.toString(passValue)+")");
				return -5;
			} else {
				return 0;
			}
		} else {
			return -6;
		}
	}
	
	/**
	 * Versions that compVersion finds at or above 1.2.0 get DVRP_BB_SETUP_EX with fixed strings;
	 * older ones get DVRP_BB_SETUP with admin and the given password. The reply's param is then
	 * checked for -30, -50 and -80 before the read result.
	 */
	private int loginsetup(String password, VERSION_INFO ver) {
		int len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(len) + ")");
			return -1;
		}
		
		if(compVersion(ver, new Protocol.VERSION_INFO(1,2,0,0))){
			if (sendResponseCode(DVRP_BB_SETUP_EX) < 0) {
				LOGS.e(CLASS_NAME, "login return -1");
				return -2;
			} else {
				sendString("adim");
				sendString("000000");
			}
			
		}else{
			if (sendResponseCode(DVRP_BB_SETUP) < 0) {
				LOGS.e(CLASS_NAME, "login return -1");
				return -2;
			} else {
				sendString("admin");
				sendString(password);
			}
		}
		
		len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		// user authority check
		Protocol.SYNCPK pk = new Protocol.SYNCPK(recvData);
		
		if(pk.getParam() == -30)
			return -30;
		if(pk.getParam() == -50)
			return -50;
		if(pk.getParam() == -80)
			return -80;
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}
	/**
	 * Reads a length word and that much text, parses its key=value lines into a new BBSETUP and
	 * publishes it with dataManager.setBBSetup. It then echoes the length back as acknowledgement.
	 * A non-positive length returns -3 and empty text -1, neither with an echo. A non-numeric
	 * value for a numeric key makes Integer.parseInt throw out of this method.
	 */
	private int getsetup(ArrayAdapters.BBListInfo values) {
		BBSETUP value = new BBSETUP();
		recvData = new byte[4];
		if (recvBinary(recvData, 4, true) < 0) {
			LOGS.e(CLASS_NAME, "transfer return -1");
			return -1;
		}

		int len  = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
		if ( len > 0) 
			str = recvText(len);
		else 
			return -3;

		if (str != null && str.length() > 0) {
			LOGS.d("RECV SETUP INFO", str);
			value.init_resolutionframe();
			
			// Records whether use_event_buzzer appeared; if it did not, buzzer is set to -1 so
			// setsetup leaves that key out.
			boolean buzzer = false;
			while (str != null && str.length() > 0 && splitKey() >= 0) {
				if(key.equalsIgnoreCase("ch0_resolution"))
				{
					value.set_resolution(0, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch1_resolution"))
				{
					value.set_resolution(1, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch2_resolution"))
				{
					value.set_resolution(2, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch3_resolution"))
				{
					value.set_resolution(3, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch0_normal_frame"))
				{
					value.set_normal_frame(0, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch1_normal_frame"))
				{
					value.set_normal_frame(1, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch2_normal_frame"))
				{
					value.set_normal_frame(2, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch3_normal_frame"))
				{
					value.set_normal_frame(3, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch0_event_frame"))
				{
					value.set_event_frame(0, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch1_event_frame"))
				{
					value.set_event_frame(1, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch2_event_frame"))
				{
					value.set_event_frame(2, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch3_event_frame"))
				{
					value.set_event_frame(3, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch0_adjust_brightness"))
				{
					value.set_brightness(0, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch1_adjust_brightness"))
				{
					value.set_brightness(1, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch2_adjust_brightness"))
				{
					value.set_brightness(2, Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("ch3_adjust_brightness"))
				{
					value.set_brightness(3, Integer.parseInt(cont));
				}
				
				if(key.equalsIgnoreCase("audio_input"))
				{
					value.set_audio_input(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("recycle"))
				{
					value.set_recycle(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("use_event_buzzer"))
				{
					buzzer = true;
					value.set_buzzer(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("gmt"))
				{
					value.set_gmt(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("gmt_new"))
				{
					value.set_gmtNew(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("summertime_idx"))
				{
					value.set_gmtSummertimeIDX(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("auto_reboot"))
				{
					value.set_auto_reboot(cont);
				}
				if(key.equalsIgnoreCase("speaker"))
				{
					value.set_speaker(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("event_filter_emergency"))
				{
					value.set_eventfilter_emergency(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("event_filter_impact"))
				{
					value.set_eventfilter_impact(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("event_filter_parking"))
				{
					value.set_eventfilter_parking(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("event_filter_motion"))
				{
					value.set_eventfilter_motion(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("post_alarm"))
				{
					value.set_post_alarm(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("parking_sensitivity"))
				{
					// Values 0 and 2 are swapped between the device value and the stored one; 1
					// and any other value pass through. setsetup applies the same swap, so a value
					// that is read and written back is unchanged.
					int parking_sensitivity = Integer.parseInt(cont);

					if (parking_sensitivity == 0 )
						parking_sensitivity = 2;
					else if (parking_sensitivity == 2 )
						parking_sensitivity = 0;

					value.set_parking_sensitivity(parking_sensitivity);
				}
				if(key.equalsIgnoreCase("gsensor_sensitivity"))
				{
					// Same 0/2 swap as parking_sensitivity.
					int gsensor_sensitivity = Integer.parseInt(cont);

					if (gsensor_sensitivity == 0 )
						gsensor_sensitivity = 2;
					else if (gsensor_sensitivity == 2 )
						gsensor_sensitivity = 0;

					value.set_gsensor_sensitivity(gsensor_sensitivity);
				}
				if(key.equalsIgnoreCase("event_capacity"))
				{
					value.set_event_capacity(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("car_info"))
				{
					value.set_car_info(cont);
				}
				if(key.equalsIgnoreCase("driver_info"))
				{
					value.set_driver_info(cont);
				}
				if(key.equalsIgnoreCase("serial_info"))
				{
					value.set_serial_info(cont);
				}
				if(key.equalsIgnoreCase("user_time_set"))
				{
					value.set_user_time_set(cont);
				}
				if(key.equalsIgnoreCase("sleep_voltage"))
				{
					value.set_sleep_voltage(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("wakeup_voltage"))
				{
					value.set_wakeup_voltage(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("use_lbp"))
				{
					value.set_use_lbp(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("max_ch"))
					Integer.parseInt(cont);
				// The version goes both to the list entry and to DataManager.
				if(key.equalsIgnoreCase("ver")){
					values.setVersion(cont);
					dataManager.setVersion(cont);
				}
				
				if(key.equalsIgnoreCase("use_summertime"))
				{
					value.set_use_summertime(Integer.parseInt(cont));
				}
				
				// Only the key's presence matters here; its value is ignored.
				if (key.equalsIgnoreCase("fwprefix"))
				{
					value.setIsFwprefix(true);
				}
				
				// adas
				if (key.equalsIgnoreCase("use_adas"))
				{
					value.setUse_adas(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("use_adas_ldws"))
				{
					value.setUse_adas_ldws(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("use_adas_fvsa"))
				{
					value.setUse_adas_fvsa(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("use_adas_cw"))
				{
					value.setUse_adas_cw(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("adas_ldw_sense"))
				{
					value.setAdas_ldw_sense(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("adas_fcw_sense"))
				{
					value.setAdas_fcw_sense(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("adas_ldSpeed"))
				{
					value.setAdas_ldSpeed(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("use_mile"))
				{
					value.setUse_mile(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("use_nightvision"))
				{
					value.setUse_nightvision(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("use_mirror"))
				{
					value.setUse_mirror(Integer.parseInt(cont));
				}
				
				if(key.equalsIgnoreCase("volume"))
				{
					value.set_volume(Integer.parseInt(cont));
				}
				if(key.equalsIgnoreCase("voice_guidance"))
				{
					value.set_voice_guidance(Integer.parseInt(cont));
				}
				
				if(key.equalsIgnoreCase("security_led"))
				{
					value.set_security_led(Integer.parseInt(cont));
				}
				
				if(key.equalsIgnoreCase("high_temperature_shutdown"))
				{
					value.set_high_temperature_shutdown(Integer.parseInt(cont));
				}
				
				if(key.equalsIgnoreCase("auto_off"))
				{
					value.set_auto_off(Integer.parseInt(cont));
				}
				
				// The value lists resolution@frame pairs: ':' separates pairs of one channel and
				// ',' moves to the next channel. Tracing 1080@30:720@30,720@15 gives (ch0,1080,30)
				// and (ch0,720,30). The ',' then bumps ch, giving (ch1,720,15), so set_rear_camera
				// receives ch+1 = 2.
				if(key.equalsIgnoreCase("videomode"))
				{
					int nextres, end, nextCH;
					int ch = 0;
					String resolution,frame;
					String video_str = cont;
					
					while(video_str.contains("@"))
					{
						LOGS.d("VIDEOSTRING", video_str);
						end = video_str.indexOf('@');
						resolution = video_str.substring(0,end);
						nextres = video_str.indexOf(':');
						nextCH = video_str.indexOf(',');
						LOGS.d("VIDEOSTRING","nextres/nextCH/end : "+nextres+ " / "+ nextCH + " / " + end);
						
						// nextres and nextCH are searched in the current remainder, so the nearer
						// separator ends this frame value; with neither present, the rest of the
						// text is the frame.
						if(nextCH == -1 && nextres == -1){
							frame = video_str.substring(end+1, video_str.length());
						}else if(nextCH == -1 && nextres != -1){
							frame = video_str.substring(end+1, nextres);
							end = nextres;
						}else if(nextCH != -1 && nextres == -1){
							frame = video_str.substring(end+1, nextCH);
							end = nextCH;
						}else if(nextCH != -1 && nextres != -1){
							if(nextCH > nextres){
								frame = video_str.substring(end+1, nextres);
								end = nextres;
							}else{
								frame = video_str.substring(end+1, nextCH);
								end = nextCH;
							}
						}else{
							LOGS.e("VIDEOSTRING", "????? "+nextCH+" / "+nextres);
							break;
						}
						
						value.set_resolutionframe(ch, resolution, frame);
						
						// Drops the consumed pair and its separator; the loop ends when no '@' is
						// left.
						video_str = video_str.substring(end+1, video_str.length());
						
						// ch advances only when the pair ended at a ','; a pair ending at ':'
						// stays on the same channel.
						if(nextCH != -1 && end == nextCH)
							ch++;
						
						// is_D1 is overwritten on each pair, so it reflects only the last pair
						// parsed.
						if(resolution.contains("D1"))
						{
							is_D1 = true;
						}else{
							is_D1 = false;
						}
						
					}
					
					dataManager.set_rear_camera(ch+1);
					for(int i=0;i<6;i++)
					{
						LOGS.v("CAM INFO", "CH"+i);
						LOGS.v("CAM INFO", "3K = " + value.get_3Kframe(i));
						LOGS.v("CAM INFO", "1440p = " + value.get_1440Pframe(i));
						LOGS.v("CAM INFO", "1080p = " + value.get_1080Pframe(i));
						LOGS.v("CAM INFO", "720p = " + value.get_720Pframe(i));
						LOGS.v("CAM INFO", "480p = " + value.get_480Pframe(i));
						LOGS.v("CAM INFO", "450p = " + value.get_450Pframe(i));
					}
				}
			}
			if (!buzzer)
				value.set_buzzer(-1);
			dataManager.setBBSetup(value);
			// The length is echoed only after parsing and publishing, and it tells the device the
			// text arrived.
			if (sendBinary(ByteUtil.int2byte(len, ByteUtil.LITTLE_ENDIAN)) < 0)
			{
				LOGS.e(CLASS_NAME, "transfer return -2");
				return -2;
			}
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Writes settings on the current connection without connecting: a DVRP_BB_SET_CONFIG request,
	 * the settings as newline-separated key=value text, then a 4-byte reply whose value is not
	 * used, then DVRP_BB_OK. bbType 1 sends only the channel 0 fields; any other value sends
	 * channels 0 to 3. Returns -1, -3 or -4 at the failing step.
	 */
	public int setsetup(BBSETUP SetupSettng, int bbType) {
		
		// Reverses the 0/2 swap that getsetup applied when reading, so the device gets its own
		// encoding back.
		int parking_sensitivity = SetupSettng.get_parking_sensitivity();

	    if ( parking_sensitivity == 0 )
	    	parking_sensitivity = 2;
	    else if ( parking_sensitivity == 2 )
	    	parking_sensitivity = 0;

	    int gsensor_sensitivity = SetupSettng.get_gsensor_sensitivity();

	    if ( gsensor_sensitivity == 0 )
	    	gsensor_sensitivity = 2;
	    else if ( gsensor_sensitivity == 2 )
	    	gsensor_sensitivity = 0;
		
		String setting = "";
		if(bbType==1){
			setting = "ch0_resolution="+SetupSettng.get_resolution(0)
					+"\nch0_normal_frame="+SetupSettng.get_normal_frame(0)
					+"\nch0_event_frame="+SetupSettng.get_event_frame(0)
					+"\nch0_adjust_brightness="+SetupSettng.get_brightness(0)
					+"\naudio_input="+SetupSettng.get_audio_input()
					+"\nrecycle="+SetupSettng.get_recycle()
					+"\ngmt_new="+SetupSettng.get_gmtNew()
					+"\nsummertime_idx="+SetupSettng.get_gmtSummertimeIDX()
					+"\ngmt="+SetupSettng.get_gmt()
					+"\nauto_reboot="+SetupSettng.get_auto_reboot()
					+"\nspeaker="+SetupSettng.get_speaker()
					+"\nevent_filter_emergency="+SetupSettng.get_eventfilter_emergency()
					+"\nevent_filter_impact="+SetupSettng.get_eventfilter_impact()
					+"\nevent_filter_parking="+SetupSettng.get_eventfilter_parking()
					+"\nevent_filter_motion="+SetupSettng.get_eventfilter_motion()
					+"\npost_alarm="+SetupSettng.get_post_alarm()
					+"\nparking_sensitivity="+parking_sensitivity
					+"\ngsensor_sensitivity="+gsensor_sensitivity
					+"\nevent_capacity="+SetupSettng.get_event_capacity()
					+"\ncar_info="+SetupSettng.get_car_info()
					+"\ndriver_info="+SetupSettng.get_driver_info()
					+"\nserial_info="+SetupSettng.get_serial_info()
					+"\nuser_time_set="+SetupSettng.get_user_time_set()
					+"\nuse_summertime="+SetupSettng.get_use_summertime()
					+"\nsleep_voltage="+SetupSettng.get_sleep_voltage()
					+"\nwakeup_voltage="+SetupSettng.get_wakeup_voltage()
					+"\nuse_lbp="+SetupSettng.get_use_lbp()
					
					+"\nuse_adas="+SetupSettng.getUse_adas()
					+"\nuse_adas_ldws="+SetupSettng.getUse_adas_ldws()
					+"\nuse_adas_fvsa="+SetupSettng.getUse_adas_fvsa()
					+"\nuse_adas_cw="+SetupSettng.getUse_adas_cw()
					+"\nadas_ldw_sense="+SetupSettng.getAdas_ldw_sense()
					+"\nadas_fcw_sense="+SetupSettng.getAdas_fcw_sense()
					+"\nadas_ldSpeed="+SetupSettng.getAdas_ldSpeed()
					+"\nuse_mile="+SetupSettng.getUse_mile()
					+"\nuse_nightvision="+SetupSettng.getUse_nightvision()
					+"\nuse_mirror="+SetupSettng.getUse_mirror()
					+"\nvolume="+SetupSettng.get_volume()
					
					+"\nvoice_guidance="+SetupSettng.get_voice_guidance()
					
					+"\nsecurity_led="+SetupSettng.get_security_led()
					
					+"\nhigh_temperature_shutdown="+SetupSettng.get_high_temperature_shutdown()
					
					+"\nauto_off="+SetupSettng.get_auto_off()
					;
			
			// use_event_buzzer is sent only when the stored value is 0 or above, which is not the
			// case when getsetup found no such key.
			if(SetupSettng.get_buzzer() >= 0){
				setting = setting +"\nuse_event_buzzer="+SetupSettng.get_buzzer();
			}
		}else{
			setting = "ch0_resolution="+SetupSettng.get_resolution(0)
					+"\nch1_resolution="+SetupSettng.get_resolution(1)
					+"\nch2_resolution="+SetupSettng.get_resolution(2)
					+"\nch3_resolution="+SetupSettng.get_resolution(3)
					+"\nch0_normal_frame="+SetupSettng.get_normal_frame(0)
					+"\nch1_normal_frame="+SetupSettng.get_normal_frame(1)
					+"\nch2_normal_frame="+SetupSettng.get_normal_frame(2)
					+"\nch3_normal_frame="+SetupSettng.get_normal_frame(3)
					+"\nch0_event_frame="+SetupSettng.get_event_frame(0)
					+"\nch1_event_frame="+SetupSettng.get_event_frame(1)
					+"\nch2_event_frame="+SetupSettng.get_event_frame(2)
					+"\nch3_event_frame="+SetupSettng.get_event_frame(3)
					+"\nch0_adjust_brightness="+SetupSettng.get_brightness(0)
					+"\nch1_adjust_brightness="+SetupSettng.get_brightness(1)
					+"\nch2_adjust_brightness="+SetupSettng.get_brightness(2)
					+"\nch3_adjust_brightness="+SetupSettng.get_brightness(3)
					+"\naudio_input="+SetupSettng.get_audio_input()
					+"\nrecycle="+SetupSettng.get_recycle()
					+"\ngmt_new="+SetupSettng.get_gmtNew()
					+"\nsummertime_idx="+SetupSettng.get_gmtSummertimeIDX()
					+"\ngmt="+SetupSettng.get_gmt()
					+"\nauto_reboot="+SetupSettng.get_auto_reboot()
					+"\nspeaker="+SetupSettng.get_speaker()
					+"\nevent_filter_emergency="+SetupSettng.get_eventfilter_emergency()
					+"\nevent_filter_impact="+SetupSettng.get_eventfilter_impact()
					+"\nevent_filter_parking="+SetupSettng.get_eventfilter_parking()
					+"\nevent_filter_motion="+SetupSettng.get_eventfilter_motion()
					+"\npost_alarm="+SetupSettng.get_post_alarm()
					+"\nparking_sensitivity="+parking_sensitivity
					+"\ngsensor_sensitivity="+gsensor_sensitivity
					+"\nevent_capacity="+SetupSettng.get_event_capacity()
					+"\ncar_info="+SetupSettng.get_car_info()
					+"\ndriver_info="+SetupSettng.get_driver_info()
					+"\nserial_info="+SetupSettng.get_serial_info()
					+"\nuser_time_set="+SetupSettng.get_user_time_set()
					+"\nuse_summertime="+SetupSettng.get_use_summertime()
					+"\nsleep_voltage="+SetupSettng.get_sleep_voltage()
					+"\nwakeup_voltage="+SetupSettng.get_wakeup_voltage()
					+"\nuse_lbp="+SetupSettng.get_use_lbp()
					
					+"\nuse_adas="+SetupSettng.getUse_adas()
					+"\nuse_adas_ldws="+SetupSettng.getUse_adas_ldws()
					+"\nuse_adas_fvsa="+SetupSettng.getUse_adas_fvsa()
					+"\nuse_adas_cw="+SetupSettng.getUse_adas_cw()
					+"\nadas_ldw_sense="+SetupSettng.getAdas_ldw_sense()
					+"\nadas_fcw_sense="+SetupSettng.getAdas_fcw_sense()
					+"\nadas_ldSpeed="+SetupSettng.getAdas_ldSpeed()
					+"\nuse_mile="+SetupSettng.getUse_mile()
					+"\nuse_nightvision="+SetupSettng.getUse_nightvision()
					+"\nuse_mirror="+SetupSettng.getUse_mirror()
					+"\nvolume="+SetupSettng.get_volume()
					
					+"\nvoice_guidance="+SetupSettng.get_voice_guidance()
					
					+"\nsecurity_led="+SetupSettng.get_security_led()
					
					+"\nhigh_temperature_shutdown="+SetupSettng.get_high_temperature_shutdown()
					
					+"\nauto_off="+SetupSettng.get_auto_off()
					;
			if(SetupSettng.get_buzzer() >= 0){
				setting = setting +"\nuse_event_buzzer="+SetupSettng.get_buzzer();
			}
		}
		
		// sendRequest returns the param of the device's reply packet; a negative value, whether
		// from I/O or from the device, aborts before the settings text is sent.
		if (sendRequest(DVRP_BB_SET_CONFIG, 0) < 0)
			return -1;

		this.sendString(setting);
		LOGS.i(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
				+ "Send Setting\n"+setting);
	
		byte[] rbuf = new byte[4];
		if (recvBinary(rbuf, 4, true) < 0) {
			return -3;
		}
		@SuppressWarnings("unused")
		int ret = ByteUtil.byte2int(rbuf, ByteUtil.LITTLE_ENDIAN);
		
		if (sendResponseCode(DVRP_BB_OK) < 0) {
			return -4;
		}
		return 0;
	}
	
	/**
	 * Login-only probe with the same return codes as connectsetup, but without a transfer step.
	 */
	public int connectcheck(ArrayAdapters.BBListInfo values) {
		int connectFlag = 0;
		connectFlag = connection(dvrPC, CONNECTION_MANAGER_SOCKET);
		if (connectFlag < 0) {
			LOGS.e(CLASS_NAME, "connect return -1");
			return -1;
		}
		if (inputStream != null) {
			int loginValue = logincheck(values.bbPassword, values.ver);
			if (loginValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue)+")");
				if(loginValue == -30)
					return -30;
				if(loginValue == -50)
					return -50;
				if(loginValue == -80)
					return -80;
				return -4;
			}
			return 0;
		} else {
			return -6;
		}
	}
	/**
	 * Answers the opening sync packet with DVRP_BB_CONNECT_CHECK and checks the authority reply
	 * for -30, -50 or -80; the password and version arguments are not sent.
	 */
	private int logincheck(String password, Protocol.VERSION_INFO values) {
		int len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(len) + ")");
			return -1;
		}
		
		if (sendResponseCode(DVRP_BB_CONNECT_CHECK) < 0) {
			LOGS.e(CLASS_NAME, "login return -1");
			return -2;
		}
		
		len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		
		// user authority check
		Protocol.SYNCPK pk = new Protocol.SYNCPK(recvData);
		
		if(pk.getParam() == -30)
			return -30;
		if(pk.getParam() == -50)
			return -50;
		if(pk.getParam() == -80)
			return -80;
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}
	
	/**
	 * Password change: loginpass registers with the old password, then changepass sends the new
	 * one. A -3 from loginpass (no reply after the credentials) is passed up as -3, other login
	 * failures as -4 and change failures as -5.
	 */
	public int connectpass(int change, String oldPassword, String newPassword) {
		int connectFlag = 0;
		connectFlag = connection(dvrPC, CONNECTION_MANAGER_SOCKET);
		
		if (connectFlag < 0) {
			LOGS.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		if (inputStream != null) {
			int loginValue = loginpass(change, oldPassword);
			if (loginValue < 0) {
				if(loginValue == -3)
					return -3;
				LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue)+")");
				return -4;
			}
			
			int passValue = changepass(newPassword);
			if (passValue < 0) {
				LOGS.e(CLASS_NAME, "connect return -5 (passValue : " + Integer.toString(passValue)+")");
				return -5;
			} else {
				return 0;
			}
		} else {
			return -6;
		}
	}
	
	/**
	 * Sends a DVRP_BB_CHANGE_PASSWD request followed by the given string, then waits for a 4-byte
	 * reply whose value is ignored. transfer also uses it to send a systemtime= string.
	 */
	private int changepass(String newPassword) {
		if (sendRequest(DVRP_BB_CHANGE_PASSWD, 0) < 0)
			return -1;
		
		sendString(newPassword);

		if (recvBinary(recvData, 4, true) < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}
	
	/**
	 * Answers with DVRP_BB_REGISTER and sends admin plus the old password; when change is 0 a
	 * fixed value replaces the given one. Only the read of the reply is checked, not its content.
	 */
	private int loginpass(int change, String password) {
		int len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(len) + ")");
			return -1;
		}
		
		if (sendResponseCode(DVRP_BB_REGISTER) < 0) {
			LOGS.e(CLASS_NAME, "login return -1");
			return -2;
		}

		String oldpassword = "";
		if (change == 0) {
			oldpassword = "1619";
		} else {
			oldpassword = password;
		}
		sendString("admin");
		sendString(oldpassword);

		if (recvBinary(recvData, Protocol.SYNCPK.getSize(), true) < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}
		return 0;
	}
	
	/**
	 * Reads the info text, publishes maxch through set_rear_camera (0 when the key is absent),
	 * then echoes the text length back.
	 */
	@SuppressWarnings("unused")
	private int transferpass() {
		recvData = new byte[4];
		if (recvBinary(recvData, 4, true) < 0) {
			LOGS.e(CLASS_NAME, "transfer return -1");
			return -1;
		}

		int len = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
		str = recvText(len);
		
		if (str != null && str.length() > 0) {
			@SuppressWarnings("unused")
			String model = new String();
			@SuppressWarnings("unused")
			String ver = new String();
			int maxch = 0;

			while (str != null && str.length() > 0 && splitKey() >= 0) {
				if (key.equalsIgnoreCase("model"))
					model = cont;
				if (key.equalsIgnoreCase("ver"))
					ver = cont;
				if (key.equalsIgnoreCase("maxch"))
					maxch = Integer.parseInt(cont);
			}
			dataManager.set_rear_camera(maxch);
			
			if (sendBinary(ByteUtil.int2byte(len, ByteUtil.LITTLE_ENDIAN)) < 0) {
				LOGS.e(CLASS_NAME, "transfer return -2");
				return -2;
			}
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Login with DVRP_BB_REGISTER_EX and fixed strings, with no transfer step; -3 when the final
	 * read fails, -4 for other login failures, -6 without an input stream.
	 */
	public int connectpassEx() {
		int connectFlag = 0;
		connectFlag = connection(dvrPC, CONNECTION_MANAGER_SOCKET);
		
		if (connectFlag < 0) {
			LOGS.e(CLASS_NAME, "connect return -1");
			return -1;
		}

		if (inputStream != null) {
			int loginValue = loginpassEx();
			if (loginValue < 0) {
				if(loginValue == -3)
					return -3;
				LOGS.e(CLASS_NAME, "connect return -4 (loginValue : " + Integer.toString(loginValue)+")");
				return -4;
			}
			return 0;
		} else {
			return -6;
		}
	}
	
	private int loginpassEx() {
		int len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(len) + ")");
			return -1;
		}
		
		if (sendResponseCode(DVRP_BB_REGISTER_EX) < 0) {
			LOGS.e(CLASS_NAME, "login return -1");
			return -2;
		}

		sendString("admin");
		sendString("000000");

		
		if (recvBinaryEx(recvData, Protocol.SYNCPK.getSize(), 20) < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}
		
		return 0;
	}
	/**
	 * Logs in with DVRP_BB_LOGIN and fixed strings, then passes -30, -70 or -80 from the reply's
	 * param up. Unlike the other logins, a failed read is checked before the param.
	 */
	private int loginlist() {
		int len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(len) + ")");
			return -1;
		}
		
		if (sendResponseCode(DVRP_BB_LOGIN) < 0) {
			LOGS.e(CLASS_NAME, "login return -1");
			return -2;
		}

		sendString("TibetList");
		sendString("000000");

		len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}
		
		// user authority check
		Protocol.SYNCPK pk = new Protocol.SYNCPK(recvData);
		
		if(pk.getParam() == -30)
			return -30;
		if(pk.getParam() == -70)
			return -70;
		if(pk.getParam() == -80)
			return -80;
		
		return 0;
	}
	
	/**
	 * Reads the device's info text into the BBSEARCHLIST entry: model, version, the
	 * change-password flag, feature flags and language; event service, ADAS and language are reset
	 * first so absent keys clear them. maxch becomes the camera count. It then echoes the length
	 * and sends the frame rate when version_change is set. It reads and echoes the size of a block
	 * that it discards, and returns 1 when accept_client was 1.
	 */
	private int transferlist(BBSEARCHLIST values){
		int eport = 0;
		recvData = new byte[4];
		if (recvBinary(recvData, 4, true) < 0) {
			LOGS.e(CLASS_NAME, "transfer return -1");
			return -1;
		}

		int len = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
		str = recvText(len);
		if (str != null && str.length() > 0) {
			values.setSupportEventService(false);
			values.setSupport_adas(false);
			values.setLanguage(-1);
			LOGS.d(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
					+ str);
			
			// Default for text with no ver key; it is itself 1.0.3, so such a device still gets
			// the frame rate.
			String fw = "1.0.3.0";
			int ch=0;
			boolean version_change = false;
			while (str != null && str.length() > 0 && splitKey() >= 0) {
				if (key.equalsIgnoreCase("model"))
					values.setModel(cont);
				if (key.equalsIgnoreCase("ver"))
					fw = cont;
				if (key.equalsIgnoreCase("maxch"))
					ch = Integer.parseInt(cont);
				if (key.equalsIgnoreCase("changepwd"))
					values.setChangepwd(Integer.parseInt(cont));
				if (key.equalsIgnoreCase("accept_client")){
					eport = Integer.parseInt(cont);
				}
				if (key.equalsIgnoreCase("fwprefix"))
				{
					values.setFWPreFix(cont);
				}
				if (key.equalsIgnoreCase("support_event_service"))
				{
					values.setSupportEventService(true);
				}
				if (key.equalsIgnoreCase("language"))
				{
					values.setLanguage(Integer.parseInt(cont));
				}
				
				if (key.equalsIgnoreCase("support_adas"))
				{
					values.setSupport_adas(true);
				}
				
				if (key.equalsIgnoreCase("support_nightvision"))
				{
					values.setSupport_nightvision(true);
				}
				
				if (key.equalsIgnoreCase("support_mirror"))
				{
					values.setSupport_mirror(true);
				}
				
				if(fw != null && fw.length() > 0) {
					int temp_index = 0,major=0,minor=0,patch=0,build =0;
					temp_index = fw.indexOf('.');
					
					major = Integer.parseInt(fw.substring(0, temp_index));
					
					int temp2 = temp_index+1;
					temp_index = fw.indexOf('.',temp2);
					minor = Integer.parseInt(fw.substring(temp2, temp_index));
					temp2 = temp_index+1;
					temp_index = fw.indexOf('.',temp2);
					patch = Integer.parseInt(fw.substring(temp2, temp_index));
					build = Integer.parseInt(fw.substring(temp_index+1));
					
					version_change=false;
					values.setVer(major,minor,patch,build);
					if(major > 1 )
					{
						version_change=true;
					}else{
						if(major == 1 && minor > 0)
						{
							version_change=true;
						}else{
							if(major == 1 && minor == 0 && patch > 3)
							{
								version_change=true;
							}else if(major == 1 && minor == 0 && patch == 3){
								version_change=true;
							}
						}
					}
				}
			}
				
			// ch stays 0 when maxch is absent from the text.
			dataManager.set_rear_camera(ch);
			
			if (sendBinary(ByteUtil.int2byte(len, ByteUtil.LITTLE_ENDIAN)) < 0)
			{
				LOGS.e(CLASS_NAME, "transfer return -2");
				return -2;
			}
			
			if(version_change)
			{
				// The rate value packs two numbers, the hundreds and the last two digits. With one
				// channel each is capped: hundreds above 25 become 25 and a low part above 20
				// becomes 20, so 3030 becomes 2520 while 2415 is unchanged.
				int rec_framerate = dataManager.get_frame_rate();
				if(ch == 1){
					int temp1=0,temp2 = 0;
					
					temp1 = rec_framerate/100;
					temp2 = rec_framerate%100;
					
					rec_framerate = (temp1>25?25:temp1)*100 + (temp2>20?20:temp2);
					
				}
				if (sendBinary(ByteUtil.int2byte(rec_framerate, ByteUtil.LITTLE_ENDIAN)) < 0) 
				{
					LOGS.e(CLASS_NAME, "transfer return -2");
					return -2;
				}

			}
			
			if (recvBinary(recvData, 4, true) < 0) {
				LOGS.e(CLASS_NAME, "transfer return -1");
				return -3;
			}

			// A size-prefixed block follows; its bytes are read and discarded, and the size is
			// echoed back.
			int size = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
			byte[] tmp = recvBytes(size);
			if(tmp == null) 
			{
				return -4;
			}
			if(sendBinary(ByteUtil.int2byte(size, ByteUtil.LITTLE_ENDIAN)) < 0)
			{
				LOGS.e(CLASS_NAME, "transfer return -2");
				return -5;
			}
			if (eport == 1) {
				return 1;
			}
			
			return 0;
		} else {
			return -1;
		}
		
	}
	
	/**
	 * For versions at or above 1.2.0, sends DVRP_BB_LOGIN_EX and fixed strings. Otherwise it
	 * echoes the func of the device's sync packet as the response and sends the user id and
	 * password from dvrPC, with a null password sent as empty. A reply param of -30, -50 or -80 is
	 * returned as is.
	 */
	private int login(VERSION_INFO values) {
		int len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);

		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -1 (" + Integer.toString(len) + ")");
			return -1;
		}
	
		if(compVersion(values, new Protocol.VERSION_INFO(1,2,0,0))){
			
			if (sendResponseCode(DVRP_BB_LOGIN_EX) < 0) {
				LOGS.e(CLASS_NAME, "login return -1");
				return -2;
			} else {
				sendString("admin");
				sendString("000000");
			}
		}else{
			
			Protocol.SYNCPK pk = new Protocol.SYNCPK(recvData);
			
			if (sendResponseCode(pk.getFunc()) < 0) {
				LOGS.e(CLASS_NAME, "login return -1");
				return -2;
			} else {
				String userId = dvrPC.getParam().getUserid();
				String password = dvrPC.getParam().getPasswd();
				if (password == null)
					password = "";
				sendString(userId);
				sendString(password);
			}
		}

		len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);

		Protocol.SYNCPK pk = new Protocol.SYNCPK(recvData);
		
		if(pk.getParam() == -30)
			return -30;
		if(pk.getParam() == -50)
			return -50;
		if(pk.getParam() == -80)
			return -80;
		
		if (len < 0) {
			LOGS.e(CLASS_NAME, "login return -3");
			return -3;
		}

		return 0;
	}
	
	
	/**
	 * Opens its own connection and returns one notice text, or null at any failure. After
	 * answering with DVRP_BB_EVENT_NOTIFY it reads a sync packet and echoes its func, then reads a
	 * count word, where a count below 1 gives null. Last come a length and that many bytes,
	 * decoded with the platform charset.
	 */
	public String EVENT_NOTIFY()
	{
		String notice = null;
		if(connection(dvrPC, CONNECTION_MANAGER_SOCKET) < 0)
		{
			LOGS.e(CLASS_NAME, "connect return -1");
			return null;
		}
		
		if(inputStream != null)
		{
			if(sendResponseCode(DVRP_BB_EVENT_NOTIFY) <0)
			{
				LOGS.e(CLASS_NAME, "login return -1");
				return null;
			}
			else{
				int len = recvBinary(recvData, Protocol.SYNCPK.getSize(), true);
				if(len <0 )
					return null;
				
				byte[] rbuf = new byte[4];
			
				if(sendResponseCode(new Protocol.SYNCPK(recvData).getFunc()) < 0)
				{
					LOGS.e(CLASS_NAME, "transfer return -1");
					return null;
				}
				recvBinary(rbuf, 4, true);
				len = ByteUtil.byte2int(rbuf, ByteUtil.LITTLE_ENDIAN);
				
				if(len < 1)
					return null;
				
				
				if(recvBinary(rbuf, 4, true) < 0)
				{
					LOGS.e(CLASS_NAME, "transfer return -1");
					return null;
				}
				len = ByteUtil.byte2int(rbuf, ByteUtil.LITTLE_ENDIAN);
				byte[] temp = recvBytes(len);
				
				if(temp == null)
				{
					LOGS.e(CLASS_NAME, "transfer return -1");
					return null;
				}
				
				notice = new String(temp);
				
				LOGS.i(CLASS_NAME, notice);
				
				return notice;
			}
			
		}
		else{
			LOGS.e(CLASS_NAME, "INPUTSTREAM NULL");
			return null;
		}
		
	}
	public boolean compVersion(VERSION_INFO mVer, VERSION_INFO comVer){
		if(mVer.getMajor() > comVer.getMajor())
			return true;
		if(mVer.getMajor() == comVer.getMajor() && mVer.getMinor() > comVer.getMinor())
			return true;
		if(mVer.getMajor() == comVer.getMajor() && mVer.getMinor() == comVer.getMinor() && mVer.getPatch() > comVer.getPatch())
			return true;
		if(mVer.getMajor() == comVer.getMajor() && mVer.getMinor() == comVer.getMinor() && mVer.getPatch() == comVer.getPatch())
			return true;
		
		return false;
	}
	public Protocol.DVRPC getDvrPC() {
		return this.dvrPC;
	}

	private int transfer(ArrayAdapters.BBListInfo values) {
		@SuppressWarnings("unused")
		String model = null;
		
		recvData = new byte[4];
		if (recvBinary(recvData, 4, true) < 0) {
			LOGS.e(CLASS_NAME, "transfer return -1");
			return -1;
		}

		int len = ByteUtil.byte2int(recvData, ByteUtil.LITTLE_ENDIAN);
		str = recvText(len);
		String ver = "0.0.0.0";
		
		values.setLanguage(-1);
		
		if (str != null && str.length() > 0) {
			LOGS.i("GET INFORMATION", str);
			String fworigin = null;
			String multiStorage = null;
			boolean FWFix = false;
			int maxch=1;
			int event_folder = 0;
			boolean notifyflag=false;
			boolean support_adas=false;
			while (str != null && str.length() > 0 && splitKey() >= 0) {
				if (key.equalsIgnoreCase("model"))
					model = cont;
				if (key.equalsIgnoreCase("ver"))
					ver = cont;
				if (key.equalsIgnoreCase("maxch"))
					maxch = Integer.parseInt(cont);
				
				if (key.equalsIgnoreCase("event_folder"))
				{
					// Any non-zero event_folder is stored as 1.
					event_folder = Integer.parseInt(cont);
					if(event_folder != 0)
						event_folder=1;
				}
				
				if (key.equalsIgnoreCase("fwprefix"))
				{
					FWFix = true;
					fworigin = cont;
				}
				
				if (key.equalsIgnoreCase("support_event_service"))
				{
					notifyflag = true;
				}
				
				if (key.equalsIgnoreCase("support_adas"))
				{
					support_adas = true;
				}
				
				if (key.equalsIgnoreCase("language"))
				{
					values.setLanguage(Integer.parseInt(cont));
				}
				if (key.equalsIgnoreCase("support_nightvision"))
				{
					values.setSupport_nightvision(true);
				}
				
				if (key.equalsIgnoreCase("support_mirror"))
				{
					values.setSupport_mirror(true);
				}
				
				// parsing adas_linepos
				if (key.equalsIgnoreCase("adas_linepos"))
				{
					// A value without a comma is skipped; otherwise both halves must be integers,
					// so 120,340 gives {120, 340}.
					int idx = cont.indexOf(',');
					if(idx < 0) {
						continue;
					}
					
					String ps1 = cont.substring(0, idx);
					
					
					String ps2 = cont.substring(idx+1, cont.length());
					
					int[] adaspos;
					adaspos = new int[] {Integer.parseInt(ps1), Integer.parseInt(ps2)};
					
					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
							+ adaspos[0] + "/" + adaspos[1]);
					
					values.setAdas_linepos(adaspos);
				}
				
				// get default resolution
				if (key.equalsIgnoreCase("videomode"))
				{
					int ps1;
					
					// Parses the text before the character that precedes the first '@', so
					// 1080p@30 gives 1080; only the first pair matters here, unlike in getsetup.
					ps1 = cont.indexOf("@");
					
					String pss1 = cont.substring(0, ps1-1);
					
					LOGS.d(CLASS_NAME, "["
							+ new Throwable().getStackTrace()[0].getLineNumber() + "] "
							+ "resolution" + Integer.parseInt(pss1));
					
					values.setResolution(Integer.parseInt(pss1));
					
				}
				if (key.equalsIgnoreCase("multi_storage"))
				{
					multiStorage = cont;
				}
				
			}
			
			// Values are stored after the loop; fworigin stays null when fwprefix is absent and is
			// still passed to setFWPreFix.
			dataManager.setEventFolder(event_folder);
			values.setFWPreFix(fworigin);
			values.setVersion(ver);
			dataManager.setVersion(ver);
			if(multiStorage != null)
				setMulti_storage(multiStorage);
			values.setSupportNotifyService(notifyflag);
			values.setSupport_adas(support_adas);
			
			// dataManager.setVersion(ver) runs just before this check.
			boolean versioncheck = dataManager.compVersion(1, 0, 3);
			if (sendBinary(ByteUtil.int2byte(len, ByteUtil.LITTLE_ENDIAN)) < 0)
			{
				LOGS.e(CLASS_NAME, "transfer return -2");
				return -2;
			}
			
			if(versioncheck)
			{
				int rec_framerate = dataManager.get_frame_rate();
				// Same cap as in transferlist: with one channel, 3030 becomes 2520.
				if(maxch == 1){
					int temp1=0,temp2=0;
					
					temp1=rec_framerate/100;
					temp2=rec_framerate%100;
					
					rec_framerate = (temp1>25?25:temp1)*100+(temp2>20?20:temp2);
					
				}
				if (sendBinary(ByteUtil.int2byte(rec_framerate, ByteUtil.LITTLE_ENDIAN)) < 0)
				{
					LOGS.e(CLASS_NAME, "transfer return -2");
					return -2;
				}

			}
			
			// The time is formatted as yyyy-MM-dd HH:mm:ss in the phone's default time zone and
			// sent as systemtime=<time> through the password-change request; its result is not
			// checked.
			if(FWFix){
				long time = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String stf = formatter.format(new Date(time));
				changepass("systemtime="+stf);

			}
			// maxch defaults to 1 here, unlike the 0 that transferlist uses.
			dataManager.set_rear_camera(maxch);
		
			return 0;
		} else {
			return -1;
		}
		
	}
	/**
	 * Keep-alive used by the stream loop while it idles; it is synchronized on this object. It
	 * sends DVRP_PING with an empty string and needs a single byte back. Returns -1 without dvrPC,
	 * -2 when the request fails or its param is negative, and -3 when no byte arrives.
	 */
	public int sendPingCommand(){
		synchronized(this){
			if(dvrPC == null) {
				LOGS.e(CLASS_NAME, "sendPingCommand return -1");
				return -1;
			}
			if(sendRequest(DVRP_PING, 0) < 0){
				LOGS.e(CLASS_NAME, "sendPingCommand return -2");
				return -2;
			}
			
			sendString("");
			
			if(recvAck() < 0)
			{
				LOGS.e(CLASS_NAME, "sendPingCommand return -3");
				return -3;
			}
			return 0;
		}
	}
	/**
	 * Sends a sync packet of func and fc, waits for the device's sync packet and returns that
	 * packet's param. Send and receive failures return -1 and -2, which callers cannot tell apart
	 * from a negative param sent by the device.
	 */
	private int sendRequest(int func, int fc) 
	{
		LOGS.w(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] " + func);
		Protocol.SYNCPK temp_pk = new Protocol.SYNCPK(func,fc);

		byte[] rbuf = new byte[Protocol.SYNCPK.getSize()];
		
		if(sendBinary(temp_pk.getByte())<0)
		{
			return -1;
		}
		if(recvBinary(rbuf, Protocol.SYNCPK.getSize(), true)<0)
		{
			return -2;
		}
		temp_pk = new Protocol.SYNCPK(rbuf) ;
		return  temp_pk.getParam();
		
	}
	
	/**
	 * Sends the request packet without reading a reply, so that the stream loop reads whatever
	 * follows; returns 1 on success and -1 when the send fails.
	 */
	private int sendRequestNoResponse(int func, int fc) 
	{
		Protocol.SYNCPK temp_pk = new Protocol.SYNCPK(func,fc);

		byte[] rbuf = new byte[Protocol.SYNCPK.getSize()];
		
		if(sendBinary(temp_pk.getByte())<0)
		{
			LOGS.e(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber() + "] ");
			return -1;
		}
		
		return  1;
		
	}
	/**
	 * Reads exactly size bytes in chunks of at most 1024, so 2500 bytes arrive as 1024, 1024 and
	 * 452. Size 0 yields an empty array; a negative size or any failed read yields null.
	 */
	private byte[] recvBytes(int size)
	{
		if(size < 0)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int remain = size;
		while(remain > 0)
		{
			int n = Math.min(remain, chunk.length);
			if(recvBinary(chunk, n, true) < 0)
				return null;
			bos.write(chunk, 0, n);
			remain -= n;
		}
		return bos.toByteArray();
	}
	/**
	 * Reads and discards one byte.
	 */
	private int recvAck()
	{
		byte[] rbuf = new byte[1];
		if(recvBinary(rbuf, 1, true)<0)
		{
			LOGS.e(CLASS_NAME, "recvAck return -1");
			return -1;
		}
		
		return 0;
	}
	/**
	 * Frames a string as a 4-byte little-endian byte count followed by its bytes in the platform
	 * default charset, then flushes. Exceptions, including one from a null string, are printed and
	 * swallowed, so callers get no failure result.
	 */
	public void sendString(String str)
	{
		try {
			byte[] data = str.getBytes();
			byte[] buf = ByteUtil.int2byte(data.length,ByteUtil.LITTLE_ENDIAN);
			outputStream.write(buf);
			outputStream.write(data);
			outputStream.flush();
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	/**
	 * Sends a PKTYPE_RESPONSE sync packet carrying the code; used in the handshakes and for
	 * OK/FAIL replies.
	 */
	public int sendResponseCode(int response)
	{
	
		Protocol.SYNCPK pk = new Protocol.SYNCPK(PKTYPE_RESPONSE,response);
		
		if(sendBinary(pk.getByte()) < 0)
		{
			LOGS.e(CLASS_NAME, "sendResponseCode return -1");
			return -1;
		}
		return 0;
	}
	
	/**
	 * Builds the packet with DVRP_BB_OK as the first field and 0 as the second, not in the
	 * PKTYPE_RESPONSE form that sendResponseCode uses.
	 */
	public int sendOKCode()
	{
	
		Protocol.SYNCPK pk = new Protocol.SYNCPK(DVRP_BB_OK,0);
		
		if(sendBinary(pk.getByte()) < 0)
		{
			LOGS.e(CLASS_NAME, "sendResponseCode return -1");
			return -1;
		}
		return 0;
	}
	
	

	/**
	 * Asks the thread to stop and waits up to 100 polls of 30 ms (about 3 s) for isthreadrunning
	 * to drop. It then forgets the thread whether or not it finished. Always returns 0.
	 */
	public int playback_stop() {
		if (pbthread != null) {
			pbthread.threadStop();
			int timeout=100;
			while(timeout-- > 0 && isthreadrunning)
			{
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			pbthread = null;
			return 0;
		} else {
			return 0;
		}
	}
	/**
	 * Sets is_playback, creates the thread on first use with this object's dvrPC, and starts it.
	 */
	public int playback_start() {
		is_playback = 1;
		if (pbthread == null) {
			pbthread = new PlayBackStreamThread(dvrPC);
		}
		pbthread.threadStart();
		return 0;
	}
	/**
	 * Reports the DVRPC run flag, which stays true until the loop clears it.
	 */
	public boolean isStarted() {
		if (pbthread == null) {
			return false;
		} else {
			return pbthread.isThreadStarted();
		}
	}
	/**
	 * Only updates the shared DVRPC state; the new selection reaches the device with the next play
	 * command the loop sends.
	 */
	public int changeChannel(int value) {
		dvrPC.getNscpObj().setResetVideoChannelSel(true);
		dvrPC.getNscpObj().setSelectedChId(value);
		return 0;
	}
	public int changeChannelFlags(int flags) {
		dvrPC.getNscpObj().setResetVideoChannelSel(true);
		dvrPC.getNscpObj().setVideoChFlags(flags);

		return 0;
	}
	/**
	 * Streams recorded frames from the device. run() selects the record and starts play, then
	 * loops, acting on the pause, seek and stop flags set from outside. It throttles the device
	 * with PLAY 0/PLAY 1 as the queue passes highLevel and lowLevel. Each frame arrives as a
	 * number word, a header and a payload, and goes into DataManager's queue. It uses the outer
	 * socket and flag fields.
	 */
	public class PlayBackStreamThread extends Thread {
		long chFlag;
		private Protocol.DVRPC dvrPC;
		long chErr = 0;
		String errCode;
		boolean next_i_frame;
		boolean firstStream = true;
		int videoChFlag = 0;
		int error = 0;
		boolean noVideoChannel = false;
		boolean waitRecv = false;
		/**
		 * Both queues come from the DataManager singleton; only AllencodeDataInfos receives frames
		 * here, while encodeDataInfos is just cleared on seeks.
		 */
		private Queue<DataManagerStructure.EncodeDataInfo> encodeDataInfos = DataManager.getInstance().getEncodeData();
		private BlockingQueue<DataManagerStructure.EncodeDataAllInfo> AllencodeDataInfos = DataManager.getInstance().getAllEncodeData();
		Protocol.CH_STAT[] chStat;
		int wait_recv_end;
		int skip = 0;
		int channelCheckNumber = -1;

		public PlayBackStreamThread(Protocol.DVRPC dvrPC) {
			this.dvrPC = dvrPC;
			this.chStat = dvrPC.getCh_stat();
		}
		/**
		 * Sets the run flag before start() so the loop condition holds when run begins; a Thread
		 * object can be started only once.
		 */
		public void threadStart() {
			dvrPC.getNscpObj().setRunPbStream(true);
			dvrPC.getNscpObj().setResetVideoChannelSel(true);
			start();
		}
		public boolean isThreadStarted() {
			return dvrPC.getNscpObj().isRunPbStream();
		}
		/**
		 * Sets the outer stop_thread; the loop clears the run flag on its next pass.
		 */
		public void threadStop() {
			stop_thread = true;
		}

		public int getChannelCheckNumber() {
			return channelCheckNumber;
		}

		public void setChannelCheckNumber(int channelCheckNumber) {
			this.channelCheckNumber = channelCheckNumber;
		}

		public long get_tick_count() {
			return (SystemClock.elapsedRealtime());
		}
		/**
		 * Reads up to 512 bytes of key=value text and returns the errcode value, 0 when that key
		 * is absent, or -1 when no text arrives.
		 */
		private int recvErrcode() {
			str = recvText(512);
			if (str != null && str.length() > 0) {
				int errCode = 0;
				while (str.length() > 0 && splitKey() >= 0) {
					if (key.equalsIgnoreCase("errcode"))
						errCode = Integer.parseInt(cont);
				}
				return errCode;
			} else {
				return -1;
			}
		}
		/**
		 * Skips whatever is buffered on the socket until the stream has been empty for 5 checks
		 * 100 ms apart with no data between them, so at least half a second of quiet ends it. This
		 * keeps stale frame bytes away from the next command.
		 */
		private int clearInputStream() {
			int cnt_empty = 0;
			try {
				while (true) {
					int len = inputStream.available();
					if (len == 0) {
						cnt_empty++;
						Thread.sleep(100);
					} else {
						inputStream.skip(len);
						cnt_empty = 0;
					}
					if (len == 0 && cnt_empty >= 5)
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}
		/**
		 * These text commands end with a NUL character appended before sendText.
		 */
		private int cprocSubsessionTeardown() {
			String sendbuf = "subsession_teardown" + "\0";
			return sendText(sendbuf);
		}
		private int cprocStreamingStop() {
			String sendbuf = "streaming_stop" + "\0";
			if (sendText(sendbuf) < 0) {
				return -1;
			} else {
				return 0;
			}
		}

		@Override
		public void run() {
			// Every shared flag is reset here because the outer object may have been used by an
			// earlier thread.
			isthreadrunning = true;
			AllencodeDataInfos.clear();
			mframe_index = 0;
			next_i_frame = false;
			changeDateTime = false;
			pause_thread = false;
			videoChFlag = dvrPC.getNscpObj().getVideoChFlags();
			stop_thread =false;
			file_change = false;
			user_pause = 2;
			backup = false;
			wait_recv_end = 0;
			// bb_SetStatus(true) sends rec_stop before playback; the matching bb_SetStatus(false)
			// at the end sends rec_start.
			bb_SetStatus(true);
			queue_reset = false;
			saveStop = false;
			stop_queuesize = 0;
			// Queue thresholds: above highLevel the loop tells the device to stop sending, and
			// below lowLevel it resumes.
			int highLevel = dataManager.get_queue_highlevel();
			int lowLevel = dataManager.get_queue_lowlevel();
			// A positive result is the total frame count. A result of -10 in password mode posts
			// arg1 2 to the playback handler and marks the loop as waiting for a password.
			int ret = bb_SelectRecList();

			if(ret <= 0)
			{	
				if(ret == -10)
				{
					if(dataManager.getPlayback_PasswordMode()){
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber()
								+ "] ");
						Handler msgHandler = dataManager.getUpdatePlayBackHandler();
						Message msg = msgHandler.obtainMessage();
						msg.arg1=2;
						msgHandler.sendMessage(msg);
						dataManager.setCorrectPassword(0);
						dataManager.setWait_input_password(true);
					}
				}
			}else{
				mtotal_frame = ret;
				// Mode 3 sends PLAY 1 with channel value 1; the loop reads the frames that follow.
				bb_SelectRecPlay(3, FRAME_BLOCK, 1, true);
			}
			
			// frame number or error code of the last received packet
			int frame_id = 0;
			// 1: stopped on a full queue, 2: waiting for the queue to drain
			int recv_protocol = 0;
			// 1 while the black box has been told to stop sending
			int play_stopped = 0;
			// idle_cnt counts 100 ms idle passes for the keep-alive ping; channel_backup remembers
			// the channel flags of the last seek.
			int idle_cnt = 0;
			int channel_backup = 1;
			ret = -1;
			// Each pass first handles the flags, then reads one packet: a 4-byte frame number
			// (negative values are status codes), then a CFS_FRAME header and its payload.
			while (dvrPC.getNscpObj().isRunPbStream()) {
				if(queue_reset)
				{
					queue_reset = false;
					AllencodeDataInfos.clear();
				}
				// In password mode nothing streams until getCorrectPassword is non-zero. Once
				// credentials were supplied (getWait_input_password false), the password is sent.
				// Success reselects the record and starts play; failure posts arg1 3, marks state
				// 2 and leaves the loop.
				if(dataManager.getPlayback_PasswordMode())
				{
					
					if(stop_thread || saveStop)
					{
						dvrPC.getNscpObj().setRunPbStream(false);
						continue;
					}
					if(dataManager.getCorrectPassword() == 0)
					{
						if(dataManager.getWait_input_password() == false)
						{	
							try {
								sleep(100);
								if(bb_PlaybackPassword_send() > 0)
								{	
									
									dataManager.setCorrectPassword(1);
									LOGS.d(CLASS_NAME, "["
											+ new Throwable().getStackTrace()[0].getLineNumber()
											+ "] ");
									sleep(100);
									
									mtotal_frame = bb_SelectRecList();
									
									sleep(100);
									int play_ret = bb_SelectRecPlay(3, FRAME_BLOCK, 1, true);
									
									LOGS.d(CLASS_NAME, "["
											+ new Throwable().getStackTrace()[0].getLineNumber()
											+ "] password success "+play_ret);
								}else{
									LOGS.e(CLASS_NAME, "["
											+ new Throwable().getStackTrace()[0].getLineNumber()
											+ "] ");
									
									Handler msgHandler = dataManager.getUpdatePlayBackHandler();
									Message msg = msgHandler.obtainMessage();
									msg.arg1=3;
									msgHandler.sendMessage(msg);
									dataManager.setCorrectPassword(2);
									dataManager.setWait_input_password(true);
									break;
								}
							} catch ( InterruptedException e) {
								e.printStackTrace();
							} 
						}else{
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						continue;
					}
						
				}else{
					if(stop_thread || saveStop)
					{
						dvrPC.getNscpObj().setRunPbStream(false);
						continue;
					}
				}
				// wait_recv_end 0 is normal streaming; 1 waits for the end after a file change, 2
				// after a user stop, and 3 runs while a mode-4 stream is active.
				if (wait_recv_end == 0) {
					// A self-pause idles 100 ms per pass without reading and lifts when the queue
					// grows past stop_queuesize. After about 300 idle passes (roughly 30 s) a ping
					// keeps the connection alive.
					if (pause_thread == true ) {
						if (AllencodeDataInfos.size() > stop_queuesize)
						{
							LOGS.e(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0].getLineNumber()
									+ "] CONTINUE THREAD");
							pause_thread = false;
						}
							

						try {
							sleep(100);
						} catch (InterruptedException e3) {
							e3.printStackTrace();
						}
						if(idle_cnt++ > 300)
						{
							sendPingCommand();
							idle_cnt = 0;
						}
						LOGS.d(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber()
								+ "] ");
						
						continue;
					}
					// After the device stopped on a full queue, the loop waits here until the
					// queue drains below lowLevel.
					if(recv_protocol == 2){
						if (AllencodeDataInfos.size() < lowLevel)
						{
							recv_protocol = 0;
							continue;
						}
						try {
							sleep(100);
						} catch (InterruptedException e3) {
							e3.printStackTrace();
						}
						if(idle_cnt++ > 300)
						{
							sendPingCommand();
							idle_cnt = 0;
						}
						
						continue;
					}
					// A stop request (0) sends PLAY 0 once and waits for the end marker; 1 resumes
					// with PLAY 1; 3 seeks to mframe_index and resumes. The queue checks run only
					// when user_pause is 2.
					if (user_pause == 0) {
						LOGS.e(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber()
								+ "] ");
						// A last packet of -20 is turned into -30 so that the next pass goes
						// straight to the frame_id -30 branch.
						if(frame_id == -20)
						{
							frame_id = -30;
						}
						user_pause = 2;
						if (play_stopped == 0) {
							ret = bb_SelectRecPlay(2, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
							play_stopped = 1;
						}
						wait_recv_end = 2;
						continue;
					} else if (user_pause == 1 ) {
						user_pause = 2;
						ret = bb_SelectRecPlay(3, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
						play_stopped = 0;
					} else if (user_pause == 3){
						user_pause = 2;
						ret = bb_SelectRecPlay(1, mframe_index, dvrPC.getNscpObj().getVideoChFlags(), true);
						ret = bb_SelectRecPlay(3, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
						play_stopped = 0;
					}else if (user_pause == 4){
						user_pause = 2;
						LOGS.e(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber()
								+ "] ");
						
					}else if (AllencodeDataInfos.size() > highLevel) {
						if (play_stopped == 0) {
							ret = bb_SelectRecPlay(2, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
							LOGS.i(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0].getLineNumber()
									+ "] SELECT REC PLAY RET : "+ret);
							recv_protocol = 1;
							play_stopped = 1;
						}
					} else if (AllencodeDataInfos.size() < lowLevel && play_stopped != 0) {
						ret = bb_SelectRecPlay(3, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
						LOGS.i(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber()
								+ "] SELECT REC PLAY RET : "+ret);
						play_stopped = 0;
					}
					// Seek handling. With file_change set, play is stopped, and wait_recv_end 1
					// makes the end marker trigger a reselect of the record list. Otherwise the
					// queues are cleared, the full queue only when the channel flags changed. GOTO
					// is then sent with mode 4 for a backup seek or mode 1 otherwise.
					if(changeDateTime)
					{
						LOGS.e(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber()
								+ "] ");
						if(file_change)
						{
							LOGS.e(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0].getLineNumber()
									+ "] ");
							file_change = false;
							changeDateTime = false;
							wait_recv_end = 1;
							if(play_stopped == 0)
							{
								ret = bb_SelectRecPlay(2, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
								recv_protocol = 1;
								play_stopped = 1;
							}
							idle_cnt = 0;
							continue;
						}

						changeDateTime = false;

						encodeDataInfos.clear();
						
						if(channel_backup != dvrPC.getNscpObj().getVideoChFlags())
						{
							AllencodeDataInfos.clear();
							channel_backup = dvrPC.getNscpObj().getVideoChFlags();
						}
						
						// changeTime 50 with 3000 frames gives 50*(3000/100) = 1500, capped at
						// mtotal_frame. Integer division makes the step 0 when mtotal_frame is
						// below 100.
						int temp_index = changeTime*(mtotal_frame/100);
						if(temp_index > mtotal_frame)
							temp_index = mtotal_frame;
						if(backup == true )
						{
							backup = false;
							bb_SelectRecPlay(4, temp_index, dvrPC.getNscpObj().getVideoChFlags(), true);
							wait_recv_end = 3;
						}else{
							bb_SelectRecPlay(1, temp_index, dvrPC.getNscpObj().getVideoChFlags(), true);
						}
					}
				} else if (frame_id == -30) {
					if (wait_recv_end == 1) {
						wait_recv_end = 0;

						// Reselects the same record after a file change; on success the position
						// restarts at frame 0 and play resumes.
						int rec_count = bb_SelectRecList();
						if(rec_count <= 0)
						{	
							if(rec_count == -10)
							{
								if(dataManager.getPlayback_PasswordMode()){
									LOGS.d(CLASS_NAME, "["
											+ new Throwable().getStackTrace()[0].getLineNumber()
											+ "] ");
									Handler msgHandler = dataManager.getUpdatePlayBackHandler();
									Message msg = msgHandler.obtainMessage();
									msg.arg1=2;
									msgHandler.sendMessage(msg);
									dataManager.setCorrectPassword(0);
									dataManager.setWait_input_password(true);
									continue;
								}
							}
						}else{
							mtotal_frame = rec_count;
						
							mframe_index = 0;
							ret = bb_SelectRecPlay(3, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
							play_stopped = 0;
						}
					} else if (wait_recv_end == 2 ) {
						// A seek during a user stop returns to the normal state with user_pause 4
						// and the playback flag set, so the seek branch runs on the next pass.
						if(changeDateTime == true)
						{
							wait_recv_end = 0;
							user_pause = 4;
							dataManager.set_playback_play(true);
							LOGS.e(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0].getLineNumber()
									+ "] ");
							continue;
						}
						if(user_pause == 1)
						{
							wait_recv_end = 0;
							user_pause = 2;
							ret = bb_SelectRecPlay(3, FRAME_BLOCK, dvrPC.getNscpObj().getVideoChFlags(), true);
							play_stopped = 0;
						}else{
							try {
								sleep(100);
							} catch (InterruptedException e3) {
								e3.printStackTrace();
							}
							if(idle_cnt++ > 300)
							{
								sendPingCommand();
								idle_cnt = 0;
							}
							continue;
						}
					}else if (wait_recv_end == 3 ) {
						wait_recv_end = 0;
						stop_queuesize = AllencodeDataInfos.size();
						pause_thread = true;
						LOGS.e(CLASS_NAME, "["
								+ new Throwable().getStackTrace()[0].getLineNumber()
								+ "] PAUSE THREAD");
						continue;
					}
				} else if (wait_recv_end == 3 && AllencodeDataInfos.size() > highLevel) {
					while (AllencodeDataInfos.size() > lowLevel) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (!dvrPC.getNscpObj().isRunPbStream())
					break;
				
			// When ret is -3, the position jumps to the end and this pass skips the read; ret is
			// reset to -1 so that the next pass reads normally.
			if(ret == -3)
			{	
				mframe_index = mtotal_frame;
				LOGS.w(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] Failed to Read Data in BLACK BOX. SKIP garbage data");
				ret = -1;
				idle_cnt = 0;
				
				continue;
			}
			byte[] sizebuf = new byte[4];
			int sizecheck = recvBinary(sizebuf, 4, true);
			
			// When the frame-number read fails, 12 more bytes are read and discarded and
			// changeDateTime is set, so the next pass runs the seek branch with the last
			// changeTime.
			if(sizecheck < 0)
			{
				byte[] recvBuf = new byte[12];
				sizecheck = recvBinary(recvBuf, 12, true);
				changeDateTime = true;
				LOGS.e(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] ");

				idle_cnt = 0;
				continue;
			}
			

			frame_id = Protocol.ByteUtil.byte2int(sizebuf, ByteUtil.LITTLE_ENDIAN);
			// Frame numbers above mtotal_frame, or a total above 9000, are treated as garbage:
			// streaming is stopped through user_pause 0 and the handler gets arg1 4.
			if (frame_id <= mtotal_frame && mtotal_frame <= 9000) {
				// Negative values are status packets. Any value other than -20 ends the stream: it
				// self-pauses when no user command is pending, clears the playback flag and sets
				// the position to the end. In mode 4 the position is one short of the end, and the
				// dialog flag is raised. With a wait state pending the id becomes -30 for the next
				// pass.
				if (frame_id < 0) {
					if(frame_id != -20)
					{	
						if (user_pause == 2)
						{
							stop_queuesize = AllencodeDataInfos.size();
							LOGS.e(CLASS_NAME, "["
									+ new Throwable().getStackTrace()[0].getLineNumber()
									+ "] PAUSE THREAD");
							pause_thread = true;
						}
						dataManager.set_playback_play(false);


						if(wait_recv_end == 3)
						{
							mframe_index = mtotal_frame-1;
							avi_dialog_popup = true;
						}else{
							mframe_index = mtotal_frame;
						}
					}
					
					if (wait_recv_end != 0)
						frame_id = -30;
					if(recv_protocol == 1)
					{
						recv_protocol = 2;
					}
					idle_cnt = 0;
					continue;
				}
				mframe_index = frame_id;
				// The header gives the payload length; payloads outside 1..1000000 bytes are not
				// read, and only frames whose header frame id is at most 2 are queued.
				byte [] recvBuf = new byte[CFS_FRAME_SIZE];
				if(recvBinary(recvBuf, CFS_FRAME_SIZE, true) >= 0 )
				{
					FrameHeader.CFS_FRAME frame = new FrameHeader.CFS_FRAME(recvBuf);
					int len=frame.getframelength();

					if(len > 0 && len <= 1000000)
					{
						recvBuf = new byte[len];
						if(recvBinary(recvBuf, len, true) >= 0 && frame.getframeframeid() <= 2)
						{
							// Frames that arrive while a seek is pending are dropped, so old
							// positions are not queued.
							if(changeDateTime){
								LOGS.e(CLASS_NAME, "["
										+ new Throwable().getStackTrace()[0].getLineNumber()
										+ "] ");
							}else{
								AllencodeDataInfos.offer(new DataManagerStructure.EncodeDataAllInfo(frame, recvBuf));
								// callRender is triggered only for the first frame after the queue
								// was empty.
								if (AllencodeDataInfos.size() == 1) {
									dataManager.callRender();
								}
							}
						}
					}
				}
			}else{
				user_pause = 0;
				dataManager.set_playback_play(false);
				Handler msgHandler = dataManager.getUpdatePlayBackHandler();
				Message msg = msgHandler.obtainMessage();
				msg.arg1=4;
				msgHandler.sendMessage(msg);
				LOGS.e(CLASS_NAME, "["
						+ new Throwable().getStackTrace()[0].getLineNumber()
						+ "] Failed to Read Data in BLACK BOX. SKIP garbage data");
				
				
			}
			idle_cnt = 0;
			
			}
			// Cleanup: send rec_start to the device and discard buffered bytes, then clear
			// isthreadrunning, which playback_stop polls.
			bb_SetStatus(false);
			clearInputStream();	
			isthreadrunning= false;
		}
		
		

	}
	/**
	 * Requests the first page of records with -1,-1,R,100, the event filter and the optional
	 * storage, then reads a count and that many records. Each record is a length word of 46 or 49
	 * followed by decimal text at fixed offsets; any other length aborts with -12. A count of 0 or
	 * below is returned as is.
	 */
	public int bb_GetFirstRecList() {
		byte[] sizebuf = new byte[4];

		arbrl.clear();
		if(sendRequest(DVRP_BB_GET_REC_LIST,0) < 0)
			return -9;
		String temp;
		temp = "-1,-1,R,100,"+normal_event;
		
		if(selected_storage != null)
			temp = temp + "," + selected_storage;
		
		sendString(temp);
		
		
		int len;
		
		
		if((len = recvBinary(sizebuf, 4, true)) < 0)
			return -10;
		
		int size = ByteUtil.byte2int(sizebuf, ByteUtil.LITTLE_ENDIAN);
		
		if (size <= 0 ) {
			return size;
		}
	
		
		for (int i = 0; i < size; i++) {
			if((len=recvBinary(sizebuf, 4, true)) < 0 )
				return -11;
			int len2 = ByteUtil.byte2int(sizebuf, ByteUtil.LITTLE_ENDIAN);
			
			if(len2 != 46 && len2 != 49)
				return -12;
			
			if(len2 == 46)
			{
				// Field offsets: fid at 0 and eid at 9 (8 characters each), year at 18, month at
				// 23, day 28, hour 31, minute 34, second 37 and event 40. The 49-byte form adds
				// maxch at 47.
				byte[] rbuf = new byte[47];
				
				if((len=recvBinary(rbuf, 46, true)) <0 )
					return -13;
				
				int fid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 0, 8))));
				int eid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 9, 8))));
				int year = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 18, 4))));
				int month = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 23, 4))));
				int day = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 28, 2))));
				int hour = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 31, 2))));
				int min = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 34, 2))));
				int sec = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 37, 2))));
				int event = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 40, 2))));
				
				BBRecList bbl= new BBRecList(fid,eid,event,year,month,day,hour,min,sec);
				
				arbrl.add(bbl);
			}
			else if(len2 == 49)
			{
				byte[] rbuf = new byte[50];
				
				if((len=recvBinary(rbuf, 49, true)) <0 )
					return -14;
				
				int fid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 0, 8))));
				int eid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 9, 8))));
				int year = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 18, 4))));
				int month = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 23, 4))));
				int day = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 28, 2))));
				int hour = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 31, 2))));
				int min = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 34, 2))));
				int sec = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 37, 2))));
				int event = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 40, 2))));
				int maxch = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 47, 2))));
				
				BBRecList bbl = new BBRecList(fid,eid,event,year,month,day,hour,min,sec,maxch);
				
				arbrl.add(bbl);
			}
		}
		
		return size;
		
	}
	/**
	 * Continues from the last entry in arbrl, which must be non-empty, sending its fid and eid
	 * with R,101. The reply repeats that entry first, so the return is size minus one: a reply of
	 * 5 records adds and returns 4.
	 */
	public int bb_GetNextRecList(){
		int request = sendRequest(DVRP_BB_GET_REC_LIST,0);
		if(request < 0)
		{	
			LOGS.i(CLASS_NAME, "getNextrecList : "+request);
			return -9;
		}
		byte[] sizebuf = new byte[4];
		int count = arbrl.size();
		BBRecList bbl = arbrl.get(count-1);
		
		String temp = ""+bbl.getFid()+","+bbl.getEid()+","+"R,101,"+normal_event;
		
		if(getSelected_storage() != null)
			temp = temp + "," +getSelected_storage();
		
		sendString(temp);
		
		int len;
		
		if((len = recvBinary(sizebuf, 4, true)) < 0)
			return -10;
		
		int size = ByteUtil.byte2int(sizebuf, ByteUtil.LITTLE_ENDIAN);
		
		if(size <= 0 ) {
			return size;
		}
		
		for (int i = 0; i < size; i++) {
			if((len = recvBinary(sizebuf, 4, true)) < 0)
				return -11;
			
			int len2 = ByteUtil.byte2int(sizebuf, ByteUtil.LITTLE_ENDIAN);
			
			if(len2 != 46 && len2 != 49)
				return -12;
			
			
			
			if(len2 == 46)
			{
				byte[] rbuf = new byte[47];
				
				if((len=recvBinary(rbuf, 46, true)) <0 )
					return -13;
				
				int fid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 0, 8))));
				int eid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 9, 8))));
				int year = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 18, 4))));
				int month = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 23, 4))));
				int day = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 28, 2))));
				int hour = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 31, 2))));
				int min = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 34, 2))));
				int sec = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 37, 2))));
				int event = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 40, 2))));
				
				// the first entry repeats the last one already in the list
				if(i != 0){
					BBRecList bblist = new BBRecList(fid,eid,event,year,month,day,hour,min,sec);
					
					arbrl.add(bblist);
				}
			}
			else if(len2 == 49)
			{
				byte[] rbuf = new byte[50];
				
				if((len=recvBinary(rbuf, 49, true)) <0 )
					return -14;
				
				int fid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 0, 8))));
				int eid = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 9, 8))));
				int year = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 18, 4))));
				int month = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 23, 4))));
				int day = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 28, 2))));
				int hour = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 31, 2))));
				int min = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 34, 2))));
				int sec = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 37, 2))));
				int event = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 40, 2))));
				int maxch = Integer.valueOf((new String(ByteUtil.divideByteArray(rbuf, 47, 2))));
				
				if(i != 0){
					BBRecList bblist = new BBRecList(fid,eid,event,year,month,day,hour,min,sec,maxch);
					
					arbrl.add(bblist);
				}
				
			}
		}
		
		if(size == 0)
		{
			return size;
		}else{
			return size -1;
		}
		
	}
	/**
	 * These getters index into arbrl; pos must be below its size.
	 */
	public String bb_GetRecData(int pos) {
		return arbrl.get(pos).getData();
	}
	public String bb_GetAviFileName(int pos) {
		return arbrl.get(pos).getAviFileName();
	}
	public int bb_GetRecEventId(int pos) {
		return arbrl.get(pos).getEvent();
	}
	public int bb_GetRecfid(int pos) {
		return arbrl.get(pos).getFid();
	}
	public int bb_GetReceid(int pos) {
		return arbrl.get(pos).getEid();
	}
	public int bb_GetRecmaxch(int pos) {
		return arbrl.get(pos).getMaxch();
	}
	/**
	 * The two-argument form sets maxch to 1.
	 */
	public void bb_SetRecSelect(int fid, int eid) {
		bbfid = fid;
		bbeid = eid;
		bbmaxch = 1;
	}
	public void bb_SetRecSelect(int fid, int eid, int maxch) {
		bbfid = fid;
		bbeid = eid;
		bbmaxch = maxch;
	}
	public int bb_GetRecMaxCh(){
		return bbmaxch;
	}
	public int get_test(){
		return getInputstreamDataSize();
	}
	/**
	 * Stores the credentials and clears the wait flag, which lets the stream loop send them on its
	 * next pass.
	 */
	public void bb_SetPlaybackPassword(String id, String password){
		mID_Playback = id;
		mPassword_Playback = password;
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+id);
		
		dataManager.setWait_input_password(false);
	}
	public void bb_ClearPassword()
	{
		mID_Playback ="";
		mPassword_Playback="";
	}


	/**
	 * Sends the id and password joined by a newline and returns the 4-byte reply; the stream loop
	 * treats values above 0 as accepted.
	 */
	public int bb_PlaybackPassword_send(){
		String playbackpasswrod;
		if(sendRequest(DVRP_BB_PLAYBACK_PASSWD,0)  < 0)
			return -10;
		
		playbackpasswrod = mID_Playback+"\n"+mPassword_Playback;
		LOGS.d(CLASS_NAME, "["+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+mID_Playback);
		sendString(playbackpasswrod);
		
		byte[] buffer = new byte[4];
		int len = recvBinary(buffer, 4, true);
		if(len < 0) {
			LOGS.e(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+"Failed recieve");
			return -11;
		}
		len  = ByteUtil.byte2int(buffer, ByteUtil.LITTLE_ENDIAN);
		
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+len);
		return len;
		
	}
	
	/**
	 * Returns the device's int reply, or -10/-11 when the request or the read fails.
	 */
	public int bb_PlaybackPassword_exsist(){

		if(sendRequest(DVRP_BB_PLAYBACK_PASSWD_EXSIST,0)  < 0)
			return -10;
		
		byte[] buffer = new byte[4];
		int len = recvBinary(buffer, 4, true);
		if(len < 0) {
			LOGS.e(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+"Failed recieve");
			return -11;
		}
		len  = ByteUtil.byte2int(buffer, ByteUtil.LITTLE_ENDIAN);
		
		
		return len;
		
	}
	/**
	 * Selects bbfid/bbeid with the event filter and the optional storage. run() stores the reply
	 * int as the total frame count when it is positive; -10 covers a refused or failed request.
	 */
	public int bb_SelectRecList()
	{
		
		if(sendRequest(DVRP_BB_SELECT_REC,0)  < 0)
			return -10;
		
		String temp = bbfid+","+bbeid+","+normal_event;
		
		if(getSelected_storage() !=null)
			temp = temp + "," + getSelected_storage();
		
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+temp);
		sendString(temp);
		
		byte[] buffer = new byte[4];
		int len = recvBinary(buffer, 4, true);
		if(len < 0) {
			LOGS.e(CLASS_NAME, "["
					+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+"Failed recieve");
			return -11;
		}
		len  = ByteUtil.byte2int(buffer, ByteUtil.LITTLE_ENDIAN);
		
		return len;
		
	}
	/**
	 * Sends DVRP_BB_PLAY_REC without waiting for a reply, with up to 5 attempts; 0xffffffff is
	 * sent after each failed send. The play command text follows. Modes: 1 is GOTO index with PLAY
	 * 1, 2 is PLAY 0, 3 is PLAY 1, 4 is GOTO index with PLAY 2; other modes return -11. With next
	 * true it returns 1 at once.
	 */
	public int bb_SelectRecPlay(int mode, int index, int rec_maxch, boolean next) {
		
		for(int retry = 5; retry > 0;retry--)
		{
			if(sendRequestNoResponse(DVRP_BB_PLAY_REC,0) < 0) 
			{
				sendBinary(ByteUtil.int2byte(0xffffffff, ByteUtil.LITTLE_ENDIAN));
			}else
				break;
		}
		
		// Channel values 4 and 8 are sent as 3 and 4; every other value passes unchanged.
		if(rec_maxch ==4) rec_maxch = 3;
		if(rec_maxch ==8) rec_maxch = 4;

		String temp = null;
		if(mode == 1){
			temp = "GOTO " + index + "\nPLAY 1" + "\nCH " + rec_maxch;
		}
		else if(mode == 2){
			temp = "PLAY 0" + "\nCH " + rec_maxch;
		}
		else if(mode == 3){
			temp = "PLAY 1" + "\nCH " + rec_maxch;
		}
		else if(mode == 4)
		{
			temp = "GOTO " + index + "\nPLAY 2" + "\nCH " + rec_maxch;
		}
		else{
			LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
			return -11;
		}
		
		LOGS.d(CLASS_NAME, "["
				+ new Throwable().getStackTrace()[0].getLineNumber() + "] "+temp);
		
		sendString(temp);
		
		// the reply is read by the stream loop
		if(next) return 1;
		
		byte[] buffer = new byte[4];
		if(recvBinary(buffer, 4, true) < 0) {
			LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() +"] ");
			return -12;
		}
		int len = ByteUtil.byte2int(buffer, ByteUtil.LITTLE_ENDIAN);
		return len;
		
	}
	/**
	 * Requests the config block, reads it through recvBytes and discards the bytes, returning only
	 * its length.
	 */
	public int bb_GetConfig() {
		if(sendRequest(DVRP_BB_GET_CONFIG, 0) < 0)
			return -10;
		
		sendString("ConfigData");
		
		byte[] buffer = new byte[4];
		if(recvBinary(buffer, 4, true) < 0) {
			return -12;
		}
		int len = ByteUtil.byte2int(buffer, ByteUtil.LITTLE_ENDIAN);
	
		byte[] rbuf = recvBytes(len);
		if(rbuf == null) {
			return -13;
		}
		return len;

	}
	/**
	 * true sends rec_stop and false sends rec_start under DVRP_BB_PLAYBACK_STATUS; the 4-byte
	 * reply is read to keep the stream aligned and then ignored.
	 */
	public void bb_SetStatus(boolean enable)
	{
		if((sendRequest(DVRP_BB_PLAYBACK_STATUS,0)) < 0)
			return;
		
		sendString(enable == true ? "rec_stop" :"rec_start");
		
		byte[] rbuf = new byte[4];
		if(recvBinary(rbuf, 4, true) <0 )
			return;
		
	}
	/**
	 * Same exchange with DVRP_BB_REC; the reply value is decoded but not used.
	 */
	public void bb_SetRec(boolean enable)
	{
		if(sendRequest(DVRP_BB_REC,0) < 0)
			return;
		
		sendString(enable ==true ? "rec_stop" : "rec_start");
		
		byte[] rbuf = new byte[4];
		if(recvBinary(rbuf, 4, true) <0)
			return;
		
		int len = 0;
		len = ByteUtil.byte2int(rbuf, ByteUtil.LITTLE_ENDIAN);
		
	}
	
	/**
	 * CMD 1 sends GOTO value and CMD 2 sends RESUME value, and the reply int is returned. Other
	 * CMD values return -11 after the request packet has already gone out.
	 */
	public int bb_SetConfig(int CMD, int value)
	{
		if(sendRequest(DVRP_BB_SET_CONFIG,0) < 0)
			return -10;
		
		String temp = null;
				
		if(CMD == 1){
			temp = "GOTO "+value;
		}
		else if(CMD ==2){
			temp = "RESUME "+value;
		}
		else{
			return -11;
		}
		
		sendString(temp);
		
		byte[] rbuf = new byte[4];
		
		if(recvBinary(rbuf, 4, true) <0)
			return -12;
		
		int len = 0;
		len = ByteUtil.byte2int(rbuf, ByteUtil.LITTLE_ENDIAN);
		return len;
	}
	public int get_frame_index(){
		return mframe_index;
	}
	public int get_total_frame(){
		return mtotal_frame;
	}
	/**
	 * Requests a seek: the stream loop reads these three fields on its next pass, maps value out
	 * of 100 onto mtotal_frame and uses mode 4 when backup is true.
	 */
	public void set_frame_index(int value, boolean backup) {
		changeDateTime = true;
		changeTime = value;
		this.backup = backup;
	}
	public boolean is_D1(){
		return is_D1;
	}
	
}
