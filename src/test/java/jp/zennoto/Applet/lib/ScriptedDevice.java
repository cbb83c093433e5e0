package jp.zennoto.Applet.lib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: a device service on a free local port that gives each request (st:, op:, rd:,
 * wr:) the reply written for its prefix, so that replies the device stand-in never gives can be
 * tried. The replies are st, rd and wr, in that order; op: is always OK.
 */
public class ScriptedDevice extends Thread
{
	private ServerSocket server;
	private String st, rd, wr;

	public ScriptedDevice(String st, String rd, String wr) throws Exception
	{
		this.st = st;
		this.rd = rd;
		this.wr = wr;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		setDaemon(true);
		start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void run()
	{
		try {
			while (true) {
				Socket s = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				OutputStream out = s.getOutputStream();
				for (String line; (line = in.readLine()) != null && !line.startsWith("cl:"); ) {
					if (line.startsWith("op:") || line.startsWith("wr:")) in.readLine();
					String reply = line.startsWith("st:") ? st : line.startsWith("op:") ? "op:OK\n" : line.startsWith("rd:") ? rd : wr;
					out.write(reply.getBytes());
					out.flush();
				}
				s.close();
			}
		} catch (Exception e) {
		}
	}
}
