/*
 * Connects to a DVR's stream port, logs in over a text protocol, and runs a background thread that
 * requests realtime video for the selected channels and queues received video frames for
 * rendering. connect() must run before start(): it reads an "NSP 1.0" greeting, sends the
 * credentials, stores the session key, and sets up a subsession with that key. The inner thread
 * loops while the DVRPC run flag is set, reacting to playback mode, empty channel flags and the
 * channel-reset flag. changeChannel, changeChannelFlags and select_channel set that flag, which
 * makes the thread stop, flush and re-request the stream. Frames go into a bounded queue from
 * DataManager, and when the run flag is cleared the thread tears down the subsession and closes
 * both streams.
 */
package com.ixderia.geeview.network;

import android.os.SystemClock;

import com.ixderia.geeview.DataManager;
import com.ixderia.geeview.DataManagerStructure;
import com.ixderia.geeview.Globals;
import com.ixderia.geeview.LOGS;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;

public class StreamSocket extends SocketClient implements FrameHeader, Globals {
    private final String CLASS_NAME = "StreamSocket.class";
    private Protocol.DVRPC dvrPC;
    /**
     * Receive buffer sized once at construction; the thread below allocates its own arrays per
     * frame instead.
     */
    private byte[] recvData;
    private VideoStreamThread thread;
    private DataManager dataManager = DataManager.getInstance();

    public StreamSocket(Protocol.DVRPC dvrPC) {
        recvData = new byte[SOCKET_BUFFER_SIZE];
        this.dvrPC = dvrPC;
    }

    /**
     * Builds a fresh DVRPC holding only address, port and credentials; the session key and timeout
     * are filled in later by login.
     */
    public StreamSocket(String ipaddr, String port, String user, String password) {
        recvData = new byte[SOCKET_BUFFER_SIZE];
        dvrPC = new Protocol.DVRPC();
        dvrPC.getParam().setIpaddr(ipaddr);
        dvrPC.getParam().setPort(port);

        dvrPC.getParam().setUserid(user);
        dvrPC.getParam().setPasswd(password);
    }

    /**
     * Returns 0 on success, -1 if login fails and -2 if subsession setup fails; the connected
     * state is set only after both succeed.
     */
    public int connect()
    {
        connection(dvrPC, CONNECTION_STREAM_SOCKET);
        if(login() < 0)
            return -1;
        if(subsessionSetup() < 0)
            return -2;
        dvrPC.getNscpObj().setStat(DVRPC_STAT_NSPC_CONNECTED);
        return 0;
    }


    /**
     * The thread is created once and started only while its state is NEW, so calling this again
     * after the thread has finished does not start a new one.
     */
    public int start()
    {

        if(thread == null)
            thread = new VideoStreamThread(dvrPC);
        if(thread.getState() == Thread.State.NEW)
            thread.threadStart();
        return 0;
    }
    /**
     * Sends streaming_stop (-1 if the send fails), then drains pending input (-2 on exception),
     * then empties the shared draw queue.
     */
    public int stop_realtimevideo(){
        if(thread.cprocStreamingStop() < 0)
            return -1;
        try {
            thread.clearInputStream();
        }catch(Exception e)
        {
            e.printStackTrace();
            return -2;
        }
        thread.drawImageInfos.clear();
        return 0;
    }
    /**
     * Drops queued encoded frames; does nothing before start() has created the thread.
     */
    public void clearrecvframe(){
        if(thread != null) {
            thread.recvframereset();
        }
    }
    /**
     * Reflects the shared run flag rather than whether the Thread is alive, so it turns false as
     * soon as threadStop or an error clears the flag.
     */
    public boolean isStarted()
    {
        if(thread == null)
            return false;
        return thread.isThreadStarted();
    }
    /**
     * Only clears the run flag; the thread's loop sees it on its next pass and then does the
     * teardown itself, so the connection is not yet closed when this returns.
     */
    public int stop()
    {
        if(this.dvrPC.getNscpObj() != null && dvrPC.getNscpObj().getStat() != DVRPC_STAT_NSPC_CONNECTED)
            return -1;

        if(thread == null)
            return -2;

        thread.threadStop();

        return 0;
    }

    /**
     * Returns 0 when at least two of errcode, key and timeout were parsed from the reply, -1 on a
     * missing reply or too few fields, -3 for a wrong protocol name and -4 for any version other
     * than 1.0.
     */
    private int login()
    {
        // greeting has the form "<protocol> <major>.<minor>"
        String reply = recvText(512);
        if(reply == null)
            return -1;
        String protocol_name, login_request;
        int major_version;
        int minor_version;
        int count = 0;
        int index = reply.indexOf(' ');

        // For the greeting "NSP 1.0": index is 3, so the name is "NSP"; dotIndex is 5, so major is
        // "1" and minor is "0".
        protocol_name = reply.substring(0, index);
        int dotIndex = reply.indexOf('.');
        major_version = Integer.parseInt(reply.substring((index + 1), dotIndex));
        minor_version = Integer.parseInt(reply.substring((dotIndex + 1), (reply.length())));

        if(!protocol_name.equalsIgnoreCase("NSP"))
            return -3;

        if(major_version != 1 || minor_version != 0)
            return -4;

        // Fields are newline-separated key=value lines and the message ends with a NUL character,
        // as do all the requests below.
        login_request = "login\nid=" + dvrPC.getParam().getUserid() + "\npw=" + dvrPC.getParam().getPasswd() + (char)0;


        if(sendBinary(login_request.getBytes()) < 0)
            return -1;

        reply = recvText(512);

        if(reply == null)
            return -1;

        str = reply;

        // The loop relies on splitKey consuming str into key and cont, or returning a negative
        // value, to end.
        while(str != null && str.length() > 0)
        {
            if(splitKey() < 0)
                break;
            if(key.equalsIgnoreCase("errcode"))
            {
                errCode = Integer.parseInt(cont);
                count++;
            }
            else if(key.equalsIgnoreCase("key"))
            {
                dvrPC.getNscpObj().setSessKey(cont);
                count++;
            }
            else if(key.equalsIgnoreCase("timeout"))
            {
                dvrPC.getParam().setTimeout(Integer.parseInt(cont));
                count++;
            }
        }

        if(count < 2)
        {
            return -1;
        }

        return 0;
    }



    /**
     * Fails with -2 when login left the session key as "0", and needs at least one of errcode or
     * timeout in the reply.
     */
    private int subsessionSetup()
    {
        String ss_setup;
        int count = 0;

        if(dvrPC.getNscpObj().getSessKey().equals("0"))
            return -2;

        ss_setup = "subsession_setup\nkey=" + dvrPC.getNscpObj().getSessKey() + (char)0;
        if((sendBinary(ss_setup.getBytes())) < 0)
            return -1;
        String reply = recvText(512);

        if(reply == null || reply.length() <= 0)
            return -1;

        str = reply;

        while(str != null && str.length() > 0)
        {
            if(splitKey() < 0)
                break;
            if(key.equalsIgnoreCase("errcode"))
            {
                errCode   = Integer.parseInt(cont);
                count++;
            }
            else if(key.equalsIgnoreCase("timeout"))
            {
                dvrPC.getParam().setTimeout(Integer.parseInt(cont));
                count++;
            }
        }

        if(count < 1)
            return -1;
        return 0;
    }

    /**
     * Records the chosen channel id and raises the reset flag; the stream thread restarts with the
     * current video channel flags, not this id.
     */
    public int changeChannel(int ch_flag){
        dataManager.getDrawImages().clear();
        dataManager.setChangeChannel(true);
        dvrPC.getNscpObj().setResetVideoChannelSel(true);
        dvrPC.getNscpObj().setSelectedChId(ch_flag);
        return 0;
    }

    /**
     * Same as changeChannel but replaces the channel bitmask that the stream thread sends in its
     * next streaming_realtime request.
     */
    public int changeChannelFlags(int ch_flag){
        dataManager.getDrawImages().clear();
        dataManager.setChangeChannel(true);
        dvrPC.getNscpObj().setResetVideoChannelSel(true);
        dvrPC.getNscpObj().setVideoChFlags(ch_flag);
        return 0;
    }

    public Protocol.DVRPC getDVRPC(){
        return this.dvrPC;
    }
    /**
     * Receive loop; it shares the socket streams with the outer object and hands frames to the
     * DataManager queues.
     */
    public class VideoStreamThread extends Thread{
        private Protocol.DVRPC dvrPC;
        boolean rundecoderthread;
        long chFlag;
        String errCode;
        long chErr = 0;
        boolean firstStream = true;
        int videoChFlag = 0;
        int error = 0;
        Protocol.CH_STAT[] chStats;
        boolean noVideoChannel = false;
        private boolean isWait = false;

        long g_test = 0;
        long g_test1 = 0;


        int g_frame_count = 0;
        /**
         * Both queues come from the DataManager singleton, so clearing them here also empties what
         * the renderer reads.
         */
        private Queue<DataManagerStructure.DrawImageInfo> drawImageInfos= DataManager.getInstance().getDrawImages();
        private BlockingQueue<DataManagerStructure.EncodeDataAllInfo> AllencodeDataInfos= DataManager.getInstance().getAllEncodeData();

        public VideoStreamThread(Protocol.DVRPC dvrPC){
            this.dvrPC = dvrPC;
            chStats = dvrPC.getCh_stat();
        }

        public void threadStart() {
            dvrPC.getNscpObj().setRunThdStream(true);
            dvrPC.getNscpObj().setResetVideoChannelSel(true);
            start();
        }

        public boolean isThreadStarted() {
            return dvrPC.getNscpObj().isRunThdStream();
        }

        public void threadStop() {
            dvrPC.getNscpObj().setRunThdStream(false);
        }


        int skip = 0;

        public int getChannelCheckNumber() {
            return channelCheckNumber;
        }

        public void setChannelCheckNumber(int channelCheckNumber) {
            this.channelCheckNumber = channelCheckNumber;
        }

        int channelCheckNumber = -1;

        @Override
        public void run() {
            boolean isStop = true;
            byte[] srecv;
            int data_size;
            int cnt;
            g_test1 = get_tick_count();

            AllencodeDataInfos.clear();
            rundecoderthread = true; //receive thread
            // Each pass handles exactly one of four cases: playback mode, no channels selected, a
            // pending channel reset, or reading one frame.
            while(dvrPC.getNscpObj().isRunThdStream())
            {
                // playback mode: realtime streaming is paused
                if(dataManager.getManagerSocket().get_is_playback() == 1) {
                    // isStop makes streaming_stop go out only once per playback period; it is set
                    // back to true by the non-playback branches.
                    if (isStop) {
                        cprocStreamingStop();
                        // Raising the reset flag makes realtime streaming be requested again once
                        // playback ends.
                        dvrPC.getNscpObj().setResetVideoChannelSel(true);
                        isStop = false;
                    }
                    try {
                        Thread.sleep(100);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    continue;
                }
                else {
                    // With no channels selected the thread just polls every 10 ms.
                    if(dvrPC.getNscpObj().getVideoChFlags() == 0)
                    {
                        try
                        {
                            Thread.sleep(10);
                            isStop = true;
                            continue;
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(dvrPC.getNscpObj().isResetVideoChannelSel())
                    {
                        // The first request needs no prior stop; later ones require the stop to be
                        // sent, and if that send fails the thread ends by clearing the run flag.
                        if(firstStream == true || cprocStreamingStop() >= 0) {
                            try {
                                clearInputStream();
                            } catch (Exception e) {
                                e.printStackTrace();
                                isStop = true;
                                continue;
                            }

                            // Clearing both queues after the flush discards frames from the
                            // previous channel selection.
                            AllencodeDataInfos.clear();

                            drawImageInfos.clear();
                            videoChFlag = dvrPC.getNscpObj().getVideoChFlags();

                            // The reset flag is cleared whether or not the request succeeds, so a
                            // failed request is sent again only when something raises the flag
                            // again.
                            if (cprocStreamingRealtime(videoChFlag) < 0) {
                                dvrPC.getNscpObj().setResetVideoChannelSel(false);
                                try {
                                    Thread.sleep(1000);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                            } else {
                                dvrPC.getNscpObj().setResetVideoChannelSel(false);
                                firstStream = false;
                            }
                        } else {
                            LOGS.e(CLASS_NAME, "cprocStreamStop ERROR");
                            dvrPC.getNscpObj().setRunThdStream(false);
                        }
                    }
                    else
                    {
                        if(!noVideoChannel) {
                            /* recv frame length */
                            srecv = new byte[4];
                            if (recvBinary(srecv, 4, true) >= 0) {

                                // Frames are a 4-byte big-endian length followed by the payload;
                                // bytes 00 00 01 00 give 256.
                                data_size = Protocol.ByteUtil.byte2int(srecv, ByteUtil.BIG_ENDIAN);

                                // Lengths outside 1..200000 mean the stream is out of step, so it
                                // is drained in five rounds of skipping all available bytes and
                                // sleeping 100 ms.
                                if (data_size <= 0 || data_size > 200000) {
                                    // invalid length: drain the stream
                                    cnt = 0;

                                    while (cnt < 5) {
                                        try {
                                            while (true) {
                                                int avail = inputStream.available();
                                                inputStream.skip(avail);
                                                if (avail <= 0)
                                                    break;
                                            }
                                            try {
                                                Thread.sleep(100L);
                                            } catch (Exception e) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                        cnt++;
                                    }
                                } else {
                                    srecv = new byte[data_size];
                                    if (recvBinary(srecv, data_size, true) >= 0) {

                                        COMMON_FRAME_HDR commonFrameHdr = new COMMON_FRAME_HDR(srecv);
                                        byte frametype = ((byte) commonFrameHdr.getMembers().getFrameType());
                                        // video frame types
                                        if(frametype == (byte) CFT_VIDEO_EXT ||
                                                frametype == CFT_VIDEO) {
                                            VIDEO_FRAME_HDR videoFrameHdr = new VIDEO_FRAME_HDR(srecv);

                                            int frameRate = 0;
                                            if (videoFrameHdr.getWidth() == 1920)
                                                frameRate = (dataManager.get_frame_rate() / 100);
                                            else
                                                frameRate = (dataManager.get_frame_rate() % 100);
                                            // At most six frames are held; while six are queued,
                                            // new frames are dropped. The renderer is called only
                                            // when the queue goes from empty to one item.
                                            if (AllencodeDataInfos.size() < 6) {

                                                AllencodeDataInfos.offer(new DataManagerStructure.EncodeDataAllInfo(data_size, srecv));
                                                if (AllencodeDataInfos.size() == 1) {
                                                    dataManager.callRender();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    isStop = true;
                }
            }

            // Teardown failures are ignored so that the state is always set to disconnecting on
            // exit.
            rundecoderthread = false;
            try
            {
                cprocSubsessionTeardown();
                inputStream.close();
                outputStream.close();
            }catch(Exception e){}
            dvrPC.setStat(DVRPC_STAT_NSPC_ON_DISCONNECT);
        }


        /**
         * Returns the last errcode value in the reply, 0 if the reply has none, or -1 for an empty
         * or missing reply.
         */
        private int recvErrcode()
        {
            int errcode = 0;
            str = recvText(512);
            if(str != null && str.length() > 0)
            {
                while(str.length() > 0)
                {
                    if(splitKey() < 0)
                        break;
                    if(key.equalsIgnoreCase("errcode"))
                    {
                        errcode = Integer.parseInt(cont);
                    }
                }
            }
            else
                return -1;
            return errcode;
        }

        /**
         * Returns only after five empty polls in a row (at least about 500 ms of silence), because
         * any data resets the counter; returns -1 if reading or sleeping throws.
         */
        private int clearInputStream()
        {
            int size;
            int wait_cnt = 0;
            try
            {
                while(true)
                {
                    size = inputStream.available();
                    if(size == 0)
                    {
                        wait_cnt++;
                        Thread.sleep(100);
                    }
                    else
                    {
                        inputStream.skip(size);
                        wait_cnt = 0;
                    }
                    // stop after five consecutive empty polls
                    if(size == 0 && wait_cnt >= 5)
                        break;
                }
                return 0;
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return -1;
        }


        private int cprocSubsessionTeardown()
        {

            String strText = "subsession_teardown" + (char)0;

            return sendText(strText);
        }


        /**
         * The mask is written in hex after "b0x", so flags 5 become "chflags=b0x5"; a -1 means the
         * send failed, otherwise the reply's errcode is returned as is.
         */
        private  int cprocStreamingRealtime(int channel_flags)
        {
            String strText = "streaming_realtime\nchflags=b0x" + Integer.toHexString(channel_flags) + ",t0x28ffac80000" + Integer.toHexString(65535) + (char)0;


            if(sendBinary(strText.getBytes()) < 0)
                return -1;
            return recvErrcode();
        }

        public  void recvframereset(){

            AllencodeDataInfos.clear();
        }

        /**
         * Success means only that the text was sent; no reply is read here.
         */
        public  int cprocStreamingStop()
        {
            String send_message = "streaming_stop" + (char)0;
            if(sendText(send_message) < 0)
                return -1;

            return 0;
        }


        /**
         * Raises the reset flag only when the mask actually changes, so choosing the current mask
         * again does not restart the stream.
         */
        public void select_channel(int Channel) {
            if (dvrPC.getNscpObj().getVideoChFlags() != Channel) {
                dvrPC.getNscpObj().setVideoChFlags(Channel);
                dvrPC.getNscpObj().setResetVideoChannelSel(true);
            }
        }
    }

    /**
     * Milliseconds since boot, including deep sleep, so it is not affected by changes to the wall
     * clock.
     */
    public long get_tick_count(){
        return SystemClock.elapsedRealtime();
    }





}
