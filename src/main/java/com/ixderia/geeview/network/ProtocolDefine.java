/*
 * Declares the integer constants used by the network code: session types, packet types, live video
 * signal states, client connection states and command codes. As interface fields they are
 * implicitly public, static and final, so a class that implements the interface uses them
 * unqualified.
 */
package com.ixderia.geeview.network;

public interface ProtocolDefine {
	public final int SS_DVRP = 0;
	public final int SS_RTSP = 1;
	public final int SS_NSP  = 2;
	
	
	// PACKET TYPE
	public final int PKTYPE_REQUEST		=1;
	public final int PKTYPE_RESPONSE	=2;
	public final int PKTYPE_ARBITRARY	=3;
	public final int PKTYPE_STREAM		=4;
	/**
	 * Leaves a gap after 4; the values 5 to 9 have no name here.
	 */
	public final int PKTYPE_NOT_USE		=10;
	
	// LIVE VIDEO STATUS
	public final int LIVEBD_ABSENT 	=0; // no signal 
	public final int LIVEBD_NTSC	=1;
	public final int LIVEBD_PAL		=2;
	public final int LIVEBD_COMMON	=3;
	/**
	 * Channel count limit, grouped with the video states but not one of them.
	 */
	public final int MAX_CHANNEL=32;

	//DVR Client State definitions.
	public final int DVRPC_STAT_INITIAL			= 0x00;
	public final int DVRPC_STAT_ON_LOGIN		= 0x01;
	public final int DVRPC_STAT_LOGINED			= 0x02;
	public final int DVRPC_STAT_DISCONNECTED	= 0x03;

	/**
	 * Values continue from the login states, so each client state from 0x00 to 0x08 is distinct
	 * and can share one switch.
	 */
	public final int DVRPC_STAT_NSPC_INITIAL		= 0x04;
	public final int DVRPC_STAT_NSPC_CONNECTED		= 0x05;
	public final int DVRPC_STAT_NSPC_ON_DISCONNECT	= 0x06;
	public final int DVRPC_STAT_NSPC_DISCONNECTED	= 0x07;

	public final int DVRPC_STAT_LOGIN_FAILED	= 0x08;
	
	//DVRP_COMMAND (Command Protocol)
	public final int DVRP_LOGIN = 0x0100;
	public final int DVRP_LOGOUT = 0x0101;
	public final int DVRP_ANONYMOUS = 0x0102;
	public final int DVRP_MONTHLYDATA = 0x0103;
	public final int DVRP_DAILYDATA = 0x0104;
	public final int DVRP_TDF_MOVETOINDEX = 0x0105;
	public final int DVRP_TDF_NEXTFRAME = 0x0106;
	public final int DVRP_TDF_PREVFRAME = 0x0107;
	public final int DVRP_STARTCAP = 0x0108;
	public final int DVRP_CONTINUECAP = 0x0109;
	public final int DVRP_STOPCAP = 0x010a;
	public final int DVRP_USERPROC = 0x010b;
	public final int DVRP_USERFUNC = 0x010c;
	public final int DVRP_PING = 0x010d;					//269
	public final int DVRP_TDF_FINDNEXTFRAME = 0x010e;		//270
	public final int DVRP_TDF_FINDPREVFRAME = 0x010f;		//271
	public final int DVRP_SPEED_TEST = 0x0110;				//272
	public final int DVRP_REWIND = 0x0111;
	public final int DVRP_IFRAME_BLOCK = 0x0112;
	public final int DVRP_FRAME_BLOCK = 0x0113;
	public final int DVRP_DOWNLOAD_FILE = 0x0114;
	public final int DVRP_OPTION = 0x0115;
	public final int DVRP_NULL = 0x0116;					//278

	public final int BKUP_DATA_REQ = 0x0117;
	
	/**
	 * Declared out of numeric order: 0x0119 comes before 0x0118 here, and every command code in
	 * this interface is still distinct.
	 */
	public final int DVRP_LOGIN_RES = 0x0119;
	
	public final int DVRP_USERPROCEX = 0x0118;
	public final int DVRP_TRANS_REQ = 0x011a;
	
	public final int DVRP_UPLOAD_FILE = 0x011b;
	
	public final int DVRP_BB_LOGIN_EX = 0x013b;
	public final int DVRP_BB_MAC = 0x013c;
	public final int DVRP_BB_CONNECT_CHECK = 0x013d;
	public final int DVRP_BB_REC = 0x013e;
	public final int DVRP_BB_PLAYBACK_PASSWD_EXSIST = 0x013f;
	public final int DVRP_BB_PLAYBACK_PASSWD = 0x0140;
	public final int DVRP_BB_EVENT_NOTIFY = 0x0141;
	
	/**
	 * The BB commands fill 0x012C to 0x0141 without gaps, though they are not declared in numeric
	 * order.
	 */
	public final int DVRP_BB_REGISTER_EX = 0x013a;
	public final int DVRP_BB_SETUP_EX = 0x0139;
	

	public final int DVRP_BB_CHANGE_PASSWD = 0x012C;	
	public final int DVRP_BB_GET_CONFIG = 0x012D;
	public final int DVRP_BB_GET_REC_LIST = 0x012f;
	public final int DVRP_BB_SELECT_REC = 0x0130;
	public final int DVRP_BB_PLAY_REC = 0x0131;
	public final int DVRP_BB_FW_UPDATE = 0x0132;
	public final int DVRP_BB_LOGIN = 0x0133;
	public final int DVRP_BB_REGISTER = 0x0134;
	public final int DVRP_BB_SETUP = 0x0135;
	public final int DVRP_BB_SET_CONFIG = 0x012e;
	
	public final int DVRP_BB_OK = 0x0136;
	public final int DVRP_BB_FAIL = 0x0137;
	public final int DVRP_BB_PLAYBACK_STATUS = 0x0138;
}
