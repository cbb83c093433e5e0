/*
 * Encrypts and decrypts text with RC5 in CBC mode through rc5UserKey and rc5CBCAlg, which share
 * one rc5_vector holding parameters, key, IV and buffers. initKey must succeed first. encrypt
 * turns the text into UTF-8 bytes and stores the ciphertext as lowercase hex, and decrypt turns
 * that hex back into UTF-8 text. The last input and result stay in plainString and cipherString,
 * which Encrypt and Decrypt return.
 */
package jp.zennoto.Applet.lib;

/**
 *  RC5暗号ライブラリ
 */
public class rc5
{
  private rc5_vector		rc5vector = new rc5_vector();
  private rc5UserKey		pKey   = new rc5UserKey();
  private rc5CBCAlg		  pAlg   = new rc5CBCAlg();

  private String plainString = new String();
  private String cipherString = new String();

  public String getPlainString() { return plainString; }
  public String getCipherString() { return cipherString; }

  public rc5(){}

/**
 *  RC5 暗号鍵+暗号パラメータ 初期化メソッド
 */
  public boolean initKey(int kpadding_mode, int krounds , String keystring, String ivstring)
  {
  	// パディングモード
   	rc5vector.padding_mode	= kpadding_mode;

  	// 丸め回数
   	rc5vector.rounds	= krounds;
	  // Valid rounds run from 0 to MAX_ROUNDS inclusive; any fields already set before a false
	  // return keep their new values.
	  if ( rc5vector.rounds < 0 || rc5vector.rounds > rc5vector.MAX_ROUNDS ) {
      return false;
    }

  	// 暗号鍵の取得
  	if( keystring.length() == 0 ) return false;

  	// The round trip through hex leaves the UTF-8 bytes of the key, e.g. ab gives 6162 and then
  	// {0x61, 0x62}.
  	rc5vector.keytext	= string_to_hexstring(keystring);
  	rc5vector.key		= hex_to_bytes( rc5vector.keytext );
  	rc5vector.key_length	= rc5vector.key.length;

    // 初期化ベクトルの取得
  	if( ivstring.length() == 0 ) return false;

  	rc5vector.ivtext	= string_to_hexstring(ivstring);
  	rc5vector.iv		= hex_to_bytes( rc5vector.ivtext );
  	rc5vector.iv_length	= rc5vector.iv.length;
 	// The IV length is counted in UTF-8 bytes, so eight ASCII characters pass but a multibyte
 	// character counts as several bytes.
 	if(rc5vector.iv_length != rc5vector.BLOCK_LENGTH)
    {
      //初期化ベクトルは8byteでなければならない
      return false;
    }
    return true;
  }


/**
 *  RC5_暗号化メソッド
 */
  public void encrypt(String plaintext)
  {
    plainString = plaintext;
    // Empty input returns before cipherString is touched, so it keeps the previous result.
    if(plaintext.length() == 0) return;

    try
    {
      rc5vector.setVectorLength(plaintext.getBytes("UTF8").length);
    }catch(Exception e){ return ;}

  	rc5vector.plaintext	= string_to_hexstring(plaintext);
  	rc5vector.plain	    = hex_to_bytes( rc5vector.plaintext );
  	rc5vector.plain_length= rc5vector.plain.length;

  	pKey.RC5_Key_Set( rc5vector.key_length, rc5vector.key );
  	pAlg.RC5_CBC_Create( rc5vector );

  	pAlg.RC5_CBC_Encrypt_Init(pKey);

  	// cipher_length ends as the value Final returns, and byte_to_hex uses it as the output length.
  	rc5vector.cipher_length = pAlg.RC5_CBC_Encrypt_Update( rc5vector );
  	rc5vector.cipher_length = pAlg.RC5_CBC_Encrypt_Final( rc5vector );

  	rc5vector.ciphertext = byte_to_hex( rc5vector.cipher, rc5vector.cipher_length);
    cipherString = rc5vector.ciphertext;
  }

/**
 *  RC5_暗号化メソッド
 */
 public String Encrypt(String plaintext)
 {
    encrypt(plaintext);
    return getCipherString();
 }

/**
 *  RC5_復号化メソッド
 */

  public void decrypt(String ciphertext)
  {
    cipherString = ciphertext;
    if(ciphertext.length() == 0) return;

		try {
			// Buffers are sized from the byte count of the hex text, which is at least the length
			// of the cipher.
			rc5vector.setVectorLength( ciphertext.getBytes().length );
 		} catch( Exception e) {
			// fatal error; we should not be here.
			return ;
		}
  	rc5vector.ciphertext	= ciphertext;
  	// The input must be hex; a non-hex pair throws NumberFormatException, which is not caught
  	// here.
  	rc5vector.cipher = hex_to_bytes( rc5vector.ciphertext );
  	rc5vector.cipher_length = rc5vector.cipher.length;

  	pKey.RC5_Key_Set( rc5vector.key_length, rc5vector.key );
  	pAlg.RC5_CBC_Create( rc5vector );

  	pAlg.RC5_CBC_Encrypt_Init(pKey);
  	pAlg.RC5_CBC_SetIV();

  	rc5vector.plain_length = 0;
  	rc5vector.explain_length = pAlg.RC5_CBC_Decrypt_Update( rc5vector );
  	rc5vector.explain_length = pAlg.RC5_CBC_Decrypt_Final( rc5vector );

  	rc5vector.explaintext  = byte_to_hex( rc5vector.explain, rc5vector.explain_length);
    plainString = hexstring_to_string(rc5vector.explaintext);
  }

/**
 *  RC5_復号化メソッド
 */
  public String Decrypt(String ciphertext)
  {
    decrypt(ciphertext);
    return getPlainString();
  }

/**
 *RC5_byte<=>HEX変換 byte_to_hex
 */
	/***** Byte列を16進数String列に変換する *****/
	private String byte_to_hex( byte[] bytedata, int DT_LEN )
    {
		String hexdata = new String();
		for( int i=0; i<DT_LEN; i++ ) {
			String tmpstr = Integer.toHexString(bytedata[i]&0xff);
			// Pads single digits, e.g. 0x0a becomes 0a, so each byte takes exactly two characters.
			if( tmpstr.length() != 2 ) {
				tmpstr = new StringBuffer("0").append(tmpstr).toString();
			}
			hexdata = new StringBuffer(hexdata).append(tmpstr).toString();
		}
		return hexdata;
	}

    private String byte_to_hex( byte[] bytedata)
    {
		String hexdata = new String();
		for( int i=0; i<bytedata.length; i++ ) {
			String tmpstr = Integer.toHexString(bytedata[i]&0xff);
			if( tmpstr.length() != 2 ) {
				tmpstr = new StringBuffer("0").append(tmpstr).toString();
			}
			hexdata = new StringBuffer(hexdata).append(tmpstr).toString();
		}
		return hexdata;
	}


  /***** 16進文字列 => byteデータ 変換 *****/
	private byte[] hex_to_bytes( String hexkey )
    {
		// Reads two characters per byte; an odd trailing character is dropped, and an empty string
		// gives an empty array.
		byte[] hexdata = new byte[hexkey.length()/2];
    	for( int i=0, n=0; i<(hexkey.length()-1); i+=2, n++ ) {
    		String tmpstr = hexkey.substring( i, i+2 );
    		hexdata[n] = (byte)Integer.parseInt( tmpstr, 16 );
    	}
    	return hexdata;
    }
  /*****
     暗号データ文字列 => 16進文字列 変換
     Exceptionが発生した場合は空文字列を返す
   *****/
    private String string_to_hexstring(String stringdata)
    {
      byte[] hexdata;
      try
      {
        // If UTF-8 is unavailable the result is empty, which becomes an empty byte array in
        // hex_to_bytes.
        hexdata = stringdata.getBytes("UTF8");
      }catch(Exception e){ return "";}

      String hexstring="";
      String tmpstr="";
    	for( int i=0; i<hexdata.length; i++ )
      {
        tmpstr = Integer.toHexString(hexdata[i]&0xff);
        switch (tmpstr.length())
        {
        case 1:
          hexstring = new StringBuffer(hexstring).append("0").append(tmpstr).toString();
          break;
        default:
          hexstring = new StringBuffer(hexstring).append(tmpstr).toString();
          break;
        }
     	}
      hexdata = new byte[hexstring.length()/2];
      int idx=0;
    	for( int i=0; i<hexstring.length(); i+=2 )
      {
    		tmpstr = hexstring.substring( i, i+2 );
    		hexdata[idx] = (byte)Integer.parseInt( tmpstr, 16 );
        idx++;
    	}
    	return hexstring ;
    }

/*****
     16進文字列 => 暗号データ文字列 変換
     Exceptionが発生した場合は空文字列を返す
*****/
    private String hexstring_to_string(String hexstring)
    {
      // Expects an even-length string; with an odd length, substring throws on the last pair.
      byte[] byteArray = new byte[hexstring.length()/2];
      int idx=0;
      for( int i=0; i<hexstring.length(); i+=2 )
      {
    		String tmpstr = hexstring.substring( i, i+2 );
    		byteArray[idx] = (byte)Integer.parseInt( tmpstr, 16 );
        idx++;
      }
      try
      {
        // The decoder replaces malformed UTF-8 instead of throwing, so the catch covers only a
        // missing charset.
        return new String(byteArray,"UTF8");
      }
      catch(Exception e){ return ""; }
    }
}
