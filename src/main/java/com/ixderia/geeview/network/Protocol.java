/*
 * Holds the data carried by a device network protocol: connection parameters, session and channel
 * state, version numbers, device settings, recording-list entries and an 8-byte command packet.
 * Most types are mutable holders with getters and setters. DVRPC owns one DVRPC_PARAM, two
 * VERSION_INFO, an NSPC_OBJ and a 32-slot CH_STAT array. BBSETUP adds whole-object copy and
 * compare, and lookups from per-channel frame tables to R.array resource ids and list positions.
 * SYNCPK is built from or written to bytes through ByteUtil, always big-endian. The only shared
 * state is constants; every other value lives in its own instance.
 */
package com.ixderia.geeview.network;

import com.ixderia.geeview.LOGS;
import com.ixderia.geeview.R;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Member types declared inside an interface are implicitly public and static, so CH_STAT and
 * SYNCPK are static nested classes, and types written without public, such as BLUETOOTH_BATTERY
 * and BBUPDATE, are still public.
 */
public interface Protocol extends ProtocolDefine
{
	/**
	 * A four-part version number, Serializable so it can be passed or stored as a serialized
	 * object. BBSEARCHLIST writes its private fields directly, which works because both classes
	 * are nested in the same top-level type.
	 */
	public final static class VERSION_INFO implements Serializable
	{
		/**
		 * The fixed serialVersionUID keeps serialized instances readable across builds; changing
		 * it makes previously serialized data fail to deserialize with an InvalidClassException.
		 */
		private static final long serialVersionUID = -4389497886981573459L;
		private int major;
		private int minor;
		private int patch;
		private int ext;
		
		public VERSION_INFO()
		{
		}
		
		public VERSION_INFO(int major, int minor, int patch, int ext)
		{
			this.major = major;
			this.minor = minor;
			this.patch = patch;
			this.ext = ext;
		}

		public int getMajor() {
			return major;
		}

		public void setMajor(int major) {
			this.major = major;
		}

		public int getMinor() {
			return minor;
		}

		public void setMinor(int minor) {
			this.minor = minor;
		}

		public int getPatch() {
			return patch;
		}

		public void setPatch(int patch) {
			this.patch = patch;
		}

		public int getExt() {
			return ext;
		}

		public void setExt(int ext) {
			this.ext = ext;
		}
		
		public String getVersion(){
			return major + "." + minor + "." + patch + "." + ext;
		}
		
	}
	
	/**
	 * Connection settings passed as one object. The port is kept as a String, so any parsing to a
	 * number happens in the caller.
	 */
	public final static class DVRPC_PARAM
	{
		private int cb_data;
		private String ipaddr;
		private String port;
		private String userid;
		private String passwd;
		private int timeout;
		
		public DVRPC_PARAM()
		{
			
		}
		
		/**
		 * Stores every argument as given; no field is validated, and null strings are kept as
		 * null.
		 */
		public DVRPC_PARAM(int cb_data, String ipaddr, String port,
				String userid, String passwd, int timeout) {
			super();
			this.cb_data = cb_data;
			this.ipaddr = ipaddr;
			this.port = port;
			this.userid = userid;
			this.passwd = passwd;
			this.timeout = timeout;
		}
		public int getCb_data() {
			return cb_data;
		}
		public void setCb_data(int cb_data) {
			this.cb_data = cb_data;
		}
		public String getIpaddr() {
			return ipaddr;
		}
		public void setIpaddr(String ipaddr) {
			this.ipaddr = ipaddr;
		}
		public String getPort() {
			return port;
		}
		public void setPort(String port) {
			this.port = port;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		public String getPasswd() {
			return passwd;
		}
		public void setPasswd(String passwd) {
			this.passwd = passwd;
		}
		public int getTimeout() {
			return timeout;
		}
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
	}
	
	/**
	 * State of one channel: an id, a flag word and a name. DVRPC keeps up to 32 of these.
	 */
	public final class CH_STAT
	{
		private int chid;
		private int flags;
		private String name;
		
		public CH_STAT(){
			
		}
		
		/**
		 * This constructor sets only flags and name, so chid stays 0 until setChid is called.
		 */
		public CH_STAT(int flags, String name) {
			super();
			this.flags = flags;
			this.name = name;
		}
		
		public int getChid() {
			return chid;
		}

		public void setChid(int chid) {
			this.chid = chid;
		}

		public int getFlags() {
			return flags;
		}
		
		public void setFlags(int flags) {
			this.flags = flags;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Per-session stream state: a session key, timeout, run flags for two stream kinds, the
	 * selected channel and a channel bit mask.
	 */
	public final static class NSPC_OBJ
	{
		private boolean runPbStream;
		private int selectedChId;
		private int cb_data;
		private String sessKey;
		private int timeout;
		private boolean runThdStream;
		private boolean resetVideoChannelSel;
		private int videoChFlags;
		private int stat;
		
		public NSPC_OBJ() {
			
		}
		
		/**
		 * runPbStream and selectedChId are not among the parameters, so they start as false and 0
		 * whatever is passed here.
		 */
		public NSPC_OBJ(int cb_data, String sessKey, int timeout,
				boolean runThdStream, boolean resetVideoChannelSel,
				int videoChFlags, int stat) {
			super();
			this.cb_data = cb_data;
			this.sessKey = sessKey;
			this.timeout = timeout;
			this.runThdStream = runThdStream;
			this.resetVideoChannelSel = resetVideoChannelSel;
			this.videoChFlags = videoChFlags;
			this.stat = stat;
		}
		
		public int getSelectedChId() {
			return selectedChId;
		}

		/**
		 * Keeps the id and also replaces the channel mask with the single bit for that id; for
		 * example, id 3 sets videoChFlags to 1 << 3 = 8. Java uses only the low five bits of the
		 * shift count, so id 32 gives 1 and id 33 gives 2.
		 */
		public void setSelectedChId(int selectedChId) {
			this.selectedChId = selectedChId;
			setVideoChFlags(1 << selectedChId);
		}

		public int getCb_data() {
			return cb_data;
		}
		public void setCb_data(int cb_data) {
			this.cb_data = cb_data;
		}
		public String getSessKey() {
			return sessKey;
		}
		public void setSessKey(String sessKey) {
			this.sessKey = sessKey;
		}
		public int getTimeout() {
			return timeout;
		}
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		public boolean isRunThdStream() {
			return runThdStream;
		}

		public boolean isRunPbStream() {
			return runPbStream;
		}

		public void setRunThdStream(boolean runThdStream) {
			this.runThdStream = runThdStream;
		}
		
		public void setRunPbStream(boolean runPbStream) {
			this.runPbStream = runPbStream;
		}
		public boolean isResetVideoChannelSel() {
			return resetVideoChannelSel;
		}
		public void setResetVideoChannelSel(boolean resetVideoChannelSel) {
			this.resetVideoChannelSel = resetVideoChannelSel;
		}
		public int getVideoChFlags() {
			return videoChFlags;
		}
		/**
		 * Sets the mask directly, so several bits can be set at once; a later setSelectedChId
		 * overwrites it with a single bit.
		 */
		public void setVideoChFlags(int videoChFlags) {
			this.videoChFlags = videoChFlags;
		}
		public int getStat() {
			return stat;
		}
		public void setStat(int stat) {
			this.stat = stat;
		}
		
	}
	/**
	 * Aggregate state for one connection. Its fields start as non-null default objects, so getters
	 * on a fresh instance do not return null except for ch_stat entries.
	 */
	public final static class DVRPC
	{
		private boolean search_mode;
		private int stat;
		private DVRPC_PARAM param = new DVRPC_PARAM();
		private VERSION_INFO ver_kernel = new VERSION_INFO();
		private VERSION_INFO ver_driver = new VERSION_INFO();
		private int video_rights;
		private int audio_rights;
		private int enabled_chflags;
		/**
		 * Holds 32 slots for channel state, all null until filled; getChState returns null for any
		 * slot not yet assigned.
		 */
		private CH_STAT[] ch_stat = new CH_STAT[32];
		private int oem_id;
		private int streaming_protocol;
		/**
		 * The field name nscpObj differs in spelling from the type name NSPC_OBJ; the getter and
		 * setter use the field spelling.
		 */
		private NSPC_OBJ nscpObj = new NSPC_OBJ();
		
		public DVRPC()
		{
			
		}
		
		/**
		 * Calls this() first, which runs the field initializers, then overwrites them with the
		 * arguments. A null argument therefore replaces the default object with null.
		 */
		public DVRPC(int stat, DVRPC_PARAM param, VERSION_INFO ver_kernel,
				VERSION_INFO ver_driver, int video_rights, int audio_rights,
				int enabled_chflags,CH_STAT[] ch_stat, int oem_id, int streaming_protocol, 
				NSPC_OBJ nscpObj) {
			this();
			this.stat = stat;
			this.param = param;
			this.ver_kernel = ver_kernel;
			this.ver_driver = ver_driver;
			this.video_rights = video_rights;
			this.audio_rights = audio_rights;
			this.enabled_chflags = enabled_chflags;
			this.ch_stat = ch_stat;
			this.oem_id = oem_id;
			this.streaming_protocol = streaming_protocol;
			this.nscpObj = nscpObj;
		}
		
		/**
		 * Indexes the current array directly. With the default 32-slot array, any ch outside 0 to
		 * 31 throws ArrayIndexOutOfBoundsException, and an unfilled slot returns null.
		 */
		public CH_STAT getChState(int ch)
		{
			return ch_stat[ch];
		}

		public int getStat() {
			return stat;
		}

		public void setStat(int stat) {
			this.stat = stat;
		}

		public DVRPC_PARAM getParam() {
			return param;
		}

		public void setParam(DVRPC_PARAM param) {
			this.param = param;
		}

		public VERSION_INFO getVer_kernel() {
			return ver_kernel;
		}

		public void setVer_kernel(VERSION_INFO ver_kernel) {
			this.ver_kernel = ver_kernel;
		}

		public VERSION_INFO getVer_driver() {
			return ver_driver;
		}

		public void setVer_driver(VERSION_INFO ver_driver) {
			this.ver_driver = ver_driver;
		}

		public int getVideo_rights() {
			return video_rights;
		}

		public void setVideo_rights(int video_rights) {
			this.video_rights = video_rights;
		}

		public int getAudio_rights() {
			return audio_rights;
		}

		public void setAudio_rights(int audio_rights) {
			this.audio_rights = audio_rights;
		}

		public int getEnabled_chflags() {
			return enabled_chflags;
		}

		public void setEnabled_chflags(int enabled_chflags) {
			this.enabled_chflags = enabled_chflags;
		}

		/**
		 * Returns the array itself rather than a copy, so writes through it change this object's
		 * channel state.
		 */
		public CH_STAT[] getCh_stat() {
			return ch_stat;
		}

		public void setCh_stat(CH_STAT[] ch_stat) {
			this.ch_stat = ch_stat;
		}

		public int getOem_id() {
			return oem_id;
		}

		public void setOem_id(int oem_id) {
			this.oem_id = oem_id;
		}

		public int getStreaming_protocol() {
			return streaming_protocol;
		}

		public void setStreaming_protocol(int streaming_protocol) {
			this.streaming_protocol = streaming_protocol;
		}

		public NSPC_OBJ getNscpObj() {
			return nscpObj;
		}

		public void setNscpObj(NSPC_OBJ nscpObj) {
			this.nscpObj = nscpObj;
		}
		
		/**
		 * Reads the search_mode flag; the matching setter below is named set_serch_mode.
		 */
		public boolean get_search_mode() {
			return search_mode;
		}

		public void set_serch_mode(boolean search_mode) {
			this.search_mode = search_mode;
		}
	}
	
	/**
	 * A plain holder for battery readings and settings: text identifiers, currents, voltages,
	 * temperature, percentage, status booleans, a status code and three set_ flags. It has no
	 * logic beyond accessors.
	 */
	final static class BLUETOOTH_BATTERY {
		private String version;
		private String model;
		private String errcode;
		private String boardID;
		private int input_current;
		private int input_voltage;
		private int output_current;
		private int output_voltage;
		private int temperature;//Battery temperature
		private int percentage;
		private boolean charging;
		private boolean discharging;
		private boolean bypass;
		private int status_code;
		private boolean set_charging_current;
		private boolean set_use_battery;
		private boolean set_use_usb;
		
		public BLUETOOTH_BATTERY()
		{
			
		}
		/**
		 * Stores all 17 values in order as given; nothing is range-checked or converted.
		 */
		public BLUETOOTH_BATTERY(String version, String model, String errcode, String boardID, int input_current,
				int input_voltage, int output_current, int output_voltage, int temperature,
				int percentage, boolean charging, boolean discharging, boolean bypass, int status_code,
				boolean set_charging_current, boolean set_use_battery, boolean set_use_usb) {
			super();
			this.version = version;
			this.model = model;
			this.errcode = errcode;
			this.boardID = boardID;			
			this.input_current = input_current;
			this.input_voltage = input_voltage;
			this.output_current = output_current;
			this.output_voltage = output_voltage;
			this.temperature = temperature;
			this.percentage = percentage;
			this.charging = charging;
			this.discharging = discharging;
			this.bypass = bypass;
			this.status_code = status_code;
			this.set_charging_current = set_charging_current;
			this.set_use_battery = set_use_battery;
			this.set_use_usb = set_use_usb;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getErrcode() {
			return errcode;
		}

		public void setErrcode(String errcode) {
			this.errcode = errcode;
		}

		public String getBoardID() {
			return boardID;
		}

		public void setBoardID(String boardID) {
			this.boardID = boardID;
		}

		public int getInput_current() {
			return input_current;
		}

		public void setInput_current(int input_current) {
			this.input_current = input_current;
		}

		public int getInput_voltage() {
			return input_voltage;
		}

		public void setInput_voltage(int input_voltage) {
			this.input_voltage = input_voltage;
		}

		public int getOutput_current() {
			return output_current;
		}

		public void setOutput_current(int output_current) {
			this.output_current = output_current;
		}

		public int getOutput_voltage() {
			return output_voltage;
		}

		public void setOutput_voltage(int output_voltage) {
			this.output_voltage = output_voltage;
		}

		public int getTemperature() {
			return temperature;
		}

		public void setTemperature(int temperature) {
			this.temperature = temperature;
		}

		public int getPercentage() {
			return percentage;
		}

		public void setPercentage(int percentage) {
			this.percentage = percentage;
		}

		public boolean isCharging() {
			return charging;
		}

		public void setCharging(boolean charging) {
			this.charging = charging;
		}

		public boolean isDischarging() {
			return discharging;
		}

		public void setDischarging(boolean discharging) {
			this.discharging = discharging;
		}

		public boolean isBypass() {
			return bypass;
		}

		public void setBypass(boolean bypass) {
			this.bypass = bypass;
		}

		public int getStatus_code() {
			return status_code;
		}

		public void setStatus_code(int status_code) {
			this.status_code = status_code;
		}

		public boolean isSet_charging_current() {
			return set_charging_current;
		}

		public void setSet_charging_current(boolean set_charging_current) {
			this.set_charging_current = set_charging_current;
		}

		public boolean isSet_use_battery() {
			return set_use_battery;
		}

		public void setSet_use_battery(boolean set_use_battery) {
			this.set_use_battery = set_use_battery;
		}

		public boolean isSet_use_usb() {
			return set_use_usb;
		}

		public void setSet_use_usb(boolean set_use_usb) {
			this.set_use_usb = set_use_usb;
		}
	}

	/**
	 * An 8-byte packet of two ints, func then param, read and written in big-endian order through
	 * ByteUtil.
	 */
	public final class SYNCPK
	{
		/**
		 * Every constructor and getByte use this one byte order, so bytes produced by getByte
		 * parse back to the same func and param through SYNCPK(byte[]).
		 */
		private final static int ENDIAN_TYPE = ByteUtil.BIG_ENDIAN;	// Protocol Endian Type
		private int func;
		private int param;
		
		/**
		 * Sets both fields to 0 explicitly; the int defaults would give the same values.
		 */
		public SYNCPK()
		{
			func = 0;
			param = 0;
		}
		
		public SYNCPK(int func, int param)
		{
			this.func = func;
			this.param = param;
		}
		
		/**
		 * Reads func from bytes 0 to 3 and param from bytes 4 to 7. For example, bytes 00 00 00 01
		 * 00 00 00 02 give func 1 and param 2. The data must be at least 8 bytes long, or
		 * divideByteArray throws ArrayIndexOutOfBoundsException; bytes after index 7 are ignored.
		 */
		public SYNCPK(byte[] data)
		{
			byte[] int1 = ByteUtil.divideByteArray(data, 0, 4);
			byte[] int2 = ByteUtil.divideByteArray(data, 4, 4);
			func = ByteUtil.byte2int(int1, ENDIAN_TYPE);
			param = ByteUtil.byte2int(int2, ENDIAN_TYPE);
		}
		
		/**
		 * Reads only func from the first 4 bytes, so the data needs just 4 bytes and param stays
		 * 0. The option argument is not read; it only makes this signature different from the
		 * one-argument constructor.
		 */
		public SYNCPK(byte[] data, boolean option)
		{
			func = ByteUtil.byte2int(ByteUtil.divideByteArray(data, 0, 4), ENDIAN_TYPE);
		}
		
		public int getFunc() {
			return func;
		}
		public void setFunc(int func) {
			this.func = func;
		}
		public int getParam() {
			return param;
		}
		public void setParam(int param) {
			this.param = param;
		}
		
		/**
		 * Concatenates the 4-byte encodings of func and param, giving 8 bytes; for example, func 1
		 * and param 2 give 00 00 00 01 00 00 00 02.
		 */
		public byte[] getByte()
		{
			return ByteUtil.addByteArray(ByteUtil.int2byte(func, ENDIAN_TYPE), ByteUtil.int2byte(param, ENDIAN_TYPE));
		}
		
		/**
		 * Matches the 8 bytes produced by getByte and read by SYNCPK(byte[]).
		 */
		public static int getSize()
		{
			return 8;
		}
	}
	
	/**
	 * Firmware update details: version, file name and model. There are no setters, so the values
	 * are fixed once the object is built.
	 */
	final static class BBUPDATE {
		private String version;
		private String filename;
		private String model;
		
		public BBUPDATE(String version, String filename, String model)
		{
			this.version = version;
			this.filename = filename;
			this.model = model;
		}

		public String getVersion() {			
			return this.version;
		}

		public String getFilename() {
			return this.filename;
		}
		
		public String getModel() {			
			return this.model;
		}
	}
	
	/**
	 * Details reported for one found device: model, version, feature flags, a language code and
	 * two line positions. Every field has a default, so getters on a fresh instance never return
	 * null.
	 */
	final public static class BBSEARCHLIST {
		private VERSION_INFO ver = new VERSION_INFO();
		private String model = "";
		private int changepwd = 0;
		private String fwprefix = "";
		private boolean support_eventService = false;
		private boolean support_adas = false;

		/**
		 * -1 is the default before any language is set; the code does not otherwise interpret the
		 * value.
		 */
		private int language = -1;
		private boolean support_nightvision = false;
		/**
		 * Starts as a two-element array of zeros.
		 */
		private int[] adas_linepos = {0, 0};
		private boolean support_mirror = false;
		
		/**
		 * Sets the version parts and fwprefix back to the same values their initializers already
		 * gave them.
		 */
		public BBSEARCHLIST() {
			ver.major = 0;
			ver.minor = 0;
			ver.patch =0;
			ver.ext = 0;
			fwprefix = "";
		}

		/**
		 * Sets the model and all four version parts in one call, writing into the existing
		 * VERSION_INFO rather than replacing it.
		 */
		public void setData(String model, int major, int minor, int patch, int ext)
		{
			this.model = model;
			ver.major = major;
			ver.minor = minor;
			ver.patch = patch;
			ver.ext = ext;			
		}				
		
		public void setModel(String model)
		{
			this.model = model;			
		}

		public void setVer(int major, int minor, int patch, int ext)
		{
			ver.major = major;
			ver.minor = minor;
			ver.patch = patch;
			ver.ext = ext;					
		}
		
		public String getModel()
		{
			return this.model;			
		}

		/**
		 * Returns the held VERSION_INFO object itself, so a caller holding it sees later setVer or
		 * setData changes.
		 */
		public VERSION_INFO getVersion()
		{
			return this.ver;		
		}
		
		public void setChangepwd(int changepwd)
		{
			this.changepwd = changepwd;			
		}
		
		public int getChangepwd() {
			return this.changepwd;
		}

		public void setFWPreFix(String fwprefix) {
			this.fwprefix = fwprefix;	
		}
		
		public String getFWPreFix() {
			return this.fwprefix;
		}
		
		public void setSupportEventService(boolean support_eventService) {
			this.support_eventService = support_eventService;	
		}
		
		public boolean getSupportEventService() {
			return this.support_eventService;
		}

		public boolean isSupport_adas() {
			return support_adas;
		}

		public void setSupport_adas(boolean support_adas) {
			this.support_adas = support_adas;
		}

		public void setLanguage(int language) {
			this.language = language;
		}
		
		public int getLanguage() {
			return this.language;
		}

		public boolean isSupport_nightvision() {
			return support_nightvision;
		}

		public void setSupport_nightvision(boolean support_nightvision) {
			this.support_nightvision = support_nightvision;
		}
		
		/**
		 * Returns the array itself, so element writes by a caller change this object.
		 */
		public int[] getAdas_linepos() {
			return adas_linepos;
		}

		public void setAdas_linepos(int[] adas_linepos) {
			this.adas_linepos = adas_linepos;
		}
		
		public boolean isSupport_mirror() {
			return support_mirror;
		}

		public void setSupport_mirror(boolean support_mirror) {
			this.support_mirror = support_mirror;
		}		
	};

	/**
	 * The device settings set. Four-slot arrays are indexed by channel 0 to 3, and every indexed
	 * getter or setter checks that range. copy and compare read and write every field through the
	 * accessors, and the resolution helpers turn the per-channel frame tables into resource ids
	 * and list positions.
	 */
	final public static class BBSETUP {
		/**
		 * Each indexed array holds four entries, one per channel; the accessors return -1 or log
		 * an error for any other index.
		 */
		private int resolution[] = {0, 0, 0, 0};
		private int normal_frame[] = {0, 0, 0, 0};
		private int event_frame[] = {0, 0, 0, 0};
		private int brightness[] = {0, 0, 0, 0};
		private int audio_input = 0;
		private int recycle = 0;
		/**
		 * Several scalars default to -1 and gmt_new to -20 rather than 0; copy and compare pass
		 * these values through like any other.
		 */
		private int buzzer = -1;
		private int gmt = 0;
		private int gmt_new = -20;
		private int gmt_summertimeidx = -1;
		/**
		 * The String settings start as null. compare calls equalsIgnoreCase on the first object's
		 * strings, so they must be set before compare is used.
		 */
		private String auto_reboot = null;
		private int speaker = 0;
		private int eventfilter_emergency = 0;
        private int eventfilter_impact = 0;
        private int eventfilter_parking = 0;
        private int eventfilter_motion = 0;
        private int post_alarm = 2;
        private int parking_sensitivity = 0;
        private int gsensor_sensitivity = 0;
        private int event_capacity = 0;
        private String car_info = null;
        private String driver_info = null;
        private String serial_info = null;
        private String user_time_set = null;
        private int use_summertime = 0;
        private int sleep_voltage = 2;
        private int wakeup_voltage = 2;
        
        private int use_lbp = 0;
        /**
         * One frame value per channel for each resolution name. A value greater than 0 is what the
         * lookup methods below count as that resolution being present on the channel.
         */
        private int frame_3K[] = {0, 0, 0, 0};   
        private int frame_1440P[] = {0, 0, 0, 0};
        private int frame_1080P[] = {0, 0, 0, 0};
        private int frame_720P[] = {0, 0, 0, 0};
        private int frame_480P[] = {0, 0, 0, 0};
        private int frame_450P[] = {0, 0, 0, 0};
        
        private boolean isfwprefix = false;
        
        private int overspeed = 0;
        private int sudden_fast = 0;
        private int sudden_stop = 0;
        
        private int use_adas = 0;
        private int use_adas_cw = 0;
        private int use_adas_fvsa = 0;
        private int use_adas_ldws = 0;
        private int adas_fcw_sense = 0;
        private int adas_ldSpeed = 0;
        private int adas_ldw_sense = 0;
        
        private int use_mile = 0;
        private int use_nightvision = 0;
        private int use_mirror = 0;
        
        private int volume = -1;
        private int voice_guidance = -1;
        private int security_led = -1; 
        private int high_temperature_shutdown = -1;
        private int auto_off = -1;
        
		public BBSETUP() {
			
		}
		
		/**
		 * Lists every field in a single line. The last five fields are printed with a space
		 * instead of "=" between name and value.
		 */
		@Override
		public String toString() {
			return "BBSETUP{" +
					"resolution=" + Arrays.toString(resolution) +
					", normal_frame=" + Arrays.toString(normal_frame) +
					", event_frame=" + Arrays.toString(event_frame) +
					", brightness=" + Arrays.toString(brightness) +
					", audio_input=" + audio_input +
					", recycle=" + recycle +
					", gmt=" + gmt +
					", gmt_new=" + gmt_new +
					", gmt_summertimeidx=" + gmt_summertimeidx +
					", auto_reboot='" + auto_reboot + '\'' +
					", speaker=" + speaker +
					", eventfilter_emergency=" + eventfilter_emergency +
					", eventfilter_impact=" + eventfilter_impact +
					", eventfilter_parking=" + eventfilter_parking +
					", eventfilter_motion=" + eventfilter_motion +
					", post_alarm=" + post_alarm +
					", parking_sensitivity=" + parking_sensitivity +
					", gsensor_sensitivity=" + gsensor_sensitivity +
					", event_capacity=" + event_capacity +
					", car_info='" + car_info + '\'' +
					", driver_info='" + driver_info + '\'' +
					", serial_info='" + serial_info + '\'' +
					", user_time_set='" + user_time_set + '\'' +
					", use_summertime=" + use_summertime +
					", sleep_voltage=" + sleep_voltage +
					", wakeup_voltage=" + wakeup_voltage +
					", use_lbp=" + use_lbp +
					", buzzer=" + buzzer +
					", frame_3K=" + Arrays.toString(frame_3K) +
					", frame_1440P=" + Arrays.toString(frame_1440P) +
					", frame_1080P=" + Arrays.toString(frame_1080P) +
					", frame_720P=" + Arrays.toString(frame_720P) +
					", frame_480P=" + Arrays.toString(frame_480P) +
					", frame_450P=" + Arrays.toString(frame_450P) +
					", overspeed=" + overspeed +
					", sudden_fast=" + sudden_fast +
					", sudden_stop=" + sudden_stop +
					", isfwprefix=" + isfwprefix +
					", use_adas=" + use_adas +
					", use_adas_ldws=" + use_adas_ldws +
					", use_adas_fvsa=" + use_adas_fvsa +
					", use_adas_cw=" + use_adas_cw +
					", adas_ldw_sense=" + adas_ldw_sense +
					", adas_fcw_sense=" + adas_fcw_sense +
					", adas_ldSpeed=" + adas_ldSpeed +
					", use_mile=" + use_mile +
					", use_nightvision=" + use_nightvision +
					", use_mirror=" + use_mirror +
					", volume " + volume +
					", voice_guidance " + voice_guidance +
					", security_led " + security_led +
					", high_temperature_shutdown " + high_temperature_shutdown +
					", auto_off " + auto_off +
					'}';
		}

		/**
		 * Delegates to toString, so the two always return the same text.
		 */
		public String get_all_info() {
			return toString();
		}


		/**
		 * Copies every setting from src into dst through the public accessors. Strings are copied
		 * by reference, which is safe to share because Java strings are immutable. dst keeps its
		 * own arrays: only their contents are overwritten. Neither argument may be null.
		 */
		public static void copy(BBSETUP dst, BBSETUP src) {
			dst.set_audio_input(src.get_audio_input());
			dst.set_auto_reboot(src.get_auto_reboot());
			dst.set_buzzer(src.get_buzzer());
			dst.set_car_info(src.get_car_info());
			dst.set_driver_info(src.get_driver_info());
			dst.set_event_capacity(src.get_event_capacity());
			dst.set_eventfilter_emergency(src.get_eventfilter_emergency());
			dst.set_eventfilter_impact(src.get_eventfilter_impact());
			dst.set_eventfilter_motion(src.get_eventfilter_motion());
			dst.set_eventfilter_parking(src.get_eventfilter_parking());
			dst.set_gmt(src.get_gmt());
			dst.set_gmtNew(src.get_gmtNew());
			dst.set_gmtSummertimeIDX(src.get_gmtSummertimeIDX());
			dst.set_parking_sensitivity(src.get_parking_sensitivity());
			dst.set_post_alarm(src.get_post_alarm());
			dst.set_recycle(src.get_recycle());
			dst.set_gsensor_sensitivity(src.get_gsensor_sensitivity());
			dst.set_serial_info(src.get_serial_info());
			dst.set_sleep_voltage(src.get_sleep_voltage());
			dst.set_speaker(src.get_speaker());
			dst.set_use_lbp(src.get_use_lbp());
			dst.set_wakeup_voltage(src.get_wakeup_voltage());
			dst.set_use_summertime(src.get_use_summertime());
			dst.set_user_time_set(src.get_user_time_set());
			dst.setIsFwprefix(src.getIsFwprefix());

			// Covers indices 0 to 3, which is every slot of the four-entry arrays, so dst ends
			// with exactly src's per-channel values.
			for (int i = 0; i < 4; i++) {
				dst.set_brightness(i, src.get_brightness(i));
				dst.set_event_frame(i, src.get_event_frame(i));
				dst.set_normal_frame(i, src.get_normal_frame(i));
				dst.set_3Kframe(i, src.get_3Kframe(i));
				dst.set_1440Pframe(i, src.get_1440Pframe(i));
				dst.set_1080Pframe(i, src.get_1080Pframe(i));
				dst.set_720Pframe(i, src.get_720Pframe(i));
				dst.set_480Pframe(i, src.get_480Pframe(i));
				dst.set_450Pframe(i, src.get_450Pframe(i));
				dst.set_resolution(i, src.get_resolution(i));
			}

			dst.set_overspeed(src.get_overspeed());
			dst.set_suddenfast(src.get_suddenfast());
			dst.set_suddenstop(src.get_suddenstop());

			dst.setUse_adas(src.getUse_adas());
			dst.setUse_adas_cw(src.getUse_adas_cw());
			dst.setUse_adas_fvsa(src.getUse_adas_fvsa());
			dst.setAdas_fcw_sense(src.getAdas_fcw_sense());
			dst.setAdas_ldw_sense(src.getAdas_ldw_sense());
			dst.setUse_adas_ldws(src.getUse_adas_ldws());
			dst.setAdas_ldSpeed(src.getAdas_ldSpeed());
			dst.setUse_mile(src.getUse_mile());
			dst.setUse_mirror(src.getUse_mirror());
			dst.setUse_nightvision(src.getUse_nightvision());

			dst.set_volume(src.get_volume());
			dst.set_voice_guidance(src.get_voice_guidance());
			dst.set_security_led(src.get_security_led());
			dst.set_high_temperature_shutdown(src.get_high_temperature_shutdown());
			dst.set_auto_off(src.get_auto_off());
		}

		/**
		 * Returns true only if every setting matches, checking them in a fixed order and stopping
		 * at the first difference. Ints and the boolean use !=, and strings use equalsIgnoreCase,
		 * so "ON" and "on" count as equal. Each mismatch writes a debug log under the "COMPARE"
		 * tag before returning false.
		 */
		public static boolean compare(BBSETUP obj1, BBSETUP obj2) {
			if (obj1.get_audio_input() != obj2.get_audio_input()) {
				// The line number of a Throwable created here names the exact check that failed,
				// because each check builds its own Throwable at its own line.
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			// A null string on obj1 throws NullPointerException here; a null on obj2 with non-null
			// obj1 gives false.
			if (!obj1.get_auto_reboot().equalsIgnoreCase(obj2.get_auto_reboot())) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
						+ obj1.get_auto_reboot() + "\n" + obj2.get_auto_reboot());
				return false;
			}

			if (obj1.get_buzzer() != obj2.get_buzzer()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (!obj1.get_car_info().equalsIgnoreCase(obj2.get_car_info())) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
						+ obj1.get_car_info() + "\n"
						+ obj2.get_car_info());
				return false;
			}

			if (!obj1.get_driver_info().equalsIgnoreCase(obj2.get_driver_info())) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_event_capacity() != obj2.get_event_capacity()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_eventfilter_emergency() != obj2.get_eventfilter_emergency()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_eventfilter_impact() != obj2.get_eventfilter_impact()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_eventfilter_motion() != obj2.get_eventfilter_motion()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_eventfilter_parking() != obj2.get_eventfilter_parking()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_gmt() != obj2.get_gmt()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_gmtNew() != obj2.get_gmtNew()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_gmtSummertimeIDX() != obj2.get_gmtSummertimeIDX()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_parking_sensitivity() != obj2.get_parking_sensitivity()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_post_alarm() != obj2.get_post_alarm()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_recycle() != obj2.get_recycle()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_gsensor_sensitivity() != obj2.get_gsensor_sensitivity()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (!obj1.get_serial_info().equalsIgnoreCase(obj2.get_serial_info())) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_sleep_voltage() != obj2.get_sleep_voltage()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_speaker() != obj2.get_speaker()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_use_lbp() != obj2.get_use_lbp()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_wakeup_voltage() != obj2.get_wakeup_voltage()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_use_summertime() != obj2.get_use_summertime()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (!obj1.get_user_time_set().equalsIgnoreCase(obj2.get_user_time_set())) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getIsFwprefix() != obj2.getIsFwprefix()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}
			// Runs i from 0 to 5. For i of 4 and 5 every indexed getter returns -1 on both
			// objects, so those passes never find a difference; only indices 0 to 3 can make the
			// result false.
			for (int i = 0; i < 6; i++) {
				if (obj1.get_brightness(i) != obj2.get_brightness(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] "
							+ obj1.get_brightness(i)
							+ obj2.get_brightness(i));
					return false;
				}

				if (obj1.get_event_frame(i) != obj2.get_event_frame(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_normal_frame(i) != obj2.get_normal_frame(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_3Kframe(i) != obj2.get_3Kframe(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_1440Pframe(i) != obj2.get_1440Pframe(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_1080Pframe(i) != obj2.get_1080Pframe(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_720Pframe(i) != obj2.get_720Pframe(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_480Pframe(i) != obj2.get_480Pframe(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_450Pframe(i) != obj2.get_450Pframe(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}

				if (obj1.get_resolution(i) != obj2.get_resolution(i)) {
					LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
					return false;
				}
			}

			if (obj1.get_overspeed() != obj2.get_overspeed()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_suddenfast() != obj2.get_suddenfast()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_suddenstop() != obj2.get_suddenstop()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getUse_adas() != obj2.getUse_adas()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getUse_adas_cw() != obj2.getUse_adas_cw()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getUse_adas_fvsa() != obj2.getUse_adas_fvsa()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getUse_adas_ldws() != obj2.getUse_adas_ldws()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getAdas_fcw_sense() != obj2.getAdas_fcw_sense()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getAdas_ldSpeed() != obj2.getAdas_ldSpeed()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getAdas_ldw_sense() != obj2.getAdas_ldw_sense()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getUse_mile() != obj2.getUse_mile()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getUse_mirror() != obj2.getUse_mirror()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.getUse_nightvision() != obj2.getUse_nightvision()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_volume() != obj2.get_volume()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_voice_guidance() != obj2.get_voice_guidance()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_security_led() != obj2.get_security_led()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_high_temperature_shutdown() != obj2.get_high_temperature_shutdown()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}

			if (obj1.get_auto_off() != obj2.get_auto_off()) {
				LOGS.d("COMPARE", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
				return false;
			}


			// Reached only when all the checks above found equal values.
			return true;
		}
		
		/**
		 * Returns -1 for an index outside 0 to 3 instead of throwing. Callers cannot tell that
		 * apart from a stored -1.
		 */
		public int get_resolution(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
				return this.resolution[nIndex];
		}

		/**
		 * An index outside 0 to 3 only logs an error and leaves the array unchanged. The other
		 * indexed setters below work the same way.
		 */
		public void set_resolution(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_resolution", "Check 1st variable!!!!!!");
			else
				this.resolution[nIndex] = nVal;
		}

		/**
		 * Same range rule as get_resolution: -1 outside 0 to 3.
		 */
		public int get_normal_frame(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
				return this.normal_frame[nIndex];
		}

		public void set_normal_frame(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_normal_frame", "Check 1st variable!!!!!!");
			else
				this.normal_frame[nIndex] = nVal;
		}

		/**
		 * Same range rule: -1 outside 0 to 3.
		 */
		public int get_event_frame(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
				return this.event_frame[nIndex];
		}

		public void set_event_frame(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_event_frame", "Check 1st variable!!!!!!");
			else
				this.event_frame[nIndex] = nVal;
		}

		/**
		 * Same range rule: -1 outside 0 to 3.
		 */
		public int get_brightness(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
				return this.brightness[nIndex];
		}

		public void set_brightness(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_brightness", "Check 1st variable!!!!!!");
			else
				this.brightness[nIndex] = nVal;
		}

		public int get_audio_input() {
			return this.audio_input;
		}

		public void set_audio_input(int nVal) {
			this.audio_input = nVal;
		}

		public int get_recycle() {
			return this.recycle;
		}

		public void set_recycle(int nVal) {
			this.recycle = nVal;
		}

		public int get_buzzer() {
			return this.buzzer;
		}

		public void set_buzzer(int nVal) {
			this.buzzer = nVal;
		}
		
		public int get_gmt() {
			return this.gmt;
		}

		public void set_gmt(int nVal) {
			this.gmt = nVal;
		}
		
		public int get_gmtNew() {
			return this.gmt_new;
		}

		public void set_gmtNew(int nVal) {
			this.gmt_new = nVal;
		}
		
		public int get_gmtSummertimeIDX() {
			return this.gmt_summertimeidx;
		}

		public void set_gmtSummertimeIDX(int nVal) {
			this.gmt_summertimeidx = nVal;
		}

		public String get_auto_reboot() {
			return this.auto_reboot;
		}

		public void set_auto_reboot(String sVal) {
			this.auto_reboot = sVal;
		}
		
		public int get_speaker() {
			return this.speaker;
		}

		public void set_speaker(int nVal) {
			this.speaker = nVal;
		}
		
		public int get_eventfilter_emergency() {
			return this.eventfilter_emergency;
		}

		public void set_eventfilter_emergency(int nVal) {
			this.eventfilter_emergency = nVal;
		}

        public int get_eventfilter_impact() {
            return this.eventfilter_impact;
        }

        public void set_eventfilter_impact(int nVal) {
            this.eventfilter_impact = nVal;
        }

        public int get_eventfilter_parking() {
            return this.eventfilter_parking;
        }

        public void set_eventfilter_parking(int nVal) {
            this.eventfilter_parking = nVal;
        }
        
        public int get_eventfilter_motion() {
            return this.eventfilter_motion;
        }

        public void set_eventfilter_motion(int nVal) {
            this.eventfilter_motion = nVal;
        }

        public int get_post_alarm() {
            return this.post_alarm;
        }

        public void set_post_alarm(int nVal) {
            this.post_alarm = nVal;
        }
        
        public int get_parking_sensitivity() {
            return this.parking_sensitivity;
        }

        public void set_parking_sensitivity(int nVal) {
            this.parking_sensitivity = nVal;
        }
        
        public int get_gsensor_sensitivity() {
            return this.gsensor_sensitivity;
        }

        public void set_gsensor_sensitivity(int nVal) {
            this.gsensor_sensitivity = nVal;
        }
        
        public int get_event_capacity() {
            return this.event_capacity;
        }

        public void set_event_capacity(int nVal) {
            this.event_capacity = nVal;
        }
        
        public String get_car_info() {
            return this.car_info;
        }

        public void set_car_info(String sVal) {
            this.car_info = sVal;
        }
        
        public String get_driver_info() {
            return this.driver_info;
        }

        public void set_driver_info(String sVal) {
            this.driver_info = sVal;
        }

        public String get_serial_info() {
            return this.serial_info;
        }

        public void set_serial_info(String sVal) {
            this.serial_info = sVal;
        }
        
        public String get_user_time_set() {
            return this.user_time_set;
        }

        public void set_user_time_set(String sVal) {
            this.user_time_set = sVal;
        }

        public int get_use_summertime() {
            return this.use_summertime;
        }

        public void set_use_summertime(int nVal) {
            this.use_summertime = nVal;
        }
        
        public int get_sleep_voltage() {
            return this.sleep_voltage;
        }

        public void set_sleep_voltage(int nVal) {
            this.sleep_voltage = nVal;
        }
        
        public int get_wakeup_voltage() {
            return this.wakeup_voltage;
        }

        public void set_wakeup_voltage(int nVal) {
            this.wakeup_voltage = nVal;
        }

        public int get_use_lbp() {
            return this.use_lbp;
        }

        public void set_use_lbp(int nVal) {
            this.use_lbp = nVal;
        }
        
        /**
         * Like the other per-channel getters, returns -1 for a channel outside 0 to 3. Because -1
         * is not > 0, the lookup methods below treat a bad channel as having no frames.
         */
        public int get_3Kframe(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
			    return this.frame_3K[nIndex];
		}
        
        public int get_1440Pframe(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
			    return this.frame_1440P[nIndex];
		}
        
        public int get_1080Pframe(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
			    return this.frame_1080P[nIndex];
		}
        
        public int get_720Pframe(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
			    return this.frame_720P[nIndex];
		}
        
        public int get_480Pframe(int nIndex) {
			if (nIndex < 0 || nIndex >= 4)
				return -1;
			else
			    return this.frame_480P[nIndex];
		}

        public int get_450Pframe(int nIndex) {
            if (nIndex < 0 || nIndex >= 4)
                return -1;
            else
                return this.frame_450P[nIndex];
        }
        
        /**
         * An out-of-range channel is logged and ignored, as in the other indexed setters.
         */
        public void set_3Kframe(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_3Kframe", "Check 1st variable!!!!!!");
			else
				this.frame_3K[nIndex] = nVal;
		}
        
        public void set_1440Pframe(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_1440Pframe", "Check 1st variable!!!!!!");
			else
				this.frame_1440P[nIndex] = nVal;
		}
        
        public void set_1080Pframe(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_1080Pframe", "Check 1st variable!!!!!!");
			else
			    this.frame_1080P[nIndex] = nVal;
		}
        
        public void set_720Pframe(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_720Pframe", "Check 1st variable!!!!!!");
			else
			    this.frame_720P[nIndex] = nVal;
		}
        
        public void set_480Pframe(int nIndex, int nVal) {
			if (nIndex < 0 || nIndex >= 4)
				LOGS.e("set_480Pframe", "Check 1st variable!!!!!!");
			else
			    this.frame_480P[nIndex] = nVal;
		}

        public void set_450Pframe(int nIndex, int nVal) {
            if (nIndex < 0 || nIndex >= 4)
                LOGS.e("set_450Pframe", "Check 1st variable!!!!!!");
            else
                this.frame_450P[nIndex] = nVal;
        }
        
        /**
         * Replaces all six frame tables with new zero-filled arrays, after which
         * check_resolutionframe returns false until a positive value is stored again.
         */
        public void init_resolutionframe() {
            this.frame_3K = new int[] {0, 0, 0, 0};
            this.frame_1440P = new int[] {0, 0, 0, 0};
            this.frame_1080P = new int[] {0, 0, 0, 0};
            this.frame_720P = new int[] {0, 0, 0, 0};
            this.frame_480P = new int[] {0, 0, 0, 0};
            this.frame_450P = new int[] {0, 0, 0, 0};
        }
        
        /**
         * Routes one frame value into the table for the named resolution, matched
         * case-insensitively. A channel outside 0 to 3 or a name matching none of the branches is
         * silently ignored. The frame string is parsed only when the channel is valid, and a
         * non-numeric string then throws NumberFormatException. For example, (1, "1080P", "30")
         * sets frame_1080P[1] to 30.
         */
        public void set_resolutionframe(int ch, String resolution, String frame) {
        	LOGS.d("set_resolutionframe", "ch/resolution/frame : " + ch + " / " + resolution + " / " + frame);
			// Only "3K", "1440p", "1080p", "720p", "450p" and "D1" are recognised. frame_480P has
			// no "480p" branch and is filled only from "D1".
			if ("3K".equalsIgnoreCase(resolution)) {
				if (ch >= 0 && ch < 4)
					this.frame_3K[ch] = Integer.parseInt(frame);
			} else if ("1440p".equalsIgnoreCase(resolution)) {
				if (ch >= 0 && ch < 4)
					this.frame_1440P[ch] = Integer.parseInt(frame);
			} else if ("1080p".equalsIgnoreCase(resolution)) {
				if (ch >= 0 && ch < 4)
					this.frame_1080P[ch] = Integer.parseInt(frame);
			} else if ("720p".equalsIgnoreCase(resolution)) {
				if (ch >= 0 && ch < 4)
					this.frame_720P[ch] = Integer.parseInt(frame);
			} else if ("450p".equalsIgnoreCase(resolution)) {
                if (ch >= 0 && ch < 4)
                    this.frame_450P[ch] = Integer.parseInt(frame);
            } else if ("D1".equalsIgnoreCase(resolution)) {
				if (ch >= 0 && ch < 4)
					this.frame_480P[ch] = Integer.parseInt(frame);
			}
		}
        
        public int get_overspeed() {
            return this.overspeed;
        }

        public void set_overspeed(int nVal) {
            this.overspeed = nVal;
        }
        
        public int get_suddenfast() {
            return this.sudden_fast;
        }

        public void set_suddenfast(int nVal) {
            this.sudden_fast = nVal;
        }
        
        public int get_suddenstop() {
            return this.sudden_stop;
        }

        public void set_suddenstop(int nVal) {
            this.sudden_stop = nVal;
        }
        
        /**
         * True as soon as any channel has a positive frame value in any of the six tables; false
         * when all 24 entries are 0 or less.
         */
        public boolean check_resolutionframe() {
        	for (int i = 0; i < 4; i++) {
        		if (frame_3K[i] > 0 || frame_1440P[i] > 0 || frame_1080P[i] > 0 
        				|| frame_720P[i] > 0 || frame_480P[i] > 0 || frame_450P[i] > 0)
        			return true;
        	}
        	return false;
        }
        
        /**
         * Picks an R.array resource id from which of 1080P, 720P and 450P have a positive frame on
         * this channel. 3K, 1440P and 480P are not considered. All three give arResolution3; 1080P
         * and 720P give arResolution; 1080P and 450P give arResolution6; 1080P alone gives
         * arResolution7; 720P and 450P give arResolution4; 720P alone gives arResolution2; 450P
         * alone gives arResolution5. None of them, or a channel outside 0 to 3, leaves the result
         * at 0.
         */
        public int get_resolutionresid(int ch) {
        	int ret = 0;
        	boolean isFull1080P = false;
        	boolean isFull720P = false;
        	boolean isFull450P = false;
        	
        	if (get_1080Pframe(ch) > 0)
        		isFull1080P = true;
        	if (get_720Pframe(ch) > 0)
        		isFull720P= true;
			if (get_450Pframe(ch) > 0)
				isFull450P = true;
        	
			// For example, with frame_1080P[ch] = 30, frame_720P[ch] = 30 and frame_450P[ch] = 0,
			// this branch and the else below select arResolution.
			if (isFull1080P == true) {
				if (isFull720P == true) {
					if (isFull450P == true) {
						ret = R.array.arResolution3;
					} else {
						ret = R.array.arResolution;
					}
				} else {
					if (isFull450P == true) {
						ret = R.array.arResolution6;
					} else {
						ret = R.array.arResolution7;
					}
				}
			} else {
				if (isFull720P == true) {
					if (isFull450P == true) {
						ret = R.array.arResolution4;
					} else {
						ret = R.array.arResolution2;
					}
				} else {
					// With neither 1080P nor 720P present and no 450P either, no branch assigns,
					// so 0 is returned.
					if (isFull450P == true) {
						ret = R.array.arResolution5;
					}
				}
			}
			
			return ret;
        }

        /**
         * True only when at least two of the six resolution tables have a positive frame on this
         * channel. For example, 1080P 30 and 720P 15 with the rest 0 give a count of 2 and true.
         * One resolution, none, or a channel outside 0 to 3 gives false.
         */
        public boolean get_resolutionresenable(int ch) {
			int cnt = 0;
			if (get_3Kframe(ch) > 0)
				cnt++;
			if (get_1440Pframe(ch) > 0)
				cnt++;
			if (get_1080Pframe(ch) > 0)
				cnt++;
			if (get_720Pframe(ch) > 0)
				cnt++;
			if (get_480Pframe(ch) > 0)
				cnt++;
			if (get_450Pframe(ch) > 0)
				cnt++;
			// Requires a count above 1; a count of exactly one means false.
			if (cnt > 1)
				return true;
			else
				return false;
        }
        
        /**
         * Reads a frame value from the table chosen by framemode: 0 uses 720P, 1 uses 1080P and 2
         * uses 450P. Any other framemode leaves the frame at 0. The frame value then picks an
         * R.array id.
         */
        public int get_frameresid(int ch, int framemode) {
        	int ret = 0;
			int frame = 0;

			if (framemode == 0) {
				frame = get_720Pframe(ch);
			} else if (framemode == 1) {
				frame = get_1080Pframe(ch);
			} else if (framemode == 2) {
				frame = get_450Pframe(ch);
			}

			// Only 5, 10, 15, 20, 25 and 30 match: 30 gives arRecord, 25 arRecord2, 20 arRecord3,
			// 15 arRecord4, 10 arRecord5 and 5 arRecord6. Any other value, including 0 or -1 from
			// a bad channel, returns 0. For example, framemode 1 with frame_1080P[ch] = 20 gives
			// arRecord3.
			switch (frame) {
				case 5:
					ret = R.array.arRecord6;
					break;
				case 10:
					ret = R.array.arRecord5;
					break;
				case 15:
					ret = R.array.arRecord4;
					break;
				case 20:
					ret = R.array.arRecord3;
					break;
				case 25:
					ret = R.array.arRecord2;
					break;
				case 30:
					ret = R.array.arRecord;
					break;
			}

        	return ret;
		}
        
        /**
         * Maps a resolution id to a return value based on which of 1080P, 720P and 450P are
         * present on the channel, checked the same way as in get_resolutionresid. Any case not
         * listed in a branch leaves the result at 0.
         */
        public int get_resolutionposition(int ch, int resolutionID) {
        	int ret = 0;
        	boolean isFull1080P = false;
        	boolean isFull720P = false;
        	boolean isFull450P = false;
        	
        	if (get_1080Pframe(ch) > 0)
        		isFull1080P = true;
        	if (get_720Pframe(ch) > 0)
        		isFull720P= true;
			if (get_450Pframe(ch) > 0)
            	isFull450P= true;
        	
			// With all three present, ids 0, 1 and 2 give 2, 1 and 0. With 1080P and 720P, id 1
			// gives 1. With 1080P and 450P, ids 0 and 1 give 2 and 1. With 1080P alone, id 0 gives
			// 1. With 720P and 450P, or 450P alone, id 0 gives 2. With 720P alone or nothing
			// present, every id gives 0.
			if (isFull1080P == true) {
				if (isFull720P == true) {
					if (isFull450P == true) {
						switch (resolutionID) {
							case 0:
								ret = 2;
								break;
							case 1:
								ret = 1;
								break;
							case 2:
								break;
						}
					} else {
						switch (resolutionID) {
							case 0:
								break;
							case 1:
								ret = 1;
								break;
						}
					}
				} else {
					if (isFull450P == true) {
						switch (resolutionID) {
							case 0:
								ret = 2;
								break;
							case 1:
								ret = 1;
								break;
						}
					} else {
						switch (resolutionID) {
							case 0:
								ret = 1;
								break;
						}
					}
				}
			} else {
				if (isFull720P == true) {
					if (isFull450P == true) {
						switch (resolutionID) {
							case 0:
								ret = 2;
								break;
						}
					}

				} else {
					if (isFull450P == true) {
						switch (resolutionID) {
							case 0:
								ret = 2;
								break;
						}
					}
				}
			}

        	return ret;
        }
        
        /**
         * Maps a list position back to a resolution value for the channel, using the same presence
         * checks on 1080P, 720P and 450P. Every branch assigns the result, so the initial 2 is
         * never returned as is, and any position outside the listed cases gives 0.
         */
        public int get_selection2resolution(int ch, int spinnerposition) {
        	int ret = 2;
        	boolean isFull1080P = false;
        	boolean isFull720P = false;
        	boolean isFull450P = false;
        	
        	if (get_1080Pframe(ch) > 0)
        		isFull1080P = true;
        	if (get_720Pframe(ch) > 0)
        		isFull720P= true;
			if (get_450Pframe(ch) > 0)
				isFull450P= true;

        	// With all three present, positions 0, 1 and 2 give 2, 0 and 1. With 1080P and 720P,
        	// positions 0 and 1 give 0 and 1. With 1080P and 450P, positions 0 and 1 give 2 and 1.
        	// With 1080P alone, position 0 gives 1. With 720P and 450P, positions 0 and 1 give 2
        	// and 0. With 450P alone, position 0 gives 2. With 720P alone or nothing present, the
        	// result is 0.
        	if (isFull1080P == true) {
				if (isFull720P == true) {
					if (isFull450P == true) {
						switch (spinnerposition) {
							case 0:
								ret = 2;
								break;
							case 1:
								ret = 0;
								break;
							case 2:
								ret = 1;
								break;
							default:
								ret = 0;
								break;
						}
					} else {
						switch (spinnerposition) {
							case 0:
								ret = 0;
								break;
							case 1:
								ret = 1;
								break;
							default:
								ret = 0;
								break;
						}
					}
				} else {
					if (isFull450P == true) {
						switch (spinnerposition) {
							case 0:
								ret = 2;
								break;
							case 1:
								ret = 1;
								break;
							default:
								ret = 0;
								break;
						}
					} else {
						switch (spinnerposition) {
							case 0:
								ret = 1;
								break;
							default:
								ret = 0;
								break;
						}
					}
				}
			} else {
				if (isFull720P == true) {
					if (isFull450P == true) {
						switch (spinnerposition) {
							case 0:
								ret = 2;
								break;
							case 1:
								ret = 0;
								break;
							default:
								ret = 0;
								break;
						}
					} else {
						ret = 0;
					}
				} else {
					if (isFull450P == true) {
						switch (spinnerposition) {
							case 0:
								ret = 2;
								break;
							default:
								ret = 0;
								break;
						}
					} else {
						ret = 0;
					}
				}
			}
        	return ret;
        }
        
        /**
         * The reverse lookup, from a resolution value to a list position for the channel, using
         * the same presence checks. Unlisted values give 0.
         */
        public int get_resolution2selection(int ch, int resolution) {
        	int ret = 0;
        	boolean isFull1080P = false;
        	boolean isFull720P = false;
        	boolean isFull450P = false;
        	
        	if (get_1080Pframe(ch) > 0)
        		isFull1080P = true;
        	if (get_720Pframe(ch) > 0)
        		isFull720P= true;
			if (get_450Pframe(ch) > 0)
				isFull450P= true;
        	
        	// With all three present, values 0 and 1 give positions 1 and 2, and 2 gives 0, which
        	// undoes get_selection2resolution in that case. With 1080P and 720P, or 1080P and
        	// 450P, value 1 gives 1. With 720P and 450P, value 0 gives 1. Every other combination
        	// and value returns 0.
        	if (isFull1080P == true) {
				if (isFull720P == true) {
					if (isFull450P == true) {
						switch (resolution) {
							case 0:
								ret = 1;
								break;
							case 1:
								ret = 2;
								break;
							case 2:
								break;
						}
					} else {
						switch (resolution) {
							case 0:
								break;
							case 1:
								ret = 1;
								break;
						}
					}
				} else {
					if (isFull450P == true) {
						switch (resolution) {
							case 0:
								break;
							case 1:
								ret = 1;
								break;
						}
					} else {
						switch (resolution) {
							case 0:
								break;
						}
					}
				}
			} else {
				if (isFull720P == true) {
					if (isFull450P == true) {
						switch (resolution) {
							case 0:
								ret = 1;
								break;
						}
					} else {
						switch (resolution) {
							case 0:
								break;
						}
					}
				} else {
					if (isFull450P == true) {
						switch (resolution) {
							case 0:
								break;
						}
					} else {
						switch (resolution) {
							case 0:
								break;
						}
					}
				}
			}
        	return ret;
        }
        
        /**
         * Stored only as a flag; copy and compare include it with the other settings.
         */
        public void setIsFwprefix(boolean isFwprefix) {
        	this.isfwprefix = isFwprefix;	
        }
        
        public boolean getIsFwprefix() {
        	return this.isfwprefix;
        }

		public int getUse_adas() {
			return use_adas;
		}

		public void setUse_adas(int use_adas) {
			this.use_adas = use_adas;
		}

		public int getUse_adas_ldws() {
			return use_adas_ldws;
		}

		public void setUse_adas_ldws(int use_adas_ldws) {
			this.use_adas_ldws = use_adas_ldws;
		}

		public int getUse_adas_fvsa() {
			return use_adas_fvsa;
		}

		public void setUse_adas_fvsa(int use_adas_fvsa) {
			this.use_adas_fvsa = use_adas_fvsa;
		}

		public int getUse_adas_cw() {
			return use_adas_cw;
		}

		public void setUse_adas_cw(int use_adas_cw) {
			this.use_adas_cw = use_adas_cw;
		}

		public int getAdas_ldw_sense() {
			return adas_ldw_sense;
		}

		public void setAdas_ldw_sense(int adas_ldw_sense) {
			this.adas_ldw_sense = adas_ldw_sense;
		}

		public int getAdas_fcw_sense() {
			return adas_fcw_sense;
		}

		public void setAdas_fcw_sense(int adas_fcw_sense) {
			this.adas_fcw_sense = adas_fcw_sense;
		}
		
		public int getAdas_ldSpeed() {
			return adas_ldSpeed;
		}
		
		public void setAdas_ldSpeed(int adas_ldSpeed) {
			this.adas_ldSpeed = adas_ldSpeed;
		}
		
		public int getUse_mile() {
			return use_mile;
		}

		public void setUse_mile(int use_mile) {
			this.use_mile = use_mile;
		}
		
		public int getUse_nightvision() {
			return use_nightvision;
		}

		public void setUse_nightvision(int use_nightvision) {
			this.use_nightvision = use_nightvision;
		}
		
		public int getUse_mirror() {
			return use_mirror;
		}

		public void setUse_mirror(int use_mirror) {
			this.use_mirror = use_mirror;
		}

		/**
		 * Like buzzer, the last five settings start at -1, and copy and compare carry them
		 * unchanged.
		 */
		public int get_volume() {
			return volume;
		}

		public void set_volume(int volume) {
			this.volume = volume;
		}

		public int get_voice_guidance() {
			return voice_guidance;
		}

		public void set_voice_guidance(int voice_guidance) {
			this.voice_guidance = voice_guidance;
		}

		public int get_security_led() {
			return security_led;
		}

		public void set_security_led(int security_led) {
			this.security_led = security_led;
		}

		public int get_high_temperature_shutdown() {
			return high_temperature_shutdown;
		}

		public void set_high_temperature_shutdown(int high_temperature_shutdown) {
			this.high_temperature_shutdown = high_temperature_shutdown;
		}

		public int get_auto_off() {
			return auto_off;
		}

		public void set_auto_off(int auto_off) {
			this.auto_off = auto_off;
		}
	};

	/**
	 * One entry of a recording list: three ids, the recording time split into fields, and a
	 * channel count. All fields have package access.
	 */
	final static class BBRecList {
		int fid;
		int eid;
		int eventid;
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int sec;
		int maxch;
		
		/**
		 * Used when the channel count is not given; maxch is set to 1.
		 */
		BBRecList(int fid, int eid, int event, int year, int month, int day, int hour, int minute, int sec){
			this.fid = fid;
			this.eid = eid;
			this. eventid = event;
			this.year = year;
			this.month = month;
			this.day = day;
			this.hour = hour;
			this.minute = minute;
			this.sec = sec;
			this.maxch = 1;
		}

		BBRecList(int fid, int eid, int event, int year, int month, int day, int hour, int minute, int sec, int maxch){
			this.fid = fid;
			this.eid = eid;
			this. eventid = event;
			this.year = year;
			this.month = month;
			this.day = day;
			this.hour = hour;
			this.minute = minute;
			this.sec = sec;
			this.maxch = maxch;
		}
		
		/**
		 * Formats the time with zero padding, year to four digits and the rest to two; for
		 * example, month 3 prints as "03". The fields are not checked, so out-of-range values
		 * print as given.
		 */
		public String getData()
		{
			return String.format("%04d/%02d/%02d %02d:%02d:%02d", year,  month,  day,  hour,  minute,  sec);
		}

		/**
		 * Same fields as getData but with dashes and an underscore instead of slashes, a space and
		 * colons, giving a name without the separators that getData uses.
		 */
		public String getAviFileName()
		{

			return String.format("%04d-%02d-%02d_%02d-%02d-%02d",  year,  month,  day,  hour,  minute,  sec);

		}
		public int getFid() {
			return fid;
		}
		public int getEid() {
			return eid;
		}
		public int getEvent() {
			return eventid;
		}
		public int getMaxch(){
			return maxch;
		}
	};

	/**
	 * Static helpers for turning ints and longs into byte arrays and back in either byte order,
	 * and for copying, joining and splitting byte arrays. Any endianType other than BIG_ENDIAN or
	 * LITTLE_ENDIAN matches neither branch, so the converters return all-zero bytes or 0.
	 */
	final public static class ByteUtil {
		public static final int LITTLE_ENDIAN = 0;
		public static final int BIG_ENDIAN = 1;
		
		/**
		 * Always returns 4 bytes. Big-endian puts the high byte first; for example, 0x01020304
		 * gives 01 02 03 04, and little-endian gives 04 03 02 01.
		 */
		public static byte[] int2byte(int i, int endianType)
		{
			byte[] bResult = new byte[4];
			
			if(endianType == Protocol.ByteUtil.BIG_ENDIAN)
			{
				// Shifts by 24, 16, 8 and 0 in turn and keeps the low 8 bits, so byte idx holds
				// bits (3-idx)*8 to (3-idx)*8+7 of i.
				for(int idx = 0 ; idx < 4 ; idx++)
					bResult[idx] = (byte)(i>>((3-idx)*8)&0xff);
			}
			else if(endianType == Protocol.ByteUtil.LITTLE_ENDIAN)
			{
				for(int idx = 0 ; idx < 4 ; idx++)
					bResult[idx] = (byte)(i>>(idx*8)&0xff);
			}
			
			return bResult;
		}
		
		/**
		 * Reads exactly the first 8 bytes, so the array needs at least 8 elements or an
		 * ArrayIndexOutOfBoundsException is thrown; later bytes are ignored.
		 */
		public static long byte2long(byte[] b, int endianType)
		{
			long iResult = 0;
			
			if(endianType == Protocol.ByteUtil.BIG_ENDIAN)
			{
				for(int idx = 0 ; idx < 8 ; idx++)
				{
					// Masking with 0xff stops a negative byte from spreading its sign bits, and
					// the cast to long before the shift lets shifts of up to 56 bits keep the high
					// bytes.
					iResult = iResult | (long)(b[idx]&0xff)<<((7-idx)*8);
				}
			}
			else if(endianType == Protocol.ByteUtil.LITTLE_ENDIAN)
			{
				for(int idx = 0 ; idx < 8 ; idx++)
				{
					iResult = iResult | (long)(b[idx]&0xff)<<(idx*8);
				}
			}
			
			return iResult;
		}
		
		/**
		 * Reads the first 4 bytes, so the array needs at least 4 elements. For example, big-endian
		 * 00 00 01 2C gives 300.
		 */
		public static int byte2int(byte[] b, int endianType)
		{
			int iResult = 0;
			
			if(endianType == Protocol.ByteUtil.BIG_ENDIAN)
			{
				for(int idx = 0 ; idx < 4 ; idx++)
				{
					// Without the 0xff mask a byte such as 0xFF would become -1 as an int and set
					// every bit in the result.
					iResult = iResult | (b[idx]&0xff)<<((3-idx)*8);
				}
			}
			else if(endianType == Protocol.ByteUtil.LITTLE_ENDIAN)
			{
				for(int idx = 0 ; idx < 4 ; idx++)
				{
					iResult = iResult | (b[idx]&0xff)<<(idx*8);
				}
			}
			
			return iResult;
		}
		
		/**
		 * Combines the first 2 bytes into an int from 0 to 65535 with no sign extension; for
		 * example, big-endian FF FE gives 65534, not -2.
		 */
		public static int byte2short(byte[] b, int endianType)
		{
			int iResult = 0;
			
			if(endianType == Protocol.ByteUtil.BIG_ENDIAN)
			{
				for(int idx = 0 ; idx < 2 ; idx++)
				{
					iResult = iResult | (b[idx]&0xff)<<((1-idx)*8);
				}
			}
			else if(endianType == Protocol.ByteUtil.LITTLE_ENDIAN)
			{
				for(int idx = 0 ; idx < 2 ; idx++)
				{
					iResult = iResult | (b[idx]&0xff)<<(idx*8);
				}
			}
			
			return iResult;
		}
		
		/**
		 * Returns a new array holding first followed by second; neither input may be null, and an
		 * empty input just contributes nothing.
		 */
		public static byte[] addByteArray(byte[]first, byte[]second)
		{
			int first_len = first.length;
			int second_len = second.length;
			
			byte[] result = new byte[first_len + second_len];
			
			for(int idx = 0 ; idx < first_len ; idx++)
				result[idx] = first[idx];
			for(int idx = 0 ; idx < second_len ; idx++)
				result[first_len + idx] = second[idx];
			
			return result;
		}
		
		/**
		 * Copies size bytes starting at start into a new array. start + size beyond full.length
		 * throws ArrayIndexOutOfBoundsException, and a negative size throws
		 * NegativeArraySizeException.
		 */
		public static byte[] divideByteArray(byte[] full, int start, int size)
		{
			byte[] result = new byte[size];
			
			for(int idx = 0 ; idx < size ; idx++)
				result[idx] = full[start+idx];
			
			return result;
		}
		
		/**
		 * Keeps only the low 8 bits of each char, so characters above 0xFF lose their high byte.
		 */
		public static byte[] charArrayToByteArray(char[] ca)
		{
			byte[] ba = new byte[ca.length];
			
			for(int idx = 0 ; idx < ca.length ; idx++)
			{
				ba[idx] = (byte)(ca[idx]);
			}
			
			return ba;
		}
		
		/**
		 * Each byte is widened with its sign, so a byte of 0xFF becomes char 0xFFFF rather than
		 * 0x00FF; only bytes 0 to 127 map to the same-valued char.
		 */
		public static char[] byteArrayToCharArray(byte[] ba)
		{
			char[] ca = new char[ba.length];
			
			for(int idx = 0 ; idx < ba.length ; idx++)
			{
				ca[idx] = (char)(ba[idx]);
			}
			
			return ca;
		}
		
		/**
		 * Copies all of a into the start of b and returns true when b is at least as long;
		 * otherwise it returns false and leaves b untouched. Bytes in b past a.length are kept.
		 */
		public static boolean clone(byte[] a, byte[] b)
		{
			if( a.length > b.length )
				return false;
			else
			{
				for(int idx = 0; idx < a.length; idx++)
				{
					b[idx] = a[idx];
				}
			}
			return true;
		}
		
		/**
		 * Writes arr into base at offset and returns the offset just after it, so repeated calls
		 * can chain. For example, offset 4 and a 3-byte arr give 7. If arr would run past the end
		 * of base, nothing is written and -1 is returned.
		 */
		public static int appendByteArray(byte[] base, int offset, byte[] arr)
		{
			if(base.length < offset + arr.length)
				return -1;
			for(int i = 0; i < arr.length; i++)
			{
				base[offset + i] = arr[i];
			}
			return offset + arr.length;
		}
		
		/**
		 * Zeroes the array in place and always returns 0.
		 */
		public static int clearByteArray(byte[]arr)
		{
			for(int idx = 0 ; idx < arr.length ; idx++)
				arr[idx] = 0x0;
			return 0;
		}
	}
}
