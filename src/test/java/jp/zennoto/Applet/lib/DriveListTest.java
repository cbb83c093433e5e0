/*
 * Checks which drive entries driveserch keeps for a given host OS. os.name is set only around the
 * constructor and is restored afterwards.
 */
package jp.zennoto.Applet.lib;

import static org.junit.Assert.*;

import org.junit.Test;

public class DriveListTest
{
	private static driveserch on(String osName, String drives)
	{
		String os = System.getProperty("os.name");
		System.setProperty("os.name", osName);
		try {
			return new driveserch(drives, new AnalyzsisBrowser());
		} finally {
			System.setProperty("os.name", os);
		}
	}

	@Test
	public void drivesAreKeptOnlyWhereTheHostHasThem()
	{
		// On Linux, drive letters, STDEVCTL and the bare "keys" are dropped.
		assertEquals("/media/FD,~,~/keys", on("Linux", "C:,/media/FD,STDEVCTL,~,~/keys,keys").getFormatedDrives());
		assertEquals("/FD,/Macintosh HD/Desktop Folder/FD,/Macintosh HD,~,~/Desktop/FD,/Volumes/FD",
				on("Linux", "auto").getFormatedDrives());
		assertEquals("/FD,/Macintosh HD/Desktop Folder/FD,/Macintosh HD,~,~/Desktop/FD,/Volumes/FD",
				on("Linux", "C:,D:").getFormatedDrives());

		driveserch win = on("Windows 10", "c:,/media/FD,STDEVCTL,~");
		assertEquals("c:,STDEVCTL", win.getFormatedDrives());
		// getFormatedDrives keeps "c:" as given, but nextElement gives it as "C:".
		assertEquals("C:", win.nextElement());
		assertEquals("STDEVCTL", win.nextElement());
		assertFalse(win.hasMoreElements());
		assertEquals("C:,STDEVCTL,A:,D:,E:,B:", on("Windows 10", "Auto").getFormatedDrives());
	}
}
