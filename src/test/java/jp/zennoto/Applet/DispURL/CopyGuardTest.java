package jp.zennoto.Applet.DispURL;

import static jp.zennoto.Applet.DispURL.AppletPage.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Browser;
import standin.ControlHost;

/**
 * Copy-guarded tickets on a host that names Windows: the drive's volume serial, read through the
 * stand-in for cmd.exe on the PATH, seeds the one-time password. A drive X: is the directory
 * "X:\" under the working directory.
 */
public class CopyGuardTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File drive;
	private ControlHost host;

	@Before
	public void setUp() throws Exception
	{
		drive = new File("Q:\\");
		drive.mkdir();
		write(drive, "USERKEY", TICKET.replace(",0,", ",1,"));
		// the account is bound to the serial of the drive, as the stand-in prints it
		Process vol = new ProcessBuilder("cmd.exe", "/c", "vol", "Q:").start();
		String serial = new Scanner(vol.getInputStream()).findWithinHorizon("\\w{4}-\\w{4}", 0);
		host = host(tmp.getRoot(), ACCOUNT + "," + serial);
	}

	@After
	public void tearDown() throws Exception
	{
		host.stop();
		for (File f : drive.listFiles()) f.delete();
		drive.delete();
	}

	@Test
	public void copyGuardedTicketIsSeededWithItsDrivesSerial() throws Exception
	{
		Browser b = openOn("Windows 10", tmp.getRoot(), params(host, new File("Q:"), "ACSMODE", "2"));
		assertTrue(waitLine(b, "showDocument", 0).matches("showDocument http://localhost:" + host.getPort() + "/next.html\\?AUTHID=\\w{32} _self"));
		String[] t = new String(Files.readAllBytes(new File(drive, "USERKEY").toPath())).split(",");
		assertEquals("1", t[2]);
		assertEquals("2", t[4]);
	}

	@Test
	public void driveWhoseSerialCannotBeReadGivesMessage22() throws Exception
	{
		// "1:" is a drive to the applet, but no drive letter to ask the volume command about
		File one = new File("1:\\");
		one.mkdir();
		try {
			write(one, "USERKEY", TICKET.replace(",0,", ",1,"));
			Browser b = openOn("Windows 10", tmp.getRoot(), params(host, new File("1:"), "INITSW", "1"));
			assertEquals("showDocument http://localhost:" + host.getPort() + "/error/22.html _self", waitLine(b, "showDocument", 0));

			// the password window reports it and can be tried again
			b = openOn("Windows 10", tmp.getRoot(), params(host, new File("1:"), "APPTYPE", "1", "INITSW", "0"));
			find(applet(b).ap, TextField.class).setText("alice-pass");
			Button button = find(applet(b).ap, Button.class);
			clickOn("Windows 10", button);
			assertEquals("Can not use the ticket.", ((Label)applet(b).ap.getComponent(3)).getText());
			assertTrue(button.isEnabled());
		} finally {
			for (File f : one.listFiles()) f.delete();
			one.delete();
		}
	}
}
