/*
 * Holds one TCP connection and provides blocking sends and polling receives over buffered data
 * streams, plus line and key=value parsing of a text buffer. connection picks the port and connect
 * opens the socket with a ten second timeout and builds the streams; the send and receive methods
 * need that to have returned 0 first. Receives poll available() and sleep instead of blocking.
 * recvBinary and recvBinaryEx return 0 on success, -1 on failure and -9 on timeout, recvByte
 * returns a length or a negative code, and recvText returns null on any failure. The str, key and
 * cont fields hold the state that splitKey, splitLine and checkNextLine use.
 */
package com.ixderia.geeview.network;

import com.ixderia.geeview.DataManager;
import com.ixderia.geeview.Globals;
import com.ixderia.geeview.LOGS;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketClient implements Protocol, Globals{
	/**
	 * Selects the configured port in connection; any other value selects the port one above it.
	 */
	public final int CONNECTION_MANAGER_SOCKET = 0;
	public final int CONNECTION_STREAM_SOCKET = 1;
	
	private String CLASS_NAME = "SocketClient.class";
	
	protected Socket socket = null;
	protected DataInputStream inputStream = null;
	protected DataOutputStream outputStream = null;

	/**
	 * Text being parsed; splitLine and splitKey remove lines from its front, and checkNextLine can
	 * push a line back.
	 */
	protected String str = null;
	protected String key = null;
	protected String cont = null;
	protected int errCode = 0;
	
	public SocketClient() {
	}
	
	protected int connection(DVRPC dvrpc, int socketNum) {
		if (socketNum == CONNECTION_MANAGER_SOCKET) {
			// Integer.parseInt is outside connect's try, so a non-numeric port throws
			// NumberFormatException to the caller. For port "9000" the manager socket uses 9000
			// and the stream socket uses 9001.
			if (connect(dvrpc.getParam().getIpaddr(), Integer.parseInt(dvrpc.getParam().getPort())) < 0) {
				return -1;
			}
		} else {
			// the stream socket uses the next port
			if (connect(dvrpc.getParam().getIpaddr(), Integer.parseInt(dvrpc.getParam().getPort()) + 1) < 0) {
				return -1;
			}
		}
		return 0;
	}

	private int connect(String ip, int port){
		try{
			socket = new Socket();
			// Waits at most 10000 ms to connect; any failure, including an unknown host or a
			// timeout, is returned as -1.
			socket.connect(new InetSocketAddress(ip, port), 1000 * 10);
			outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));			
			inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	protected int sendBinary(byte b){
		byte[] byBuffer = new byte[1];
		byBuffer[0] =  b;
		
		try {
			// Delays each single-byte send by 100 ms; an interrupt is ignored and the send still
			// happens.
			Thread.sleep(100);
		} catch (Exception e) {
		}
		
		return sendBinary(byBuffer);
	}
	
	protected int sendBinary(byte[] buffer){
		try{
			outputStream.write(buffer);
			// The flush is needed because the buffered stream would otherwise hold small writes
			// instead of sending them.
			outputStream.flush();
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	protected int recvBinary(byte[] buffer, int size, boolean isSSktMng){
		int restSize = size, rcvSize = 0, sktNumSize;
		int bufSize = 2048;
		int sCount;

		// The buffer is cleared first, so any bytes past those received stay zero.
		ByteUtil.clearByteArray(buffer);		

		try {
			while (restSize > 0) {
				if (!isConnected()) {
					LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] disconnected");
					return -1;
				}
				sktNumSize = inputStream.available();
				sCount = 0;
				// Polls every 50 ms; after 300 empty polls, about 15 seconds, it returns -9 and
				// the bytes read so far stay in the buffer.
				while (sktNumSize <= 0) {
					sktNumSize = inputStream.available();
					sCount++;
					Thread.sleep(50);
					
					if (sCount >= 300) {
						LOGS.e(CLASS_NAME, "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] miss " + restSize);
						return -9;
					}
				}
				
				// Each read asks for at most 2048 bytes, so a 5000-byte request takes reads of up
				// to 2048, 2048 and 904 bytes, or fewer if less has arrived.
				if (restSize <= bufSize) {
					sktNumSize = inputStream.read(buffer, rcvSize, restSize);
				} else {
					sktNumSize = inputStream.read(buffer, rcvSize, bufSize);
				}

				if (rcvSize < 0) {
					rcvSize = 0;
					continue;
				}
				
				rcvSize += sktNumSize;
				restSize -= sktNumSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}
	
	protected int recvBinaryEx(byte[] buffer, int size, int timeout) {
        int rcvSize = 0;
        int sktNumSize = 0;
        int restSize = size;
        int sCount = 0;
        
        ByteUtil.clearByteArray(buffer);
        
        while (restSize > 0){
			try {
				sCount = 0;
				// timeout is in seconds: polls are 100 ms apart and the limit is timeout * 10, so
				// a timeout of 3 gives up after 30 empty polls.
				while ((sktNumSize = inputStream.available()) <= 0){
					sCount++;
					
					if (DataManager.getInstance().isChangeChannel()) {
						// A pending channel change clears the flag and returns 0 as if the read
						// had completed, leaving a partial or zeroed buffer.
						DataManager.getInstance().setChangeChannel(false);
						return 0;
					}
					
					Thread.sleep(100);
					if (sCount >= timeout * 10){
						return -9;
					}
				}

				// Reads up to restSize; partial reads repeat the loop until size bytes have
				// arrived.
				sktNumSize = inputStream.read(buffer, rcvSize, restSize);
			} catch (Exception e) {
				return -1;
			}
			
			if (rcvSize < 0) {
				rcvSize = 0;
			} else {
				rcvSize = sktNumSize + rcvSize;
				restSize = restSize - sktNumSize;
			}
        }
        
        return 0;
	}
	
	public void disconnection() {
		LOGS.d(CLASS_NAME, new Throwable().getStackTrace()[0].getMethodName() + "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] ");
		
		try{
			// The first exception, including one from a null stream before any connect, is ignored
			// and skips the closes after it.
			inputStream.close();
			outputStream.close();
			socket.close();
		}catch(Exception e){}
	}
	
	/**
	 * Consumes one line of str and splits it at its first '=': "chid=3" sets key to "chid" and
	 * cont to "3". Returns -1 if str is empty and -2 if the line has no '=', and the line is
	 * consumed in that case too.
	 */
	protected int splitKey(){
		String line;
		int pos;		
		if(str.length()<=0) 
			return -1;
		
		line = splitLine();
		pos = line.indexOf('=');
		
		if(pos < 0)
			return -2;
		
		key=line.substring(0,pos);
		cont=line.substring(pos+1,line.length());
		return 0;
	}

	/**
	 * Removes and returns text up to the first '\n'; a last line without '\n' leaves str empty.
	 */
	protected String splitLine(){
		String line = null;
		int cnt = 0;
		if(str.length() <= 0) return null;
		
		cnt = str.indexOf('\n');
		if(cnt== -1){
			line = str;
			str = "";
			return line;
		}
		
		if(cnt != -1){
			line = str.substring(0,cnt);
			str = str.substring(cnt+1,str.length());
		}
		
		return line;		
	}
	
	/**
	 * A line that sorts after "chid" under String.compareTo is put back at the front of str and
	 * false is returned. "alarm=1" returns true, while "name=x" and "chid=1" are pushed back.
	 */
	protected boolean checkNextLine(String line){
		if(line.compareTo("chid") > 0) {
			str = line + "\n" + str;
			return false;
		}
		return true;
	}
	
	protected int sendText(String msg) {
		// The bytes use the platform default charset, and no '\0' is appended.
		return sendBinary(msg.getBytes());
	}

	// reads bytes until a '\0' terminator; each byte waits up to 60 * 100 ms
	protected String recvText(int nBufSize){
		// cnt counts the stored bytes and the '\0' is not stored, so the bytes 'o', 'k', 0 give
		// "ok", decoded with the default charset.
		int cnt = 0;
		int iRead = 0;
		
		try{
			byte[] byBuffer = new byte[nBufSize];
			
			do{
				int waitCount = 0;
				while(waitCount < 60 ){
					try{
						if ( inputStream.available() <= 0 ) {
							Thread.sleep(100);
							waitCount++;
							continue;
						}
						iRead = inputStream.read();
					}catch(Exception e){
						return null;
					}
					
					break;
				}

				// Without a '\0' within nBufSize bytes, after six seconds without a byte, or at
				// end of stream, no string is returned.
				if(cnt >= nBufSize){
					return null;
				}else if(iRead==-1 || waitCount >= 60){
					return null;
				}else if((char)iRead=='\0'){
					return new String(ByteUtil.divideByteArray(byBuffer,0,cnt));
				}else{
					byBuffer[cnt]=(byte)iRead;
					cnt++;
				}			
			}while(true);	
		}catch(OutOfMemoryError oe){
			oe.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the length before '\0', -1 on a read error, -3 at end of stream, -9 after six
	 * seconds without a byte. It can store
	 * indices 0 to nBufSize, so bybuffer needs nBufSize + 1 bytes.
	 */
	protected int recvByte(byte[] bybuffer, int nBufSize){
		int cnt = 0;
		int iRead = 0;
		
		do{
			int waitCount = 0;
			while(waitCount < 60 ){
				try{
					 if (inputStream.available() <= 0) {
						Thread.sleep(100);
						waitCount++;
						continue;
					 }
					 iRead = inputStream.read();
				 }catch(Exception e){
					 return -1;
				 }
				 break;
			}
			
			if(cnt > nBufSize){
				return -2;
			}else if(waitCount >= 60){
				return -9;
			}else if(iRead==-1){
				return -3;
			}else if((char)iRead=='\0'){
		    	return cnt;
			}else{
				bybuffer[cnt]=(byte)iRead;
				
				// After storing at index nBufSize it returns nBufSize without a terminator, the
				// same value a terminator after nBufSize bytes would give.
				if(cnt==nBufSize){
					return cnt;
				}else{
					cnt++;
				}
			}
		}while(true);
	}
	
	protected int getInputstreamDataSize(){
		try{
	      	// Returns -1 when available() throws, for example on a closed or never-opened stream.
	      	return this.inputStream.available();
		} catch(Exception e){
			return -1;
		}
	}
	
	protected void setTimeOut(int time) throws SocketException{
		// Sets SO_TIMEOUT in milliseconds for blocking reads, where 0 means wait forever; it
		// throws SocketException if the socket is closed.
		socket.setSoTimeout(time);
	}

	protected int getTimeOut() throws SocketException{
		return socket.getSoTimeout();
	}
	
	public boolean isConnected(){
		if(socket == null){
			return false;
		}else{
			// Socket.isConnected stays true after close, so the close is checked too; a peer that
			// has gone is not shown.
			return socket.isConnected() && !socket.isClosed();
		}
	}
}
