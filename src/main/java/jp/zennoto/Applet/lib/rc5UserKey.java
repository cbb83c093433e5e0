package jp.zennoto.Applet.lib;

/**
 * RC5 ユーザキー
 */
public class rc5UserKey {
    
    /**  キーデータ
     */
    public int keyLength;
    
     
    /** Constructor
     */
    public rc5UserKey (){
    	
    	keyLength = 0;
    	
    }
    
    /**
     * RC5 キー破棄<br>
     * キーバイト配列をNULLクリアして破棄します
     *
     */
    public void RC5_Key_Destroy(){  
    	    	
        /* 鍵バイト配列を破壊 */
        keyLength = 0;
        keyBytes = null;
  	
    }
    
    
    /**
     * RC5 キーセット<br>
     * ユーザキーを指定します
     * キー長はキーバイト配列の長さ以下である必要があります
     * @param len キーバイト配列長
     * @param key キーバイト配列
     */
    
    public int RC5_Key_Set(int len, byte[] key){
	    
        /* 引数の正当性はここでは確認しない */
        keyLength = len;
	    int i;
	    
	    keyBytes = new byte[len];
        for (i = 0; i < len; i++) {
            keyBytes[i] = key[i];
        }        
        return 1;
    }

    /** key **/
	public byte[] keyBytes;
}
