/*
 * Implements RC4 with the permutation and the x, y indexes kept in a sessionKey. makeKey runs key
 * scheduling on a fresh sessionKey. rc4engine XORs data in place with the keystream and stores x
 * and y back, so later calls on the same key continue the stream.
 */
package jp.zennoto.Applet.lib;

/**
 * ＲＣ４暗号化ライブラリ
 */
public class rc4
{
  public rc4(){}

/**
 *  ＲＣ４暗号アルゴリズム マスタキー生成
 *  @param p キーとなるパスワード文字列
 */
  public sessionKey makeKey(String p)
  {
    return makeKey(StringToShort(p));
  }

/**
 *  ＲＣ４暗号アルゴリズム マスタキー生成({short[] key}型に対応)
 */
  synchronized public sessionKey makeKey(short key[])
  {
    int r=0,s=0,k=0;
    sessionKey code = new sessionKey();
    for (r = 0; r < 256; r++)
    {
      // String keys supply char values that can exceed 255, and the modulo keeps s in the range
      // 0..255; an empty key array fails at key[0].
      s = (s + key[k] + code.getState(r))%256;
        code.swapData(r,s);
      k = (k + 1)%key.length;
    }
    return code;
}

/**
 *  ＲＣ４暗号アルゴリズム セッションキー生成+復号化/暗号化
 */
  public void rc4engine(short[] data, sessionKey code )
  {
    int x = code.getX();
    int y = code.getY();
    int i = 0;

    for (i = 0; i < data.length; i++)
    {
      x = (x + 1)%256;
      y = (code.getState(x) + y)%256;
      code.swapData(x,y);
      short cData = (short)((code.getState(x) + code.getState(y))%256);
       // Because this is an XOR, the same call both encrypts and decrypts when the key is in the
       // same state.
       data[i] = (short)(data[i] ^ code.getState(cData));
    }
    code.setX(x);
    code.setY(y);
  }

/**
 *  ＲＣ４暗号用データ変換ルーチン short[]=>byte[]
 */
  public byte[] ShortToByte(short[] s)
  {
    byte[] b = new byte[s.length];
    for(int i = 0; i < s.length; i++)
    {
      b[i] = (byte)s[i];
    }
    return b;
  }

/**
 *  ＲＣ４暗号用データ変換ルーチン byte[]=>short[]
 */
  public short[] ByteToShort(byte[] b)
  {
    short[] s = new short[b.length];
    for(int i = 0; i < b.length; i++)
    {
      // Bytes are sign-extended, so 0xFF becomes -1; ShortToByte keeps only the low 8 bits, so the
      // round trip restores the same bytes.
      s[i] = (short)b[i];
    }
    return s;
  }

/**
 *  ＲＣ４暗号用データ変換ルーチン short[]=>String
 */
  public String ShortToString(short[] s)
  {
    byte[] b = new byte[s.length];
    for(int i = 0; i < s.length; i++)
    {
      b[i] = (byte)s[i];
    }
    return new String(b,0,s.length);
  }

/**
 *  ＲＣ４暗号用データ変換ルーチン String=>short[]
 */
  public short[] StringToShort(String s)
  {
    char[] c = s.toCharArray();
    short[] sh = new short[c.length];
    for(int i = 0 ; i < c.length; i++)
      sh[i]=(short)c[i];
    return sh;
  }
}
