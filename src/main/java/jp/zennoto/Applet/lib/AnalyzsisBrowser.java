/*
 * Reads the JVM vendor, version and OS name once at construction and answers browser and platform
 * questions by substring tests on them. The Windows checks cache a true result in the chk fields,
 * and the set methods can overwrite those fields, so a forced true sticks until it is set false
 * again. checkWinNT calls checkWin9x, and checkJP and the Mac Netscape and IE checks build on the
 * simpler checks.
 */
package jp.zennoto.Applet.lib;

public class AnalyzsisBrowser {
	private static final String LinuxOS			= "Linux";
	private static final String Microsoft		= "Microsoft";
	private static final String Netscape		= "Netscape";
	private static final String Apple			= "Mac";
	private static final String Win95			= "Windows 95";
	private static final String Win98			= "Windows 98";
	private static final String WinNT			= "Windows NT";
	private static final String Win2K			= "Windows 2000";
	private static final String WinMe			= "Windows Me";
	private static final String WinAll			= "Windows";
	private static final String Sun				= "Sun";
	private static final String MRJ31vm			= "3.";
	private static final String MRJ225vm		= "1.1.8";
	private static final String ie50vm			= "1.1.4";
	private static final String ie401vm			= "1.1";
	private static final String ie30vm			= "1.0.2";
	private static final String ns405vm			= "1.1.2";
	private static final String ns406vm			= "1.1.5";
	private static final String SunPlugvm		= "1.2.2";
	private static final String SunPlugvm13		= "1.3";
	private static final String SunPlugvm14		= "1.4";
	private static final String JpLang			= "ja";

	private		String vendor;
	private		String mrjVersion;
	private 	String vmVersion;
	private 	String osName;
	private 	String langae;

	/**
	 * A check method that finds a match stores true here and returns it on later calls without
	 * rereading osName; a false result is recomputed on each call.
	 */
	boolean chk95		= false;
	boolean chk98		= false;
	boolean chk9598		= false;
	boolean chk9x		= false;
	boolean chkNT		= false;
	boolean chkWinAll	= false;


	public AnalyzsisBrowser(){
		vendor		= System.getProperty("java.vendor");
		vmVersion	= System.getProperty("java.version");
		osName		= System.getProperty("os.name");
		// mrjVersion stays null unless the OS name starts with "Mac OS X", and checkMRJ3 returns
		// false for null.
		if( osName.startsWith("Mac OS X") ) mrjVersion = System.getProperty("mrj.version");
	}	// public AnalyzsisBrowser()


public boolean checkNetscape115(){
    if(vendor.indexOf(Netscape) >= 0 && vmVersion.indexOf(ns406vm) >= 0) return true;
    else return false;
}
public boolean checkNetscape(){
    if(vendor.indexOf(Netscape) >= 0) return true;
    else return false;
}
public boolean checkSunPlug(){
    // Versions containing "1.2.2" or "1.3" anywhere match, but "1.4" must start the string; for
    // example "1.4.2" gives indexOf 0 and matches, while "1.3.1" matches through the second test.
    if(vendor.indexOf(Sun) >= 0 && vmVersion.indexOf(SunPlugvm) >= 0) return true;
    else if(vendor.indexOf(Sun) >= 0 && vmVersion.indexOf(SunPlugvm13) >= 0) return true;
    else if(vendor.indexOf(Sun) >= 0 && vmVersion.indexOf(SunPlugvm14) == 0) return true;
    else return false;
}

public boolean checkSunPlug14(){
	if(vendor.indexOf(Sun) >= 0 && vmVersion.indexOf(SunPlugvm14) == 0) return true;
	else return false;
}


public boolean checkIE5(){
    if(vendor.indexOf(Microsoft) >= 0 && vmVersion.indexOf(ie50vm) >= 0) return true;
    else return false;
}

public boolean checkIE4(){
    // "1.1" is a substring of "1.1.4", "1.1.2" and "1.1.5", so the VM versions that the IE5 and
    // Netscape checks look for pass this test too.
    if(vendor.indexOf(Microsoft) >= 0 && vmVersion.indexOf(ie401vm) >= 0) return true;
    else return false;
}

public boolean checkIE3(){
    // An exact match is used here, so "1.0.2" passes but a longer version such as "1.0.2_01" does
    // not.
    if(vendor.indexOf(Microsoft) >= 0 && vmVersion.equals(ie30vm)) return true;
    else return false;
}

public boolean checkMAC(){
    if(osName.indexOf(Apple) >= 0) return true;
    else return false;
}

public boolean checkMRJ(){
    if(osName.indexOf(Apple) >= 0 && vmVersion.indexOf(MRJ225vm) >= 0) return true;
    else return false;
}

public boolean checkMRJ3(){
    // A version such as "3.1" contains "3." and returns true.
    if( mrjVersion == null ) return false;
    else if(mrjVersion.indexOf(MRJ31vm) >= 0) return true;
    else return false;
}

public boolean checkLINUX(){
    if(osName.indexOf(LinuxOS) >= 0) return true;
    else return false;
}
public boolean checkWinNT(){
	// Any OS name containing "Windows" that is not 95, 98 or Me counts as NT; for example "Windows
	// XP" sets chkNT, and a cached or forced true in chk9x makes this return only the earlier
	// chkNT value.
	if( osName.indexOf(WinAll) >= 0 && !checkWin9x() ) chkNT = true;
	return chkNT;
}

public boolean checkWin95(){
	if(osName.indexOf(Win95) >= 0){
		if( chk95 == true) return chk95;
		else chk95 = true;
	}
	return chk95;
}
public boolean checkWin98(){
	if(osName.indexOf(Win98) >= 0){
		if( chk98 == true) return chk98;
		else chk98 = true;
	}
	return chk98;
}
public boolean checkWin9x(){
	// Windows Me is grouped with 95 and 98 here, though it has no check of its own.
	if( chk9x == true) return chk9x;
	else if(osName.indexOf(Win95) >= 0 || osName.indexOf(Win98) >= 0 ||
			osName.indexOf(WinMe) >= 0 ) chk9x = true;
	return chk9x;
}
public boolean checkWindows(){
	if( chkWinAll == true) return chkWinAll;
	else if(osName.indexOf(WinAll) >= 0 ) chkWinAll = true;
	return chkWinAll;
}

/**
 * Setting true forces the matching check to return true whatever the OS name; setting false lets
 * the next check recompute from osName.
 */
public void setWin95(boolean bol){
	chk95 = bol;
}

public void setWin98(boolean bol){
	chk98 = bol;
}

public void setWin9598(boolean bol){
	chk9598 = bol;
}

public void setWin9x(boolean bol){
	chk9x = bol;
}

public void setWinNT(boolean bol){
	chkNT = bol;
}


public boolean checkJP(){
    // On an IE3 VM the language is never read and the result is false; otherwise any user.language
    // containing "ja" returns true.
    if( !checkIE3() ){
        langae = System.getProperty("user.language");
        if(langae.indexOf(JpLang) >= 0){
            return true;
        }
    }
    return false;
}
public boolean checkMacOS9Netscape6(){
	// True for a Mac OS name with a VM version containing "1.1.8".
	if(checkMRJ()) return true;
	else return false;
}
public boolean checkMaxOSXIE5(){
	if(checkMRJ3()) return true;
	else return false;
}


}	// public class AnalyzsisBrowser
