/*
 * Reads the applet's HTML parameters once, in the constructor that takes the applet, and stores
 * them in public fields that other classes read directly: control host and port, device host and
 * port, drive selection, wait times, colors, exit codes and the URL to open after authentication.
 * The DEBUG parameter is read first so that every later parameter can be logged through the chosen
 * printer. The KEYID parameter is then cut out of both the next URL and the document base file
 * name, as a path segment or as a query parameter depending on ACSMODE. initMessage fills the
 * user-facing texts in Japanese or English, and MESSAGEn parameters may then replace them one by
 * one.
 */
package jp.zennoto.Applet.DispURL;

import java.applet.AppletContext;
import java.awt.Color;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;

import jp.zennoto.Applet.lib.AnalyzsisBrowser;
import jp.zennoto.Applet.lib.debugPrintln;
import jp.zennoto.Applet.lib.driveserch;
import jp.zennoto.Applet.lib.nonPrintln;
import jp.zennoto.Applet.lib.sysoutPrintln;

/**
 * Most fields keep their Java defaults (0, false, null) or their initializers unless the applet
 * constructor finds a matching parameter, so the no-argument constructor yields an object with
 * only the browser and the messages set.
 */
public class GetDispURLParameter{
	/**
	* Configration Parameter
	*/
		// Int
		public int ACSMODE;
		/**
		 * 1 or 2 only when APPTYPE is exactly that digit; absent or any other text gives 0.
		 */
		public int APPTYPE;
            /**
             * -1 when REQWAIT is absent.
             */
            public int reqWait;
	   public int UrlPort; // Forwarding URLs port number
		/**
		 * Stays -1 when CTLHOST names no port; URL.getPort also gives -1 when the document base
		 * names none.
		 */
		public int PortNum=-1; // Control HOST port number
	   /**
	    * Replaced only when DEVHOST carries a ":port" suffix.
	    */
	   public int DEVport=5555; // device host port number
		/**
		 * 1 when INITSW is absent, "1" or "ON", 0 for "0" or "OFF"; any other text leaves the int
		 * default 0.
		 */
		public int INITSw;
            /**
             * 300 when WAIT is absent; a WAIT that is not an integer is only logged and leaves the
             * int default 0.
             */
            public int ThreadWait;
		// String
		public String ACSDrv; // access drive
		public String AUTODrv; // AUTODRV paramater
		String KEYCODE;	// key code
	   public String KEYFLNM; // key file name
		public String KEYID; // name of KEYID query paramater
		public String ERRKEY; // name of ERROR code paramator
		private String ErrURLBase; // base path of error pages
		public String NextUrl;
		public String UrlHost; // Forwarding URLs hostname
		public String DocBaseFN; // document base file name
		public final String ONIver="STver-3.2";
		private static final String AUTH_APPLET_VERSION="Ver.4.0.e";
		public String HostName; // Control host name
		public String HTTPTag; // protocol of control host
		// String+String+String
		public String targetFrame="_self"; // redirect target frame
		public String errorFrame="_self";
		// Boolean
		public boolean nexturlparam = false;
		// boolean
		public boolean status=true;
		boolean DBYTEUSE=true;
		public boolean ENABLECACHETag;
		public boolean SAFEmd;
		// String
		public String DEVopt="";
		public String DEVhost="127.0.0.1";
		// Long
		public long DEVCacheAliveTime=-1;

       public driveserch drv;
		// AppletContext
		public AppletContext DispURLAppletContext;
		public DispURL applet;
		public AnalyzsisBrowser browser;
		public Color bg_color;
		public Color font_color;
		public Color font_bcolor;
		/**
		 * Set to false only when LANG equals ENGLISH ignoring case; initMessage needs this and the
		 * browser's Japanese check both true to choose Japanese texts.
		 */
		private boolean forceJAPANESE=true;

		public String nextHTTPTag;
        /**
         * The debug log prints eight asterisks in place of a non-empty PIN or SOPIN, never the
         * value.
         */
        public String DEVTokenPin="";
		public String DEVTokenSopin="";
		
		// clientIP
		public static String clientIP="255.255.255.255";
		public Socket oniHost;
		
		public debugPrintln debug;
       private int DEBUG_LEVEL;

		/**
		* Message Constant
		*/
		String message0;
		String message1;
		String message2;
		String message3;
		String message4;
		String message5;
		public String message6;
		public String message7;
		public String message8;
		public String message9;
		public String message10;
		public String message11;
		public String message12;
		public String message13;
		public String message14;
		public String message15;
		public String message16;
		public String message17;
		public String message18;
		public String message19;
		public String message20;
		public String message21;
		public String message22;
		public String message23;
		public String message24;
		public String message25;
		public String message26;
		public String message27;
		public String message28;
		public String message29;
		public String message30;
		public String message31;
		public String message32;
		public String message33;
		public String message34;
		public String message35;
		public String message36;
		public String message37;
		public String message38;
		public String message39;
		public String message40;
		public String message41;
		public String message42;
		public String message43;
		
		/**
		 * Defaults used when the matching parameter is absent or not an integer.
		 */
		public int CHGPW_CANCEL_CODE = 470;
		public int AUTH_CANCEL_CODE = 475;
		/**
		 * Changed only by DRIVEINPUT values 0/false or 1/true; anything else keeps true.
		 */
		public boolean DRIVEINPUT = true;

	/**
	 * forceJAPANESE already holds its initializer true here, so the language follows only the
	 * browser check; applet and debug stay null.
	 */
	public GetDispURLParameter(){
		browser=new AnalyzsisBrowser();
		initMessage();
	}
	
	/**
	 * Steps run in a fixed order: the browser is built before driveserch needs it, the debug
	 * printer before any parameter is logged, and LANG is read before initMessage picks a language
	 * near the end.
	 */
	public GetDispURLParameter(DispURL applet){
			//AppletName
			this.applet = applet;
			// AppletContext
  			DispURLAppletContext = applet.getAppletContext();
			// getFile keeps any query string, which the KEYID stripping below relies on.
			DocBaseFN = applet.getDocumentBase().getFile();
			browser=new AnalyzsisBrowser();
  			// DEBUG Paramator
   	  		String DEBUGpara = applet.getParameter("DEBUG");
            if(DEBUGpara!=null){
                // DEBUG must be an integer. Integer.parseInt throws on anything else, and that
                // exception leaves the constructor.
                DEBUG_LEVEL=Integer.parseInt(DEBUGpara);
            } else {
                DEBUG_LEVEL=0;
            }
            // Level 0 selects a printer that discards output; any other level prints to standard
            // output at that level.
            boolean productBuild = (DEBUG_LEVEL==0);
            if(productBuild){
                debug=new nonPrintln();
            } else {
                debug=new sysoutPrintln(DEBUG_LEVEL);
            }
  	  		// The start banner is printed only at exactly level 1, not at higher levels.
  	  		if(DEBUG_LEVEL==1) printStartMessage();
			// parameter 1.LANG
			String LANG = applet.getParameter("LANG");
			if(LANG!=null){
				if(LANG.equalsIgnoreCase("ENGLISH")) forceJAPANESE=false;
			}
			debug.printlnOV(1,"PARAM LANG                 : "+forceJAPANESE);
			// parameter 1.2 REQWAIT
			String REQWAITpara = applet.getParameter("REQWAIT");
			if(REQWAITpara==null){
				reqWait=-1;
			}else{
				reqWait = Integer.parseInt(REQWAITpara);
			}
  			debug.printlnOV(1,"PARAM REQWAIT             : "+reqWait);
			// parameter 1.3 frame
			String FRAMEPARA = applet.getParameter("TARGETFRAME");
			if(FRAMEPARA!=null) targetFrame=FRAMEPARA;
			debug.printlnOV(1,"PARAM TARGETFRAME          : "+targetFrame);
			// parameter 1.4 ERROR frame
			String ERRFRAMEPARA = applet.getParameter("ERRORFRAME");
			if(ERRFRAMEPARA!=null) errorFrame=ERRFRAMEPARA;
			debug.printlnOV(1,"PARAM ERRORFRAME          : "+errorFrame);
			// parameter 1.5 application type
			String APPTYPEpara = applet.getParameter("APPTYPE");
			// Compared with equalsIgnoreCase, so " 1" or "01" fall through to 0.
			if(APPTYPEpara!=null&&APPTYPEpara.equalsIgnoreCase("1")){
				APPTYPE=1;
			} else if(APPTYPEpara!=null&&APPTYPEpara.equalsIgnoreCase("2")){
				APPTYPE=2;
			} else {
				APPTYPE=0;
			}
			debug.printlnOV(1,"PARAM APPTYPE              : "+APPTYPE);				
			// parameter 2. Control Host Else Url
			String CTLHOSTparam = applet.getParameter("CTLHOST");
			// Without CTLHOST the control host is the page's own protocol, host and port; with it
			// the protocol is fixed to http, and for example "host:8080" gives HostName "host" and
			// PortNum 8080.
			if(CTLHOSTparam==null){
   	  			HTTPTag=applet.getDocumentBase().getProtocol();
   	  			HostName=applet.getDocumentBase().getHost();
       			PortNum=applet.getDocumentBase().getPort();
			}else{
   				HTTPTag="http";
          			HostName = CTLHOSTparam;
   				// optional ":port" suffix
   				if(CTLHOSTparam.indexOf(":")!=-1){
          				HostName = CTLHOSTparam.substring(0,CTLHOSTparam.indexOf(":"));
    					PortNum=Integer.parseInt(CTLHOSTparam.substring(CTLHOSTparam.indexOf(":")+1,CTLHOSTparam.length()));
   				}
			}
   			// Debuging Message Here
   			debug.printlnOV(1,"PARAM CTLHOST              : "+HTTPTag+HostName+PortNum);
			// parameter 3. ACSMODE
			String ACSpara = applet.getParameter("ACSMODE");
			if(ACSpara==null){
   				ACSMODE=3;
			}else{
   				// Unlike WAIT or DEVCACHETIME, a non-integer ACSMODE is not caught and ends the
   				// constructor with a NumberFormatException.
   				ACSMODE = Integer.parseInt(ACSpara);
			}
   			debug.printlnOV(1,"PARAM ACSMODE              : "+ACSMODE);
			// parameter 4. ACSDRV
			String ACSDRVparam = applet.getParameter("ACSDRV");
			// ACSDRV wins over AUTODRV; with neither present the drive setting is "Auto".
			if(ACSDRVparam==null){
				String AUTODRVparam = applet.getParameter("AUTODRV");
				if(AUTODRVparam==null){
 				ACSDrv="Auto";
			} else {
				ACSDrv=AUTODRVparam;
				}
			}else {
				ACSDrv=ACSDRVparam;
			}
			drv = new driveserch(ACSDrv,browser);
   			debug.printlnOV(1,"PARAM ACSDRV or AUTODRV    : "+drv.getFormatedDrives());
			// parameter 1.5.1 SAFEmode
			String SAFEpara = applet.getParameter("SAFEMODE");
			// "0"/"OFF" and "1"/"ON" are checked in turn; absent or any other text leaves SAFEmd
			// false.
			if(SAFEpara!=null) if(SAFEpara.equalsIgnoreCase("0")||SAFEpara.equalsIgnoreCase("OFF")) SAFEmd=false;
			if(SAFEpara!=null) if(SAFEpara.equalsIgnoreCase("1")||SAFEpara.equalsIgnoreCase("ON")) SAFEmd=true;
			if(SAFEpara==null) SAFEmd=false;
   			debug.printlnOV(1,"PARAM SAFEMODE             : "+SAFEmd);
  			// parameter 6.0 DEVCACHETIME
			String DEVCACHEpara = applet.getParameter("DEVCACHETIME");
			if(DEVCACHEpara==null){
				DEVCacheAliveTime=-1;
			}else{
				try{
					DEVCacheAliveTime = Long.parseLong(DEVCACHEpara);
				}catch(Exception e){
					debug.printlnOV(1,"Please input long to DEVCACHETIME");
				}
			}
   			debug.printlnOV(1,"PARAM DEVCACHETIME         : "+DEVCacheAliveTime);
  			// parameter 6.1 DEVOPT
			String DEVOPTpara = applet.getParameter("DEVOPT");
			// Absent DEVOPT gives the empty string, never null, so later string use needs no null
			// check.
			if(DEVOPTpara!=null){
				DEVopt=DEVOPTpara;
			}else{
				DEVopt="";
			}
   			debug.printlnOV(1,"PARAM DEVOPT               : "+DEVopt);
            String tPin = applet.getParameter("PIN");
            if(tPin!=null){
                DEVTokenPin=tPin;
            }else{
                DEVTokenPin="";
            }
   			debug.printlnOV(1,"PARAM PIN                  : "+(DEVTokenPin.length()>0?"********":""));
			String tsoPin = applet.getParameter("SOPIN");
			if(tsoPin!=null){
	 			 DEVTokenSopin=tsoPin;
			}else{
				DEVTokenSopin="";
			}
            debug.printlnOV(1,"PARAM SOPIN                : "+(DEVTokenSopin.length()>0?"********":""));
  			// parameter 6.2 DEVHOST
			String DEVhostpara = applet.getParameter("DEVHOST");
			// Without ":" the whole value becomes the host and DEVport keeps 5555; "host:6000"
			// gives host "host" and port 6000.
			if(DEVhostpara!=null){
					DEVhost=DEVhostpara;
					// optional ":port" suffix
					if(DEVhostpara.indexOf(":")!=-1){
						DEVhost = DEVhostpara.substring(0,DEVhostpara.indexOf(":"));
						DEVport=Integer.parseInt(DEVhostpara.substring(DEVhostpara.indexOf(":")+1,DEVhostpara.length()));
					}
			}
   			debug.printlnOV(1,"PARAM DEVHOST              : "+DEVhost+DEVport);
   			
  			// parameter 7 initialize SW
			String INITSWpara = applet.getParameter("INITSW");
			if(INITSWpara!=null) if(INITSWpara.equalsIgnoreCase("0")||INITSWpara.equalsIgnoreCase("OFF")) INITSw=0;
			if(INITSWpara!=null) if(INITSWpara.equalsIgnoreCase("1")||INITSWpara.equalsIgnoreCase("ON")) INITSw=1;
			if(INITSWpara==null) INITSw=1;
   			debug.printlnOV(1,"PARAM INITSW               : "+INITSw);
			// parameter 7.5 enable cache
			String ENABLECACHEpara = applet.getParameter("ENABLECACHETAG");
			// Absent or unrecognized values leave caching disabled.
			if(ENABLECACHEpara!=null) if(ENABLECACHEpara.equalsIgnoreCase("0")||ENABLECACHEpara.equalsIgnoreCase("OFF")) ENABLECACHETag=false;
			if(ENABLECACHEpara!=null) if(ENABLECACHEpara.equalsIgnoreCase("1")||ENABLECACHEpara.equalsIgnoreCase("ON")) ENABLECACHETag=true;
			if(ENABLECACHEpara==null) ENABLECACHETag=false;
   			debug.printlnOV(1,"PARAM ENABLECACHETAG       : "+ENABLECACHETag);
  			// parameter 8. Key File Name
   			KEYFLNM = applet.getParameter("KEYFLNM");
   			if(KEYFLNM==null) KEYFLNM="USERKEY";
			debug.printlnOV(1,"PARAM KEYFLNM              : "+KEYFLNM);
			// parameter 10. Change Password (ExitCode)
			String s = applet.getParameter("CHGPW_CANCEL_CODE");
			// A value that is not an integer is ignored silently and the default stays.
			if(s != null) {
				try {
					CHGPW_CANCEL_CODE = Integer.parseInt(s);
				} catch (NumberFormatException e) {
				}
			}
			// parameter 11. Authentication Tool (ExitCode)
			s = applet.getParameter("AUTH_CANCEL_CODE");
			if(s != null) {
				try {
					AUTH_CANCEL_CODE = Integer.parseInt(s);
				} catch (NumberFormatException e) {
				}
			}
			// parameter 12. DRIVEINPUT
			s = applet.getParameter("DRIVEINPUT");
			// The literal comes first in each comparison, so a missing parameter (null s) matches
			// nothing and DRIVEINPUT stays as it was.
			if("0".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
				DRIVEINPUT = false;
			} else if("1".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) {
				DRIVEINPUT = true;
			}
			// parameter NEXTURL
			String NEXTURL = this.applet.getParameter("NEXTURL");
			if(NEXTURL == null) {
				NEXTURL = this.applet.getParameter("JAVA2LOCATION");
				if(NEXTURL == null) {
					NEXTURL = this.applet.getDocumentBase().toString();
				}
			} else {
				nexturlparam = true;
			}
			try{
				// A relative URL is taken against the page's own URL, as a link on the page would be.
				// If the URL does not parse, these four fields keep whatever they held before.
				// getFile keeps the query string, and getPort gives -1 when no port is named.
				URL nextUrl = new URL(this.applet.getDocumentBase(), NEXTURL);
				nextHTTPTag = nextUrl.getProtocol();
				NextUrl = nextUrl.getFile();
				UrlHost = nextUrl.getHost();
				UrlPort = nextUrl.getPort();
			}catch(Exception e1){
				
				debug.printlnOV(1,"next url set fail.");
			}
			debug.printlnOV(1,"PARAM NEXTURL(RAWDATA)     : "+NEXTURL);
			// Host, port and file are joined without separators, and a missing port shows as -1.
			debug.printlnOV(1,"PARAM NEXTURL              : "+nextHTTPTag+"://"+UrlHost+UrlPort+NextUrl);
			// base path of error pages
   			String erpath = applet.getParameter("ERRURLBASE");
			// getErrURL appends the error number to this base.
			if (erpath == null) {
				ErrURLBase = "/system/error/";
			} else {
				ErrURLBase = erpath;
			}
  			// parameter 6. KEYID
 			KEYID = applet.getParameter("KEYID");
   			if(KEYID==null){
   				// A missing KEYID marks the configuration as failed through status, and the
   				// stripping below is skipped.
   				status=false;
   			}
   			debug.printlnOV(1,"PARAM KEYID                : "+KEYID);
   			KEYCODE = applet.getParameter("KEYCODE");
   			debug.printlnOV(1,"PARAM KEYCODE              : "+KEYCODE);
  			// strip KEYID from the next URL
  			if(KEYID!=null){
  			// indexOf finds the first place KEYID occurs anywhere in the string, not only as a
  			// whole segment.
  			int httpos=NextUrl.indexOf(KEYID);
  			// In mode 1 the KEYID is treated as a path segment. The cut runs from the character
  			// before it up to the first "/" after it. For example,
  			// "/abc123/page.html" with KEYID "abc123" becomes "/page.html". Other modes remove
  			// KEYID as a query parameter.
  			if(ACSMODE==1){
  				if(httpos>=0){
					NextUrl=NextUrl.substring(0,httpos-1)+NextUrl.substring(NextUrl.indexOf("/",httpos));
  				}
  			}else{
  				// Removes "?KEYID=value" or "&KEYID=value" and leaves the rest of the query.
  				NextUrl=stripKEYID(KEYID,NextUrl);
  			}
  			debug.printlnOV(1,"fixed NextUrl              : "+NextUrl);
  			// strip KEYID from the document base file name
            httpos=DocBaseFN.indexOf(KEYID);
 			if(ACSMODE==1){
   				if(httpos>=0){
					DocBaseFN=DocBaseFN.substring(0,httpos-1)+DocBaseFN.substring(DocBaseFN.indexOf("/",httpos));
   				}
   			}else{
   				DocBaseFN=stripKEYID(KEYID,DocBaseFN);
   			}
  			}
       		debug.printlnOV(1,"fixed DocBaseFN            : "+DocBaseFN);
  			// background color
  			String bg_color_s = applet.getParameter("BG_COLOR");
  			if(bg_color_s!=null){
   				// The text after the first "#" is read as hex, or the whole text when there is no
   				// "#"; "#FF8000" gives 0xFF8000, that is red 255, green 128, blue 0.
   				int bg_colori = Integer.parseInt(bg_color_s.substring(bg_color_s.indexOf("#")+1,bg_color_s.length()),16);
  				bg_color = new Color(bg_colori);
  			}else{
   				// Each color has its own default: light gray background, black font, red balloon
   				// font.
   				bg_color = Color.lightGray;
  			}
  			debug.printlnOV(1,"PARAM BG_COLOR             : "+bg_color.toString());
  			// font color
  			String font_color_s = applet.getParameter("FONT_COLOR");
  			if(font_color_s!=null){
   				int font_colori = Integer.parseInt(font_color_s.substring(font_color_s.indexOf("#")+1,font_color_s.length()),16);
   				font_color = new Color(font_colori);
  			}else{
   				font_color = Color.black;
  			}
  			debug.printlnOV(1,"PARAM FONT_COLOR           : "+font_color.toString());
  			// font balloon color
  			String font_bcolor_s = applet.getParameter("FONT_BCOLOR");
  			if(font_bcolor_s!=null){
   				int font_bcolori = Integer.parseInt(font_bcolor_s.substring(font_bcolor_s.indexOf("#")+1,font_bcolor_s.length()),16);
  				font_bcolor = new Color(font_bcolori);
  			}else{
   				font_bcolor = Color.red;
  			}
			debug.printlnOV(1,"PARAM FONT_BCOLOR          : "+font_bcolor.toString());
			// parameter WAIT
			String WAITpara = applet.getParameter("WAIT");
			if(WAITpara==null){
				ThreadWait = 300;
			}else{
				try{
					ThreadWait=Integer.parseInt(WAITpara);
				}catch(Exception e){
					debug.printlnOV(1,"Please input integer to WAIT");
				}		
			}
  			debug.printlnOV(1,"PARAM WAIT                 : "+ThreadWait);
  			// error key parameter name
   			String ERRKEYpara = applet.getParameter("ERRKEY");
   			if(ERRKEYpara==null){
   			 	// Name of the error-code query parameter, "ERRKEY" unless overridden.
   			 	ERRKEY="ERRKEY";
   			}else{
   			 	ERRKEY=ERRKEYpara;
   			}
			String DBYTEUSEpara = applet.getParameter("DBYTEUSE");
			// "1"/"ON" sets true, "0"/"OFF" sets false; absent or unknown text leaves true.
			if(DBYTEUSEpara!=null) if(DBYTEUSEpara.equalsIgnoreCase("1")||DBYTEUSEpara.equalsIgnoreCase("ON")) DBYTEUSE=true;
			if(DBYTEUSEpara!=null) if(DBYTEUSEpara.equalsIgnoreCase("0")||DBYTEUSEpara.equalsIgnoreCase("OFF")) DBYTEUSE=false;
			if(DBYTEUSEpara==null) DBYTEUSE=true;
		debug.printlnOV(1,"PARAM DBYTEUSE             : "+DBYTEUSE);
		// parameters for message
		initMessage();
   		if(applet.getParameter("MESSAGE1")!=null) message1=applet.getParameter("MESSAGE1");
   		if(applet.getParameter("MESSAGE2")!=null) message2=applet.getParameter("MESSAGE2");
   		if(applet.getParameter("MESSAGE3")!=null) message3=applet.getParameter("MESSAGE3");
   		if(applet.getParameter("MESSAGE4")!=null) message4=applet.getParameter("MESSAGE4");
   		if(applet.getParameter("MESSAGE5")!=null) message5=applet.getParameter("MESSAGE5");
   		if(applet.getParameter("MESSAGE6")!=null) message6=applet.getParameter("MESSAGE6");
   		if(applet.getParameter("MESSAGE7")!=null) message7=applet.getParameter("MESSAGE7");
   		if(applet.getParameter("MESSAGE8")!=null) message8=applet.getParameter("MESSAGE8");
   		if(applet.getParameter("MESSAGE9")!=null) message9=applet.getParameter("MESSAGE9");
   		if(applet.getParameter("MESSAGE10")!=null) message10=applet.getParameter("MESSAGE10");
   		if(applet.getParameter("MESSAGE11")!=null) message11=applet.getParameter("MESSAGE11");
   		if(applet.getParameter("MESSAGE12")!=null) message12=applet.getParameter("MESSAGE12");
   		if(applet.getParameter("MESSAGE13")!=null) message13=applet.getParameter("MESSAGE13");
   		if(applet.getParameter("MESSAGE14")!=null) message14=applet.getParameter("MESSAGE14");
   		if(applet.getParameter("MESSAGE15")!=null) message15=applet.getParameter("MESSAGE15");
   		if(applet.getParameter("MESSAGE16")!=null) message16=applet.getParameter("MESSAGE16");
   		if(applet.getParameter("MESSAGE17")!=null) message17=applet.getParameter("MESSAGE17");
   		if(applet.getParameter("MESSAGE18")!=null) message18=applet.getParameter("MESSAGE18");
   		if(applet.getParameter("MESSAGE19")!=null) message19=applet.getParameter("MESSAGE19");
   		if(applet.getParameter("MESSAGE20")!=null) message20=applet.getParameter("MESSAGE20");
   		if(applet.getParameter("MESSAGE21")!=null) message21=applet.getParameter("MESSAGE21");
   		if(applet.getParameter("MESSAGE22")!=null) message22=applet.getParameter("MESSAGE22");
   		if(applet.getParameter("MESSAGE23")!=null) message23=applet.getParameter("MESSAGE23");
   		if(applet.getParameter("MESSAGE24")!=null) message24=applet.getParameter("MESSAGE24");
   		if(applet.getParameter("MESSAGE25")!=null) message25=applet.getParameter("MESSAGE25");
   		if(applet.getParameter("MESSAGE26")!=null) message26=applet.getParameter("MESSAGE26");
   		if(applet.getParameter("MESSAGE27")!=null) message27=applet.getParameter("MESSAGE27");
   		if(applet.getParameter("MESSAGE28")!=null) message28=applet.getParameter("MESSAGE28");
   		if(applet.getParameter("MESSAGE29")!=null) message29=applet.getParameter("MESSAGE29");
   		if(applet.getParameter("MESSAGE30")!=null) message30=applet.getParameter("MESSAGE30");
   		if(applet.getParameter("MESSAGE31")!=null) message31=applet.getParameter("MESSAGE31");
   		if(applet.getParameter("MESSAGE32")!=null) message32=applet.getParameter("MESSAGE32");
   		if(applet.getParameter("MESSAGE33")!=null) message33=applet.getParameter("MESSAGE33");
   		if(applet.getParameter("MESSAGE34")!=null) message34=applet.getParameter("MESSAGE34");
   		if(applet.getParameter("MESSAGE35")!=null) message35=applet.getParameter("MESSAGE35");
   		if(applet.getParameter("MESSAGE36")!=null) message36=applet.getParameter("MESSAGE36");
   		if(applet.getParameter("MESSAGE37")!=null) message37=applet.getParameter("MESSAGE37");
   		if(applet.getParameter("MESSAGE38")!=null) message38=applet.getParameter("MESSAGE38");
   		if(applet.getParameter("MESSAGE39")!=null) message39=applet.getParameter("MESSAGE39");
   		if(applet.getParameter("MESSAGE40")!=null) message40=applet.getParameter("MESSAGE40");
   		if(applet.getParameter("MESSAGE41")!=null) message41=applet.getParameter("MESSAGE41");
   		if(applet.getParameter("MESSAGE42")!=null) message42=applet.getParameter("MESSAGE42");
   		if(applet.getParameter("MESSAGE43")!=null) message43=applet.getParameter("MESSAGE43");
	}

	/**
	 * Japanese texts need both the browser's Japanese check and forceJAPANESE; otherwise English
	 * is used. Every call overwrites all texts, including any earlier MESSAGEn replacements.
	 */
	public void initMessage(){
		if(browser.checkJP()&&forceJAPANESE){
			message0="認　証　ツ　ー　ル";
			message1="初期化に失敗しました。";
			message2="初期化に失敗しました。";
			message3="Ticketが見つかりません。";
			message4="Ticketデータの読み込みに失敗しました。";
			message5="認証に失敗しました。";
			message6="Ticketデータの書き込みに失敗しました。";
			message7="I/Oエラーです。書き込み可能メディアかどうか確認して下さい。";
			message8="SecureTicketサーバとの通信に失敗しました。";
	  		message9="パスワードの入力が必要です。";
	  		message10="SecureTicketサーバから受信したデータにエラーがあります ";
	  		message11="指定されたＵＲＬの読み込みに失敗しました";
	  		message12="読み込んでいます .....";
	  		message13="パスワードの変更に失敗しました";
			message14="認証中です";
			message15="パスワードは変更できませんでした。もう一度やり直して下さい。";
		  	message16="認証";
		  	message17="ドライブ";
		  	message18="ZennoTo Ver.4.0.e";
		  	message19="認証ボタンを押して下さい。";
		  	message20="パスワードを入力して認証ボタンを押して下さい。";
		  	message21="パスワード";
		  	message22="SEED値の初期化が出来ない為、このTicketは使用できません";
		  	message23="認証は成功しましたが指定されたＵＲＬの読み込みに失敗しました。";
		  	message24="認証完了";
		  	message25="ドライブの指定がありません";
		  	message26="今まで使っていたパスワードの使用期限が来たので変更して下さい";
		  	message27="変更";
		  	message28="古いパスワード";
		  	message29="新しいパスワード";
		  	message30="確認";
		  	message31="パスワードの変更";
		  	message32="古いパスワードを入力して下さい";
		  	message33="古いパスワードの入力が合っていません。正しく入力して下さい";
		  	message34="新しいパスワードを入力して下さい";
		  	message35="確認のための新しいパスワードを入力して下さい";
		  	message36="新しいパスワードと確認の入力が合っていません。正しく入力して下さい";
		  	message37="client ip address unknown";
		  	message38="パスワードが変更されました。このダイアログは自動的に閉じます。";
		  	message39="パスワードの変更内容を入力し、変更ボタンを押下してください。";
		  	message40="パスワードは変更できませんでした。このダイアログは自動的に閉じます。";
		  	message41="処理を中断しました";
		  	message42="指定されたパスワードは受け付けられません。設定しなおしてください。";
		  	message43="お使いのチケットは無効化されました。管理者にお問い合わせください。";
		} else {
			message0="Authentication Tool";
			message1="Initialization Failed. ";
			message2="Initialization Failed. ";
			message3="Could not find a ticket. ";
			message4="Could not read the ticket. ";
			message5="Authentication Failed. ";
			message6="Could not write to the ticket. ";
			message7="I/O error: Please check the key.";
			message8="Failure in communication with authentication server ";
	  		message9="Password is required!";
	  		message10="Data Error ";
	  		message11="Loading failure";
	  		message12="Loading .....";
	  		message13="Unable to change password";
			message14="now authenticating...";
			message15="Password was not modified. Please try again.";
		  	message16="Authentication";
		  	message17="Drive";
		  	message18="ZennoTo Ver.4.0.e";
		  	message19="authentication starts...";
		  	message20="Please input your password!";
		  	message21="Password";
		  	message22="Can not use the ticket.";
		  	message23="requested URL loading failure";
		  	message24="authentication finished";
		  	message25="no drive setting";
		  	message26="You reached your password limit. Please change your password!";
		  	message27="Change";
		  	message28="old passwd";
		  	message29="new passwd";
		  	message30="retype";
		  	message31="change your passwd";
		  	message32="Please input your old password.";
		  	message33="incorecct old passwd! Please retry.";		
		  	message34="Please input your new password.";
		  	message35="Please retype.";
		  	message36="Input correctly.";
		  	message37="client ip address unknown";
		  	message38="You chaned your passwd succcessfully. this dialog will be closed by system.";
		  	message39="Please change your password.";
		  	message40="Password was not modified. this dialog will be closed by system.";
		  	message41="Canceled to changing password";
		  	message42="Your new password is invalid format. Please try again another word.";
		  	message43="Your ticket was invalidated by system. Please contact with system manager.";
			
		}
	}

	public String getKEYCODE(){
		return KEYCODE;
	}

	public void setKEYFLNM(String i){
		KEYFLNM = i;
	}
	// NextUrl
	public void setNextUrl(String i){
		NextUrl = i;
	}
	public String getNextUrl(){
		return NextUrl;
	}
	// key_id
	public void setKEYID(String i){
		KEYID = i;
	}
	public String getKEYID(){
		return KEYID;
	}
	/**
	 * Error 0 means no error page and gives null; otherwise the number is appended, so 403 with
	 * the default base gives "/system/error/403.html".
	 */
	public String getErrURL(int errNo){
		if ( errNo == 0 ) return null;
		return ErrURLBase + errNo + ".html";
	}
	/**
	 * Any failure to resolve the local host leaves the shared clientIP unchanged. debug is used
	 * for logging, so this needs the constructor that takes the applet.
	 */
	public void initClientIP(){
  		String ip=null;
  		try{
   	 		ip=InetAddress.getLocalHost().getHostAddress();
  		}catch(Exception e){
  		}
		if(ip!=null) 
  			clientIP=ip;
        debug.printlnOV(1, "PARAM CLIENTIP             : "+clientIP);
	}
	/**
	 * Removes only the first match. Example "/a.html?KID=xyz&p=1" with key "KID" becomes
	 * "/a.html?p=1", and "/a.html?p=1&KID=xyz&q=2" becomes "/a.html?p=1&q=2". A string holding
	 * neither form is returned unchanged.
	 */
	private static final String stripKEYID(String key_id,String urls){
		String retVal="";
		String KEYIDprm="?"+key_id+"=";
		String KEYID2="&"+key_id+"=";

		if(urls.indexOf(KEYIDprm)!=-1){
			// first query parameter case
			int httpos=urls.indexOf(KEYIDprm);
			if(urls.indexOf("&")!=-1){
	    	  // The kept query starts after the first "&" in the whole string, joined back with
	    	  // "?".
	    	  retVal=urls.substring(0,httpos)+"?"+urls.substring(urls.indexOf("&")+1,urls.length());
			}else{
	    	  retVal=urls.substring(0,httpos);
			}
		}else if(urls.indexOf(KEYID2)!=-1){
			// later query parameter with & case
	  		int httpos=urls.indexOf(KEYID2);
	  		// The search starts one past the match so it skips the "&" that begins KEYID2 itself
	  		// and finds the next parameter.
	  		if(urls.indexOf("&",httpos+1)!=-1){
	    		retVal=urls.substring(0,httpos)+urls.substring(urls.indexOf("&",httpos+1),urls.length());
			}else {
	    		retVal=urls.substring(0,httpos);
			}
		} else {
			retVal=urls;
		}
	 	return retVal;
	}

	/**
	 * Static and printed straight to standard output, outside the debug printer.
	 */
	public static final void printStartMessage(){
  		System.out.println("");
  		System.out.println("ZennoTo - Authentication Applet "+AUTH_APPLET_VERSION);
	    System.out.println("Copyright (c)2001-2003 Example Corporation. All rights reserved.");
  		System.out.println("Parameter loading ...");
	}

 	/**
 	 * Writes every system property name and value to standard output whatever the debug level.
 	 */
 	public void getproperty(){
  		String prop;
  		System.out.println("System propaty dump.....");
   		Enumeration pStrings = System.getProperties().propertyNames();
   		while(pStrings.hasMoreElements()) {
   			prop = pStrings.nextElement().toString();
   			System.out.println("PROPATY : "+prop+" / VALUE : "+System.getProperty(prop));
  		}
 	}

}
