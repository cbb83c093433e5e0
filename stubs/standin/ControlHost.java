/*
 * Control host stand-in: plays the control host server, the outside sign-in service that the
 * applet proves its ticket to (permit.getResult POSTs its command to /@OniDekaCTL). No registry
 * serves that server; this plain stand-in answers from the accounts it reads from a small file
 * (see stubs/accounts.txt), checking each one-time password against the account's current SeqNo
 * and LastDate and advancing them on success. Its state lives in memory only.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jp.zennoto.Applet.lib.CommonKeyTable;
import jp.zennoto.Applet.lib.md5;
import jp.zennoto.Applet.lib.rc4;

public class ControlHost implements HttpHandler
{
	/** One line of the accounts file. */
	static class Account
	{
		String user;
		int seqNo;
		String lastDate;
		String password;
		String keyFile;
		boolean expired;
		boolean invalid;
		/** The volume serial a copy-guarded ticket is bound to, or null. */
		String serial;
	}

	/** The kind of collation asked of a device. */
	private static final String KIND = "DDS";

	private Map<String,Account> accounts = new HashMap<String,Account>();
	/** The collation data last sent to each user, awaiting the device's answer. */
	private Map<String,String> challenges = new HashMap<String,String>();
	private HttpServer server;

	/**
	 * Reads the accounts (lines of: user id, SeqNo, LastDate, password, key file name, password
	 * expired 0/1, ticket invalidated 0/1, and optionally the volume serial of a copy-guarded
	 * ticket's drive; # starts a comment) and listens on localhost:port
	 * (0 takes a free port).
	 */
	public ControlHost(int port, String accountsFile) throws Exception
	{
		BufferedReader r = new BufferedReader(new FileReader(accountsFile));
		for (String line; (line = r.readLine()) != null; ) {
			if (line.trim().length() == 0 || line.startsWith("#")) continue;
			String[] f = line.trim().split(",", -1);
			Account a = new Account();
			a.user = f[0];
			a.seqNo = Integer.parseInt(f[1]);
			a.lastDate = f[2];
			a.password = f[3];
			a.keyFile = f[4];
			a.expired = f[5].equals("1");
			a.invalid = f[6].equals("1");
			if (f.length > 7) a.serial = f[7];
			accounts.put(a.user, a);
		}
		r.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/@OniDekaCTL", this);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange ex)
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(ex.getRequestBody(), "UTF-8"));
			String command = in.readLine();
			while (in.readLine() != null) ;
			String answer = answer(command == null ? "" : command.trim());
			System.out.println("ControlHost: " + answer.substring(0, answer.indexOf("\n")));
			byte[] body = answer.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			System.out.println("ControlHost: " + e);
			ex.close();
		}
	}

	/** The answer's three lines to one command line. */
	synchronized String answer(String command)
	{
		if (!command.startsWith("X-ONIAUTHENT:")) return "400:Bad request\n\n\n";
		String[] f = command.substring("X-ONIAUTHENT:".length()).split(",", -1);
		if (f.length < 7) return "400:Bad request\n\n\n";
		Account a = accounts.get(f[0]);
		String mode = f[f.length - 3];
		if (a == null) return "411:Unknown user\n\n\n";
		if (a.invalid) return mode.equals("CHANGEPASSWD") ? "472:Ticket invalidated\n\n\n" : "476:Ticket invalidated\n\n\n";
		String seed = CommonKeyTable.getCommonKeyCode(a.user);
		// a copy-guarded ticket is seeded with its drive's volume serial
		String otp = a.user + a.seqNo + (a.serial != null ? a.serial : seed) + a.lastDate;
		if (mode.equals("WITHPASS")) {
			if (!f[1].equals(new md5(otp + a.password).toString())) return "420:Authentication failed\n\n\n";
			return advance(a, a.expired ? "413:Password expired" : "310:Authentication OK");
		}
		if (mode.equals("CHANGEPASSWD")) {
			if (!f[1].equals(new md5(a.password).toString())) return "420:Old password does not match\n\n\n";
			String password = newPassword(f[2]);
			if (password.trim().length() == 0) return "471:New password refused\n\n\n";
			a.password = password;
			a.expired = false;
			return advance(a, "310:Password changed");
		}
		if (mode.equals("COLLATION_GET")) {
			// user,otp,commonKey,time under the user's common key
			String[] p = CommonKeyTable.decrypt(a.user, f[1]).split(",", -1);
			if (p.length != 4 || !p[0].equals(a.user) || !p[2].equals(seed)) return "420:Collation request refused\n\n\n";
			String collation = KIND + ";" + new md5(a.user + p[3] + p[1]).toString();
			challenges.put(a.user, collation);
			return "390:Collation\n" + a.keyFile + "\n" + collation + "\n";
		}
		if (mode.equals("COLLATION_RES")) {
			// user,kind,,time,answer under md5 of the user id
			String[] p = CommonKeyTable.decrypt(new md5(a.user).toString(), f[1]).split(",", -1);
			String collation = challenges.remove(a.user);
			if (collation == null || p.length != 5 || !p[0].equals(a.user) || !p[1].equals(KIND)
					|| !p[4].equals(new md5(collation).toString())) return "420:Collation failed\n\n\n";
			return "370:Collation OK\n" + a.keyFile + "\n" + a.lastDate + "," + a.seqNo + "," + new md5(a.user + collation).toString() + "\n";
		}
		// NORMAL, or a STRAIGHT device's type: a ticket
		if (!f[1].equals(new md5(otp).toString())) return "410:Ticket mismatch\n\n\n";
		return advance(a, "310:Authentication OK");
	}

	/** The new password from its hex rc4 form, under the key the applet's permit uses. */
	private static String newPassword(String hex)
	{
		rc4 r = new rc4();
		short[] data = new short[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (short)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		r.rc4engine(data, r.makeKey("OniKEYVer2.0"));
		return r.ShortToString(data);
	}

	/** Advances the account's ticket and answers with its new tail LastDate,SeqNo,KeyNo. */
	private String advance(Account a, String status)
	{
		a.seqNo++;
		a.lastDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String keyNo = new md5(a.user + a.seqNo + a.lastDate).toString();
		return status + "\n" + a.keyFile + "\n" + a.lastDate + "," + a.seqNo + "," + keyNo + "\n";
	}

	/** Usage: ControlHost port accounts-file */
	public static void main(String[] args) throws Exception
	{
		ControlHost host = new ControlHost(Integer.parseInt(args[0]), args[1]);
		System.out.println("ControlHost: listening on localhost:" + host.getPort());
	}
}
