/*
 * Turns raw byte buffers from the network into typed frame-header objects, each built by a
 * constructor that decodes fields at fixed offsets through ByteUtil. There are two families of
 * headers: the plain headers (AUDIO_FRAME_HDR, VIDEO_FRAME_HDR, TEXT_FRAME_HDR, COMMON_FRAME_HDR)
 * and the _2 headers. Each family starts with its own 11-byte common block, and the media-specific
 * fields follow at offset 11. The two common blocks match, except that offset 3 holds a timestamp
 * in the plain block and flags in the _2 block; the _2 headers carry their timestamp after their
 * own fields instead. CFS_FRAME and FRAME_INFO_2 are standalone records, and the interface
 * constants give the vop and frame-type codes.
 */
package com.ixderia.geeview.network;

import com.ixderia.geeview.network.Protocol.ByteUtil;

public interface FrameHeader {

    /**
     * Picture-type codes that are compared against the vop byte held in the common header blocks.
     */
    public final int VOP_I = 0;
    public final int VOP_P =1 ;
    public final int VOP_P2 = 2;
    /**
     * A vop byte of 0xFF, read as buffer[2], is sign-extended by Java to -1, so it equals this
     * value.
     */
    public final int VOP_DONTCARE = (-1);

    /**
     * Frame-type codes, spaced 0x10 apart; the _2 group starts at 0x40.
     */
    public final int CFT_VIDEO =  0x10;
    public final int CFT_AUDIO = 0x20;
    public final int CFT_TEXT = 0x30;

    public final int CFT_VIDEO_2 = 0x40;
    public final int CFT_AUDIO_2 = 0x50;
    public final int CFT_TEXT_2  = 0x60;

    public final int CFT_VIDEO_EXT = 0x90;

    /**
     * Fixed 40-byte record made of ten 4-byte fields laid out back to back, with no common header
     * block.
     */
    final class CFS_FRAME{


        private int chid;
        private int frame_id;
        private int ndirect;
        private int len;
        private int width;
        private int height;
        private int night;
        private int frame_idx;
        private int event_idx;
        private int msec;

        public CFS_FRAME()
        {
        }

        /**
         * Field k is decoded from the 4-byte slice at offset 4*k with the LITTLE_ENDIAN flag; for
         * example, len comes from bytes 12..15 and msec from bytes 36..39. The buffer needs at
         * least 40 bytes, and it is not kept after decoding.
         */
        public CFS_FRAME(byte[] buffer) {
            this.chid = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,0,4),ByteUtil.LITTLE_ENDIAN);
            this.frame_id = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,4,4),ByteUtil.LITTLE_ENDIAN);
            this.ndirect = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,8,4),ByteUtil.LITTLE_ENDIAN);
            this.len = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,12,4),ByteUtil.LITTLE_ENDIAN);
            this.width = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,16,4),ByteUtil.LITTLE_ENDIAN);
            this.height = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,20,4),ByteUtil.LITTLE_ENDIAN);
            this.night = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,24,4),ByteUtil.LITTLE_ENDIAN);
            this.frame_idx = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,28,4),ByteUtil.LITTLE_ENDIAN);
            this.event_idx = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,32,4),ByteUtil.LITTLE_ENDIAN);
            this.msec = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,36,4),ByteUtil.LITTLE_ENDIAN);
        }

        public int getframechannel() { return chid; }
        public int getframeframeid() { return frame_id; }
        public int getframendirect() { return ndirect; }
        public int getframelength() { return len; }
        public int getframewidth() { return width; }
        public int getframeheight() { return height; }
        public int getframenight() { return night; }
        public int getframeframe_idx() {return frame_idx;}
        public int getframeevent_idx() {return event_idx;}
        public int getmsec() {return msec;}

        @Override
        public String toString() {
            return "CFS_FRAME{" +
                    "chid=" + chid +
                    ", frame_id=" + frame_id +
                    ", ndirect=" + ndirect +
                    ", len=" + len +
                    ", width=" + width +
                    ", height=" + height +
                    ", night=" + night +
                    ", frame_idx=" + frame_idx +
                    ", event_idx=" + event_idx +
                    ", msec=" + msec +
                    '}';
        }
    }


    /**
     * Frame description whose fields are partly single bytes and partly multi-byte slices;
     * setFrameData can attach a payload to it after decoding.
     */
    final class FRAME_INFO_2{

        private int frame_id;
        private int ifid; //frame information Id
        private int chid;
        private int codec_id;
        private int len;
        private int msec;
        private int width;
        private int height;
        private int qid; // Quality ID
        private int encoding;
        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;


        private byte[] pdata;
        private int sample_per_sec;

        private byte[] y;
        private byte[] u;
        private byte[] v;

        public FRAME_INFO_2()
        {

        }

        /**
         * Fields read directly as buffer[n] are Java bytes and are sign-extended, so a stored 0xC8
         * becomes -56; width, height and year use 2-byte slices through byte2short. Bytes 12
         * through 23 are skipped, and minute at offset 35 is the last byte read.
         */
        public FRAME_INFO_2(byte[] buffer) {
            this.frame_id = buffer[0];
            this.ifid = buffer[1];
            this.chid = buffer[2];
            this.codec_id = buffer[3];
            this.len = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,4,4),ByteUtil.LITTLE_ENDIAN);
            this.msec = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,8,4),ByteUtil.LITTLE_ENDIAN);
            this.width = ByteUtil.byte2short(ByteUtil.divideByteArray(buffer,24,2),ByteUtil.LITTLE_ENDIAN);
            this.height = ByteUtil.byte2short(ByteUtil.divideByteArray(buffer,26,2),ByteUtil.LITTLE_ENDIAN);
            this.qid = buffer[28];
            this.encoding = buffer[29];
            this.year = ByteUtil.byte2short(ByteUtil.divideByteArray(buffer,30,2),ByteUtil.LITTLE_ENDIAN);
            this.month = buffer[32];
            this.day = buffer[33];
            this.hour = buffer[34];
            this.minute = buffer[35];
        }

        /**
         * Allocates a new array and copies the first framelength bytes of data into it; a length
         * of 0 gives an empty payload. If framelength exceeds data.length, the copy loop throws
         * after pdata has already been replaced by the partly filled array.
         */
        public void setFrameData(byte[] data, int framelength)
        {
            pdata = new byte[framelength];
            for(int i = 0; i < framelength; i++)
                pdata[i] = data[i];
        }

        public int getframelength() { return len; }
        public int getframechannel() { return chid; }
        public int getframeframeid() { return frame_id; }
        public int getframewidth() { return width; }
        public int getframeheight() { return height; }
        public int getmsec() {return msec;}
        public int getyear() {return year;}
        public int getmonth() {return month;}
        public int getday() {return day;}
        public int gethour() {return hour;}
        public int getminute() {return minute;}

        /**
         * The frame type returned here is ifid, the byte at offset 1, not a value from a common
         * header block.
         */
        public int get_frameType()
        {
            return ifid;
        }

        public int get_codec_id()
        {
            return codec_id;
        }

        /**
         * 36 is one past the last offset the buffer constructor reads (35), so a buffer of exactly
         * getSize() bytes is enough to decode one record.
         */
        public static int getSize()
        {
            int size = 35 + 1;  // 36
            return size;
        }
    }

    /**
     * _2 audio header: the 11-byte _2 common block, then four 4-byte ints at offsets 11, 15, 19
     * and 23, so decoding reads 27 bytes.
     */
    final class AUDIO_FRAME_HDR_2{
        private COMM_FRAME_HDR_MEMBERS_2 members;
        private int id;
        private int codecId;
        private int samplePerSec;
        private int timeStamp;

        /**
         * Starts with an empty members object, so getMembers never returns null before setMembers
         * is called.
         */
        public AUDIO_FRAME_HDR_2() {
            this.members = new COMM_FRAME_HDR_MEMBERS_2();
            this.timeStamp = 0;
            this.samplePerSec = 0;
            this.codecId = 0;
            this.id = 0;
        }

        /**
         * The offsets are derived from COMM_FRAME_HDR_MEMBERS_2.getSize(); with 11 they work out
         * to id at 11, codecId at 15, samplePerSec at 19 and timeStamp at 23.
         */
        public AUDIO_FRAME_HDR_2(byte[] buffer) {

            int size = 0;
            size = COMM_FRAME_HDR_MEMBERS_2.getSize();
            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(buffer,0,size));
            this.id = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size,4),ByteUtil.LITTLE_ENDIAN);
            this.codecId = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size+4,4),ByteUtil.LITTLE_ENDIAN);
            this.samplePerSec = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size+8,4),ByteUtil.LITTLE_ENDIAN);
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size + 12,4),ByteUtil.LITTLE_ENDIAN);
        }

        /**
         * Stores the given members reference itself, so later changes to that object show through
         * this header.
         */
        public AUDIO_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, int id, int codecId, int samplePerSec, int timeStamp) {
            this.members = members;
            this.id = id;
            this.codecId = codecId;
            this.samplePerSec = samplePerSec;
            this.timeStamp = timeStamp;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getSamplePerSec() {
            return samplePerSec;
        }

        public void setSamplePerSec(int samplePerSec) {
            this.samplePerSec = samplePerSec;
        }

        public int getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    /**
     * _2 video header: the _2 common block followed by two ints, two single bytes and three ints,
     * 33 bytes in all.
     */
    final class VIDEO_FRAME_HDR_2{
        private COMM_FRAME_HDR_MEMBERS_2 members;
        private int id;
        private int refId;
        private int codecId;
        private int encoding;
        private int timeStamp;
        private int width;
        private int height;

        public VIDEO_FRAME_HDR_2() {
            this.members = new COMM_FRAME_HDR_MEMBERS_2();
            this.height = 0;
            this.width = 0;
            this.timeStamp = 0;
            this.encoding = 0;
            this.codecId = 0;
            this.refId = 0;
            this.id = 0;
        }

        /**
         * With size 11, the fields are id at 11, refId at 15, codecId at byte 19, encoding at byte
         * 20, timeStamp at 21, width at 25 and height at 29. codecId and encoding are
         * sign-extended bytes, and the ints after them start at odd offsets because the two single
         * bytes come first.
         */
        public VIDEO_FRAME_HDR_2(byte[] buffer) {

            int size = 0;
            size = COMM_FRAME_HDR_MEMBERS_2.getSize();
            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(buffer,0,size));
            this.id = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size,4),ByteUtil.LITTLE_ENDIAN);
            this.refId = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size + 4,4),ByteUtil.LITTLE_ENDIAN);
            this.codecId = buffer[size + 8];
            this.encoding = buffer[size + 9];
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size + 10,4),ByteUtil.LITTLE_ENDIAN);
            this.width = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size + 14,4),ByteUtil.LITTLE_ENDIAN);
            this.height = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size + 18,4),ByteUtil.LITTLE_ENDIAN);

        }

        public VIDEO_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, int id, int refId, int codecId, int encoding, int timeStamp, int width, int height) {
            this.members = members;
            this.id = id;
            this.refId = refId;
            this.codecId = codecId;
            this.encoding = encoding;
            this.timeStamp = timeStamp;
            this.width = width;
            this.height = height;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRefId() {
            return refId;
        }

        public void setRefId(int refId) {
            this.refId = refId;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getEncoding() {
            return encoding;
        }

        public void setEncoding(int encoding) {
            this.encoding = encoding;
        }

        public int getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }


    /**
     * _2 text header: the _2 common block plus one 4-byte timestamp at offset 11, 15 bytes in all.
     */
    final class TEXT_FRAME_HDR_2
    {
        private COMM_FRAME_HDR_MEMBERS_2 members;
        private int timeStamp;

        /**
         * Leaves members null, unlike the audio and video constructors; getMembers returns null
         * until setMembers is called.
         */
        public TEXT_FRAME_HDR_2() {

        }

        public TEXT_FRAME_HDR_2(byte[] buffer) {
            int size = 0;
            size = COMM_FRAME_HDR_MEMBERS_2.getSize();

            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(buffer,0,size));
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size,4),ByteUtil.LITTLE_ENDIAN);
        }

        public TEXT_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, int timeStamp) {
            this.members = members;
            this.timeStamp = timeStamp;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        /**
         * The timestamp is stored as an int and widened to long here, while the setter accepts
         * only an int.
         */
        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }
    }



    /**
     * Same 15-byte layout as TEXT_FRAME_HDR_2, but the timestamp is held as a long.
     */
    final class COMMON_FRAME_HDR_2
    {
        private COMM_FRAME_HDR_MEMBERS_2 members;
        private long timeStamp;

        /**
         * members stays null until setMembers or another constructor assigns it.
         */
        public COMMON_FRAME_HDR_2() {

        }

        public COMMON_FRAME_HDR_2(byte[] buffer) {
            int size = 0;
            size = COMM_FRAME_HDR_MEMBERS_2.getSize();
            this.members = new COMM_FRAME_HDR_MEMBERS_2(ByteUtil.divideByteArray(buffer,0,size));
            // The decoded int is widened to long, so a negative int keeps its sign instead of
            // becoming a large unsigned value.
            this.timeStamp = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size,4),ByteUtil.LITTLE_ENDIAN);

        }

        public COMMON_FRAME_HDR_2(COMM_FRAME_HDR_MEMBERS_2 members, long timeStamp) {
            this.members = members;
            this.timeStamp = timeStamp;
        }

        public COMM_FRAME_HDR_MEMBERS_2 getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS_2 members) {
            this.members = members;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }
    }

    /**
     * 11-byte common block used by every _2 header: frameType, chid and vop as single bytes at
     * offsets 0..2, then flags at 3 and length at 7.
     */
    final class COMM_FRAME_HDR_MEMBERS_2
    {
        private int frameType;
        private int chid;
        private int vop;
        private int flags;
        private int length;

        public COMM_FRAME_HDR_MEMBERS_2() {

        }

        /**
         * Reads only the first 11 bytes, so callers may pass a longer slice. The three single-byte
         * fields are sign-extended, so values 0x80..0xFF come out negative.
         */
        public COMM_FRAME_HDR_MEMBERS_2(byte[] buffer) {

            frameType    = buffer[0];
            chid         = buffer[1];
            vop = buffer[2];
            flags  = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,3,4),ByteUtil.LITTLE_ENDIAN);
            length      = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer, 7, 4),ByteUtil.LITTLE_ENDIAN);

        }

        public COMM_FRAME_HDR_MEMBERS_2(int frameType, int chid, int vop, int flags, int length) {
            this.frameType = frameType;
            this.chid = chid;
            this.vop = vop;
            this.flags = flags;
            this.length = length;
        }


        public int getFrameType() {
            return frameType;
        }

        public void setFrameType(int frameType) {
            this.frameType = frameType;
        }

        public int getChid() {
            return chid;
        }

        public void setChid(int chid) {
            this.chid = chid;
        }

        public int getVop() {
            return vop;
        }

        public void setVop(int vop) {
            this.vop = vop;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        /**
         * 3 single bytes plus two 4-byte ints make 11. Every _2 header slices this many bytes for
         * its common block and reads its own fields starting at this offset.
         */
        public static final int getSize()
        {
            int size = 11;
            return size;
        }
    }

    /**
     * Plain audio header: the 11-byte common block plus id, codecId and samplePerSec as 4-byte
     * ints, 23 bytes in all.
     */
    final class AUDIO_FRAME_HDR{
        private COMM_FRAME_HDR_MEMBERS member;
        private int id;
        private int codecId;
        private int samplePerSec;

        public AUDIO_FRAME_HDR() {
            this.member = new COMM_FRAME_HDR_MEMBERS();
            this.samplePerSec = 0;
            this.codecId = 0;
            this.id = 0;
        }

        /**
         * size works as a running offset: it starts past the common block at 11, id is read there,
         * then each 4-byte step moves on to codecId at 15 and samplePerSec at 19.
         */
        public AUDIO_FRAME_HDR(byte[] buffer) {

            int size = 0;
            size = COMM_FRAME_HDR_MEMBERS.getSize();
            this.member = new COMM_FRAME_HDR_MEMBERS(ByteUtil.divideByteArray(buffer,0,size));

            this.id = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size ,4),ByteUtil.LITTLE_ENDIAN);
            size = size +4;
            this.codecId = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer, size, 4),ByteUtil.LITTLE_ENDIAN);
            size = size +4;
            this.samplePerSec =    ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,size,4),ByteUtil.LITTLE_ENDIAN);

        }

        public AUDIO_FRAME_HDR(COMM_FRAME_HDR_MEMBERS member, int id, int codecId, int samplePerSec) {
            this.member = member;
            this.id = id;
            this.codecId = codecId;
            this.samplePerSec = samplePerSec;
        }

        /**
         * 11 + 4 + 4 + 4 = 23, which matches the last byte read by the buffer constructor (offset
         * 22).
         */
        public static final int getSize()
        {
            int size = COMM_FRAME_HDR_MEMBERS.getSize()+4+4+4;
            return size;
        }

        public COMM_FRAME_HDR_MEMBERS getMember() {
            return member;
        }

        public void setMember(COMM_FRAME_HDR_MEMBERS member) {
            this.member = member;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getSamplePerSec() {
            return samplePerSec;
        }

        public void setSamplePerSec(int samplePerSec) {
            this.samplePerSec = samplePerSec;
        }
    }

    /**
     * Plain video header: the 11-byte common block, then id and refId as 2-byte values, codecId
     * and encoding as single bytes, and width and height as 2-byte values.
     */
    final class VIDEO_FRAME_HDR{

        private COMM_FRAME_HDR_MEMBERS members;
        private int id;
        private int refId;
        private int codecId;
        private int encoding;
        private int width;
        private int height;

        /**
         * Calls members.toString() directly, so it throws NullPointerException if setMembers(null)
         * was called.
         */
        @Override
        public String toString() {
            return "VIDEO_FRAME_HDR{" +
                    "members=" +members.toString()+
                    ", id=" + id +
                    ", refId=" + refId +
                    ", codecId=" + codecId +
                    ", encoding=" + encoding +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }

        public VIDEO_FRAME_HDR() {
            this.members = new COMM_FRAME_HDR_MEMBERS();
            this.height = 0;
            this.width = 0;
            this.encoding = 0;
            this.codecId = 0;
            this.refId = 0;
            this.id = 0;
        }

        /**
         * The running offset gives id at 11, refId at 13, codecId at 15, encoding at 16, width at
         * 17 and height at 19, ending at byte 20. The 2-byte fields go through byte2short, and the
         * two single bytes are sign-extended.
         */
        public VIDEO_FRAME_HDR(byte[] buffer) {

            int size= 0;
            this.members = new COMM_FRAME_HDR_MEMBERS(ByteUtil.divideByteArray(buffer,0, COMM_FRAME_HDR_MEMBERS.getSize()));
            size = size + COMM_FRAME_HDR_MEMBERS.getSize();
            this.id = ByteUtil.byte2short(ByteUtil.divideByteArray(buffer,size,2),ByteUtil.LITTLE_ENDIAN);
            size =size +2;
            refId = ByteUtil.byte2short(ByteUtil.divideByteArray(buffer,size,2),ByteUtil.LITTLE_ENDIAN);
            size = size+2;
            this.codecId = buffer[size];
            size = size + 1;
            this.encoding = buffer[size];
            size = size + 1;
            this.width = ByteUtil.byte2short(ByteUtil.divideByteArray(buffer,size,2),ByteUtil.LITTLE_ENDIAN);
            size = size + 2;
            this.height = ByteUtil.byte2short(ByteUtil.divideByteArray(buffer,size,2),ByteUtil.LITTLE_ENDIAN);
        }

        public VIDEO_FRAME_HDR(COMM_FRAME_HDR_MEMBERS members, int id, int refId, int codecId, int encoding, int width, int height) {
            this.members = members;
            this.id = id;
            this.refId = refId;
            this.codecId = codecId;
            this.encoding = encoding;
            this.width = width;
            this.height = height;
        }

        /**
         * 11 + 2 + 2 + 1 + 1 + 2 + 2 = 21, the byte count that the buffer constructor reads.
         */
        public static int getSize()
        {
            int size = COMM_FRAME_HDR_MEMBERS.getSize() + 2 + 2 + 1 +1 +2 + 2;
            return size;
        }

        public COMM_FRAME_HDR_MEMBERS getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRefId() {
            return refId;
        }

        public void setRefId(int refId) {
            this.refId = refId;
        }

        public int getCodecId() {
            return codecId;
        }

        public void setCodecId(int codecId) {
            this.codecId = codecId;
        }

        public int getEncoding() {
            return encoding;
        }

        public void setEncoding(int encoding) {
            this.encoding = encoding;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Text header that has no fields of its own beyond the plain common block.
     */
    final class TEXT_FRAME_HDR{
        private COMM_FRAME_HDR_MEMBERS members;



        public TEXT_FRAME_HDR() {
            this.members = new COMM_FRAME_HDR_MEMBERS();
        }

        /**
         * The whole buffer is passed on, and only its first 11 bytes are decoded, so it must hold
         * at least that many.
         */
        public TEXT_FRAME_HDR(byte[] buffer) {
            this.members = new COMM_FRAME_HDR_MEMBERS(buffer);
        }

        public TEXT_FRAME_HDR(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }

        public COMM_FRAME_HDR_MEMBERS getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }
    }

    /**
     * Same shape as TEXT_FRAME_HDR: a wrapper around one plain common block.
     */
    final class COMMON_FRAME_HDR{
        private COMM_FRAME_HDR_MEMBERS members;

        public COMMON_FRAME_HDR() {
            this.members = new COMM_FRAME_HDR_MEMBERS();
        }

        public COMMON_FRAME_HDR(byte[] buffer) {
            this.members = new COMM_FRAME_HDR_MEMBERS(buffer);
        }

        public COMMON_FRAME_HDR(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }

        public COMM_FRAME_HDR_MEMBERS getMembers() {
            return members;
        }

        public void setMembers(COMM_FRAME_HDR_MEMBERS members) {
            this.members = members;
        }
    }

    /**
     * 11-byte common block of the plain headers: frameType, chid and vop as single bytes at 0..2,
     * then timeStamp at 3 and length at 7.
     */
    final class COMM_FRAME_HDR_MEMBERS
    {

        private int frameType;
        private int chid;
        private int vop;
        private int timeStamp;
        private int length;

        @Override
        public String toString() {
            return "COMM_FRAME_HDR_MEMBERS{" +
                    "frameType=" + frameType +
                    ", chid=" + chid +
                    ", vop=" + vop +
                    ", timeStamp=" + timeStamp +
                    ", length=" + length +
                    '}';
        }

        public COMM_FRAME_HDR_MEMBERS() {

        }

        /**
         * The layout matches COMM_FRAME_HDR_MEMBERS_2, except that the int at offset 3 becomes
         * timeStamp. The byte fields are sign-extended, so 0xFF in vop gives -1.
         */
        public COMM_FRAME_HDR_MEMBERS(byte[] buffer) {

            frameType    = buffer[0];
            chid         = buffer[1];
            vop          = buffer[2];
            timeStamp  = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,3,4),ByteUtil.LITTLE_ENDIAN);
            length      = ByteUtil.byte2int(ByteUtil.divideByteArray(buffer,7, 4),ByteUtil.LITTLE_ENDIAN);


        }

        public COMM_FRAME_HDR_MEMBERS(int frameType, int chid, int vop, int timeStamp, int length) {
            this.frameType = frameType;
            this.chid = chid;
            this.vop = vop;
            this.timeStamp = timeStamp;
            this.length = length;
        }
        /**
         * A plain one-line summary ending in a newline, unlike the braced form produced by
         * toString.
         */
        public String getInfo()
        {

            String info = "frameType : "+frameType+" chid : "+chid+" vop : "+vop+" timestamp : "+timeStamp+" length : "+length+"\n";
            return info;

        }
        public int getFrameType() {
            return frameType;
        }

        public void setFrameType(int frameType) {
            this.frameType = frameType;
        }

        public int getChid() {
            return chid;
        }

        public void setChid(int chid) {
            this.chid = chid;
        }

        public int getVop() {
            return vop;
        }

        public void setVop(int vop) {
            this.vop = vop;
        }

        public int getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(int timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        /**
         * 3 single bytes plus two 4-byte ints make 11; the plain audio and video headers read
         * their own fields starting at this offset.
         */
        public static int getSize()
        {
            int size =11;
            return size;
        }
    }


}
