/*
 * Runs the system ping binary against a host every five seconds and reports each reply time to a
 * Handler as whole milliseconds. onPreExecute joins a piped output stream to a piped input stream
 * that is read through a line reader. doInBackground copies the process output into that pipe and
 * publishes progress after each chunk. onProgressUpdate then runs on the main thread, reads the
 * lines that have arrived and sends one message per line. stop removes pending messages, destroys
 * the process and cancels the task.
 */
package com.ixderia.geeview.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixderia.geeview.LOGS;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

class PingTask extends AsyncTask<String, Void, Void> {
	private String CLASS_NAME = "PingTask";

	Process process;
	
	PipedOutputStream outputStream;
	PipedInputStream inputStream;
	LineNumberReader reader;
	
	Handler sendHandler;
	
	// before doIn
	@Override
	protected void onPreExecute() {
		outputStream = new PipedOutputStream();

		try {
			inputStream = new PipedInputStream(outputStream);
			reader = new LineNumberReader(new InputStreamReader(inputStream));
		} catch (IOException e) {
			e.printStackTrace();
			this.cancel(true);
		}
	}

	public void stop(){
		// Copied to a local because doInBackground sets process to null in its finally block, so
		// the field could change between the null check and destroy.
		Process p = process;
		
		if(sendHandler != null){
			sendHandler.removeMessages(0);
		}
		
		if(p != null){
			p.destroy();
		}
		
		this.cancel(true);
	}
	
	public void setHandler(Handler handler){
		sendHandler = handler;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		try {
			// Runs until the process is destroyed; -i 5 spaces requests five seconds apart, and
			// params[0] is the host, so execute needs at least one argument.
			process = Runtime.getRuntime().exec(new String[] { "/system/bin/ping", "-i", "5", params[0] });
			
			InputStream inputStream = null;
			OutputStream outputStream = null;
			
			try {
				inputStream = process.getInputStream();
				outputStream = process.getOutputStream();
				
				// forward the ping output into the pipe read by onProgressUpdate
				byte[] buffer = new byte[1024];
				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					this.outputStream.write(buffer, 0, read);
					// Each chunk written to the pipe queues one onProgressUpdate call on the main
					// thread, which reads what has arrived.
					this.publishProgress();
				}
				
				LOGS.d(CLASS_NAME,"["+ new Throwable().getStackTrace()[0].getLineNumber()+ "] CLOSED!!");
				
				if (outputStream != null) {
					outputStream.close();
				}
				
				if (inputStream != null) {
					inputStream.close();
				}
				
				if (this.outputStream != null) {
					this.outputStream.close();
				}
			}
			finally {
				process.destroy();
				process = null;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The reading end is closed only after the queued progress updates have read what the
		// pipe still holds.
		try {
			if (this.inputStream != null) {
				this.inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		try {
			while (reader.ready()) {
				String line = reader.readLine();
				LOGS.d(CLASS_NAME,"["+ new Throwable().getStackTrace()[0].getLineNumber()+ "] " +line);
				int time = -1;
				
				LOGS.d(CLASS_NAME,"["+ new Throwable().getStackTrace()[0].getLineNumber()+ "] " +line+"\n"+line.indexOf("time") +"\n"+line.indexOf("ms"));
				
				if(line.indexOf("time") >= 0){
					// Takes the text from five characters past "time" (skipping "time=") up to one
					// character before "ms" (the space): for "... time=12.3 ms" the substring is
					// "12.3", which is truncated to 12.
					time = (int)Float.parseFloat(line.substring(line.indexOf("time")+5,line.indexOf("ms")-1));
					LOGS.d(CLASS_NAME,"["+ new Throwable().getStackTrace()[0].getLineNumber()+ "] " +String.valueOf(time));
				}
				
				if(line.contains("Unreachable")){
					// An unreachable host is sent as 0, and a line with neither marker is sent as
					// -1.
					time = 0;
				}

				if(sendHandler != null){
					// Message.what stays 0, which is the code stop removes from the handler queue.
					Message msg = new Message();
					msg.arg1 = time;
					sendHandler.sendMessage(msg);
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

}
