package jp.zennoto.Applet.lib;

/**
 * デバッグ出力クラス・・・システム標準出力系用
 */
public class sysoutPrintln extends debugPrintln {

	/**
	 * コンストラクタ
	 * @param debugCode デバッグコード
	 */
	public sysoutPrintln(int debugCode){
		super("SYS");
		this.debugCode = debugCode;
	}

	/**
	 * デバッグレベル出力(等しい)
	 * @param debugLebel デバッグレベル
	 * @param message デバッグメッセージ
	 */
	public void printlnEQ(int debugLebel, String message){
		if(this.debugCode == debugLebel){
			System.out.println(message);
		}
	}

	/**
	 * デバッグレベル出力(以上)
	 * @param debugLebel デバッグレベル
	 * @param message デバッグメッセージ
	 */
	public void printlnOV(int debugLebel, String message){
		if(this.debugCode >= debugLebel){
			System.out.println(message);
		}
	}

	/**
	 * デバッグレベル出力(以下)
	 * @param debugLebel デバッグレベル
	 * @param message デバッグメッセージ
	 */
	public void printlnLS(int debugLebel, String message){
		if(this.debugCode <= debugLebel){
			System.out.println(message);
		}
	}

	/**
	 * デバッグ出力
	 * @param message デバッグメッセージ
	 */
	public void println(String message){
		System.out.println(message);
	}

	/**
	 * 例外出力(等しい)
	 * @param debugLebel デバッグレベル
	 * @param e 例外
	 */
	public void printlnExEQ(int debugLebel, Exception e){
		if(this.debugCode == debugLebel){
			System.out.println(e);
		}
	}

	/**
	 * 例外出力(以上)
	 * @param debugLebel デバッグレベル
	 * @param e 例外
	 */
	public void printlnExOV(int debugLebel, Exception e){
		if(this.debugCode >= debugLebel){
			System.out.println(e);
		}
	}

	/**
	 * 例外出力(以下)
	 * @param debugLebel デバッグレベル
	 * @param e 例外
	 */
	public void printlnExLS(int debugLebel, Exception e){
		if(this.debugCode <= debugLebel){
			System.out.println(e);
		}
	}

	/**
	 * 例外出力
	 * @param e 例外
	 */
	public void printlnEx(Exception e){
		System.out.println(e);
	}

	///デバッグコード
	private int debugCode = 0;
}
