package jp.zennoto.Applet.DispURL;

import static jp.zennoto.Applet.DispURL.AppletPage.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Browser;
import standin.ControlHost;

/** The password change dialog, opened at once (APPTYPE 2) or after an expired password (413). */
public class PasswordChangeTest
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
	}

	@After
	public void tearDown()
	{
		// host is set by account(), so every test must call it before anything can fail.
		host.stop();
	}

	/** Starts the control host with alice's account, its flags (expired, invalidated) as given. */
	private void account(String flags) throws Exception
	{
		// ACCOUNT ends in ",0,0", so "1,0" marks the password expired and "0,1" the ticket
		// invalidated.
		host = host(tmp.getRoot(), ACCOUNT.replaceAll("0,0$", flags));
		base = "http://localhost:" + host.getPort();
	}

	private static ChangePasswdDialog dialog() throws InterruptedException
	{
		// Polls about 5 s (100 rounds of 50 ms). The dialog appears on the event thread, not
		// before the click or open returns.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof ChangePasswdDialog && w.isShowing()) return (ChangePasswdDialog)w;
			}
			Thread.sleep(50);
		}
		// fail throws, so the return below is never reached.
		fail("no change dialog");
		return null;
	}

	private static void change(ChangePasswdDialog d, String old, String now, String retype) throws Exception
	{
		d.oldPasswdtextField.setText(old);
		d.newPasswdtextField.setText(now);
		d.retypePasswdtextField.setText(retype);
		click(d.OK_button);
	}

	/** Authenticates with an expired password, which opens the dialog from the event thread. */
	private ChangePasswdDialog expired(Browser b) throws Exception
	{
		find(applet(b).ap, TextField.class).setText("alice-pass");
		click(find(applet(b).ap, Button.class));
		ChangePasswdDialog d = dialog();
		assertEquals("You reached your password limit. Please change your password!", d.statusLabel.getText());
		return d;
	}

	@Test(timeout = 60000)
	public void changeAtOnceOnTheLastTryShowsTheResultPageAndTheNewPasswordAuthenticates() throws Exception
	{
		account("0,0");
		final Browser b = page(tmp.getRoot(), params(host, drive, "APPTYPE", "2"));
		// With APPTYPE 2 the dialog opens during open, so open runs on its own thread while this
		// thread drives the dialog. The join below expects it to end once the change is done.
		Thread init = new Thread() { public void run() { try { b.open(); } catch (Exception e) { throw new RuntimeException(e); } } };
		init.start();
		ChangePasswdDialog d = dialog();
		assertEquals("Please change your password.", d.statusLabel.getText());
		// The two wrong old passwords use two tries, so the right one below is the last try.
		change(d, "wrong", "new-pass", "new-pass");
		change(d, "wrong", "new-pass", "new-pass");
		// what the dialog's handler throws on the event thread
		final List<Throwable> thrown = new Vector<Throwable>();
		// Exceptions thrown on the event thread do not reach this thread, so they are collected
		// here and the handler is reset afterwards.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { thrown.add(e); }
		});
		try {
			change(d, "alice-pass", "new-pass", "new-pass");
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		assertEquals("[]", thrown.toString());
		assertEquals("You chaned your passwd succcessfully. this dialog will be closed by system.", d.statusLabel.getText());
		// After a change at once, the result page is error page 310 and exactly these two lines
		// are recorded.
		assertEquals("[showDocument " + base + "/error/310.html _self, showStatus パスワード変更成功]", b.lines.toString());
		assertFalse(d.isShowing());
		init.join(5000);
		assertFalse(init.isAlive());

		// A fresh page authenticates with new-pass, which shows the host kept the new password.
		Browser again = open(tmp.getRoot(), params(host, drive, "APPTYPE", "1", "INITSW", "0"));
		find(applet(again).ap, TextField.class).setText("new-pass");
		click(find(applet(again).ap, Button.class));
		assertEquals("showDocument " + base + "/next.html _self", waitLine(again, "showDocument", 0));
	}

	@Test(timeout = 60000)
	public void expiredPasswordIsChangedAfterChecksThatUseNoTry() throws Exception
	{
		account("1,0");
		Browser b = open(tmp.getRoot(), params(host, drive, "APPTYPE", "1", "INITSW", "0", "ACSMODE", "2"));
		ChangePasswdDialog d = expired(b);
		// Five local checks follow: empty old, empty new, empty retype, a retype differing only in
		// case, and a blank password. None uses a try, so the sixth change still succeeds.
		change(d, "", "new-pass", "new-pass");
		assertEquals("Please input your old password.", d.statusLabel.getText());
		change(d, "alice-pass", "", "new-pass");
		assertEquals("Please input your new password.", d.statusLabel.getText());
		change(d, "alice-pass", "new-pass", "");
		assertEquals("Please retype.", d.statusLabel.getText());
		change(d, "alice-pass", "new-pass", "New-pass");
		assertEquals("Input correctly.", d.statusLabel.getText());
		change(d, "alice-pass", " ", " ");
		assertEquals("Your new password is invalid format. Please try again another word.", d.statusLabel.getText());
		assertNull(waitLine(b, "showDocument", 0));
		change(d, "alice-pass", "new-pass", "new-pass");
		String doc = waitLine(b, "showDocument", 1000);
		assertTrue(doc, doc.matches("showDocument " + base + "/next.html\\?AUTHID=\\w{32} _self"));
		assertFalse(d.isShowing());
	}

	@Test(timeout = 60000)
	public void thirdRefusedChangeEndsOnTheErrorPage() throws Exception
	{
		account("1,0");
		Browser b = open(tmp.getRoot(), params(host, drive, "APPTYPE", "1", "INITSW", "0"));
		ChangePasswdDialog d = expired(b);
		// Each refused old password uses a try. The first two only set the status, and the third
		// ends on page 420.
		change(d, "wrong", "new-pass", "new-pass");
		assertEquals("Password was not modified. Please try again.", d.statusLabel.getText());
		change(d, "wrong", "new-pass", "new-pass");
		assertNull(waitLine(b, "showDocument", 0));
		change(d, "wrong", "new-pass", "new-pass");
		assertEquals("showDocument " + base + "/error/420.html _self", waitLine(b, "showDocument", 1000));
		assertEquals("showStatus Unable to change password", waitLine(b, "showStatus", 0));
		assertFalse(d.isShowing());
	}

	@Test(timeout = 60000)
	public void invalidatedTicketEndsTheChange() throws Exception
	{
		account("0,1");
		final Browser b = page(tmp.getRoot(), params(host, drive, "APPTYPE", "2"));
		// As in the first test, open blocks on the dialog and so runs on a separate thread. An
		// invalidated ticket ends the change on page 472.
		new Thread() { public void run() { try { b.open(); } catch (Exception e) { throw new RuntimeException(e); } } }.start();
		change(dialog(), "alice-pass", "new-pass", "new-pass");
		assertEquals("showDocument " + base + "/error/472.html _self", waitLine(b, "showDocument", 1000));
		assertEquals("showStatus Your ticket was invalidated by system. Please contact with system manager.", waitLine(b, "showStatus", 0));
	}

	@Test(timeout = 60000)
	public void closingTheDialogGivesTheCancelPage() throws Exception
	{
		account("1,0");
		Browser b = open(tmp.getRoot(), params(host, drive, "APPTYPE", "1", "INITSW", "0"));
		ChangePasswdDialog d = expired(b);
		// Closing the dialog is a cancel, which ends on page 470.
		close(d);
		assertEquals("showDocument " + base + "/error/470.html _self", waitLine(b, "showDocument", 1000));
		assertEquals("showStatus Canceled to changing password", waitLine(b, "showStatus", 0));
		assertFalse(d.isShowing());
	}
}
