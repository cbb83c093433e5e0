/*
 * Derives a table index from two hex characters of a 32-or-more-character user ID and uses the
 * selected table string as the key for rc5 encryption or decryption of text. Each static call
 * builds its own rc5 object, so calls share no cipher state. Short IDs and most failures inside
 * the try blocks yield an empty string rather than an exception.
 */
package jp.zennoto.Applet.lib;

public class CommonKeyTable{
	/**
	 * The character at fp supplies the high hex digit and the one at ep the low digit; for example
	 * 'a' at 26 and '3' at 10 give "a3", parsed as 163, selecting commonkey[163].
	 */
	private static final int fp         = 26;
	private static final int ep         = 10;
	private static final int ROT        = 10;
	private static final int BLOCKMODE  = 1;
	/**
	 * Every method rejects IDs shorter than this; longer IDs are accepted and only positions 10
	 * and 26 affect the result.
	 */
	private static final int USERIDLENGTH  = 32;

	/**
	 * Set only by setUserID; the static methods compute their own local index and do not read this
	 * field.
	 */
	private int KEYnumber;

    // indexed by the two hex characters at positions fp and ep of the user ID
    private static final String commonkey[] = {
    			"CKEY_000",
    			"CKEY_001",
    			"CKEY_002",
    			"CKEY_003",
    			"CKEY_004",
    			"CKEY_005",
    			"CKEY_006",
    			"CKEY_007",
    			"CKEY_008",
    			"CKEY_009",
    			"CKEY_010",
    			"CKEY_011",
    			"CKEY_012",
    			"CKEY_013",
    			"CKEY_014",
    			"CKEY_015",
    			"CKEY_016",
    			"CKEY_017",
    			"CKEY_018",
    			"CKEY_019",
    			"CKEY_020",
    			"CKEY_021",
    			"CKEY_022",
    			"CKEY_023",
    			"CKEY_024",
    			"CKEY_025",
    			"CKEY_026",
    			"CKEY_027",
    			"CKEY_028",
    			"CKEY_029",
    			"CKEY_030",
    			"CKEY_031",
    			"CKEY_032",
    			"CKEY_033",
    			"CKEY_034",
    			"CKEY_035",
    			"CKEY_036",
    			"CKEY_037",
    			"CKEY_038",
    			"CKEY_039",
    			"CKEY_040",
    			"CKEY_041",
    			"CKEY_042",
    			"CKEY_043",
    			"CKEY_044",
    			"CKEY_045",
    			"CKEY_046",
    			"CKEY_047",
    			"CKEY_048",
    			"CKEY_049",
    			"CKEY_050",
    			"CKEY_051",
    			"CKEY_052",
    			"CKEY_053",
    			"CKEY_054",
    			"CKEY_055",
    			"CKEY_056",
    			"CKEY_057",
    			"CKEY_058",
    			"CKEY_059",
    			"CKEY_060",
    			"CKEY_061",
    			"CKEY_062",
    			"CKEY_063",
    			"CKEY_064",
    			"CKEY_065",
    			"CKEY_066",
    			"CKEY_067",
    			"CKEY_068",
    			"CKEY_069",
    			"CKEY_070",
    			"CKEY_071",
    			"CKEY_072",
    			"CKEY_073",
    			"CKEY_074",
    			"CKEY_075",
    			"CKEY_076",
    			"CKEY_077",
    			"CKEY_078",
    			"CKEY_079",
    			"CKEY_080",
    			"CKEY_081",
    			"CKEY_082",
    			"CKEY_083",
    			"CKEY_084",
    			"CKEY_085",
    			"CKEY_086",
    			"CKEY_087",
    			"CKEY_088",
    			"CKEY_089",
    			"CKEY_090",
    			"CKEY_091",
    			"CKEY_092",
    			"CKEY_093",
    			"CKEY_094",
    			"CKEY_095",
    			"CKEY_096",
    			"CKEY_097",
    			"CKEY_098",
    			"CKEY_099",
    			"CKEY_100",
    			"CKEY_101",
    			"CKEY_102",
    			"CKEY_103",
    			"CKEY_104",
    			"CKEY_105",
    			"CKEY_106",
    			"CKEY_107",
    			"CKEY_108",
    			"CKEY_109",
    			"CKEY_110",
    			"CKEY_111",
    			"CKEY_112",
    			"CKEY_113",
    			"CKEY_114",
    			"CKEY_115",
    			"CKEY_116",
    			"CKEY_117",
    			"CKEY_118",
    			"CKEY_119",
    			"CKEY_120",
    			"CKEY_121",
    			"CKEY_122",
    			"CKEY_123",
    			"CKEY_124",
    			"CKEY_125",
    			"CKEY_126",
    			"CKEY_127",
    			"CKEY_128",
    			"CKEY_129",
    			"CKEY_130",
    			"CKEY_131",
    			"CKEY_132",
    			"CKEY_133",
    			"CKEY_134",
    			"CKEY_135",
    			"CKEY_136",
    			"CKEY_137",
    			"CKEY_138",
    			"CKEY_139",
    			"CKEY_140",
    			"CKEY_141",
    			"CKEY_142",
    			"CKEY_143",
    			"CKEY_144",
    			"CKEY_145",
    			"CKEY_146",
    			"CKEY_147",
    			"CKEY_148",
    			"CKEY_149",
    			"CKEY_150",
    			"CKEY_151",
    			"CKEY_152",
    			"CKEY_153",
    			"CKEY_154",
    			"CKEY_155",
    			"CKEY_156",
    			"CKEY_157",
    			"CKEY_158",
    			"CKEY_159",
    			"CKEY_160",
    			"CKEY_161",
    			"CKEY_162",
    			"CKEY_163",
    			"CKEY_164",
    			"CKEY_165",
    			"CKEY_166",
    			"CKEY_167",
    			"CKEY_168",
    			"CKEY_169",
    			"CKEY_170",
    			"CKEY_171",
    			"CKEY_172",
    			"CKEY_173",
    			"CKEY_174",
    			"CKEY_175",
    			"CKEY_176",
    			"CKEY_177",
    			"CKEY_178",
    			"CKEY_179",
    			"CKEY_180",
    			"CKEY_181",
    			"CKEY_182",
    			"CKEY_183",
    			"CKEY_184",
    			"CKEY_185",
    			"CKEY_186",
    			"CKEY_187",
    			"CKEY_188",
    			"CKEY_189",
    			"CKEY_190",
    			"CKEY_191",
    			"CKEY_192",
    			"CKEY_193",
    			"CKEY_194",
    			"CKEY_195",
    			"CKEY_196",
    			"CKEY_197",
    			"CKEY_198",
    			"CKEY_199",
    			"CKEY_200",
    			"CKEY_201",
    			"CKEY_202",
    			"CKEY_203",
    			"CKEY_204",
    			"CKEY_205",
    			"CKEY_206",
    			"CKEY_207",
    			"CKEY_208",
    			"CKEY_209",
    			"CKEY_210",
    			"CKEY_211",
    			"CKEY_212",
    			"CKEY_213",
    			"CKEY_214",
    			"CKEY_215",
    			"CKEY_216",
    			"CKEY_217",
    			"CKEY_218",
    			"CKEY_219",
    			"CKEY_220",
    			"CKEY_221",
    			"CKEY_222",
    			"CKEY_223",
    			"CKEY_224",
    			"CKEY_225",
    			"CKEY_226",
    			"CKEY_227",
    			"CKEY_228",
    			"CKEY_229",
    			"CKEY_230",
    			"CKEY_231",
    			"CKEY_232",
    			"CKEY_233",
    			"CKEY_234",
    			"CKEY_235",
    			"CKEY_236",
    			"CKEY_237",
    			"CKEY_238",
    			"CKEY_239",
    			"CKEY_240",
    			"CKEY_241",
    			"CKEY_242",
    			"CKEY_243",
    			"CKEY_244",
    			"CKEY_245",
    			"CKEY_246",
    			"CKEY_247",
    			"CKEY_248",
    			"CKEY_249",
    			"CKEY_250",
    			"CKEY_251",
    			"CKEY_252",
    			"CKEY_253",
    			"CKEY_254",
    			"CKEY_255"
    };

	public void setUserID(String UserID){
		// A short ID leaves KEYnumber at its previous value, and a non-hex character throws
		// NumberFormatException to the caller, since there is no try here.
		if( UserID.length() < USERIDLENGTH) return;

		KEYnumber = Integer.parseInt((UserID.substring(fp,fp+1))+(UserID.substring(ep,ep+1)),16);
	}


	public static String decrypt(String UserID,String CipherText ){
		// A null UserID throws NullPointerException here, before the try block.
		if( UserID.length() < USERIDLENGTH) return "";
		try{
			// Two hex digits give at most 255, matching the 256 table entries; a '-' among the two
			// characters parses to a negative number, and the resulting index exception is caught
			// below and returns "".
			int KEYnumber = Integer.parseInt((UserID.substring(fp,fp+1))+(UserID.substring(ep,ep+1)),16);
			rc5 rct		= new rc5();
			// If initKey reports failure, no decryption is attempted and "" is returned.
			if(rct.initKey(BLOCKMODE, ROT, "A", commonkey[KEYnumber])){
				rct.decrypt(CipherText);
				return rct.getPlainString();
			}else{
				return "";
			}
		}catch(Exception e){
			return "";
		}
	}


	public static String crypt(String UserID,String PlainText ){
		if( UserID.length() < USERIDLENGTH) return "";
		try{
			int KEYnumber = Integer.parseInt((UserID.substring(fp,fp+1))+(UserID.substring(ep,ep+1)),16);
			rc5 rct		= new rc5();

			// Key selection and failure handling are the same as in decrypt, with encrypt and the
			// cipher string in place of decrypt and the plain string.
			if(rct.initKey(BLOCKMODE, ROT, "A", commonkey[KEYnumber])){
				rct.encrypt(PlainText);
				return rct.getCipherString();
			}else{
				return "";
			}
		}catch(Exception e){
			return "";
		}
	}

	public static String crypt(String UserID,String code,String URL){
		if( UserID.length() < USERIDLENGTH) return "";
		// The plaintext is code, URL and this ID's table entry joined by commas, for example
		// "AB,u," followed by the entry. getCommonKeyCode runs outside any try, so a non-hex ID
		// character throws here instead of returning "".
		return crypt(UserID,code+","+URL+","+getCommonKeyCode(UserID));
	}


	public static String getCommonKeyCode(String UserID){
		if( UserID.length() < USERIDLENGTH) return "";
		String ch = (UserID.substring(fp,fp+1))+(UserID.substring(ep,ep+1));
		// Without a try block, a non-hex or negative pair throws out of this method rather than
		// returning "".
		return commonkey[Integer.parseInt(ch,16)];
	}





}	// end class CommonKeyTable
