/*
 * Stand-in for the firmware FTP server that the app's update check (UpdateActivity) and firmware
 * download (UpdateDownActivity) read: Apache FtpServer, anonymous and read-only, on 127.0.0.1,
 * serving a folder laid out as the server is (stubs/ftp by default). The app reaches it through
 * the geeview.ftp.address and geeview.ftp.port settings (Globals.FTP_ADDRESS, FTP_PORT).
 */
package stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;

public class FirmwareFtpServer {
	public static final int PORT = Integer.getInteger("geeview.ftp.port", 2121);

	private final FtpServer server;

	public FirmwareFtpServer(File root) throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(PORT);
		factory.addListener("default", listener.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(root.getAbsolutePath());
		factory.getUserManager().save(anonymous);
		server = factory.createServer();
	}

	public FirmwareFtpServer start() throws FtpException {
		server.start();
		return this;
	}

	public void stop() {
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		new FirmwareFtpServer(new File(args.length > 0 ? args[0] : "stubs/ftp")).start();
	}
}
