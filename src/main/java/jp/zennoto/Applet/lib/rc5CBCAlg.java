/*
 * Implements 32-bit-word RC5 in CBC mode over 8-byte blocks, reading input from and writing output
 * to an rc5_vector. A caller runs RC5_CBC_Create to size the buffers and copy the rounds, padding
 * mode and IV. It then runs RC5_CBC_Encrypt_Init, which expands the key into S and loads the IV;
 * decryption reuses the same S and state. The Update methods buffer bytes in inputBlock until a
 * block is full, then chain it through chainBlock and emit whole blocks. The Final methods add or
 * check padding, and they reset chaining to the stored IV except on the two early zero returns of
 * RC5_CBC_Encrypt_Final.
 */
package jp.zennoto.Applet.lib;

/**
 * RC5 CBC暗号化アルゴリズム
 */
public class rc5CBCAlg {

    private int RC5_FIRST_VERSION = 1;
    
    /**
     * Seed for S[0] and the step added for each later subkey in RC5_Key_Expand; it is parsed as a
     * long so the value stays positive.
     */
    private final long P32 = Long.parseLong("b7e15163",16);
    
    private final long Q32 = Long.parseLong("9e3779b9",16);
    private final int  W   = 32;  /* word size in bits */
    private final int  WW  = 4;   /* word size in bytes */
    
    /**
     * Keeps every rotation or shift count in 0..31, so a negative int amount such as Bx with its
     * sign bit set still gives a valid rotation.
     */
    private final int ROT_MASK  = 0x1F;
    
    /**  RC5パラメータ
     */
    public int BB = 8;  /* block size in bytes */
    /**
     * A nonzero value makes Encrypt_Final always emit one padded block and Decrypt_Final check and
     * strip it. Zero requires input that is a whole number of blocks.
     */
    public int Pad;
	public int R; /* number of rounds */
	/**
	 * Sized BB * (R + 1), but key expansion and the block routines use only the first 2 * (R + 1)
	 * entries; for R = 12 that is 26 of 104.
	 */
	public long[] S; /* subkey array */

    public byte[] I;
    /**
     * Holds the previous ciphertext block or the IV. The block routines overwrite it or XOR into
     * it, so it also serves as the output block.
     */
    public byte[] chainBlock;
    public byte[] inputBlock;
    /**
     * Bytes buffered in inputBlock; between calls it stays in 0..BB-1 and carries a partial block
     * into the next call.
     */
    public int inputBlockIndex;
    public String cbc_iv;
    
    /** 初期化
     * @param params RC5暗号の規定パラメータ
     * @return ラウンド数が0～255の範囲内であればtrue
     */
    public boolean RC5_CBC_Create (rc5_vector params){

    	chainBlock = new byte[BB];
        inputBlock = new byte[BB];
        I = new byte[BB];
        S = new long[BB * (params.rounds + 1)];
    	
        /* Copy parameters */
        Pad = params.padding_mode;
        R = params.rounds;
        
        if ((R < 0) || (R >255)) {
            return false;
        }

        /* Reset internal state */
        inputBlockIndex = 0;
        for (int i = 0; i < BB; i++) {
        	I[i] = params.iv[i];
        }
    	
    	return true;

    }
    
    
    public void RC5_CBC_Destroy(){
    }
    
    public void RC5_CBC_SetIV(){
    	
        /* Reset internal state */
        inputBlockIndex = 0;
        for (int i = 0; i < BB; i++) {
            chainBlock[i] = I[i];
            inputBlock[i] = 0;
        }
    }
    

    /**
     * ＣＢＣ暗号化初期化
     * @param uk キーデータ
     */
    public void RC5_CBC_Encrypt_Init(rc5UserKey uk){ 
  
        /* See if we need to do the setup */
        if (uk == null) return;
        
        //  鍵展開
        RC5_Key_Expand (uk.keyLength, uk.keyBytes);
        RC5_CBC_SetIV ();
        
    }

    /**
     * 鍵展開
     * @param key_length 鍵長（未使用。鍵長には key.length を使用）
     * @param key 鍵
     */
    public void RC5_Key_Expand(int key_length, byte[] key){ 
    	
        // Packs key bytes little-endian into words: key bytes 01 02 03 04 give L[0] = 0x04030201.
        // A 5-byte key fills two words.
        int[] L = new int[64];
        int i, j;
        long Ai, Bi;
        int copies, key_length_in_words, sboxes;

        //  ラウンド数は最悪255
        sboxes = 2 * (R + 1);

        //  鍵バイト配列をレジスタ配列に展開
        for (i = 0; i < key.length; i++) {
            j = i / WW;
            L[j] = L[j] + ((key[i] & 0xFF) << (8 * (i % WW)));
        }
    	
        key_length_in_words = ((key.length + WW - 1) / WW);
        
        /* Initialize subkeys from building blocks */
        S[0] = P32;

        for(i = 1; i < sboxes; i++) {
        	S[i] = S[i - 1] + Q32;
        }
        
        /* Reset then mix these together */
        Ai = Bi = i = j = 0;

        // Runs 3 * max(key words, subkeys) mixing steps: with R = 12 there are 26 subkeys, so a
        // 16-byte key takes 78 steps, with i and j cycling independently.
        if (key_length_in_words > sboxes) copies = 3 * key_length_in_words;
        else copies = 3 * sboxes;
        
        while (copies > 0) {
            // The result may keep bits above bit 31 in the long. Later use ignores them, because
            // SHL and SHR mask to 32 bits and readers cast S to int.
            Ai = ROTL (S[i] + Ai + Bi, 3, W);
            S[i] = Ai;
            Bi = ROTL (L[j] + Ai + Bi, Ai + Bi, W);
            L[j] = (int)Bi;
            i = (i + 1) % sboxes;
            j = (j + 1) % key_length_in_words;
            copies--;
        }
        
    }

/** [GENERAL PURPOSE]
  *
 *  32ビット右ローテート
 *  @param vector 値
 *  @param s ローテート量
 *  @param len ワード長(ビット)
 *  @return ローテート結果
 */
    
    private long ROTR (long vector, long s, long len) {
        // Rotates left by the complement, so ROTR(x, 8) is ROTL(x, 24). An amount of 0 becomes 32,
        // which SHL masks to 0 while SHR shifts the value out, returning x.
        return ROTL (vector,W - (s & ROT_MASK),len);
    }
    
/** [GENERAL PURPOSE]
  *
 *  32ビット左ローテート
 *  @param vector 値
 *  @param s ローテート量
 *  @param len ワード長(ビット)
 *  @return ローテート結果
 */
    
    private long ROTL (long vector, long s, long len) {

        return SHL(vector,s) | SHR(vector,s,len);
    }
    
/** [GENERAL PURPOSE]
  *
 *  下位32ビットの左シフト
 *  @param vector 値
 *  @param s シフト量
 *  @return シフト結果
 */
    
    private long SHL (long vector, long s) {
        return (((vector) & 0xFFFFFFFFL) << (s & ROT_MASK));
    }
    
/** [GENERAL PURPOSE]
  *
 *  下位32ビットの右シフト(len - s ビット)
 *  @param vector 値
 *  @param s ローテート量
 *  @param len ワード長(ビット)
 *  @return シフト結果
 */
    
    private long SHR (long vector, long s, long len) {
    	// len is W at every call, so s1 runs 1..32. A long shift by 32 clears the 32-bit value,
    	// which is what makes a zero rotation work.
    	long s1 = len - (s  & ROT_MASK);
        return (((vector) & 0xFFFFFFFFL) >> s1);
    }  

/** [ENCRYPT]
  *
 *  RC5暗号化アルゴリズム
 *  @param なし
 *  @return なし
 */
    
    void RC5_Block_Encrypt(){
    	
    	int Ax =0;
    	int Bx =0;
    	int i =0;
	
        /* Build 32 bit words */
        Ax = ((inputBlock[0] & 0xFF) +
                    ((inputBlock[1] & 0xFF) << 8) +
                    ((inputBlock[2] & 0xFF) << 16) +
                    ((inputBlock[3] & 0xFF) << 24));
                    
        Bx = ((inputBlock[4] & 0xFF) +
                    ((inputBlock[5] & 0xFF) << 8) +
                    ((inputBlock[6] & 0xFF) << 16) +
                    ((inputBlock[7] & 0xFF) << 24));

        /* Encrypt */
        Ax = Ax + (int)S[0];
        Bx = Bx + (int)S[1];
      
        // Round i uses S[2i] and S[2i+1], so the last round reads S[2R+1], the last entry key
        // expansion fills.
        for (i = 1; i <= R; i++) {
            Ax = (int)(ROTL (Ax ^ Bx, Bx, W) + (int)S[2 * i]);
            Bx = (int)(ROTL (Ax ^ Bx, Ax, W) + (int)S[2 * i + 1]);
        }

        /* Build bytes */
        chainBlock[0] = (byte)(0xFF & Ax);
        chainBlock[1] = (byte)(0xFF & (Ax >> 8));
        chainBlock[2] = (byte)(0xFF & (Ax >> 16));
        chainBlock[3] = (byte)(0xFF & (Ax >> 24));

        chainBlock[4] = (byte)(0xFF & Bx);
        chainBlock[5] = (byte)(0xFF & (Bx >> 8));
        chainBlock[6] = (byte)(0xFF & (Bx >> 16));
        chainBlock[7] = (byte)(0xFF & (Bx >> 24));
    }
    /** [ENCRYPT]
      *
     *  RC5暗号化アルゴリズム
     *  @param vector テストベクター
     *  @return 出力した暗号文長
     */
    public int RC5_CBC_Encrypt_Update(rc5_vector vector){
    	
        int outLen = 0;
        int chainLen = vector.plain_length;
        byte[] in = vector.plain;

        // Checks that the whole blocks this call will emit fit. For example, 3 buffered bytes plus
        // 13 new ones give (3 + 13) / 8 * 8 = 16. On failure nothing is consumed.
        if (vector.MAX_CIPHER_LENGTH < (inputBlockIndex + chainLen) / BB * BB) {
       									return 0;
        }
        int inIndex = 0;
        while(inIndex < chainLen) {
            if (inputBlockIndex < BB) {
                inputBlock[inputBlockIndex] = in[inIndex];
                inputBlockIndex++;
                inIndex++;
            }
            if (inputBlockIndex == BB) {
                inputBlockIndex = 0;
                for (int j = 0; j < BB; j++) {
                    // CBC step: plaintext is XORed with the previous ciphertext or the IV, and the
                    // encrypted result stays in chainBlock for the next block.
                    inputBlock[j] ^= chainBlock[j];
                }
                RC5_Block_Encrypt();
                for (int j = 0; j < BB; j++) {
                    // Every call writes from cipher[0], so output from an earlier Update is
                    // overwritten.
                    vector.cipher[outLen] = chainBlock[j];
                    outLen++;
                }
            }
    	}
        return outLen;
    }

    /**
     * 最終暗号化処理
     * @param vector 暗号文格納先(cipher_length の位置から格納)
     * @return 格納後の暗号文長
     */
    public int RC5_CBC_Encrypt_Final(rc5_vector vector){

        int outLen = vector.cipher_length;
        
        /* 初期チェック */
        if (!(Pad != 0 || inputBlockIndex == 0)) {return 0;}
        		
        if (!(Pad != 0)) {RC5_CBC_SetIV(); return outLen;}
        
        if (vector.MAX_CIPHER_LENGTH < BB) {return 0;}
        
        /* パディング */
        for (int i = 0, l = BB - inputBlockIndex; i < l; i++) {
            inputBlock[inputBlockIndex] =  (byte)l;
            inputBlockIndex++;
        }
        
        /* 暗号化 */
        for (int j = 0; j < BB; j++) {
            inputBlock[j] ^= chainBlock[j];
        }
        RC5_Block_Encrypt();

    	/* MEMO:変数 l はパディング処理では 0 にならないので判定外 */
        for (int j = 0; j < BB; j++) {
            vector.cipher[outLen] = chainBlock[j];
            outLen++;
        }
        
        /* 忘却 */
        RC5_CBC_SetIV();
        return outLen;
    }

    /* 以下、復号処理 */
    
    /**
     * 復号ブロック処理
     * inputBlock を復号し、chainBlock との XOR を chainBlock に格納します
     */
     void RC5_Block_Decrypt(){
    	
    	int Adx =0;
    	int Bdx =0;
    	int i =0;
    	
        Adx = ((inputBlock[0] & 0xFF) + ((inputBlock[1] & 0xFF) << 8) +
                ((inputBlock[2] & 0xFF) << 16) + ((inputBlock[3] & 0xFF) << 24));

        Bdx = ((inputBlock[4] & 0xFF) + ((inputBlock[5] & 0xFF) << 8) +
                ((inputBlock[6] & 0xFF) << 16) + ((inputBlock[7] & 0xFF) << 24));

        /* Decrypt */
        for (i = R; i >= 1; i--) {
            // Undoes the encryption rounds in reverse order, B before A, each by subtracting the
            // subkey, rotating right by the other word, then XORing.
            Bdx = ((int)ROTR(Bdx - (int)S[2 * i + 1], Adx, W)) ^ Adx;
            Adx = ((int)ROTR(Adx - (int)S[2 * i], Bdx, W)) ^ Bdx;
        }
        Bdx = Bdx - (int)S[1];
        Adx = Adx - (int)S[0];
        
        /* Build bytes with XOR */
        chainBlock[0] ^= (byte)(0xFF & Adx);
        chainBlock[1] ^= (byte)(0xFF & (Adx >> 8));
        chainBlock[2] ^= (byte)(0xFF & (Adx >> 16));
        chainBlock[3] ^= (byte)(0xFF & (Adx >> 24));

        chainBlock[4] ^= (byte)(0xFF & Bdx);
        chainBlock[5] ^= (byte)(0xFF & (Bdx >> 8));
        chainBlock[6] ^= (byte)(0xFF & (Bdx >> 16));
        chainBlock[7] ^= (byte)(0xFF & (Bdx >> 24));
    }

    
    /**
     * 復号化処理
     * @param vector 暗号文入力元・平文格納先
     * @return 出力した平文長
     */
    public int RC5_CBC_Decrypt_Update(rc5_vector vector){

        int outLen = 0;
        int chainLen = vector.cipher_length;
        byte[] in = vector.cipher;

        if (vector.MAX_CIPHER_LENGTH < (inputBlockIndex + chainLen) / BB * BB) {
                                    return 0;
        }
        int inIndex = 0;
        while(inIndex < chainLen) {
            if (inputBlockIndex < BB) {
                inputBlock[inputBlockIndex] = in[inIndex];
                inputBlockIndex++;
                inIndex++;
            }
            if (inputBlockIndex == BB) {
                inputBlockIndex = 0;
                RC5_Block_Decrypt();
                for (int j = 0; j < BB; j++) {
                    vector.explain[outLen] = chainBlock[j];
                    outLen++;
                }
                // This must come after the output copy, because chainBlock still holds the
                // plaintext until the unchanged ciphertext in inputBlock replaces it as the next
                // chaining value.
                for (int j = 0; j < BB; j++) {
                    chainBlock[j] = inputBlock[j];
                }
            }
    }
        return outLen;
    }

    /**
     * 最終復号化処理
     * @param vector 平文格納先
     * @return パディングを除いた平文長
     */
    public int RC5_CBC_Decrypt_Final(rc5_vector vector){

        int outLen = vector.explain_length;

        if (!(Pad != 0)) {RC5_CBC_SetIV(); return outLen;}

        int padLen = 0;
        if (outLen > 0 && outLen <= vector.explain.length) {
            padLen = vector.explain[outLen - 1] & 0xFF;
        }
        // Example: explain_length 16 ending in three 3s returns 13. A last byte of 0 or above 8,
        // or any mismatched pad byte, returns 0.
        boolean validPad = padLen >= 1 && padLen <= BB && padLen <= outLen;
        for (int i = 1; validPad && i <= padLen; i++) {
            if ((vector.explain[outLen - i] & 0xFF) != padLen) {
                validPad = false;
            }
        }

        /* 忘却 */
        RC5_CBC_SetIV();

        // The state is reset before this check, so a bad pad still leaves the object ready for the
        // next message.
        if (!validPad) {return 0;}
        outLen = outLen - padLen;
        return outLen;
    }
}
