/*
 * Runs OniKeyCTL against a ScriptedDevice whose st: reply names the mode and whose rd: reply
 * carries chosen data. It then checks what readKey takes from that data. The read helper builds
 * the key over drive STDEVCTL and runs chkKeyFile and setAuthDevOptions first, so each test starts
 * at readKey.
 */
package jp.zennoto.Applet.lib;

import static org.junit.Assert.*;

import org.junit.Test;

/** How OniKeyCTL reads a device's data, through a scripted device. */
public class DeviceDataTest
{
	/** A key on a device in this mode whose rd: gives data and then end (the closing "."). */
	private static OniKeyCTL read(String mode, String data, String end) throws Exception
	{
		// Each reply is prefix:length, a newline, then the body; for "OK STRAIGHT" the length is
		// 11.
		ScriptedDevice device = new ScriptedDevice("st:" + ("OK " + mode).length() + "\nOK " + mode + "\n",
				"rd:" + data.length() + "\n" + data + end + "\n", "");
		String os = System.getProperty("os.name");
		// driveserch keeps STDEVCTL only under a Windows os.name. The real value is restored in
		// finally so that other tests see it.
		System.setProperty("os.name", "Windows 10");
		driveserch drives;
		try {
			drives = new driveserch("STDEVCTL", new AnalyzsisBrowser());
		} finally {
			System.setProperty("os.name", os);
		}
		OniKeyCTL key = new OniKeyCTL("USERKEY", "STver-3.2", drives, false, "", -1, "localhost", device.getPort(), "", "");
		assertTrue(key.chkKeyFile());
		assertTrue(key.setAuthDevOptions());
		return key;
	}

	@Test
	public void straightDataGivesTheUserTypeAndAuthString() throws Exception
	{
		OniKeyCTL key = read("STRAIGHT", "STKEY,1.0,bob,5,abcdeXYZ", ".");
		assertTrue(key.readKey());
		assertEquals(OniKeyCTL.STRAIGHT, key.dclauthmode);
		assertEquals(new md5("bob").toString(), key.getUserName());
		assertEquals("STKEY", key.getDEVAuthMode());
		// The field "5" gives the auth string's length, so only "abcde" of "abcdeXYZ" is taken.
		assertEquals("abcde", key.getOnitimePasswd());

		assertFalse(read("STRAIGHT", "STKEY,1.0,bob,0,x", ".").readKey());
		// A length of 0, or data without commas, makes readKey fail.
		assertFalse(read("STRAIGHT", "STKEY-1.0", ".").readKey());
	}

	@Test
	public void collationDataGivesTheUserAndCollationString() throws Exception
	{
		OniKeyCTL key = read("COLLATION", "STKEY,1.0,bob,x,y", ".");
		assertTrue(key.readKey());
		assertEquals(new md5("bob").toString(), key.getUserName());
		// The fields after the name are joined again with their comma.
		assertEquals("x,y", key.getOnitimePasswd());

		key = read("COLLATION", "STKEY,1.0,,xyz", ".");
		assertTrue(key.readKey());
		// An empty name gives an empty user name, not md5 of "".
		assertEquals("", key.getUserName());
		assertEquals("xyz", key.getOnitimePasswd());
	}

	@Test
	public void readWithoutItsClosingDotFails() throws Exception
	{
		// The rd: body ends in a newline instead of ".", so it has no closing dot.
		assertFalse(read("NORMAL", "bob,127.0.0.1,0,20261201120000,1", "\n").readKey());
	}
}
