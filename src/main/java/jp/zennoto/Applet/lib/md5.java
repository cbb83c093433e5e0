/*
 * Computes an MD5 digest of a string taken as one byte per char. The constructor pads the bytes
 * and packs them into little-endian 32-bit words. makeDigest runs MD5Transform over each 64-byte
 * block, folding it into CTXstate, and toString prints the four state words as 32 lowercase hex
 * digits. The digest is computed on the first toString and is not recomputed afterwards because of
 * the digested flag.
 */
package jp.zennoto.Applet.lib;

/**
 * MD5ハッシュエンコード用クラス
 */

public class md5
{

	/**
	 * These are the left-rotation amounts for the four rounds; round n cycles through Sn1 to Sn4.
	 */
	final int S11=7,S12=12,S13=17,S14=22;
	final int S21=5,S22=9,S23=14,S24=20;
	final int S31=4,S32=11,S33=16,S34=23;
	final int S41=6,S42=10,S43=15,S44=21;

	int[] CTXstate = new int[4];
	byte[] digest = new byte[16];

	int[] words;
	int numwords;
	String srcString;

	// パディングとビット長の付加を行い、リトルエンディアンのワード列に変換する
	void init(byte[] bits)
	{
		long bitLen = (bits.length * 8);
		int length = bits.length % 64;
		// Pads to 8 bytes short of a 64-byte boundary, always leaving at least one byte for 0x80:
		// 3 bytes gives pad 61 and total 64, while 56 bytes gives pad 72 and total 128 because the
		// length field no longer fits.
		int pad = (length < 56) ? (64 - length) : ((64 - length) + 64);
		length = bits.length + pad;
		byte[] buffer = new byte[length];

		for(int num = 0; num < bits.length; num++)
			buffer[num] = bits[num];

		buffer[bits.length] = (byte)0x80;

		for(int num = buffer.length + 1; num < length - 8; num++)
			buffer[num] = (byte)0;

		// Appends the message length in bits as 8 little-endian bytes, e.g. 3 bytes gives 24
		// (0x18) at index length-8 followed by zeros.
		for(int num = 0; num < 8; num++)
		{
			buffer[length - 8 + num] = (byte)(bitLen & 0xFF);
			bitLen >>= 8;
		}

		CTXstate[0] = 0x67452301;
		CTXstate[1] = 0xefcdab89;
		CTXstate[2] = 0x98badcfe;
		CTXstate[3] = 0x10325476;

		// length is a multiple of 64, so numwords is a multiple of 16, one group of 16 per block.
		numwords = (length/4);
		words = new int[numwords];
		for(int num = 0;num < length;num += 4)
		{
			// Masking with 0xFF stops negative bytes from sign-extending, and the shifted parts
			// never overlap, so + acts as OR.
			words[num/4]= (buffer[num]&0xFF) +
										((buffer[num+1]&0xFF)<<8) +
										((buffer[num+2]&0xFF)<<16) +
										((buffer[num+3]&0xFF)<<24);
		}
	}

	public md5(String src)
	{
		// Only the low 8 bits of each char are kept, so characters above U+00FF are not hashed as
		// their UTF-8 bytes.
		byte[] bytes = new byte[src.length()];
		srcString = src;
		for(int num=0;num<srcString.length();num++)
				bytes[num] = (byte)(srcString.charAt(num)&0xFF);

		init(bytes);
	}

	int F(int a, int b, int c)
	{
		return (a & b) | (~a & c);
	}

	int G(int a, int b, int c)
	{
		return (a & c) | (b & ~c);
	}

	int H(int a, int b, int c)
	{
		return (a ^ b ^ c);
	}

	int I(int a, int b, int c)
	{
		return (b ^ (a | ~c));
	}

	int ROTATE_LEFT(int x, int n)
	{
		// >>> fills with zeros, so the bits shifted out on the left come back on the right; n here
		// is always between 4 and 23.
		return (x << n) | (x >>> (32-n));
	}

	/**
	 * Each step mixes three words with the round function, adds the message word and the constant,
	 * rotates, then adds b; int overflow wraps modulo 2^32 as the algorithm requires.
	 */
	int FF(int a, int b, int c, int d, int x, int s, int ac)
	{
		return ROTATE_LEFT((a + F(b, c, d) + x + ac), s) + b;
	}

	int GG(int a, int b, int c, int d, int x, int s, int ac)
	{
		return ROTATE_LEFT((a + G(b, c, d) + x + ac), s) + b;
	}

	int HH(int a, int b, int c, int d, int x, int s, int ac)
	{
		return ROTATE_LEFT((a + H(b, c, d) + x + ac), s) + b;
	}

	int II(int a, int b, int c, int d, int x, int s, int ac)
	{
		return ROTATE_LEFT((a + I(b, c, d) + x + ac), s) + b;
	}

	// 二回目以降の呼び出しで状態を進めないよう、変換は一度だけ行う
	boolean digested = false;

	void makeDigest()
	{
		if(digested) return;
		digested = true;
		// Folds the blocks in order, each one starting from the state left by the previous block.
		for(int num=0; num<numwords/16; num++)
			MD5Transform(num);
	}

	/**
	 * Processes block num, whose words start at 16*num; the 64 steps rotate the roles of a, b, c
	 * and d, and the results are added back into CTXstate so the next block chains from them.
	 */
	void MD5Transform(int num)
	{
		int a = CTXstate[0];
		int b = CTXstate[1];
		int c = CTXstate[2];
		int d = CTXstate[3];

		a = FF (a, b, c, d, words[0+16*num],  S11, 0xd76aa478);
		d = FF (d, a, b, c, words[1+16*num],  S12, 0xe8c7b756);
		c = FF (c, d, a, b, words[2+16*num],  S13, 0x242070db);
		b = FF (b, c, d, a, words[3+16*num],  S14, 0xc1bdceee);
		a = FF (a, b, c, d, words[4+16*num],  S11, 0xf57c0faf);
		d = FF (d, a, b, c, words[5+16*num],  S12, 0x4787c62a);
		c = FF (c, d, a, b, words[6+16*num],  S13, 0xa8304613);
		b = FF (b, c, d, a, words[7+16*num],  S14, 0xfd469501);
		a = FF (a, b, c, d, words[8+16*num],  S11, 0x698098d8);
		d = FF (d, a, b, c, words[9+16*num],  S12, 0x8b44f7af);
		c = FF (c, d, a, b, words[10+16*num], S13, 0xffff5bb1);
		b = FF (b, c, d, a, words[11+16*num], S14, 0x895cd7be);
		a = FF (a, b, c, d, words[12+16*num], S11, 0x6b901122);
		d = FF (d, a, b, c, words[13+16*num], S12, 0xfd987193);
		c = FF (c, d, a, b, words[14+16*num], S13, 0xa679438e);
		b = FF (b, c, d, a, words[15+16*num], S14, 0x49b40821);

		a = GG (a, b, c, d, words[1+16*num],  S21, 0xf61e2562);
		d = GG (d, a, b, c, words[6+16*num],  S22, 0xc040b340);
		c = GG (c, d, a, b, words[11+16*num], S23, 0x265e5a51);
		b = GG (b, c, d, a, words[0+16*num],  S24, 0xe9b6c7aa);
		a = GG (a, b, c, d, words[5+16*num],  S21, 0xd62f105d);
		d = GG (d, a, b, c, words[10+16*num], S22, 0x2441453);
		c = GG (c, d, a, b, words[15+16*num], S23, 0xd8a1e681);
		b = GG (b, c, d, a, words[4+16*num],  S24, 0xe7d3fbc8);
		a = GG (a, b, c, d, words[9+16*num],  S21, 0x21e1cde6);
		d = GG (d, a, b, c, words[14+16*num], S22, 0xc33707d6);
		c = GG (c, d, a, b, words[3+16*num],  S23, 0xf4d50d87);
		b = GG (b, c, d, a, words[8+16*num],  S24, 0x455a14ed);
		a = GG (a, b, c, d, words[13+16*num], S21, 0xa9e3e905);
		d = GG (d, a, b, c, words[2+16*num],  S22, 0xfcefa3f8);
		c = GG (c, d, a, b, words[7+16*num],  S23, 0x676f02d9);
		b = GG (b, c, d, a, words[12+16*num], S24, 0x8d2a4c8a);

		a = HH (a, b, c, d, words[5+16*num],  S31, 0xfffa3942);
		d = HH (d, a, b, c, words[8+16*num],  S32, 0x8771f681);
		c = HH (c, d, a, b, words[11+16*num], S33, 0x6d9d6122);
		b = HH (b, c, d, a, words[14+16*num], S34, 0xfde5380c);
		a = HH (a, b, c, d, words[1+16*num],  S31, 0xa4beea44);
		d = HH (d, a, b, c, words[4+16*num],  S32, 0x4bdecfa9);
		c = HH (c, d, a, b, words[7+16*num],  S33, 0xf6bb4b60);
		b = HH (b, c, d, a, words[10+16*num], S34, 0xbebfbc70);
		a = HH (a, b, c, d, words[13+16*num], S31, 0x289b7ec6);
		d = HH (d, a, b, c, words[0+16*num],  S32, 0xeaa127fa);
		c = HH (c, d, a, b, words[3+16*num],  S33, 0xd4ef3085);
		b = HH (b, c, d, a, words[6+16*num],  S34, 0x4881d05);
		a = HH (a, b, c, d, words[9+16*num],  S31, 0xd9d4d039);
		d = HH (d, a, b, c, words[12+16*num], S32, 0xe6db99e5);
		c = HH (c, d, a, b, words[15+16*num], S33, 0x1fa27cf8);
		b = HH (b, c, d, a, words[2+16*num],  S34, 0xc4ac5665);

		a = II (a, b, c, d, words[0+16*num],  S41, 0xf4292244);
		d = II (d, a, b, c, words[7+16*num],  S42, 0x432aff97);
		c = II (c, d, a, b, words[14+16*num], S43, 0xab9423a7);
		b = II (b, c, d, a, words[5+16*num],  S44, 0xfc93a039);
		a = II (a, b, c, d, words[12+16*num], S41, 0x655b59c3);
		d = II (d, a, b, c, words[3+16*num],  S42, 0x8f0ccc92);
		c = II (c, d, a, b, words[10+16*num], S43, 0xffeff47d);
		b = II (b, c, d, a, words[1+16*num],  S44, 0x85845dd1);
		a = II (a, b, c, d, words[8+16*num],  S41, 0x6fa87e4f);
		d = II (d, a, b, c, words[15+16*num], S42, 0xfe2ce6e0);
		c = II (c, d, a, b, words[6+16*num],  S43, 0xa3014314);
		b = II (b, c, d, a, words[13+16*num], S44, 0x4e0811a1);
		a = II (a, b, c, d, words[4+16*num],  S41, 0xf7537e82);
		d = II (d, a, b, c, words[11+16*num], S42, 0xbd3af235);
		c = II (c, d, a, b, words[2+16*num],  S43, 0x2ad7d2bb);
		b = II (b, c, d, a, words[9+16*num],  S44, 0xeb86d391);

		CTXstate[0] += a;
		CTXstate[1] += b;
		CTXstate[2] += c;
		CTXstate[3] += d;
	}

	public String toString()
	{
		makeDigest();
		return tohex(CTXstate[0])
					+ tohex(CTXstate[1])
					+ tohex(CTXstate[2])
					+ tohex(CTXstate[3]);
	}

	/**
	 * Emits the low byte first, each byte as two hex digits with the high nibble first, so
	 * 0x12345678 becomes 78563412; masking each nibble makes the sign-filling shift harmless
	 * across the four bytes.
	 */
	static String tohex(int x)
	{
		String result = "";
		int temp = x;
		for(int i=0; i<4; i++)
		{
			result += Integer.toString((temp>>4)&0x0F,16) + Integer.toString(temp&0x0F,16);
			temp >>= 8;
		}
		return result;
	}
}
