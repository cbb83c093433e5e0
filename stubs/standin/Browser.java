/*
 * Browser stand-in: plays the web browser's part for the applet, since no browser here runs
 * applets. It reads an applet page (a file path or URL) with an <applet code="..."> tag and its
 * <param name=... value=...> tags, creates the applet class, gives it an AppletStub and an
 * AppletContext (the parameters, and the page's URL as document and code base), calls init() and
 * start(), and prints a line for each showDocument(url, frame) and each showStatus(text).
 * Once the applet has sent the browser to another page and shows no window, it leaves the page.
 * Like the browsers of the applet's day, it passes a window's close on as the 1.0 WINDOW_DESTROY
 * event, which this JDK drops once its X input method has put listeners on the window.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Event;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Browser implements AppletStub, AppletContext
{
	private static final Pattern APPLET = Pattern.compile("<applet\\s[^>]*code\\s*=\\s*[\"']?([\\w.$]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern PARAM = Pattern.compile("<param\\s+name\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?\\s+value\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]*))", Pattern.CASE_INSENSITIVE);

	private URL page;
	private String code;
	private Map<String,String> params = new HashMap<String,String>();
	private Applet applet;
	/** Every line printed, in order. */
	public List<String> lines = new Vector<String>();
	public volatile boolean navigated = false;

	public Browser(String location) throws Exception
	{
		page = (new File(location).exists()) ? new File(location).getAbsoluteFile().toURI().toURL() : new URL(location);
		InputStream in = page.openStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		Matcher m = APPLET.matcher(html);
		if (!m.find()) throw new IllegalArgumentException("no <applet code=...> in " + location);
		code = m.group(1).replaceAll("\\.class$", "");
		m = PARAM.matcher(html);
		while (m.find()) {
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			params.put(m.group(1).toUpperCase(), v.replace("&quot;", "\"").replace("&amp;", "&"));
		}
	}

	/** Creates the applet, hands it this stub and context, and calls init() and start(). */
	public Applet open() throws Exception
	{
		applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.init();
		applet.start();
		return applet;
	}

	/** Leaves the page: stops and destroys the applet. */
	public void leave()
	{
		applet.stop();
		applet.destroy();
	}

	private void print(String line)
	{
		lines.add(line);
		System.out.println(line);
		System.out.flush();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return page; }
	public URL getCodeBase() { return page; }
	public String getParameter(String name) { return params.get(name.toUpperCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	// AppletContext
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target)
	{
		print("showDocument " + url + " " + target);
		navigated = true;
	}
	public void showStatus(String status) { print("showStatus " + status); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return new Vector<Applet>(Collections.singletonList(applet)).elements(); }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

	static {
		// A window with listeners gets no 1.0 events, so its close is handed on as one.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e)
			{
				Window w = (Window)e.getSource();
				if (e.getID() == WindowEvent.WINDOW_CLOSING && w.getWindowListeners().length > 0) {
					w.postEvent(new Event(w, Event.WINDOW_DESTROY, null));
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	private static boolean windowShowing()
	{
		Window[] w = Window.getWindows();
		for (int i = 0; i < w.length; i++) {
			if (w[i].isShowing()) return true;
		}
		return false;
	}

	/** Usage: Browser page.html (a file path or URL); -Dbrowser.os.name=... names the host's OS to the applet. */
	public static void main(String[] args) throws Exception
	{
		Browser b = new Browser(args[0]);
		String os = System.getProperty("browser.os.name");
		if (os != null) {
			// the OS the applet is told of; the JDK's own platform code starts under the real one first
			SocketChannel.open().close();
			Class.forName("java.lang.ProcessImpl");
			System.setProperty("os.name", os);
		}
		b.open();
		int quiet = 0;
		while (quiet < 3) {
			Thread.sleep(300);
			quiet = (b.navigated && !windowShowing()) ? quiet + 1 : 0;
		}
		b.leave();
		System.exit(0);
	}
}
