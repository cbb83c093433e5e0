/*
 * Shows a StatusFrame with display and closes it twice, once by an OK action on button1 and once
 * by a 1.0 WINDOW_DESTROY event. It checks that the frame hides each time and can be shown again.
 */
package jp.zennoto.Applet.lib;

import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.event.ActionEvent;

import org.junit.Test;

public class StatusFrameTest
{
	private static void waitShowing(StatusFrame f, boolean showing) throws InterruptedException
	{
		// Showing changes on another thread, so this polls up to 100 × 50 ms = 5 s before
		// asserting.
		for (int i = 0; i < 100 && f.isShowing() != showing; i++) Thread.sleep(50);
		assertEquals(showing, f.isShowing());
	}

	@Test
	public void displayShowsTitleAndTextUntilOkOrClose() throws Exception
	{
		StatusFrame f = new StatusFrame("Message");
		f.display("Notice", "Ticket written");
		waitShowing(f, true);
		assertEquals("Message", f.getTitle());
		// Taitle holds display's first argument, while the window title stays the one given to the
		// constructor.
		assertEquals("Notice", f.Taitle.getText());
		assertEquals("Ticket written", f.Status.getText());
		f.button1.dispatchEvent(new ActionEvent(f.button1, ActionEvent.ACTION_PERFORMED, "OK"));
		waitShowing(f, false);

		f.display("Notice", "again");
		waitShowing(f, true);
		// The frame must hide on the old-style destroy event just as it does on OK.
		f.postEvent(new Event(f, Event.WINDOW_DESTROY, null));
		waitShowing(f, false);
		f.dispose();
	}
}
