/*
 * Groups plain holder classes that only store references and never copy arrays or Bitmaps. They
 * cover a Bitmap with its timestamp, camera flag and resolution; a received frame as a
 * VIDEO_FRAME_HDR plus bytes; a Timer tagged with a camera channel; and two encoded-frame holders.
 * EncodeDataInfo keeps one byte array under a mode tag, and its paired getters return data only
 * for the current mode. EncodeDataAllInfo marks whether it holds a live length or a CFS_FRAME
 * header.
 */
package com.ixderia.geeview;

import android.graphics.Bitmap;

import com.ixderia.geeview.network.FrameHeader;

import java.util.Timer;

public interface DataManagerStructure {

    /**
     * Every field is stored exactly as passed, with no range checks. Only resolution lacks a
     * setter, so it is fixed at construction.
     */
    final class DrawImageInfo
    {
        private Bitmap image;
        private long timeStamp;
        private int cameraFlag;
        private int resolution;

        public DrawImageInfo(Bitmap image, long timeStamp, int cameraFlag, int resolution) {
            this.image = image;
            this.timeStamp = timeStamp;
            this.cameraFlag = cameraFlag;
            this.resolution = resolution;
        }

        public Bitmap getImage() {
            return image;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getCameraFlag() {
            return cameraFlag;
        }

        public int getResolution() {
            return resolution;
        }

        public void setCameraFlag(int cameraFlag) {
            this.cameraFlag = cameraFlag;
        }
    }

    // Received frame - header and data
    final class RecvDataInfo {
        private FrameHeader.VIDEO_FRAME_HDR header;
        /**
         * The array is kept by reference, so later writes to the caller's array show through
         * getData().
         */
        private byte[] data;

        public RecvDataInfo(FrameHeader.VIDEO_FRAME_HDR header, byte[] data){
            this.header = header;
            this.data = data;
        }

        public FrameHeader.VIDEO_FRAME_HDR getHeader() {
            return header;
        }

        public void setHeader(FrameHeader.VIDEO_FRAME_HDR header) {
            this.header = header;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

    }

    /**
     * Pairs a java.util.Timer with a camera channel number as a plain holder; starting or
     * cancelling the timer happens outside this class.
     */
    final class TimeoutTimer{
        private Timer timer;
        private int cameraChannel;

        public TimeoutTimer(Timer timer, int cameraChannel)
        {
            this.timer = timer;
            this.cameraChannel = cameraChannel;
        }

        public Timer getTimer(){
            return this.timer;
        }
        public void setTimer(Timer timer){
            this.timer = timer;
        }

        public int getCameraChannel() {
            return cameraChannel;
        }

        public void setCameraChannel(int cameraChannel) {
            this.cameraChannel = cameraChannel;
        }
    }

    final class EncodeDataInfo{
        private FrameHeader.FRAME_INFO_2 header;
        private FrameHeader.CFS_FRAME bbheader;
        private byte[] data;
        /**
         * Only 1 and 2 are ever assigned, and every constructor and setter overwrites it, so the
         * latest call decides which getters return values.
         */
        private int mode; //1 : DVR, 2 : BLACKBOX

        // DVR
        public EncodeDataInfo(FrameHeader.FRAME_INFO_2 header, byte[] data){
            this.header = header;
            this.data = data;
            this.mode = 1;
        }

        //BLACKBOX
        public EncodeDataInfo(FrameHeader.CFS_FRAME bbheader, byte[] data){
            this.bbheader = bbheader;
            this.data = data;
            this.mode = 2;
        }

        /**
         * Returns null whenever mode is 2, even if a FRAME_INFO_2 header was stored earlier. For
         * example, setHeader(h) then setBBHeader(b) leaves h in the field, but getHeader() gives
         * null.
         */
        public FrameHeader.FRAME_INFO_2 getHeader() {
            if(mode == 1){
                return header;
            }
            return null;
        }

        public FrameHeader.CFS_FRAME getBBHeader(){
            if(mode == 2){
                return bbheader;
            }
            return null;
        }

        public void setHeader(FrameHeader.FRAME_INFO_2 header) {
            this.header = header;
            this.mode = 1;
        }

        public void setBBHeader(FrameHeader.CFS_FRAME bbheader) {
            this.bbheader = bbheader;
            this.mode = 2;
        }

        /**
         * getData and getBBData read the same array and differ only in the mode they require.
         * After setBBData(d), getData() returns null and getBBData() returns d.
         */
        public byte[] getData() {
            if(mode == 1){
                return data;
            }
            return null;
        }

        public byte[] getBBData() {
            if(mode == 2){
                return data;
            }
            return null;
        }

        /**
         * Also switches mode to 1, so calling it after setBBHeader makes getBBHeader return null
         * until setBBHeader or setBBData runs again.
         */
        public void setData(byte[] data) {
            this.data = data;
            this.mode = 1;
        }

        public void setBBData(byte[] data) {
            this.data = data;
            this.mode = 2;
        }

        public int getMode() {
            return mode;
        }


    }

    /**
     * A live instance carries only a length and leaves fh null. A recorded one carries a CFS_FRAME
     * header and leaves len at 0, so check get_is_live before reading either.
     */
    final class EncodeDataAllInfo{
        private boolean is_live;
        private int len;
        private FrameHeader.CFS_FRAME fh;
        private byte[] data;

        public EncodeDataAllInfo(int len, byte[] data){
            this.len = len;
            this.data = data;
            this.is_live = true;
        }

        public EncodeDataAllInfo(FrameHeader.CFS_FRAME fh, byte[] data){
            this.fh = fh;
            this.data = data;
            this.is_live = false;
        }

        public boolean get_is_live() {
            return is_live;
        }

        public int get_len(){
            return len;
        }

        public FrameHeader.CFS_FRAME get_header(){
            return fh;
        }

        public byte[] get_data(){
            return data;
        }
    }
}
