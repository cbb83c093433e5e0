package jp.zennoto.Applet.DispURL;

import static jp.zennoto.Applet.DispURL.AppletPage.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.TextField;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import jp.zennoto.Applet.lib.CommonKeyTable;
import jp.zennoto.Applet.lib.ScriptedDevice;
import jp.zennoto.Applet.lib.md5;
import standin.Browser;
import standin.ControlHost;
import standin.DevControl;

/** Device tickets (drive STDEVCTL) through the device stand-in, on a host that names Windows. */
public class DeviceTest
{
	private static final String BOB = new md5("bob").toString();

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ControlHost host;
	private DevControl device;
	private String base;

	@Before
	public void setUp() throws Exception
	{
		// The account matches the name bob whose md5 string appears in the device's ticket.
		host = host(tmp.getRoot(), BOB + ",1,20261201120000,bob-pass,USERKEY,0,0");
		base = "http://localhost:" + host.getPort();
	}

	@After
	public void tearDown() throws Exception
	{
		host.stop();
		if (device != null) device.close();
	}

	private void device(String mode) throws Exception
	{
		// The device file gives type, version, name, keyno and a ticket whose fifth field is 1.
		write(tmp.getRoot(), "device.txt", "type=STKEY\nversion=1.0\nname=bob\nkeyno=0123abcd\n"
				+ "ticket=" + BOB + ",127.0.0.1,0,20261201120000,1,STver-3.2\n");
		device = new DevControl(0, new File(tmp.getRoot(), "device.txt").getPath(), mode);
	}

	/** Runs a page on the device at port at once, os.name naming Windows, and returns its page. */
	private Browser run(int port, String... extra) throws Exception
	{
		List<String> p = new ArrayList<String>(Arrays.asList(params(host, tmp.getRoot(), "ACSDRV", "STDEVCTL", "DEVHOST", "localhost:" + port, "ACSMODE", "2")));
		p.addAll(Arrays.asList(extra));
		return openOn("Windows 10", tmp.getRoot(), p.toArray(new String[0]));
	}

	private String page(int port) throws Exception
	{
		return waitLine(run(port), "showDocument", 0);
	}

	@Test
	public void normalDeviceTicketIsProvedAndRewritten() throws Exception
	{
		device("NORMAL");
		assertTrue(page(device.getPort()).matches("showDocument " + base + "/next.html\\?AUTHID=\\w{32} _self"));
		// the second proof needs the ticket that the first wrote to the device
		assertTrue(page(device.getPort()).matches("showDocument " + base + "/next.html\\?AUTHID=\\w{32} _self"));
	}

	@Test
	public void straightDeviceSendsItsAuthStringAndIsRewritten() throws Exception
	{
		device("STRAIGHT");
		assertTrue(page(device.getPort()).matches("showDocument " + base + "/next.html\\?AUTHID=\\w{32} _self"));
		assertTrue(page(device.getPort()).matches("showDocument " + base + "/next.html\\?AUTHID=\\w{32} _self"));
	}

	@Test
	public void skipDeviceHandsOnItsKeyNoWithoutTheServer() throws Exception
	{
		// In SKIP mode the host is stopped first, so the code in the URL can only come from the
		// device: its keyno 0123abcd.
		device("SKIP");
		host.stop();
		assertEquals("showDocument " + base + "/next.html?AUTHID=0123abcd _self", page(device.getPort()));
	}

	@Test
	public void collationDeviceAnswersTheServersChallenge() throws Exception
	{
		device("COLLATION");
		assertTrue(page(device.getPort()).matches("showDocument " + base + "/next.html\\?AUTHID=\\w{32} _self"));
	}

	@Test
	public void deviceThatIsNotRunningGivesNoTicket() throws Exception
	{
		device("NORMAL");
		int port = device.getPort();
		// The port is kept but nothing listens on it any more, so the page finds no ticket and
		// ends on page 3.
		device.close();
		Browser b = run(port);
		assertEquals("showDocument " + base + "/error/3.html _self", waitLine(b, "showDocument", 0));
		assertEquals("showStatus Could not find a ticket. ", waitLine(b, "showStatus", 0));
	}

	@Test
	public void passwordWindowCanBeTriedAgainAfterADeviceFailure() throws Exception
	{
		// a device that refuses its options: an op: answer that is not OK follows its status
		ScriptedDevice refusing = new ScriptedDevice("st:9\nOK NORMAL\nop:NG\n", "", "");
		// a collation device whose control host does not answer
		device("COLLATION");
		host.stop();
		// Both failures must leave the button enabled and show no page, so the user can try again.
		for (int port : new int[] { refusing.getPort(), device.getPort() }) {
			Browser b = run(port, "APPTYPE", "1", "INITSW", "0");
			find(applet(b).ap, TextField.class).setText("bob-pass");
			Button button = find(applet(b).ap, Button.class);
			clickOn("Windows 10", button);
			assertTrue(button.isEnabled());
			assertNull(waitLine(b, "showDocument", 0));
		}
	}

	@Test
	public void failedCollationSendsAnEmptyKind() throws Exception
	{
		// a control host that asks for a collation and keeps the answer it is sent
		final List<String> commands = new ArrayList<String>();
		HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The handler records the first line of each request body. It answers 390 with a collation
		// request to the command containing COLLATION_GET, and 420 to every other command.
		fake.createContext("/@OniDekaCTL", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				InputStream in = ex.getRequestBody();
				String command = new String(in.readAllBytes()).split("\n")[0].trim();
				commands.add(command);
				byte[] body = (command.contains("COLLATION_GET") ? "390:x\nUSERKEY\nDDS;abc\n" : "420:x\n\n\n").getBytes();
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		fake.start();
		String fakeHost = "localhost:" + fake.getAddress().getPort();
		// the device refuses the collation: its wr: reply has no closing "."
		ScriptedDevice broken = new ScriptedDevice("st:12\nOK COLLATION\n", "rd:16\nSTKEY,1.0,bob,xy.\n", "wr:3\nabcd\n");
		try {
			Browser b = run(broken.getPort(), "CTLHOST", fakeHost, "NEXTURL", "http://" + fakeHost + "/next.html");
			// The 420 the fake host gives to the second command becomes the error page.
			assertEquals("showDocument http://" + fakeHost + "/error/420.html _self", waitLine(b, "showDocument", 0));
		} finally {
			fake.stop(0);
		}
		// The second recorded command is the collation answer. Its second comma field is decrypted
		// with the md5 string of BOB's md5 string as key. split with -1 keeps the empty trailing
		// field, which is the kind the test expects to be empty.
		String[] f = commands.get(1).split(",");
		assertEquals("COLLATION_RES", f[4]);
		assertEquals("", CommonKeyTable.decrypt(new md5(BOB).toString(), f[1]).split(",", -1)[1]);
	}
}
