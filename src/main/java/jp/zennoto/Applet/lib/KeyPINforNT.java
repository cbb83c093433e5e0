/*
 * Runs "vol" on the given drive through cmd.exe, keeps the second output line and takes one
 * space-separated column as the volume serial. The result is stored in a static field shared by
 * all instances, with "0000-0000" stored on any failure.
 */
package jp.zennoto.Applet.lib;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;

public class KeyPINforNT extends KeyPINshape {

	static String		VSN;
	AnalyzsisBrowser	browser;

	String command = "cmd.exe /c vol ";
	int checkline =  2 ;
	int S_Num_col =  4;
	int cmd_column = 2;
	int US_S_Num_col = 6;


	public KeyPINforNT(AnalyzsisBrowser browser,String DriveLetter) {
		this.browser = browser;
		String Serial = null;
		
		if(command != null){
			try{
				if( !isDriveLetter(DriveLetter) ) throw new IllegalArgumentException(DriveLetter);
				Process p = Runtime.getRuntime().exec(command + DriveLetter);

				if( !this.browser.checkIE3() ){
					BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
					for(int i = 1; i <= checkline; i++){
						Serial = br.readLine();
					}
				}else{
					DataInputStream br = new DataInputStream(p.getInputStream());
					for(int i = 1; i <= checkline; i++){
						Serial = br.readLine();
					}
				}

				VSN = SerialNum(Serial);
				p.destroy();
			}
			catch(Exception e){
				VSN = "0000-0000";
			}
		}
	}	//public KeyPINforNT(AnalyzsisBrowser browser,String DriveLetter)

	private static boolean isDriveLetter(String s){
		if( s == null || s.length() != 2 || s.charAt(1) != ':' ) return false;
		char c = s.charAt(0);
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	private String SerialNum(String Message){

		int i = 1;
		String Serial = null;

		StringTokenizerforYDC st = new StringTokenizerforYDC(Message," ");
		while (st.hasMoreElements()){
			String Value = st.nextToken();

			// If token 2 is "Volume", the serial is token 6, as in " Volume Serial Number is
			// 1234-ABCD" with its empty first token; otherwise token 4 is used.
			if(i == this.cmd_column){
				if (Value.equalsIgnoreCase("Volume"))
					this.S_Num_col = this.US_S_Num_col;
			}

			if(i == this.S_Num_col) Serial = Value;
			i++;

		}	//while

		return Serial;
	}	//private String SerialNum(String Message)

	public String getVSN(){
		return VSN;
	}
}	//public class KeyPINforNT
