package jp.zennoto.Applet.DispURL;

import java.io.File;
import java.io.FileWriter;

import standin.Browser;

/**
 * Test helper: writes an applet page with the given parameters and runs it in the browser
 * stand-in, as its main does.
 */
class AppletPage
{
	static Browser open(File dir, String... params) throws Exception
	{
		StringBuilder html = new StringBuilder("<html><body>\n<applet code=\"jp.zennoto.Applet.DispURL.DispURL.class\" width=1 height=1>\n");
		for (int i = 0; i < params.length; i += 2) {
			html.append("<param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\">\n");
		}
		html.append("</applet>\n</body></html>\n");
		File page = File.createTempFile("page", ".html", dir);
		FileWriter w = new FileWriter(page);
		w.write(html.toString());
		w.close();
		Browser b = new Browser(page.getPath());
		b.open();
		return b;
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
