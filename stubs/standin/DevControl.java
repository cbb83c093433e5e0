/*
 * Device stand-in: plays the STDevControl service, the TCP service in front of a hardware token
 * that OniKeyCTL talks to for the drive STDEVCTL. Neither that service nor its device can be had
 * here; this plain stand-in speaks the same line protocol, in one of the modes NORMAL, STRAIGHT,
 * SKIP and COLLATION, from a small data file (see stubs/device.txt): the device's type, version
 * and Name, its ticket and the one before it, and the KeyNo stored with the ticket. Its state
 * lives in memory only.
 */
package standin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import jp.zennoto.Applet.lib.CommonKeyTable;
import jp.zennoto.Applet.lib.md5;

public class DevControl extends Thread
{
	private Properties data = new Properties();
	private String mode;
	private ServerSocket server;

	/** Reads the data file and listens on localhost:port (0 takes a free port) in the given mode. */
	public DevControl(int port, String dataFile, String mode) throws Exception
	{
		FileReader r = new FileReader(dataFile);
		data.load(r);
		r.close();
		this.mode = mode;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws Exception
	{
		server.close();
	}

	public void run()
	{
		try {
			while (true) {
				final Socket s = server.accept();
				new Thread() { public void run() { session(s); } }.start();
			}
		} catch (Exception e) {
		}
	}

	private void session(Socket s)
	{
		boolean before = false;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
			for (String line; (line = in.readLine()) != null && !line.startsWith("cl:"); ) {
				if (line.startsWith("st:")) {
					String st = "OK " + mode;
					out.write("st:" + st.length() + "\n" + st + "\n");
				} else if (line.startsWith("op:")) {
					// op:<length>, and the options follow on a line of their own
					String op = in.readLine();
					before = op.indexOf("ST_SAFE_MODE=2") >= 0;
					out.write(line.equals("op:" + op.length()) ? "op:OK\n" : "op:NG\n");
				} else if (line.startsWith("rd:")) {
					String rd = read(before);
					out.write("rd:" + rd.length() + "\n" + rd + ".\n");
				} else if (line.startsWith("wr:")) {
					String msg = in.readLine();
					msg = msg.substring(0, msg.lastIndexOf("."));
					if (msg.startsWith("COLLATION,")) {
						// COLLATION,<version>,,<collation data>: answered with md5 of the data
						String wr = device() + new md5(msg.substring(msg.indexOf(",,") + 2)).toString();
						out.write("wr:" + wr.length() + "\n" + wr + ".\n");
					} else {
						synchronized (data) {
							data.setProperty("before", data.getProperty("ticket"));
							data.setProperty("ticket", msg);
							int keyNo = line.indexOf(":", 3);
							data.setProperty("keyno", keyNo < 0 ? "" : line.substring(keyNo + 1));
						}
						System.out.println("DevControl: ticket written: " + msg);
						out.write("wr:OK\n");
					}
				}
				out.flush();
			}
			s.close();
		} catch (Exception e) {
			System.out.println("DevControl: " + e);
		}
	}

	/** DevType,DevVer,Name, */
	private String device()
	{
		return data.getProperty("type") + "," + data.getProperty("version") + "," + data.getProperty("name") + ",";
	}

	/** What rd: gives in this mode, from the ticket (or after ST_SAFE_MODE=2 the one before it). */
	private String read(boolean before)
	{
		synchronized (data) {
			String ticket = data.getProperty(before ? "before" : "ticket");
			if (mode.equals("NORMAL")) return ticket;
			if (mode.equals("SKIP")) return data.getProperty("keyno");
			// the ticket's one-time password: UserName,LastIP,CopyGuard,LastDate,SeqNo[,...]
			String[] t = ticket.split(",");
			String user = new md5(data.getProperty("name")).toString();
			String otp = new md5(user + t[4] + CommonKeyTable.getCommonKeyCode(user) + t[3]).toString();
			if (mode.equals("STRAIGHT")) return device() + otp.length() + "," + otp;
			return device() + otp;
		}
	}

	/** Usage: DevControl port data-file NORMAL|STRAIGHT|SKIP|COLLATION */
	public static void main(String[] args) throws Exception
	{
		DevControl device = new DevControl(Integer.parseInt(args[0]), args[1], args[2].toUpperCase());
		System.out.println("DevControl: " + device.mode + " device on localhost:" + device.getPort());
		device.join();
	}
}
