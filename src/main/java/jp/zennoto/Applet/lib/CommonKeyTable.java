package jp.zennoto.Applet.lib;

public class CommonKeyTable{
	private static final int fp         = 26;
	private static final int ep         = 10;
	private static final int ROT        = 10;
	private static final int BLOCKMODE  = 1;
	private static final int USERIDLENGTH  = 32;

	private int KEYnumber;

    // indexed by the two hex characters at positions fp and ep of the user ID
    private static final String commonkey[] = {
    			"COMMON_KEY_000",
    			"COMMON_KEY_001",
    			"COMMON_KEY_002",
    			"COMMON_KEY_003",
    			"COMMON_KEY_004",
    			"COMMON_KEY_005",
    			"COMMON_KEY_006",
    			"COMMON_KEY_007",
    			"COMMON_KEY_008",
    			"COMMON_KEY_009",
    			"COMMON_KEY_010",
    			"COMMON_KEY_011",
    			"COMMON_KEY_012",
    			"COMMON_KEY_013",
    			"COMMON_KEY_014",
    			"COMMON_KEY_015",
    			"COMMON_KEY_016",
    			"COMMON_KEY_017",
    			"COMMON_KEY_018",
    			"COMMON_KEY_019",
    			"COMMON_KEY_020",
    			"COMMON_KEY_021",
    			"COMMON_KEY_022",
    			"COMMON_KEY_023",
    			"COMMON_KEY_024",
    			"COMMON_KEY_025",
    			"COMMON_KEY_026",
    			"COMMON_KEY_027",
    			"COMMON_KEY_028",
    			"COMMON_KEY_029",
    			"COMMON_KEY_030",
    			"COMMON_KEY_031",
    			"COMMON_KEY_032",
    			"COMMON_KEY_033",
    			"COMMON_KEY_034",
    			"COMMON_KEY_035",
    			"COMMON_KEY_036",
    			"COMMON_KEY_037",
    			"COMMON_KEY_038",
    			"COMMON_KEY_039",
    			"COMMON_KEY_040",
    			"COMMON_KEY_041",
    			"COMMON_KEY_042",
    			"COMMON_KEY_043",
    			"COMMON_KEY_044",
    			"COMMON_KEY_045",
    			"COMMON_KEY_046",
    			"COMMON_KEY_047",
    			"COMMON_KEY_048",
    			"COMMON_KEY_049",
    			"COMMON_KEY_050",
    			"COMMON_KEY_051",
    			"COMMON_KEY_052",
    			"COMMON_KEY_053",
    			"COMMON_KEY_054",
    			"COMMON_KEY_055",
    			"COMMON_KEY_056",
    			"COMMON_KEY_057",
    			"COMMON_KEY_058",
    			"COMMON_KEY_059",
    			"COMMON_KEY_060",
    			"COMMON_KEY_061",
    			"COMMON_KEY_062",
    			"COMMON_KEY_063",
    			"COMMON_KEY_064",
    			"COMMON_KEY_065",
    			"COMMON_KEY_066",
    			"COMMON_KEY_067",
    			"COMMON_KEY_068",
    			"COMMON_KEY_069",
    			"COMMON_KEY_070",
    			"COMMON_KEY_071",
    			"COMMON_KEY_072",
    			"COMMON_KEY_073",
    			"COMMON_KEY_074",
    			"COMMON_KEY_075",
    			"COMMON_KEY_076",
    			"COMMON_KEY_077",
    			"COMMON_KEY_078",
    			"COMMON_KEY_079",
    			"COMMON_KEY_080",
    			"COMMON_KEY_081",
    			"COMMON_KEY_082",
    			"COMMON_KEY_083",
    			"COMMON_KEY_084",
    			"COMMON_KEY_085",
    			"COMMON_KEY_086",
    			"COMMON_KEY_087",
    			"COMMON_KEY_088",
    			"COMMON_KEY_089",
    			"COMMON_KEY_090",
    			"COMMON_KEY_091",
    			"COMMON_KEY_092",
    			"COMMON_KEY_093",
    			"COMMON_KEY_094",
    			"COMMON_KEY_095",
    			"COMMON_KEY_096",
    			"COMMON_KEY_097",
    			"COMMON_KEY_098",
    			"COMMON_KEY_099",
    			"COMMON_KEY_100",
    			"COMMON_KEY_101",
    			"COMMON_KEY_102",
    			"COMMON_KEY_103",
    			"COMMON_KEY_104",
    			"COMMON_KEY_105",
    			"COMMON_KEY_106",
    			"COMMON_KEY_107",
    			"COMMON_KEY_108",
    			"COMMON_KEY_109",
    			"COMMON_KEY_110",
    			"COMMON_KEY_111",
    			"COMMON_KEY_112",
    			"COMMON_KEY_113",
    			"COMMON_KEY_114",
    			"COMMON_KEY_115",
    			"COMMON_KEY_116",
    			"COMMON_KEY_117",
    			"COMMON_KEY_118",
    			"COMMON_KEY_119",
    			"COMMON_KEY_120",
    			"COMMON_KEY_121",
    			"COMMON_KEY_122",
    			"COMMON_KEY_123",
    			"COMMON_KEY_124",
    			"COMMON_KEY_125",
    			"COMMON_KEY_126",
    			"COMMON_KEY_127",
    			"COMMON_KEY_128",
    			"COMMON_KEY_129",
    			"COMMON_KEY_130",
    			"COMMON_KEY_131",
    			"COMMON_KEY_132",
    			"COMMON_KEY_133",
    			"COMMON_KEY_134",
    			"COMMON_KEY_135",
    			"COMMON_KEY_136",
    			"COMMON_KEY_137",
    			"COMMON_KEY_138",
    			"COMMON_KEY_139",
    			"COMMON_KEY_140",
    			"COMMON_KEY_141",
    			"COMMON_KEY_142",
    			"COMMON_KEY_143",
    			"COMMON_KEY_144",
    			"COMMON_KEY_145",
    			"COMMON_KEY_146",
    			"COMMON_KEY_147",
    			"COMMON_KEY_148",
    			"COMMON_KEY_149",
    			"COMMON_KEY_150",
    			"COMMON_KEY_151",
    			"COMMON_KEY_152",
    			"COMMON_KEY_153",
    			"COMMON_KEY_154",
    			"COMMON_KEY_155",
    			"COMMON_KEY_156",
    			"COMMON_KEY_157",
    			"COMMON_KEY_158",
    			"COMMON_KEY_159",
    			"COMMON_KEY_160",
    			"COMMON_KEY_161",
    			"COMMON_KEY_162",
    			"COMMON_KEY_163",
    			"COMMON_KEY_164",
    			"COMMON_KEY_165",
    			"COMMON_KEY_166",
    			"COMMON_KEY_167",
    			"COMMON_KEY_168",
    			"COMMON_KEY_169",
    			"COMMON_KEY_170",
    			"COMMON_KEY_171",
    			"COMMON_KEY_172",
    			"COMMON_KEY_173",
    			"COMMON_KEY_174",
    			"COMMON_KEY_175",
    			"COMMON_KEY_176",
    			"COMMON_KEY_177",
    			"COMMON_KEY_178",
    			"COMMON_KEY_179",
    			"COMMON_KEY_180",
    			"COMMON_KEY_181",
    			"COMMON_KEY_182",
    			"COMMON_KEY_183",
    			"COMMON_KEY_184",
    			"COMMON_KEY_185",
    			"COMMON_KEY_186",
    			"COMMON_KEY_187",
    			"COMMON_KEY_188",
    			"COMMON_KEY_189",
    			"COMMON_KEY_190",
    			"COMMON_KEY_191",
    			"COMMON_KEY_192",
    			"COMMON_KEY_193",
    			"COMMON_KEY_194",
    			"COMMON_KEY_195",
    			"COMMON_KEY_196",
    			"COMMON_KEY_197",
    			"COMMON_KEY_198",
    			"COMMON_KEY_199",
    			"COMMON_KEY_200",
    			"COMMON_KEY_201",
    			"COMMON_KEY_202",
    			"COMMON_KEY_203",
    			"COMMON_KEY_204",
    			"COMMON_KEY_205",
    			"COMMON_KEY_206",
    			"COMMON_KEY_207",
    			"COMMON_KEY_208",
    			"COMMON_KEY_209",
    			"COMMON_KEY_210",
    			"COMMON_KEY_211",
    			"COMMON_KEY_212",
    			"COMMON_KEY_213",
    			"COMMON_KEY_214",
    			"COMMON_KEY_215",
    			"COMMON_KEY_216",
    			"COMMON_KEY_217",
    			"COMMON_KEY_218",
    			"COMMON_KEY_219",
    			"COMMON_KEY_220",
    			"COMMON_KEY_221",
    			"COMMON_KEY_222",
    			"COMMON_KEY_223",
    			"COMMON_KEY_224",
    			"COMMON_KEY_225",
    			"COMMON_KEY_226",
    			"COMMON_KEY_227",
    			"COMMON_KEY_228",
    			"COMMON_KEY_229",
    			"COMMON_KEY_230",
    			"COMMON_KEY_231",
    			"COMMON_KEY_232",
    			"COMMON_KEY_233",
    			"COMMON_KEY_234",
    			"COMMON_KEY_235",
    			"COMMON_KEY_236",
    			"COMMON_KEY_237",
    			"COMMON_KEY_238",
    			"COMMON_KEY_239",
    			"COMMON_KEY_240",
    			"COMMON_KEY_241",
    			"COMMON_KEY_242",
    			"COMMON_KEY_243",
    			"COMMON_KEY_244",
    			"COMMON_KEY_245",
    			"COMMON_KEY_246",
    			"COMMON_KEY_247",
    			"COMMON_KEY_248",
    			"COMMON_KEY_249",
    			"COMMON_KEY_250",
    			"COMMON_KEY_251",
    			"COMMON_KEY_252",
    			"COMMON_KEY_253",
    			"COMMON_KEY_254",
    			"COMMON_KEY_255"
    };

	public void setUserID(String UserID){
		if( UserID.length() < USERIDLENGTH) return;

		KEYnumber = Integer.parseInt((UserID.substring(fp,fp+1))+(UserID.substring(ep,ep+1)),16);
	}


	public static String decrypt(String UserID,String CipherText ){
		if( UserID.length() < USERIDLENGTH) return "";
		try{
			int KEYnumber = Integer.parseInt((UserID.substring(fp,fp+1))+(UserID.substring(ep,ep+1)),16);
			rc5 rct		= new rc5();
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
		return crypt(UserID,code+","+URL+","+getCommonKeyCode(UserID));
	}


	public static String getCommonKeyCode(String UserID){
		if( UserID.length() < USERIDLENGTH) return "";
		String ch = (UserID.substring(fp,fp+1))+(UserID.substring(ep,ep+1));
		return commonkey[Integer.parseInt(ch,16)];
	}





}	// end class CommonKeyTable
