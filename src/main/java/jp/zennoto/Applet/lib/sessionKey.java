package jp.zennoto.Applet.lib;

/**
 * セッションキー生成アルゴリズム
 */
public class sessionKey {
	
	/** 暗号化のためにに使用する作業域 */
	short[] State= new short[256];

	/**
	 * 初期化<br>
	 * State復号テーブルの初期化を行います
	 */
	public  sessionKey (){

		for(int i=0 ; i<State.length; i++){
		    State[i] = (short)i;
		    
		}
		
	}

	//  作業ポイント変数
	int Xpoint = 0;
	int Ypoint = 0;
	
/** [GENERAL PURPOSE]
  *
 *  X座標ポイント書き換え
 */
	public void setX (int x){
		this.Xpoint =  x;
	}

/** [GENERAL PURPOSE]
  *
 *  Y座標ポイント書き換え
 */
	public void setY (int y){
		this.Ypoint =  y;
	}

/** [GENERAL PURPOSE]
  *
 *  X座標ポイント取得
 */
	public int getX (){
		return Xpoint;
	}

/** [GENERAL PURPOSE]
  *
 *  Y座標ポイント取得
 */
	public int getY (){
		return Ypoint;
	}

/** [GENERAL PURPOSE]
  *
 *  State暗号化テーブルの取得
 */
	public int getState (int i){
		return State[i];
	}

/** [GENERAL PURPOSE]
  *
 *  State暗号化テーブルの書き換え
 */
	public void swapData (int i,int j){
		short kh = State[i]; 
		State[i] = State[j]; 
		State[j] = kh;
}
}
