/*
 * Manages a license ticket that lives either in a key file on a drive or directory, or behind a
 * device control process reached over TCP (the "STDEVCTL" target). Callers first locate the key
 * with chkKeyFile, chkSafeModeKeyFile or chkDisk, which set AcsDrv. They can then send device
 * options, read the ticket with readKey into comma-separated fields, derive a one-time password,
 * and write the updated ticket back with writeKey. Every device method shares one socket, reader
 * and writer, guarded by DCLSocketStatus and DCLStatus, and stop resets both flags. In SAFE mode a
 * ".sav" copy of the previous ticket lets readKey fall back once, tracked by ticketRestoredStatus.
 */
package jp.zennoto.Applet.lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;

public class OniKeyCTL {
  /**
   * setDclParam joins these option keys as KEY=value pairs separated by commas and ends the
   * message with ".".
   */
  private final String DEVOptionComSAFE  = "ST_SAFE_MODE=";
  private final String DEVOptionComFLNM  = "ST_KEYNM=";
  private final String DEVOptionComSPIN  = "ST_SOPIN=";
  private final String DEVOptionComPIN  = "ST_PIN=";

  /**
   * initDevControl opens this socket to the device control process and stop closes it; every
   * request method uses the reader and writer that wrap its streams.
   */
  private Socket          dclSocket;
  private BufferedReader  dclbr;
  private BufferedWriter  dclbw;

  /**
   * DCLSocketStatus is true once the socket is open. DCLStatus is true only after getDclStatus got
   * an OK status naming a known mode. stop clears both.
   */
  private boolean DCLSocketStatus = false;
  private boolean DCLStatus = false;

  /**
   * getDclStatus matches these suffixes against the uppercased status reply to pick dclauthmode.
   */
  private final String dclTypeNormal    = "NORMAL";
  private final String dclTypeStraight  = "STRAIGHT";
  private final String dclTypeSkip      = "SKIP";
  private final String dclTypeCollation = "COLLATION";

  /**
   * Values for dclauthmode; they decide how readKey parses device data and what getOnitimePasswd
   * returns.
   */
  public final static int NORMAL    = 0;
  public final static int STRAIGHT  = 1;
  public final static int SKIP      = 2;
  public final static int COLLATION = 3;

  private static final String COLL_VER = "Ver1_0";

  /**
   * Holds 0 (NORMAL) until getDclStatus assigns it.
   */
  public  int dclauthmode;

  /**
   * No assignment exists in this class, so setDclParam receives 0 wherever this is passed.
   */
  private int SAFE_DEFAULT;

  /**
   * Values sent as ST_SAFE_MODE: CURRENT for SAFE-mode authentication, BEFORE when
   * safemodeTicketReadDev reads the previous ticket.
   */
  private final int SAFE_CURRENT = 1;
  private final int SAFE_BEFORE = 2;
  private final int SAFE_DEBUG = 3;

  /**
   * Authentication string taken from a STRAIGHT-mode device reply; getOnitimePasswd returns it in
   * that mode.
   */
  private String straightAuthentStr = "";

  private String DEVMode = "";
  /**
   * Defaults for constructors that are not given a host and port.
   */
  private String DEVhost = "127.0.0.1";
  private int    DEVport = 5555;

  /**
   * Key location: a directory path (with a trailing separator once chkKeyFile succeeds) or the
   * literal "STDEVCTL", meaning the device connection.
   */
  private String AcsDrv;
  private String KeyName;
  /**
   * When zero or more, it is appended to every "rd:" request; -1 appends nothing.
   */
  private long DEVCacheAliveTime = -1;

  /**
   * Ticket fields, filled by setData, setData21 or device replies; writeKey writes them back in
   * the order UserName, LastIP, CopyGuard, LastDate, SeqNo, Version.
   */
  private String UserName;
  private String LastIP;
  private String LastDate;
  private String CopyGuard;
  private String SeqNo;
  /**
   * Mixed into the md5 one-time password; initSeed replaces it.
   */
  private String Seed = "SEED";
  private String KeyNo;
  private String Version;

  /**
   * Name of the marker file that chkDisk writes into the target directory and readFile checks for.
   */
  final String VERFLNM = "ST-Version";

  /**
   * If either label appears in a ticket line, the line is parsed with the setData21 layout instead
   * of setData.
   */
  private final String OLDVERLABEL = "ONIVer-2.1";
  private final String OLDVERLABEL2 = "ONIver-2.1";
  private driveserch drvsh;

  /**
   * The first safemodeTicketRead call sets this, so the .sav fallback runs at most once; it also
   * makes writeKey delete the old ticket instead of backing it up.
   */
  private boolean ticketRestoredStatus = false;
  private boolean isSAFEmd = false;
  /**
   * Set when chkSafeModeKeyFile finds the .sav copy.
   */
  private boolean safeModeKeyDitected = false;

  /**
   * Device option string; setAuthDevOptions sends it as a prefix, and COLLATION mode parses it as
   * a timeout in seconds.
   */
  private String  DEVopt = "";

  private boolean debugPrint = true;
  /**
   * Each PIN is added to option messages only when it is non-empty.
   */
  private String DEVTokenPin = "";
  private String DEVTokenSopin = "";

	private String collationAuthentStr = "";

  /**
   * AcsDrv stays null here until chkKeyFile sets it from the default drive search.
   */
  public OniKeyCTL(String KeyNm,String Ver) {
    KeyName = KeyNm.trim();
    Version = Ver;
    drvsh = new driveserch();
  }

  /**
   * Builds the drive search from the given drive string and takes host, port and PINs; SAFE mode
   * stays off and -1 means no cache time is sent.
   */
  public OniKeyCTL(String KeyNm,String Ver,
                   String drvstr, String devopt,
                   String devhost, int devport,String sopin,String pin) {
    KeyName = KeyNm.trim();
    Version = Ver;
    AcsDrv  = drvstr;
    drvsh = new driveserch(AcsDrv);
    DEVopt = devopt;
    DEVhost = devhost;
    DEVport = devport;
    DEVTokenSopin = sopin;
    DEVTokenPin = pin;
  }

  /**
   * The caller supplies the drive search whose entries chkKeyFile walks.
   */
  public OniKeyCTL(String KeyNm,String Ver,driveserch DI,boolean safe, String devopt, long cacheAliveTime, String devhost, int devport,String sopin,String pin) {
    KeyName = KeyNm.trim();
    Version = Ver;
    drvsh = DI;
    isSAFEmd = safe;
    DEVopt = devopt;
    DEVCacheAliveTime = cacheAliveTime;
    DEVhost = devhost;
    DEVport = devport;
    DEVTokenSopin = sopin;
    DEVTokenPin = pin;
  }

  /**
   * Delegates with SAFE mode off, empty options and cache time -1.
   */
  public OniKeyCTL(String KeyNm,String Ver,driveserch DI, String devhost, int devport,String sopin,String pin) {
    this(KeyNm,Ver,DI,false,"",-1,devhost,devport,sopin,pin);
  }

  /**
   * KeyName stays null, so methods that call KeyName.length() need setKeyName first.
   */
  public OniKeyCTL (String Ver) {
    Version = Ver;
  }

  //
  //  DCL connection establish
  //
  private boolean initDevControl(){
    try{
      if (debugPrint) System.out.print("DEVCTL : tring to connect => "+DEVhost+":"+DEVport+" (STDevControl) ...");
      dclSocket = new Socket( InetAddress.getByName(DEVhost),DEVport);

      dclbr = new BufferedReader(new InputStreamReader(dclSocket.getInputStream()));
      dclbw = new BufferedWriter(new OutputStreamWriter(dclSocket.getOutputStream()));
      if (debugPrint) System.out.println(" connection ok!");

      // Set last; stop skips all of its cleanup while this is false.
      DCLSocketStatus = true;
      return true;
    }catch(Exception e){
      stop();
      if (debugPrint) System.out.println(" connection faild.");
      return false;
    }
  }

  /**
   * The flags are cleared before closing, so later calls skip the device paths even if a close
   * throws. In COLLATION mode a "cl:" request is sent first. Exceptions are swallowed.
   */
  public void  stop() {
    try{
      if (!DCLSocketStatus) return;
      DCLStatus = false;
      DCLSocketStatus = false;

      if (dclauthmode == COLLATION) sndClose();

      dclbw.close();
      dclbr.close();
      dclSocket.close();
    }catch(Exception e){
      if (debugPrint) System.out.println("DEVCTL : connection closed.");
    }
  }

  //
  //  DCL Opption command send
  //
  private boolean setDclParam(String dclopt, int secmod){
    try {
      String msg = (dclopt.length() > 0)?dclopt+",":"";

			msg += DEVOptionComSAFE + Integer.toString(secmod) + ",";
			msg += DEVOptionComFLNM + KeyName;
      if(DEVTokenSopin.length() > 0){
        msg += ","+DEVOptionComSPIN+DEVTokenSopin;
      }
      if(DEVTokenPin.length() > 0){
        msg += ","+DEVOptionComPIN+DEVTokenPin;
      }
      msg += ".";

      dclbw.write("op:");
      dclbw.write(String.valueOf(msg.length()));
      dclbw.newLine();
      dclbw.write(msg);
      dclbw.newLine();
      dclbw.flush();
      // A timeout of 0 makes readLine block until the device answers.
      dclSocket.setSoTimeout(0);

      String str = "";

      // Lines without "op:" are skipped. Only "op:OK" succeeds; any other op reply closes the
      // connection.
      while (true) {
        str = dclbr.readLine();
        if ( str.indexOf("op:") >= 0) {
          if (str.indexOf("op:OK") >= 0) return true;
          else {
            stop();
            return false;
          }
        }
      }
    }catch (Exception e) {
      stop();
      return false;
    }
  }

	/**
	 * For example, a DEVopt of "5" gives "ST_AUTH=1,ST_TIMEOUT=5000."; a non-numeric DEVopt falls
	 * back to 10000 milliseconds.
	 */
	private boolean setCollationParamForAuth(){
		String msg = "ST_AUTH=" + 1 + ",ST_TIMEOUT=";
		try{
			int timeout = (Integer.parseInt(DEVopt)*1000);
			msg += timeout+".";
		}catch(Exception e){
			msg += "10000.";
		}
		return sndCollationParam(msg);
	}

	/**
	 * Same as the authentication variant but with ST_AUTH=0, for ticket operations.
	 */
	private boolean setCollationParamForTicket(){
		String msg = "ST_AUTH=" + 0 + ",ST_TIMEOUT=";
		try{
			int timeout = (Integer.parseInt(DEVopt)*1000);
			msg += timeout+".";
		}catch(Exception e){
			msg += "10000.";
		}
		return sndCollationParam(msg);
	}

	/**
	 * Uses the same framing and reply handling as setDclParam, for a message built by the caller.
	 */
	private boolean sndCollationParam(String msg){
    try {
			dclbw.write("op:");
			dclbw.write(String.valueOf(msg.length()));
      dclbw.newLine();
      dclbw.write(msg);
      dclbw.newLine();
      dclbw.flush();
      dclSocket.setSoTimeout(0);

      String str = "";

      while (true) {
        str = dclbr.readLine();
        if ( str.indexOf("op:") >= 0) {
          if (str.indexOf("op:OK") >= 0) return true;
          else {
            stop();
            return false;
          }
        }
      }
    }catch (Exception e) {
      stop();
      return false;
    }
	}

  /**
   * Returns true without sending anything unless the status handshake succeeded; otherwise sends
   * ticket-mode options.
   */
  public boolean setUtilDevOptions(){
    if(DCLStatus){
	    if(dclauthmode == COLLATION) return setCollationParamForTicket();
      return setDclParam("",SAFE_DEFAULT);
	  }
    return true;
  }

  /**
   * COLLATION sends its own parameter set; other modes send DEVopt with SAFE_CURRENT in SAFE mode
   * or SAFE_DEFAULT otherwise.
   */
  public boolean setAuthDevOptions(){
	  if(DCLStatus){
        if (dclauthmode == COLLATION) return setCollationParamForAuth();
        else {
		    if(isSAFEmd) return setDclParam(DEVopt,SAFE_CURRENT);
			else return setDclParam(DEVopt,SAFE_DEFAULT);
        }
	  }
		return true;
  }

  //
  //  DCL status check
  //
  private boolean getDclStatus(){
    try{
      if (!DCLSocketStatus) if(!initDevControl()) return false;

      if (debugPrint) System.out.println("status checking...");

      dclbw.write("st:");
      dclbw.newLine();
      dclbw.flush();


      String str = "";
      char[] cData;
      while (true) {
        str = dclbr.readLine();
        if ( str.indexOf("st:") >= 0) {
          // The length is the text after the 3-char prefix; a non-numeric value throws and is
          // handled by the catch.
          int len = Integer.parseInt( str.substring(3,str.length()));

          cData = new char[len];

          for(int i=0;i<len;i++){
            cData[i] = (char)dclbr.read();
          }
          if (debugPrint) System.out.println("st: "+new String(cData));
          break;
        }
      }
      String stret = new String(cData).toUpperCase();
      if (stret.startsWith("OK")) {
        if (stret.trim().endsWith(dclTypeNormal)) dclauthmode = NORMAL;
        else if (stret.trim().endsWith(dclTypeStraight)) dclauthmode = STRAIGHT;
        else if (stret.trim().endsWith(dclTypeSkip)) dclauthmode = SKIP;
        else if (stret.trim().endsWith(dclTypeCollation)) dclauthmode = COLLATION;
        else {
          stop();
          return false;
        }
      } else {
        stop();
        return false;
      }

      DCLStatus = true;
      return true;
    }catch(Exception e){
      stop();
      return false;
    }
  }


  /**
   * For the device target it runs the handshake only when no socket is open yet; otherwise it
   * returns the cached status. For a directory it proves the directory is writable by writing
   * Version into the ST-Version file.
   */
  public boolean chkDisk() {
    if(AcsDrv.equalsIgnoreCase("STDEVCTL")) {
      if(!DCLSocketStatus){
        return getDclStatus();
      } else {
        return DCLStatus;
      }
    }
    String targetPath = AcsDrv;
    // "~" alone becomes the home directory; "~/x" becomes the home directory plus "/x".
    if(targetPath.startsWith("~")){
             if (targetPath.length() == 1) targetPath =  getUserHome();
             else targetPath = getUserHome()+targetPath.substring(1,targetPath.length());
    }
    AcsDrv = targetPath;

    File VerFile = new File(AcsDrv,VERFLNM);
    try {
      // Mode "rw" creates the file if it is missing. writeBytes keeps only the low byte of each
      // char and overwrites from offset 0.
      RandomAccessFile raf = new RandomAccessFile(VerFile, "rw");
      raf.writeBytes(Version);
      raf.close();
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  //========================================================
  public boolean readFile() {
    if(AcsDrv.equalsIgnoreCase("STDEVCTL")){
      return DCLStatus;
    }
    return (new File(AcsDrv,VERFLNM).exists());
  }

  /**
   * Returns "" if a security manager denies the property.
   */
  private String getUserHome() {
    String userHome = "";
    try {
      userHome = System.getProperty("user.home");
    } catch (SecurityException e) {
    }
    return userHome;
  }


  /**
   * Walks drvsh, consuming it, until a key is found. For "STDEVCTL" the status handshake decides.
   * Other entries get "~" expanded and a separator appended (a backslash for Windows drive paths),
   * and AcsDrv becomes that directory. Entries that raise a SecurityException are skipped.
   */
  public boolean chkKeyFile() {
    if (KeyName.length() == 0) {
      return false;
    }

    for (
        driveserch drvs = drvsh; drvs.hasMoreElements(); ) {
      File keyFile;
      String targetPath = drvs.nextElement();
      if(targetPath.equalsIgnoreCase("STDEVCTL")) {
        if(getDclStatus()){
          AcsDrv = targetPath;
          return true;
        }
        continue;
      }

      if(targetPath.startsWith("~")){
        if (targetPath.length() == 1) targetPath =  getUserHome();
        else targetPath = getUserHome()+targetPath.substring(1,targetPath.length());
      }



      String dir;
      if (driveserch.checkWinDrive(targetPath)) {
        dir = targetPath + "\\";
      }
      else {
        dir = targetPath + "/";
      }
      try {
        keyFile = new File(dir, KeyName);
        if (keyFile.exists()) {
          AcsDrv = dir;
          return true;
        }
      }catch(  SecurityException e ) {
        continue;
      }
    }
    return false;
  }

  /**
   * Works like chkKeyFile but looks for KeyName plus ".sav", only in SAFE mode. It iterates a new
   * search built from drvsh's formatted drives rather than drvsh itself.
   */
  public boolean chkSafeModeKeyFile(){
    if(!isSAFEmd) {
			return false;
		}
    if (KeyName.length() == 0) return false;

    String sKeyName = KeyName + ".sav";
    for (
        driveserch drvD = new driveserch(drvsh.getFormatedDrives()); drvD.hasMoreElements(); ) {
      File keyFile;
      String targetPath = drvD.nextElement();
          if(targetPath.equalsIgnoreCase("STDEVCTL")) {
            if(getDclStatus()){
              AcsDrv = targetPath;
              return true;
            }
            continue;
          }

          if(targetPath.startsWith("~")){
            if (targetPath.length() == 1) targetPath =  getUserHome();
            else targetPath = getUserHome()+targetPath.substring(1,targetPath.length());
          }
      String dir;
      if (driveserch.checkWinDrive(targetPath)) {
        dir = targetPath + "\\";
      }
      else {
        dir = targetPath + "/";
      }
      try {
        keyFile = new File(dir, sKeyName);
        if (keyFile.exists()) {
          AcsDrv = dir;
          safeModeKeyDitected = true;
          return true;
        }
      }
      catch (SecurityException e) {
        continue;
      }
    }
    return false;
  }

  /**
   * An empty drive string clears AcsDrv and drvsh and returns false; any other string replaces the
   * search list and runs chkKeyFile.
   */
  public boolean chkKeyFile(String Driveord) {
    if (Driveord.length() == 0) {
      AcsDrv = Driveord;
      drvsh = null;
      return false;
    }
    else drvsh = new driveserch(Driveord);
    return chkKeyFile();
  }



  //
  //  DCL読み込みデータ
  //
  public boolean setData(String lines) {
    StringTokenizerforYDC st = new StringTokenizerforYDC(lines, ",");

    if (st.countTokens() < 4) {
      return false;
    }

    UserName = st.nextToken();
    LastIP = st.nextToken();
    CopyGuard = st.nextToken();
    LastDate = st.nextToken();
    SeqNo = st.nextToken();
    if (st.hasMoreElements()) {
      KeyNo = st.nextToken();
    } else {
      KeyNo = "0";
    }
    return true;
  }

  /**
   * Older layout. The first token is stored as its md5 text, CopyGuard is forced to "0", and the
   * token after SeqNo is skipped. For example, "u,ip,date,seq,ONIVer-2.1,7" gives LastIP "ip",
   * LastDate "date", SeqNo "seq" and KeyNo "7".
   */
  public boolean setData21(String lines) {
    StringTokenizerforYDC st = new StringTokenizerforYDC(lines, ",");

    if (st.countTokens() < 4) {
      return false;
    }

    UserName = String.valueOf(new md5(st.nextToken()));
    LastIP = st.nextToken();
    CopyGuard = "0";
    LastDate = st.nextToken();
    SeqNo = st.nextToken();
    st.nextToken();
    if (st.hasMoreElements()) {
      KeyNo = st.nextToken();
    } else {
      KeyNo = "0";
    }
    return true;
  }

  //
  // DCL read
  //
  public boolean readKey() {
    String line = "";
    try {
      if (DCLStatus) {

        dclbw.write("rd:");
				if(DEVCacheAliveTime >= 0){ dclbw.write(Long.toString(DEVCacheAliveTime)); }
        dclbw.newLine();
        dclbw.flush();
        dclSocket.setSoTimeout(0);

        String str = "";

        while (true) {
          str = dclbr.readLine();
          if ( str.indexOf("rd:") >= 0) {
            int len = Integer.parseInt( str.substring(3,str.length()));
            if (debugPrint) System.out.println("DEVCTL   : read data size "+(len+1));

            // n counts the body without its trailing ".", so reading n+1 chars includes it.
            char[] cData = new char[len+1];

            for(int i=0;i<len+1;i++){
              cData[i] = (char)dclbr.read();
            }
            if (debugPrint) {
               System.out.println("DEVCTL : splitted authentication data");
               System.out.println("DEVCTL : " + cData.toString());
            }
            str = new String(cData);
            if(str.endsWith(".")){
              if(dclauthmode == STRAIGHT) {
                if(setStraightAuthentStr(str.substring(0,str.length() - 1)))
                    return true;
                return false;
              }
							else if(dclauthmode == COLLATION) return setCollationAuthentStr(str.substring(0,str.length() - 1));
              else if(dclauthmode == SKIP){
                // In SKIP mode the whole body becomes the key number and no other field is set.
                KeyNo = str.substring(0,str.length() - 1);
                return true;
              }
              line = str.substring(0,str.length() - 1);
              break;
            }else{
              if(debugPrint) System.out.println("DEVCTL : '.' is not found, recive data is broken?");
              return false;
            }
          }
        }
      } else {

        File keyFile = new File(AcsDrv,KeyName);
        // Mode "rw" creates an empty file if it is absent; readLine then yields null, the label
        // check below throws, and the catch treats it as a failed read.
        RandomAccessFile raf = new RandomAccessFile(keyFile, "rw");
        line = raf.readLine();
        raf.close();
      }

      //　ここで、OnikeyVer1(2.1)の時の処理
      if (line.lastIndexOf(OLDVERLABEL) > -1 || line.lastIndexOf(OLDVERLABEL2) > -1) {
        if (!setData21(line)) {
          return false;
        }
        return true;
      }

      if (!setData(line)) {
        // Falls back only when SAFE mode is on and no restore has been tried yet.
        if(ticketRestoredStatus || !isSAFEmd) return false;
        return safemodeTicketRead();
      }
    } catch (Exception e) {
      if(ticketRestoredStatus || !isSAFEmd) return false;
      return safemodeTicketRead();
    }
    return true;
  }

  /**
   * Performs the same "rd:" exchange as readKey, but the body always goes to
   * setCollationAuthentStr. An exception here returns false without closing the connection.
   */
  public boolean readDataForRegistration() {
		if(!DCLStatus) return false;
		try {
		    dclbw.write("rd:");
				if(DEVCacheAliveTime >= 0){ dclbw.write(Long.toString(DEVCacheAliveTime)); }
		    dclbw.newLine();
		    dclbw.flush();
		    dclSocket.setSoTimeout(0);

		    String str = "";

		    while (true) {
		      str = dclbr.readLine();
		      if ( str.indexOf("rd:") >= 0) {
		        int len = Integer.parseInt( str.substring(3,str.length()));
		        if (debugPrint) System.out.println("DEVCTL   : read data size "+(len+1));

		        char[] cData = new char[len+1];

		        for(int i=0;i<len+1;i++){
		          cData[i] = (char)dclbr.read();
		        }
		        if (debugPrint) {
		           System.out.println("DEVCTL : splitted authentication data");
		           System.out.println("DEVCTL : " + cData.toString());
		        }
		        str = new String(cData);

		        if(str.endsWith(".")){
							return setCollationAuthentStr(str.substring(0,str.length() - 1));
		        }else{
		          if(debugPrint) System.out.println("DEVCTL : '.' is not found, recive data is broken?");
		          return false;
		        }
		      }
		    }

		} catch (Exception e) {
		    return false;
		}
  }

	/**
	 * Sends "wr:<len>" and then the message plus ".", and parses the "wr:<n>" reply like a read.
	 * The length excludes the "."; for example, OcfData "ab" gives "COLLATION,Ver1_0,,ab" with
	 * length 20.
	 */
	public boolean collation(String PinData,String OcfData){
		if(!DCLStatus) return false;
		String msg = "COLLATION," + COLL_VER + ",," + OcfData;
		try {
		    dclbw.write("wr:");
		    dclbw.write(String.valueOf(msg.length()));
		    dclbw.newLine();
				if(msg.length() > 0) dclbw.write(msg);
		    dclbw.write(".");
		    dclbw.newLine();
		    dclbw.flush();
		    dclSocket.setSoTimeout(0);

		    String str = "";

		    while (true) {
		      str = dclbr.readLine();
		      if ( str.indexOf("wr:") >= 0) {
		        int len = Integer.parseInt( str.substring(3,str.length()));
		        if (debugPrint) System.out.println("DEVCTL   : read data size "+(len+1));

		        char[] cData = new char[len+1];

		        for(int i=0;i<len+1;i++){
		          cData[i] = (char)dclbr.read();
		        }
		        if (debugPrint) {
		           System.out.println("DEVCTL : splitted authentication data");
		           System.out.println("DEVCTL : " + cData.toString());
		        }
		        str = new String(cData);

		        if(str.endsWith(".")){
							return setCollationAuthentStr(str.substring(0,str.length() - 1));
		        }else{
		          if(debugPrint) System.out.println("DEVCTL : '.' is not found, recive data is broken?");
		          return false;
		        }
		      }
		    }

		} catch (Exception e) {
		    return false;
		}
	}

  /**
   * Sends "cl:" without waiting for a reply; errors are only logged.
   */
  private void sndClose(){
		try{
	    dclbw.write("cl:");
	    dclbw.newLine();
	    dclbw.flush();
	  }catch (Exception e) {
	    if(debugPrint) System.out.println("sndClose failer : " + e.toString());
	  }
	}


  /**
   * Parses "type,version,user,size,data". DEVMode gets the type, UserName the md5 of the user
   * field, and straightAuthentStr the next size chars after the fourth comma; for example,
   * "T,1,u,3,abcXYZ" stores "abc". A size of 0, a comma at index 0, or a missing field or number
   * closes the connection and returns false.
   */
  private boolean setStraightAuthentStr(String str){
    String field;
    int start = 0;
    int end = str.indexOf(",");
    try {
      if(end > 0){
	//DEVType
        field = str.substring(start,end);
        String devType = field;
        start = end + 1;
        if(debugPrint) System.out.println("DEVType     : "+ field);

	//DEVVer
        end = str.indexOf(",",start);
        field = str.substring(start,end);
        start = end + 1;
        if(debugPrint) System.out.println("DEVVer      : "+ field);

        DEVMode = devType;
        if(debugPrint) System.out.println("DEVMode      : "+ DEVMode);

	//UserName
        end = str.indexOf(",",start);
        field = str.substring(start,end);
        start = end + 1;
        UserName = String.valueOf(new md5(field));
        if(debugPrint) System.out.println("UserName    : "+ UserName);


	//RSize
        end = str.indexOf(",",start);
        field = str.substring(start,end);
        start = end + 1;
        int strSize = Integer.parseInt(field);
        if(debugPrint) System.out.println("RSize       : "+ strSize);

        if (strSize != 0) {
	//straightAuthentStr;
          field = str.substring(start,start + strSize);
          straightAuthentStr = field;
          if(debugPrint) System.out.println("AuthentStr  : ***");

        }else {
          stop();
          return false;
        }
      }else {
        stop();
        return false;
      }
    }catch(Exception e){
      if(debugPrint) System.out.println("DEVCTL : straight data format error "+e);
      stop();
      return false;
    }

    return true;
  }



  /**
   * Parses "type,version,user,rest"; type and version are only logged. An empty user field sets
   * UserName to "", otherwise it gets the md5 text. Everything after the third comma is stored, so
   * "C,1,,XYZ" gives UserName "" and "XYZ".
   */
  private boolean setCollationAuthentStr(String str){
    String field;
    int start = 0;
    int end = str.indexOf(",");
    try {
      if(end > 0){
				field = str.substring(start,end);
				if(debugPrint) System.out.println("DEVType     : "+ field);
        start = end + 1;
				end = str.indexOf(",",start);
        field = str.substring(start,end);
				if(debugPrint) System.out.println("DEVVer      : "+ field);
        start = end + 1;
				end = str.indexOf(",",start);
				if(start == end ) UserName = "";
				else UserName = String.valueOf(new md5(str.substring(start,end)));
        if(debugPrint) System.out.println("UserName    : "+ UserName);
				start = end + 1;
				collationAuthentStr = str.substring(start);
				if(debugPrint) System.out.println("CollationStr  : ***");
				int strSize = collationAuthentStr.length();
				if(debugPrint) System.out.println("RSize       : " + strSize);
	    }else{
				stop();
				return false;
	    }
    }catch(Exception e){
		if(debugPrint) System.out.println("DEVCTL : collation data format error "+e);
		stop();
		return false;
	}
    return true;
  }

  //
  // DCL write
  //
  public boolean writeKey() {
    try {
      String msg = UserName + "," + LastIP + "," + CopyGuard + "," +
          LastDate + "," + SeqNo + "," + Version;
      String str = "";
      if (DCLStatus) {

        dclbw.write("wr:");
        dclbw.write(String.valueOf(msg.length()));
        // KeyNo must already be set by setData, setData21 or a SKIP read; null throws here and the
        // method returns false.
        if(KeyNo.length() > 0){ dclbw.write(":"+KeyNo); }
        dclbw.newLine();
				if(msg.length() > 0) dclbw.write(msg);
        dclbw.write(".");
        dclbw.newLine();
        dclbw.flush();
        dclSocket.setSoTimeout(0);

        while (true) {
          str = dclbr.readLine();
	  if (str.indexOf("wr:OK") >= 0) {
	    return true;
	  } else if ( str.indexOf("wr:") >= 0) {
	    return false;
	  }
        }
      } else {

        File keyFile = new File(AcsDrv, KeyName);
        File safeKeyFile = new File(AcsDrv,KeyName+".sav");
        if (keyFile.exists ()){
          // in SAFE mode the previous ticket is kept as a .sav backup
	  if(ticketRestoredStatus || !isSAFEmd){
	    keyFile.delete();
	  }else{
	    if(safeKeyFile.exists()){
  	      safeKeyFile.delete();
  	    }
	    // Any older .sav copy is deleted first so the rename has a free target.
	    keyFile.renameTo(safeKeyFile);
	  }
        }
        // With the old file removed or renamed, "rw" creates a new file that holds just msg.
        RandomAccessFile raf = new RandomAccessFile(keyFile, "rw");
        raf.writeBytes(msg);
        raf.close();
        raf = null;
        keyFile = null;
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public String getUserName() {
    return UserName;
  }

  public String getLastIP() {
    return LastIP;
  }

  public String getLastDate() {
    return LastDate;
  }

  public String getSeqNo() {
    return SeqNo;
  }

  public String getKeyNo() {
    return KeyNo;
  }

  public void setKeyName(String kn) {
    KeyName = kn;
  }

  /**
   * A missing value reads as "0", which initSeed treats as copy guard off.
   */
  public String getCopyGuard() {
    if (CopyGuard == null) {
      return "0";
    }
    return CopyGuard;
  }

  public void setCopyGuard(String CG) {
    CopyGuard = CG;
  }

  public String getAcsDrv() {
    return AcsDrv;
  }

  /**
   * STRAIGHT and COLLATION return the string received from the device. Other modes return the md5
   * of UserName, SeqNo, Seed and LastDate concatenated, so initSeed and readKey must run first for
   * a meaningful value.
   */
  public String getOnitimePasswd() {
            if(dclauthmode == STRAIGHT) return straightAuthentStr;
						else if(dclauthmode == COLLATION) return collationAuthentStr;
            return new md5(
		    this.getUserName() +
		    this.getSeqNo() +
		     Seed + this.getLastDate()).toString();
  }

  /**
   * Same as the one-argument version, but KeyStr is appended to the hashed input in the non-device
   * modes.
   */
  public String getOnitimePasswd(String KeyStr) {
            if(dclauthmode == STRAIGHT) return straightAuthentStr;
						else if(dclauthmode == COLLATION) return collationAuthentStr;
            return new md5(
		    this.getUserName() +
		    this.getSeqNo() +
		     Seed + this.getLastDate() + KeyStr).toString();
  }

  public String getDEVAuthMode() {
    return DEVMode;
  }

  /**
   * Seed comes from the common key table by user name. On Windows with copy guard "1", the value
   * from KeyPIN.getVSN for the key location replaces it, and "0000-0000" makes this return false.
   */
  public boolean initSeed() {
    AnalyzsisBrowser ab = new AnalyzsisBrowser();

    Seed = CommonKeyTable.getCommonKeyCode(UserName);

    if(ab.checkWindows() && getCopyGuard().equalsIgnoreCase("1")){
	        KeyPIN kp = new KeyPIN(ab,this.getAcsDrv());
	        String vsn = kp.getVSN();
	        if (vsn.equalsIgnoreCase("0000-0000")) return false;

	        Seed = vsn;
	}
	return true;
  }

  public void setDebug(boolean tf){
    debugPrint = tf;
  }

  //
  //  read the previous (SAFE mode) ticket from the device
  //
  private boolean safemodeTicketReadDev(){

    if(debugPrint) System.out.println("DEVCTL : SAFEMode(BEFORE) Ticket data reading form Device.");
    try{
      stop();

      // A new handshake is needed because stop cleared both flags.
      if(!getDclStatus()){
        if(debugPrint) System.out.println("DEVCTL : re-connect failed.");
        return false;
      }


      if(!setDclParam(DEVopt,SAFE_BEFORE)){
        if(debugPrint) System.out.println("DEVCTL : SAFEMode(BEFORE) option set failed.");
        return false;
      }

        dclbw.write("rd:");
	if(DEVCacheAliveTime >= 0){ dclbw.write(Long.toString(DEVCacheAliveTime)); }
        dclbw.newLine();
        dclbw.flush();
        dclSocket.setSoTimeout(0);

        String str = "";

        while (true) {
          str = dclbr.readLine();
          if ( str.indexOf("rd:") >= 0) {
            int len = Integer.parseInt( str.substring(3,str.length()));
            if (debugPrint) System.out.println("DEVCTL   : read data size "+(len+1));

            char[] cData = new char[len+1];

            for(int i=0;i<len+1;i++){
              cData[i] = (char)dclbr.read();
            }
            if (debugPrint) {
               System.out.println("DEVCTL : splitted authentication data");
               System.out.println("DEVCTL : " + cData.toString());
            }
            str = new String(cData);
            if(str.endsWith(".")){
              if(dclauthmode == STRAIGHT) {
                if(setStraightAuthentStr(str.substring(0,str.length() - 1)))
                    return true;
                return false;
              }
	      else if(dclauthmode == SKIP){
                KeyNo = str.substring(0,str.length() - 1);
                return true;
              }
              str = str.substring(0,str.length() - 1);
            }else{
              if(debugPrint) System.out.println("DEVCTL : '.' is not found, recive data is broken?");
              return false;
            }
            // Old-format labels go to setData21 and others to setData; break leaves the loop so
            // the method returns true.
            if (str.lastIndexOf(OLDVERLABEL) > -1 || str.lastIndexOf(OLDVERLABEL2) > -1) {
			        if(!setData21(str)) return false;
			        else break;
		        }
		        if(!setData(str)) return false;
		        else break;
          }
        }
        return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * <P>目的：SAFEモード識別子があるか、ありたるなば復元されたか否か判定。
   * <br> さらに復元中か否か。
   */
  public boolean safemodeTicketRead(){
    try{
      if(ticketRestoredStatus) return false;
			ticketRestoredStatus = true;

 			if(DCLStatus) return safemodeTicketReadDev();

      File keyFile = new File(AcsDrv, KeyName+".sav");
      if(!keyFile.exists()) return false;

  		RandomAccessFile raf = new RandomAccessFile(keyFile, "r");
  		String str = raf.readLine();
  		raf.close();
  		raf = null;
  		keyFile = null;

      if(str.lastIndexOf(OLDVERLABEL) > -1 || str.lastIndexOf(OLDVERLABEL2) > -1){
        if(!setData21(str)) return false;
        else return true;
      }
      if(!setData(str)) return false;

    return true;
  	}catch (Exception e){
  		return false;
    }
  }
}
