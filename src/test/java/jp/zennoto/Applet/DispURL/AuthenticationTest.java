package jp.zennoto.Applet.DispURL;

import static jp.zennoto.Applet.DispURL.AppletPage.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Browser;
import standin.ControlHost;

/** Ticket and password authentication, and cancel, against the control host stand-in. */
public class AuthenticationTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ControlHost host;
	private File drive;
	private String base;

	@Before
	public void setUp() throws Exception
	{
		drive = tmp.newFolder("drive");
		write(drive, "USERKEY", TICKET);
		// The host is started on port 0 and reports the port it got, so base must be read from it
		// after starting.
		host = host(tmp.getRoot(), ACCOUNT);
		base = "http://localhost:" + host.getPort();
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	private String ticket() throws Exception
	{
		return new String(Files.readAllBytes(new File(drive, "USERKEY").toPath()));
	}

	@Test
	public void ticketAuthenticationAtOnceSendsTheCodeAndRewritesTheTicket() throws Exception
	{
		Browser b = open(tmp.getRoot(), params(host, drive, "ACSMODE", "2"));
		// ACSMODE 2 with no INITSW authenticates during open itself, so the document line is
		// already there without a click.
		String doc = waitLine(b, "showDocument", 0);
		// Mode 2 appends AUTHID= and 32 lowercase hex characters as the query of NEXTURL.
		assertTrue(doc, doc.matches("showDocument " + base + "/next.html\\?AUTHID=[0-9a-f]{32} _self"));
		String[] t = ticket().split(",");
		assertEquals(USER, t[0]);
		// The fifth ticket field is 1 in TICKET and must be 2 after the rewrite.
		assertEquals("2", t[4]);
		assertFalse(applet(b).ap.isShowing());
	}

	@Test
	public void ticketAuthenticationByTheButton() throws Exception
	{
		// INITSW 0 keeps the window up until its button is pressed, and REQWAIT 1500 makes the
		// wait from click to document at least 1500 ms. Mode 3 sends no code in the URL.
		Browser b = open(tmp.getRoot(), params(host, drive, "ACSMODE", "3", "INITSW", "0", "REQWAIT", "1500"));
		assertTrue(applet(b).ap.isShowing());
		// Nothing may be shown before the click.
		assertNull(waitLine(b, "showDocument", 0));
		long start = System.currentTimeMillis();
		click(find(applet(b).ap, Button.class));
		assertEquals("showDocument " + base + "/next.html _self", waitLine(b, "showDocument", 0));
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertFalse(applet(b).ap.isShowing());
	}

	@Test
	public void passwordAuthentication() throws Exception
	{
		// APPTYPE 1 gives the password window, whose text field masks input with '*'.
		Browser b = open(tmp.getRoot(), params(host, drive, "APPTYPE", "1", "INITSW", "0", "ACSMODE", "2"));
		DispURL a = applet(b);
		TextField password = find(a.ap, TextField.class);
		assertEquals('*', password.getEchoChar());
		password.setText("alice-pass");
		click(find(a.ap, Button.class));
		assertTrue(waitLine(b, "showDocument", 0).startsWith("showDocument " + base + "/next.html?AUTHID="));
		assertEquals("2", ticket().split(",")[4]);
	}

	@Test
	public void cancelShowsTheCancelPage() throws Exception
	{
		// Closing the window instead of clicking shows ERRURLBASE plus AUTH_CANCEL_CODE plus
		// .html, and leaves the ticket file as it was.
		Browser b = open(tmp.getRoot(), params(host, drive, "INITSW", "0", "AUTH_CANCEL_CODE", "480"));
		close(applet(b).ap);
		assertEquals("showDocument " + base + "/error/480.html _self", waitLine(b, "showDocument", 0));
		assertEquals("showStatus Authent applet was canceled", waitLine(b, "showStatus", 0));
		assertEquals(TICKET, ticket());
	}

	/** The status line of the authentication window (its fourth component). */
	private static String status(Browser b)
	{
		// Index 3 depends on the order in which the window adds its components.
		return ((Label)applet(b).ap.getComponent(3)).getText();
	}

	@Test
	public void urlCarriesTheCodePerAcsModeAndReplacesTheCacheTag() throws Exception
	{
		// Each row holds ACSMODE, NEXTURL, ENABLECACHETAG and the regex of the expected URL. Mode
		// 1 replaces the AUTHIDold path segment. Modes 2 and 4 drop the old AUTHID parameter and
		// append the new one. An existing st_nocache keeps its place but gets a 13-digit value.
		// Mode 3, the URL on port 1 and the relative URL (resolved against the page's folder)
		// carry no code.
		String[][] cases = {
			{ "1", base + "/AUTHIDold/next.html", "0", base + "/AUTHID(\\w{32})/next.html" },
			{ "2", base + "/next.html?AUTHID=old&x=1", "0", base + "/next.html\\?x=1&AUTHID=(\\w{32})" },
			{ "4", base + "/next.html?x=1&AUTHID=old", "1", base + "/next.html\\?x=1&AUTHID=(\\w{32})&st_nocache=\\d+" },
			{ "2", base + "/next.html?st_nocache=1&x=2", "1", base + "/next.html\\?st_nocache=\\d{13}&x=2&AUTHID=(\\w{32})" },
			{ "5", base + "/next.html?x=1&st_nocache=5&y=2", "ON", base + "/next.html\\?x=1&st_nocache=\\d{13}&y=2&AUTHID=(\\w{32})" },
			{ "3", base + "/next.html", "0", base + "/next.html" },
			{ "2", "http://localhost:1/next.html", "0", "http://localhost:1/next.html" },
			{ "2", "next.html", "0", tmp.getRoot().toURI() + "next.html" },
		};
		for (String[] c : cases) {
			Browser b = open(tmp.getRoot(), params(host, drive, "ACSMODE", c[0], "NEXTURL", c[1], "ENABLECACHETAG", c[2]));
			String doc = waitLine(b, "showDocument", 0);
			assertTrue(doc, doc.matches("showDocument " + c[3] + " _self"));
		}
	}

	@Test
	public void ticketThatCannotBeReadOrFoundEndsOnItsErrorPage() throws Exception
	{
		// A ticket of four fields cannot be read, which gives error page 4.
		write(drive, "USERKEY", USER + ",127.0.0.1,0,20261201120000");
		Browser b = open(tmp.getRoot(), params(host, drive));
		assertEquals("showDocument " + base + "/error/4.html _self", waitLine(b, "showDocument", 0));
		assertEquals("showStatus Could not read the ticket. ", waitLine(b, "showStatus", 0));

		// KEYFLNM names a file that is not on the drive, which gives error page 3.
		b = open(tmp.getRoot(), params(host, drive, "KEYFLNM", "OTHERKEY"));
		assertEquals("showDocument " + base + "/error/3.html _self", waitLine(b, "showDocument", 0));
		assertEquals("showStatus Could not find a ticket. ", waitLine(b, "showStatus", 0));

		// With the window shown, the same failure only sets the status line and shows no page.
		b = open(tmp.getRoot(), params(host, drive, "KEYFLNM", "OTHERKEY", "INITSW", "0"));
		click(find(applet(b).ap, Button.class));
		assertEquals("Could not find a ticket. ", status(b));
		assertNull(waitLine(b, "showDocument", 0));
	}

	@Test
	public void refusedTicketEndsOnTheErrorPageAfterTheThirdTry() throws Exception
	{
		// A fifth field of 7 does not match the host. The first two clicks only report it, and the
		// third ends on page 410.
		write(drive, "USERKEY", USER + ",127.0.0.1,0,20261201120000,7,STver-3.2");
		Browser b = open(tmp.getRoot(), params(host, drive, "INITSW", "0"));
		Button button = find(applet(b).ap, Button.class);
		click(button);
		click(button);
		assertEquals("Ticket mismatch", status(b));
		assertNull(waitLine(b, "showDocument", 0));
		click(button);
		assertEquals("showDocument " + base + "/error/410.html _self", waitLine(b, "showDocument", 0));
		assertEquals("showStatus Ticket mismatch", waitLine(b, "showStatus", 0));
	}

	@Test
	public void invalidatedTicketEndsAtOnce() throws Exception
	{
		host.stop();
		// replaceAll turns the account's trailing ",0,0" into ",0,1", which invalidates the
		// ticket. This ends on page 476 after one click, without further tries.
		host = host(tmp.getRoot(), ACCOUNT.replaceAll("0$", "1"));
		base = "http://localhost:" + host.getPort();
		Browser b = open(tmp.getRoot(), params(host, drive, "INITSW", "0"));
		click(find(applet(b).ap, Button.class));
		assertEquals("showDocument " + base + "/error/476.html _self", waitLine(b, "showDocument", 0));
		assertEquals("showStatus Your ticket was invalidated by system. Please contact with system manager.", waitLine(b, "showStatus", 0));
	}

	/**
	 * Trace: the empty click counts no try, the two "wrong" clicks count two, and the fourth click
	 * with the right password still succeeds as the third try.
	 */
	@Test
	public void emptyPasswordUsesNoTryAndAWrongOneIsReported() throws Exception
	{
		Browser b = open(tmp.getRoot(), params(host, drive, "APPTYPE", "1", "INITSW", "0"));
		TextField password = find(applet(b).ap, TextField.class);
		Button button = find(applet(b).ap, Button.class);
		click(button);
		assertEquals("Password is required!", status(b));
		password.setText("wrong");
		click(button);
		assertEquals("Authentication Failed. ", status(b));
		click(button);
		assertNull(waitLine(b, "showDocument", 0));
		password.setText("alice-pass");
		click(button);
		assertEquals("showDocument " + base + "/next.html _self", waitLine(b, "showDocument", 0));
	}
}
