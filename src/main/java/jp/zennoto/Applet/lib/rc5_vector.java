package jp.zennoto.Applet.lib;

/**
 * RC5暗号化テスト用 テストベクタ<br>
 */
public class rc5_vector {
    
    /***
	 * ブロック長<br>
	 * ブロック長は常に64bitとします
	 */
    public final int BLOCK_LENGTH = 8;
    
    /**
	 * 最大鍵長<br>
	 * 最大鍵長は常に512bitとします
	 */
    public final int MAX_KEY_LENGTH = 64;
    
    /**
	 * 最大平文長
	 */
    public int MAX_PLAIN_LENGTH;
    
    /**
	 * 最大暗号文長<br>
	 * 平文長にブロック長を加えた値です
	 */
    public int MAX_CIPHER_LENGTH;
    
    /** 最大ラウンド数
	  */
    public final int MAX_ROUNDS = 20;
    
    /**
     * サブキー配列長
     */
    public int MAX_S_LENGTH = 42;
    
    /** 初期化ベクトル長
     */
    public int iv_length;
    
    /**
     * RC5キー長<br>
     * RC5の鍵長定義
     *
     */
    public int key_length;

    /** Number of rounds
     */
    public int rounds;
 
    /**
     * パディングモード<br>
     * 0:NoPadding</br>
     * 1:PKCS#5 Padding
     *
     */
    public int padding_mode;
    
     /********************* データ入出力域 **********************************
     *  外部からアクセスされるデータは全てこちらで保持します
      ********************* データ入出力域 *********************************/
    
    /** 初期化ベクタ配列
     * 初期化ベクタを保持します
     */
    public byte[] iv =new byte [BLOCK_LENGTH];
    
    /** 暗号文配列
     * 暗号文を保持します
     */
    public byte[] cipher;
    /** 暗号文データ
     */
    public String ciphertext;
    
    /** 平文データ
     */
    public String plaintext;

    /** 解読文配列
     * 復号平文を保持します
     */
    public byte[] explain;
    /** 復号平文データ
     */
    public String explaintext;

    /** 平文配列
     * 暗号に使用する平文を保持します
     */
    public byte[] plain;

    /** 平文長
     */
    public int plain_length;
    
    /** 暗号文長
     */
    public int cipher_length;
    
    /** 復号平文長
     */
    public int explain_length;
    
    /** RC5キーデータ
     */
    public String keytext;

    /** 初期化ベクタ
     */
    public String ivtext;
    
     
    /** RC5キーデータ<br>
     * RC5暗号にて使用するキーを保持します
     */
    public byte[] key = new byte[MAX_KEY_LENGTH];
    
    /** サブキー配列
     */
    public long[] S = new long[MAX_S_LENGTH];
     		
    /**
     * 上記パラメータを使用してRC5アルゴリズム用配列を生成します
     */
	public void setVectorLength (int plain_max_length){
	
		MAX_CIPHER_LENGTH = plain_max_length + BLOCK_LENGTH;
        
	    plain = new byte[plain_max_length];
        cipher = new byte[MAX_CIPHER_LENGTH];
        explain = new byte[MAX_CIPHER_LENGTH];
		}
}
