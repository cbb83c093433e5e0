/*
 * Checks that the cipher helpers give back their input. CommonKeyTable crypt and decrypt are keyed
 * by a 32-hex-digit user id, md5 output is checked against fixed hex strings, rc4 is run twice
 * with one key, and rc5 is decrypted under matching initKey arguments. It also checks all 256
 * table entries, and that short ids or wrong keys give no plain text.
 */
package jp.zennoto.Applet.lib;

import static org.junit.Assert.*;

import org.junit.Test;

public class CipherTest
{
	/**
	 * USER has 32 hex digits; one fewer makes CommonKeyTable return empty strings.
	 */
	private static final String USER = new md5("alice").toString();

	@Test
	public void libraryCiphersGiveBackWhatTheyWereGiven()
	{
		// The text has the user,otp,commonKey,time shape that ControlHost's COLLATION_GET decrypts
		// and splits into four fields.
		String text = USER + ",otp," + CommonKeyTable.getCommonKeyCode(USER) + ",1700000000000";
		String cipher = CommonKeyTable.crypt(USER, text);
		// The cipher is lowercase hex of at least 16 digits, which is 8 bytes.
		assertTrue(cipher, cipher.matches("[0-9a-f]{16,}"));
		assertEquals(text, CommonKeyTable.decrypt(USER, cipher));

		assertEquals("d41d8cd98f00b204e9800998ecf8427e", new md5("").toString());
		md5 abc = new md5("abc");
		assertEquals("900150983cd24fb0d6963f7d28e17f72", abc.toString());
		// A second toString on the same object must give the same digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", abc.toString());
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", new md5("message digest").toString());
		assertEquals("57edf4a22be3c955ac49da2e2107b67a",
				new md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890").toString());

		rc4 r = new rc4();
		short[] data = r.StringToShort("new password");
		r.rc4engine(data, r.makeKey("OniKEYVer2.0"));
		assertNotEquals("new password", r.ShortToString(data));
		// A second pass with a key made from the same string restores the data in place.
		r.rc4engine(data, r.makeKey("OniKEYVer2.0"));
		assertEquals("new password", r.ShortToString(data));

		rc5 enc = new rc5();
		// A first argument of 1 is used here; the next test shows that 0 takes whole 8-byte blocks
		// only.
		assertTrue(enc.initKey(1, 10, "A", "CKEY_001"));
		String c = enc.Encrypt("hello world");
		assertEquals(enc.getCipherString(), c);
		// A fresh instance with the same initKey arguments decrypts, so nothing from enc is
		// carried over.
		rc5 dec = new rc5();
		assertTrue(dec.initKey(1, 10, "A", "CKEY_001"));
		assertEquals("hello world", dec.Decrypt(c));
	}

	@Test
	public void rc5WithoutPaddingTakesWholeBlocks()
	{
		rc5 enc = new rc5();
		assertTrue(enc.initKey(0, 10, "A", "CKEY_001"));
		String c = enc.Encrypt("8 bytes!16 bytes");
		// 16 characters make two 8-byte blocks, and exactly 32 hex digits means no extra block was
		// added.
		assertTrue(c, c.matches("[0-9a-f]{32}"));
		rc5 dec = new rc5();
		assertTrue(dec.initKey(0, 10, "A", "CKEY_001"));
		assertEquals("8 bytes!16 bytes", dec.Decrypt(c));
	}

	@Test
	public void everyTableEntryServesAsTheVector()
	{
		// the table index is the hex pair at positions 26 and 10 of the user id
		for (int n = 0; n < 256; n++) {
			String hex = String.format("%02x", n);
			// For n = 60 ("3c"), '3' goes to index 26 and 'c' to index 10, and the rest of USER is
			// kept.
			String user = USER.substring(0, 10) + hex.charAt(1) + USER.substring(11, 26) + hex.charAt(0) + USER.substring(27);
			assertEquals(user, "text " + n, CommonKeyTable.decrypt(user, CommonKeyTable.crypt(user, "text " + n)));
		}
	}

	@Test
	public void shortUserIdsAndWrongKeysGiveNoPlainText()
	{
		String shortUser = USER.substring(0, 31);
		// An id of 31 characters makes crypt, decrypt and getCommonKeyCode all return "".
		assertEquals("", CommonKeyTable.crypt(shortUser, "text"));
		assertEquals("", CommonKeyTable.decrypt(shortUser, "00112233445566778899aabbccddeeff"));
		assertEquals("", CommonKeyTable.getCommonKeyCode(shortUser));

		String text = "a text that is longer than one block";
		String cipher = CommonKeyTable.crypt(USER, text);
		assertNotEquals(text, CommonKeyTable.decrypt(new md5("bob").toString(), cipher));
		rc5 dec = new rc5();
		// Keyed with "B" and this user's common key code, rc5 gives "" for this cipher instead of
		// some garbled text.
		dec.initKey(1, 10, "B", CommonKeyTable.getCommonKeyCode(USER));
		assertEquals("", dec.Decrypt(cipher));
	}
}
