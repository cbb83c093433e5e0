/*
 * Runs pages against a drive holding USERKEY and USERKEY.sav under different SAFEMODE values. Each
 * test checks the page it ends on, what the ticket files hold afterwards, and how many answers the
 * control host gave. run redirects System.out while the page runs and counts the host's log lines,
 * so a test can tell a retry with the backup from a single try.
 */
package jp.zennoto.Applet.DispURL;

import static jp.zennoto.Applet.DispURL.AppletPage.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Browser;
import standin.ControlHost;

/** SAFE mode: the ticket's backup <KEYFLNM>.sav, kept on each rewrite and used when the ticket fails. */
public class SafeModeTest
{
	/**
	 * STALE differs from TICKET only in its fifth field, 7 instead of 1, which the host refuses.
	 */
	private static final String STALE = TICKET.replace(",1,STver", ",7,STver");

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ControlHost host;
	private File drive;
	private String base;
	private int requests;

	@Before
	public void setUp() throws Exception
	{
		drive = tmp.newFolder("drive");
		host = host(tmp.getRoot(), ACCOUNT);
		base = "http://localhost:" + host.getPort();
	}

	@After
	public void tearDown()
	{
		host.stop();
	}

	private String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(drive, name).toPath()));
	}

	/** Runs a page at once and returns the page it ends on; counts the control host's answers. */
	private String run(String safeMode) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			Browser b = open(tmp.getRoot(), params(host, drive, "SAFEMODE", safeMode));
			return waitLine(b, "showDocument", 0);
		} finally {
			System.setOut(out);
			// Counts occurrences of "ControlHost: ". For example, text with two of them splits
			// into three parts, giving 2. The -1 keeps a trailing empty part.
			requests = log.toString().split("ControlHost: ", -1).length - 1;
		}
	}

	@Test
	public void rewriteKeepsThePreviousTicketAsTheOnlyBackup() throws Exception
	{
		write(drive, "USERKEY", TICKET);
		write(drive, "USERKEY.sav", "an older backup");
		// SAFEMODE ON rewrites the ticket's fifth field to 2 and replaces the older .sav with the
		// ticket as it was before.
		assertEquals("showDocument " + base + "/next.html _self", run("ON"));
		assertEquals(TICKET, read("USERKEY.sav"));
		assertEquals("2", read("USERKEY").split(",")[4]);
		// Three files on the drive means no other backup copy was made.
		assertEquals(3, drive.list().length);  // USERKEY, USERKEY.sav, ST-Version
	}

	@Test
	public void staleTicketAuthenticatesWithTheBackupOnTheRetry() throws Exception
	{
		write(drive, "USERKEY", STALE);
		write(drive, "USERKEY.sav", TICKET);
		// SAFEMODE 1 behaves as ON. The stale ticket is refused, then the backup is accepted,
		// which takes two answers.
		assertEquals("showDocument " + base + "/next.html _self", run("1"));
		assertEquals(2, requests);
		assertEquals("2", read("USERKEY").split(",")[4]);
	}

	@Test
	public void unreadableOrMissingTicketFallsBackToTheBackup() throws Exception
	{
		write(drive, "USERKEY", "not a ticket");
		write(drive, "USERKEY.sav", TICKET);
		// An unreadable ticket sends no request of its own, so the backup is accepted with one
		// answer.
		assertEquals("showDocument " + base + "/next.html _self", run("ON"));
		assertEquals(1, requests);
		assertEquals("2", read("USERKEY").split(",")[4]);

		String next = read("USERKEY");
		new File(drive, "USERKEY").delete();
		// The rewritten ticket, now with fifth field 2, becomes the only backup, and it is
		// rewritten to 3.
		write(drive, "USERKEY.sav", next);
		assertEquals("showDocument " + base + "/next.html _self", run("ON"));
		assertEquals("3", read("USERKEY").split(",")[4]);
	}

	@Test
	public void theRetryHappensOnceOnly() throws Exception
	{
		write(drive, "USERKEY", STALE);
		write(drive, "USERKEY.sav", STALE.replace(",7,STver", ",8,STver"));
		// The stale ticket and its backup (fifth field 8) are both refused. After two answers the
		// page ends on 410 without a third try.
		assertEquals("showDocument " + base + "/error/410.html _self", run("ON"));
		assertEquals(2, requests);

		write(drive, "USERKEY", "not a ticket");
		assertEquals("showDocument " + base + "/error/410.html _self", run("ON"));
		assertEquals(1, requests);
	}

	@Test
	public void withoutSafeModeTheBackupIsNotUsed() throws Exception
	{
		write(drive, "USERKEY", STALE);
		write(drive, "USERKEY.sav", TICKET);
		// With OFF, the refused ticket ends on 410 after one answer, and a missing ticket ends on
		// page 3 without asking the host.
		assertEquals("showDocument " + base + "/error/410.html _self", run("OFF"));
		assertEquals(1, requests);

		new File(drive, "USERKEY").delete();
		assertEquals("showDocument " + base + "/error/3.html _self", run("OFF"));
		assertEquals(0, requests);
	}
}
