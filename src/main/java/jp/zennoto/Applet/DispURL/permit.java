/*
 * Builds one comma-separated command line for a chosen kind of authentication request, posts it to
 * a fixed path on the configured host, and parses the three-line reply into resultInt, message,
 * authentResult and, for code 390, fingerdata. Each public permitfor method first stores the
 * OniKeyCTL instance, then calls a make...Command method that writes the shared authentcommand
 * field, then calls getResult, which sends that field. On the success codes getResult passes the
 * reply's third line to the OniKeyCTL instance and writes the key file, except for 370 and 391.
 * The DDS flow makes two round trips: fetch collation data, check it locally, then send a
 * response.
 */
package jp.zennoto.Applet.DispURL;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;

import jp.zennoto.Applet.lib.AnalyzsisBrowser;
import jp.zennoto.Applet.lib.CommonKeyTable;
import jp.zennoto.Applet.lib.OniKeyCTL;
import jp.zennoto.Applet.lib.md5;
import jp.zennoto.Applet.lib.rc4;
import jp.zennoto.Applet.lib.sessionKey;

/**
 * すべての認証処理を行う.
 */
public class permit {

    // 認証パスワード変更時に使うRC4暗号鍵
    private final String pasKey = "OniKEYVer2.0";

    // CGIへ送信するコマンド
    private String authentcommand;

    // 認証パスワードを変更する場合:true、それ以外:false
    public boolean pchange = false;

    // result:DDS用コレーション再実行要求返答
    public String fingerdata;

    // サーバ応答または異常時のメッセージを格納
    public String message;

    // リザルトコード
    public int resultInt;

    // 認証APL 認証日時含む暗号化鍵を保持
    private String AuthenCode = "";

    // 認証結果 true:成功
    // false:失敗
    public boolean authentResult;

    // OniKeyCTLクラスのインスタンスを受け取る変数
    public OniKeyCTL Onikey;

    // ブラウザ情報を保持
    private AnalyzsisBrowser browser;

    /**
     * Supplies the KEYCODE, next URL, scheme, host, port, debug output and message texts that
     * every method below reads.
     */
    public GetDispURLParameter dspenv;

    /**
     * 
     * @param _dspenv
     *            GetDispURLParameter
     */
    public permit(GetDispURLParameter _dspenv) {
	this.dspenv = _dspenv;
	// getResult reads dspenv.browser directly rather than this copy.
	this.browser = dspenv.browser;
    }

    /** コマンド作成 */
    /**
     * 認証コマンド作成 不正検知機能なし
     */
    private void makeNormalAuthentCommand() {

	// Every make method keeps the same field order: header ":" user, secret, KEYCODE, next URL,
	// mode or request code, client IP, version. For example,
	// "X-ONIAUTHENT:u1,otp,KC,url,NORMAL,ip,STver-3.2".
	String commandheader = "X-ONIAUTHENT";
	String commandbody;
	String result;

	// ユーザ名をセット
	commandbody = commandheader.concat(":" + Onikey.getUserName());

	// オニタイム認証パスワードを取得
	result = Onikey.getOnitimePasswd();

	// オニタイム認証パスワード
	commandbody = commandbody.concat("," + result);

	// ﾀｸﾞﾊﾟﾗﾒｰﾀKEYCODEを取得
	result = dspenv.getKEYCODE();

	// 暗号鍵コード
	commandbody = commandbody.concat("," + result);

	// ﾀｸﾞﾊﾟﾗﾒｰﾀnexturlを取得
	result = dspenv.getNextUrl();

	// 継続URL
	commandbody = commandbody.concat("," + result);

	// dclauthmode が STRAIGHT の場合は認証モードを付加する
	if (Onikey.dclauthmode == OniKeyCTL.STRAIGHT) {
	    // When dclauthmode equals STRAIGHT, the mode field comes from OniKeyCTL. Otherwise it is
	    // the fixed word NORMAL.
	    result = Onikey.getDEVAuthMode();
	    commandbody = commandbody.concat("," + result);
	} else {
	    result = "NORMAL";
	    commandbody = commandbody.concat("," + result);
	}

	// クライアントＩＰ
	result = GetDispURLParameter.clientIP;
	// This is the static clientIP of GetDispURLParameter, not the local address that getResult
	// works out for itself.
	commandbody = commandbody.concat("," + result);

	// オニキーVer
	result = "STver-3.2";
	commandbody = commandbody.concat("," + result);

	// The command is left in authentcommand rather than returned, so getResult must be the next
	// call for it to be sent.
	authentcommand = commandbody;
	return;
    }

    /**
     * 認証コマンド作成 パスワード認証 不正検知機能なし
     * 
     * @param password
     *            ユーザの入力した認証パスワード
     */
    private void makePasswdAuthentCommand(String password) {

	// Same layout as the normal command. Only the one-time password is derived from the typed
	// password, and the default mode is WITHPASS.
	String commandheader = "X-ONIAUTHENT";
	String commandbody;
	String result;

	// ユーザ名をセット
	commandbody = commandheader.concat(":" + Onikey.getUserName());

	// 入力パスワードからオニタイム認証パスワードを取得
	result = Onikey.getOnitimePasswd(password);

	// オニタイム認証パスワード
	commandbody = commandbody.concat("," + result);

	// ﾀｸﾞﾊﾟﾗﾒｰﾀKEYCODEを取得
	result = dspenv.getKEYCODE();

	// 暗号鍵コード
	commandbody = commandbody.concat("," + result);

	// ﾀｸﾞﾊﾟﾗﾒｰﾀnexturlを取得
	result = dspenv.getNextUrl();

	// 継続URL
	commandbody = commandbody.concat("," + result);

	// dclauthmode が STRAIGHT の場合は認証モードを付加する（パスワード）
	if (Onikey.dclauthmode == OniKeyCTL.STRAIGHT) {
	    result = Onikey.getDEVAuthMode();
	    commandbody = commandbody.concat("," + result);
	} else {
	    result = "WITHPASS";
	    commandbody = commandbody.concat("," + result);
	}

	// クライアントＩＰ
	result = GetDispURLParameter.clientIP;
	commandbody = commandbody.concat("," + result);

	// オニキーVer
	result = "STver-3.2";
	commandbody = commandbody.concat("," + result);

	authentcommand = commandbody;
	return;
    }

    /**
     * 認証コマンド作成 認証パスワード変更時
     * 
     * @param keycode
     *            キーデータ
     * @param newPasswd
     *            認証パスワード
     */
    private void makePasswdChangeAuthentCommand(String keycode,
	    String newPasswd) {
	String commandbody;
	// The md5 text of the new password fills the second field, where the other commands put the
	// one-time password.
	md5 md = new md5(newPasswd);
	short shortkeycode[];
	byte bytekeycode[];
	String httpText = "";

	// -------------------RC4暗号化 認証パスワード変更時-----------------------------
	// 暗号鍵作成
	rc4 rc4cipher = new rc4();
	// The key is built from the fixed pasKey string, so every keycode is encrypted under the same
	// key.
	sessionKey encKEY = rc4cipher.makeKey(pasKey);

	// 鍵データをString型からshort型に変更
	shortkeycode = rc4cipher.StringToShort(keycode);

	// 暗号化アルゴリズム（配列をそのまま暗号化する）
	rc4cipher.rc4engine(shortkeycode, encKEY);

	// 文字列：http送信用暗号コードに
	bytekeycode = rc4cipher.ShortToByte(shortkeycode);
	// Hex-encodes each byte as two characters. Masking with 0xff turns a negative byte into
	// 0..255: byte -1 gives 255 and "ff", while byte 10 gives "a", which is padded to "0a".
	for (int i = 0; i < bytekeycode.length; i++) {
	    int octet = bytekeycode[i] & 0xff;

	    if (Integer.toHexString(octet).length() == 2) {
		httpText = httpText + Integer.toHexString(octet);
	    } else {
		httpText = httpText + "0" + Integer.toHexString(octet);
	    }
	}

	// パスワード
	commandbody = "X-ONIAUTHENT:" + Onikey.getUserName() + "," + md.toString();

	// キーファイル
	commandbody = commandbody + "," + httpText;

	// DUMMY
	commandbody = commandbody + ",dummy";

	// 認証パスワード変更を示すキーワード
	commandbody = commandbody + "," + "CHANGEPASSWD";

	// クライアントＩＰ
	commandbody = commandbody + "," + GetDispURLParameter.clientIP;

	// バージョン
	commandbody = commandbody + "," + "STver-3.2";

	// The request code CHANGEPASSWD sits in the mode position, and the next-URL position holds
	// "dummy".
	authentcommand = commandbody;
	return;
    }

    /**
     * コレーションキー取得 DDS用
     */
    private void makeGetDataCommand() {

	// The millisecond time is part of the encrypted text, so the ciphertext differs on each call.
	long time = System.currentTimeMillis();
	// The user name is sent in clear after the header and also selects the common key through
	// CommonKeyTable.
	String name = Onikey.getUserName();

	// 暗号鍵取得
	String commonKey = CommonKeyTable.getCommonKeyCode(name);

	// KEYCODE・継続URLの一時格納
	String tagParam = "";

	// クライアントＩＰの一時格納
	String clientIP = "";

	// 暗号化する文字列（ユーザ名＋パスワード＋暗号鍵＋時刻）
	String trueName = name + "," + Onikey.getOnitimePasswd() + ","
		+ commonKey + "," + time;

	// 共通鍵で暗号化する
	String falseName = CommonKeyTable.crypt(name, trueName);

	// 擬態ヘッダユーザ名
	String headerText = "X-ONIAUTHENT";

	// 擬態ヘッダユーザ名をセット
	headerText = headerText + ":" + name;

	// 真ヘッダユーザ名＝偽ユーザ名
	headerText = headerText + "," + falseName;

	// ﾀｸﾞﾊﾟﾗﾒｰﾀKEYCODEを取得
	tagParam = dspenv.getKEYCODE();

	// 暗号鍵コード
	headerText = headerText + "," + tagParam;

	// ﾀｸﾞﾊﾟﾗﾒｰﾀnexturlを取得
	tagParam = dspenv.getNextUrl();

	// 継続URL
	headerText = headerText + "," + tagParam;

	// 擬態ヘッダ（要求コード）
	headerText = headerText + "," + "COLLATION_GET";

	// クライアントＩＰ
	clientIP = GetDispURLParameter.clientIP;
	// The request code COLLATION_GET precedes this field and asks the server for collation data,
	// answered by code 390.
	headerText = headerText + "," + clientIP;

	// バージョン
	headerText = headerText + "," + "STver-3.2";

	// Sent by DDSGetData through getResult.
	authentcommand = headerText;

	return;
    }

    /**
     * コレーションキー返信 DDS用
     */
    private void makeResponseCommand(String kind) {
	// The plaintext is name, kind, an empty field, time and one-time password, encrypted with the
	// md5 text of the name as key. An empty kind gives "name,,,time,otp".
	long time = System.currentTimeMillis();
	String name = Onikey.getUserName();
	String falseName;

	// KEYCODE・継続URLの一時格納
	String tagParam = "";

	// クライアントＩＰの一時格納
	String clientIP = "";

	// ユーザ名のMD5を鍵として応答内容を暗号化する
	falseName = CommonKeyTable.crypt(new md5(name).toString(), name + ","
		+ kind + ",," + time + "," + Onikey.getOnitimePasswd());

	// 擬態ヘッダユーザ名
	String headerText = "X-ONIAUTHENT";

	// 擬態ヘッダユーザ名をセット
	headerText = headerText + ":" + name;

	// 真ヘッダユーザ名＝偽ユーザ名
	headerText = headerText + "," + falseName;

	// ﾀｸﾞﾊﾟﾗﾒｰﾀKEYCODEを取得
	tagParam = dspenv.getKEYCODE();

	// 暗号鍵コード
	headerText = headerText + "," + tagParam;

	// ﾀｸﾞﾊﾟﾗﾒｰﾀnexturlを取得
	tagParam = dspenv.getNextUrl();

	// 継続URL
	headerText = headerText + "," + tagParam;

	// 擬態ヘッダ（要求コード）
	headerText = headerText + "," + "COLLATION_RES";

	// クライアントＩＰ
	clientIP = GetDispURLParameter.clientIP;
	// The request code COLLATION_RES precedes this field and marks the reply to the collation
	// data.
	headerText = headerText + "," + clientIP;

	// バージョン
	headerText = headerText + "," + "STver-3.2";

	// Sent by DDSResponce through getResult.
	authentcommand = headerText;

	return;
    }

    /**
     * オニタイム認証結果取得
     * 
     * @param onikeyinstance
     *            OnikeyCTL
     * 
     * @return 認証結果 trueの時認証成功, falseの時認証失敗
     */
    public boolean permitforAuthentNormal(OniKeyCTL onikeyinstance) {
	// Must be set before the command is built, because every make method reads Onikey.
	this.Onikey = onikeyinstance;

	makeNormalAuthentCommand();
	getResult();

	// On 410 in safe mode, if safemodeTicketRead returns true, waits 5 seconds, rebuilds the
	// command (calling getOnitimePasswd again) and sends it once more. The second result is
	// returned whatever it is.
	if (resultInt == 410 && dspenv.SAFEmd) {
	    if (Onikey.safemodeTicketRead()) {
		try {
		    // An interrupted sleep is only logged, and the retry still goes ahead.
		    Thread.sleep(5000);
		} catch (Exception e) {
		    dspenv.debug.println("Safe mode sleep faild.");
		}

		makeNormalAuthentCommand();
		getResult();
	    }
	}
	return authentResult;
    }

    /**
     * オニタイム認証 パスワード入力による認証
     * 
     * @param password
     *            ユーザの入力した認証パスワード
     * @param onikeyinstance
     *            OnikeyCTL
     * 
     * @return 認証結果 trueの時認証成功, falseの時認証失敗
     */
    public boolean permitforAuthentPasswd(String password,
	    OniKeyCTL onikeyinstance) {
	this.Onikey = onikeyinstance;

	makePasswdAuthentCommand(password);
	getResult();

	// Same single safe-mode retry as the normal path, reusing the same typed password.
	if (resultInt == 410 && dspenv.SAFEmd) {
	    if (Onikey.safemodeTicketRead()) {
		try {
		    Thread.sleep(5000);
		} catch (Exception e) {
		    dspenv.debug.println("Safe mode sleep faild.");
		}
		makePasswdAuthentCommand(password);
		getResult();
	    }
	}
	return authentResult;
    }

    /**
     * オニタイム認証 認証パスワード変更時
     * 
     * @param keycode
     *            キーデータ
     * @param newPasswd
     *            新しい認証パスワード
     * @param onikeyinstance
     *            OnikeyCTL
     * @return 認証結果 trueの時認証成功, falseの時認証失敗
     */
    public boolean permitforAuthentPasswdChange(String keycode,
	    String newPasswd, OniKeyCTL onikeyinstance) {
	this.Onikey = onikeyinstance;

	// This path has no safe-mode retry.
	makePasswdChangeAuthentCommand(keycode, newPasswd);
	getResult();
	return authentResult;
    }

    /**
     * オニタイム認証 DDS・生存認証 再実行要求
     * 
     * @param onikeyinstance
     *            OnikeyCTL
     * @return 認証結果 trueの時認証成功, falseの時認証失敗
     */
    public boolean permitforDDS(OniKeyCTL onikeyinstance) {
	this.Onikey = onikeyinstance;
	String kind = "";
	// The one-time password is read once, before both round trips, and is used for the local
	// collation check.
	String password = Onikey.getOnitimePasswd();
	boolean collated;

	// Text before the first ';' of fingerdata becomes kind, so "A;B;C" gives "A".
	if (DDSGetData()) {
	    // 最初の";"までを取り出す
	    kind = fingerdata.substring(0, fingerdata.indexOf(";"));

	    // 間違っていないか確認
	    collated = Onikey.collation(password, fingerdata);

	    // A failed collation still sends a response, with an empty kind instead of a value.
	    if (collated != true) {
		kind = "";
	    }
	} else {
	    return false;
	}
	// The overall result is that of the second, response round trip.
	return DDSResponce(kind);
    }

    /**
     * Returns authentResult, which is true for code 390 and the other success codes.
     */
    private boolean DDSGetData() {
	makeGetDataCommand();
	getResult();
	return authentResult;
    }

    /**
     * Sends the response command built from kind and returns that round trip's result.
     */
    private boolean DDSResponce(String string_kind) {
	makeResponseCommand(string_kind);
	getResult();
	return authentResult;
    }

    /**
     * 認証サーバへコマンドを送信し、結果を判定する
     */
    private void getResult() {
	URL targetURL;
	URLConnection urlConnection;
	PrintStream out;

	String line1 = new String();
	String line2 = new String();
	String line3 = new String();

	// 返って来るkeyID
	String keyID = "";

	dspenv.debug.printlnOV(1, "AUTHENT COMMAND BODY : " + authentcommand);

	// ＩＰをここで取得
	String clientIP;
	try {
	    String localhost = InetAddress.getLocalHost().toString();
	    clientIP = localhost.substring(localhost.indexOf("/") + 1);
	} catch (Exception e) {
	    clientIP = dspenv.message37;
	}

	try {

	    // 転送先のドメイン名、パス、PORT番号を指定する
	    String cgiName = "/@OniDekaCTL";

	    // ポート番号が無指定の場合
	    if (dspenv.PortNum <= 0) {
		targetURL = new URL(dspenv.HTTPTag + "://" + dspenv.HostName
			+ cgiName);
	    } else {
		targetURL = new URL(dspenv.HTTPTag + "://" + dspenv.HostName
			+ ":" + dspenv.PortNum + cgiName);
	    }

	    urlConnection = targetURL.openConnection();
	    // Caching is off so each request reaches the server. Output is enabled so the body can be
	    // written.
	    urlConnection.setUseCaches(false);
	    urlConnection.setDoOutput(true);

	    out = new PrintStream(urlConnection.getOutputStream());

	    // For MRJ browsers the CRLF endings are written explicitly. Otherwise println uses the
	    // platform line separator. The body is the command line followed by an Oni-QUIT line.
	    if (dspenv.browser.checkMRJ() || dspenv.browser.checkMRJ3()) {
		out.print(authentcommand + "\r\n");
		out.print("Oni-QUIT\r\n");
	    } else {
		out.println(authentcommand);
		out.println("Oni-QUIT");
	    }

	    // Called after writing; it does nothing once getOutputStream has already connected.
	    urlConnection.connect();

	    DataInputStream in = new DataInputStream(urlConnection
		    .getInputStream());

	    // IE3 または2バイト文字不使用の場合はそのまま読み込む
	    if (dspenv.browser.checkIE3() || !dspenv.DBYTEUSE) {
		dspenv.debug.printlnOV(1, "IE302");
		line1 = in.readLine();
		line2 = in.readLine();
		line3 = in.readLine();
	    } else {
		InputStreamReader uin = new InputStreamReader(in, "UTF8");

		BufferedReader bin = new BufferedReader(uin);
		line1 = bin.readLine();
		line2 = bin.readLine();
		line3 = bin.readLine();

		keyID = urlConnection.getHeaderField("Set-Cookie");

		out.close();
		bin.close();
		uin.close();
	    }

	    in.close();
	    in = null;

	    // 受信結果をデバッグ出力する
	    dspenv.debug.printlnOV(1, "result KEYID : " + keyID);
	    dspenv.debug.printlnOV(1, "result line1 : " + line1);
	    dspenv.debug.printlnOV(1, "result line2 : " + line2);
	    dspenv.debug.printlnOV(1, "result line3 : " + line3);

	    // line1 has the form "code:text", so "310:OK" sets resultInt to 310. A null line1 or one
	    // without a colon throws, which ends in the catch below.
	    message = line1.trim();
	    resultInt = Integer.parseInt(line1.substring(0, line1.indexOf(":")));

	    /** 処理（成功） */
	    // 310：認証成功
	    // 413：認証成功/継続時間切れ時の再認証
	    // 350：認証成功/継続時間付
	    // 370：認証成功/秘密鍵は持っていない
	    // 391：認証成功/認証パスワード変更中
	    if (resultInt == 310 || resultInt == 413 || resultInt == 350
		    || resultInt == 370 || resultInt == 391) {
		// line2 is stored as the key file name. line3 is joined after the user, the local IP and
		// the copy guard to form the data given to setData.
		dspenv.setKEYFLNM(line2.trim());

		if (Onikey.setData(Onikey.getUserName() + "," + clientIP + ","
			+ Onikey.getCopyGuard() + "," + line3) == false) {
		    this.message = dspenv.message10;
		    this.authentResult = false;
		    return;
		}
		;
		// After setData, AuthenCode is replaced by the key number from OniKeyCTL.
		AuthenCode = Onikey.getKeyNo();
		dspenv.debug.printlnOV(1, "SET KEYCODE : " + AuthenCode);
		// 370はまだ、鍵データがないので、ファイルを作成しない
		if (!(resultInt == 370 || resultInt == 391)) {
		    // If writeKey fails, the result becomes a failure with message6, while resultInt keeps
		    // the success code.
		    if (Onikey.writeKey() == false) {
			this.message = dspenv.message6;
			this.authentResult = false;
			return;
		    }
		}
		dspenv.debug.printlnOV(1, "result code : " + resultInt);
	    } else if (resultInt == 390) {
		// 390：DDS用コレーション再実行要求
		fingerdata = line3;
		// Code 390 returns before any key handling; line3 becomes the fingerdata that permitforDDS
		// reads.
		authentResult = true;
		return;
	    }

	    // 310：認証成功
	    if (resultInt == 310) {
		// Each success code returns true. 413 also sets pchange, which nothing in this class
		// resets.
		authentResult = true;
		return;
		// 370：認証成功/秘密鍵は持っていない
	    } else if (resultInt == 370) {
		authentResult = true;
		return;
		// 350：認証成功/継続時間付
	    } else if (resultInt == 350) {
		authentResult = true;
		return;
		// 391：認証成功／認証パスワード変更中
	    } else if (resultInt == 391) {
		authentResult = true;
		return;
	    } else if (resultInt == 413) {

		// 413：認証成功/継続時間切れ時の再認証
		pchange = true;
		authentResult = true;
		return;

	    }

	    /** 処理（失敗） */
	    // 411:認証エラー/鍵データファイルエラー
	    if (resultInt == 411 || resultInt == 412) {
		// Both branches strip the "code:" prefix from message. Codes 420 and 476 then replace it
		// with fixed texts.
		this.message = this.message
			.substring(this.message.indexOf(":") + 1);
	    } else {
		this.message = this.message
			.substring(this.message.indexOf(":") + 1);
		if (resultInt == 420) {
		    this.message = dspenv.message5;
		} else if (resultInt == 476) {
		    this.message = dspenv.message43;
		}
	    }
	    // Any code not handled above, including 410, ends here as a failure.
	    this.authentResult = false;
	    return;

	} catch (Exception ee) {
	    // Any exception, whether from the URL, I/O or parsing, gives message8 and resultInt 0.
	    // Because resultInt is then not 410, the safe-mode retry does not run.
	    this.message = dspenv.message8;
	    this.resultInt = 0;
	    dspenv.debug.printlnEx(ee);
	    this.authentResult = false;
	    return;
	}

    }

    /**
     * AuthenCodeを設定する
     * 
     * @param str
     *            String オニタイム認証APLから渡された暗号鍵
     */
    public void setAuthenCode(String str) {
	// A later successful getResult overwrites this value with the key number.
	AuthenCode = str;
    }

    /**
     * 認証APL 認証日時含む暗号鍵を返す
     * 
     * @return String 認証APL 認証日時含む暗号化鍵
     */
    public String getAuthenCode() {
	return AuthenCode;
    }

}
