package jp.zennoto.Applet.DispURL;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.zennoto.Applet.lib.md5;
import standin.Browser;
import standin.ControlHost;

/**
 * Test helper: writes applet pages, tickets and accounts, runs a page in the browser stand-in as
 * its main does, and clicks as a user would.
 */
class AppletPage
{
	static final String USER = new md5("alice").toString();
	static final String ACCOUNT = USER + ",1,20261201120000,alice-pass,USERKEY,0,0";
	static final String TICKET = USER + ",127.0.0.1,0,20261201120000,1,STver-3.2";

	static File write(File dir, String name, String text) throws Exception
	{
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	static ControlHost host(File dir, String... accounts) throws Exception
	{
		return new ControlHost(0, write(dir, "accounts.txt", String.join("\n", accounts) + "\n").getPath());
	}

	/** The parameters of a page on the control host h, its ticket drive, and then extra ones. */
	static String[] params(ControlHost h, File drive, String... extra)
	{
		List<String> p = new ArrayList<String>(Arrays.asList("KEYID", "AUTHID", "LANG", "ENGLISH",
				"CTLHOST", "localhost:" + h.getPort(), "NEXTURL", "http://localhost:" + h.getPort() + "/next.html",
				"ERRURLBASE", "/error/", "ACSDRV", drive.getPath()));
		p.addAll(Arrays.asList(extra));
		return p.toArray(new String[0]);
	}

	static Browser open(File dir, String... params) throws Exception
	{
		Browser b = page(dir, params);
		b.open();
		return b;
	}

	/** Opens a page as open does, with os.name naming os to the applet and restored afterwards. */
	static Browser openOn(String os, File dir, String... params) throws Exception
	{
		// the JDK's own toolkit and process code start under the real os.name first
		Toolkit.getDefaultToolkit();
		Class.forName("java.lang.ProcessImpl");
		String real = System.getProperty("os.name");
		System.setProperty("os.name", os);
		try {
			return open(dir, params);
		} finally {
			System.setProperty("os.name", real);
		}
	}

	/** The browser stand-in on a page with these parameters, not yet started. */
	static Browser page(File dir, String... params) throws Exception
	{
		StringBuilder html = new StringBuilder("<html><body>\n<applet code=\"jp.zennoto.Applet.DispURL.DispURL.class\" width=1 height=1>\n");
		for (int i = 0; i < params.length; i += 2) {
			html.append("<param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1].replace("&", "&amp;")).append("\">\n");
		}
		html.append("</applet>\n</body></html>\n");
		File page = File.createTempFile("page", ".html", dir);
		write(dir, page.getName(), html.toString());
		return new Browser(page.getPath());
	}

	static DispURL applet(Browser b)
	{
		return (DispURL)b.getApplets().nextElement();
	}

	/** The first component of the window that is of class c. */
	static <T> T find(java.awt.Container w, Class<T> c)
	{
		for (Component x : w.getComponents()) {
			if (c.isInstance(x)) return c.cast(x);
		}
		return null;
	}

	/** Posts an event as the user's click or close would, and waits until the window has handled it. */
	static void post(AWTEvent e) throws Exception
	{
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
		EventQueue.invokeAndWait(new Runnable() { public void run() {} });
	}

	static void click(Component button) throws Exception
	{
		post(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	static void close(Window w) throws Exception
	{
		post(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
	}

	/** Clicks as click does, with os.name naming os to the applet meanwhile. */
	static void clickOn(String os, Component button) throws Exception
	{
		String real = System.getProperty("os.name");
		System.setProperty("os.name", os);
		try {
			click(button);
		} finally {
			System.setProperty("os.name", real);
		}
	}

	/** Waits up to ms for a printed line that starts with prefix, and returns it (null if none). */
	static String waitLine(Browser b, String prefix, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		do {
			synchronized (b.lines) {
				for (String line : b.lines) {
					if (line.startsWith(prefix)) return line;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}
}
