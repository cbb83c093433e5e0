/*
 * Chooses a Windows volume-serial reader by OS, NT-style or 95/98/Me, and forwards getVSN to it.
 * Under Netscape it first asks for exec privilege.
 */
package jp.zennoto.Applet.lib;

import netscape.security.PrivilegeManager;

public class KeyPIN extends KeyPINshape {
	private 	KeyPINshape			gKPs;
				AnalyzsisBrowser	browser;

	public KeyPIN(AnalyzsisBrowser browser, String driveLetter){
			this.browser = browser;
		if( this.browser.checkNetscape() ){
			KeyPINforNetscape(driveLetter);
		}else{
			KeyPINforShareMethod(driveLetter);
		}
	}		//public KeyPIN(AnalyzsisBrowser browser, String driveLetter)

	private void KeyPINforNetscape(String DriveChar){
		try {
			// A refused or unavailable privilege request is ignored and reading is still
			// attempted.
			PrivilegeManager.enablePrivilege("UniversalExecAccess");
		}catch (Exception e) {}
		KeyPINforShareMethod(DriveChar);
	}

	private void KeyPINforShareMethod(String DriveChar){
			// Only the first two characters are kept, so "C:\" becomes "C:"; a shorter string
			// throws StringIndexOutOfBoundsException.
			String DriveLetter = DriveChar.substring(0,2);
		// NT is tested first; if the OS is neither NT-style nor 9x, gKPs stays null and getVSN
		// throws NullPointerException.
		if( browser.checkWinNT() ){
			gKPs = new KeyPINforNT(browser,DriveLetter);
		}else if( browser.checkWin9x() ){
			gKPs = new KeyPINfor9598(browser,DriveLetter);
		}
	}

	public String getVSN(){
		return gKPs.getVSN();
	}
}	//public class KeyPIN
