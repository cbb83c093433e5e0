/*
 * Runs a key-based authentication panel for an applet. It lays out password and drive fields on
 * the AuthentPanel and reads a key from the chosen drive through OniKeyCTL. permit then checks
 * that key, and on success the next URL opens in the target frame with the authentication code
 * attached. On failure the code either animates a message on the panel so the user can retry, or
 * navigates to an error URL through errorDisp. The constructor lays out the panel and then runs
 * doAuthent, either directly or on this thread for IE4. doAuthent creates per, which
 * button_Clicked, DisplayURL and errorDisp all read afterwards.
 */
package jp.zennoto.Applet.DispURL;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import jp.zennoto.Applet.lib.OniKeyCTL;
import jp.zennoto.Applet.lib.driveserch;

import netscape.security.PrivilegeManager;

public class OutLine extends Thread
{

  /**
   * Built in the constructor from the applet; supplies parameters, messages, colors, browser
   * checks and debug output to every method.
   */
  public GetDispURLParameter  env;
  /**
   * Recreated on each doAuthent call; carries the authentication code, resultInt, message and
   * pchange flag between the permit checks, DisplayURL and errorDisp.
   */
  public permit               per;
  /**
   * Attempts left. Each share method decrements it before reading the key. Example: 3, 2, 1, then
   * 0 on the third attempt, so a third failed permit check also calls errorDisp.
   */
  private int                 authentcnt = 3;

  /**
   * These components belong to this object but are placed on ap by setOutLine through add().
   */
  Button authentButton        = new Button();
  TextField driveSelectTextField  = new TextField();
  Label appletTitle           = new Label();
  Label driveLabel            = new Label();
  Label softwareVersionLabel  = new Label();
  Label statusMessageLabel    = new Label();
  Label label1                = new Label();
  TextField AuthentPasswd     = new TextField();
  Label passwordLabel         = new Label();

  private DispURL dsp;
  private AuthentPanel ap;
  /**
   * Non-null only while a change-password dialog is open; chgpwHide and chgpwHideAtOnce clear it,
   * closeDialog only hides it.
   */
  private ChangePasswdDialog changebox;
  public OniKeyCTL Onikey;

  public void closeDialog()
  {
    if(changebox!=null){
      changebox.hide();
    }
  }

  /**
   * Matches exact class names, so subclasses of Label, TextField or Button on ap keep their
   * colors; only direct children of ap are visited.
   */
  private void setColor( Color fontColor, Color bgColor )
  {
    int i;

    Component[] components = ap.getComponents();
    for( i = 0; i < components.length; i++ ){
      if( components[i].getClass().getName().equals("java.awt.Label")
       || components[i].getClass().getName().equals("java.awt.TextField")
       || components[i].getClass().getName().equals("java.awt.Button") ){
        components[i].setBackground( bgColor );
        components[i].setForeground( fontColor );
      }
    }
    ap.setBackground( bgColor );
    // Runs after the loop, so these three fields end with a white background whatever bgColor was.
    AuthentPasswd.setBackground( Color.white );
    statusMessageLabel.setBackground( Color.white );
    driveSelectTextField.setBackground( Color.white );
  }

  /**
   * Nothing is laid out when env.status is false; the only effects are the status-bar message and
   * a log line.
   */
  public OutLine(AuthentPanel apl, DispURL dup){
    super();

    ap              = apl;
    dsp             = dup;
    env             = new GetDispURLParameter(dup);

    if(env.status==true){
      setOutLine();
      setColor( env.font_color, env.bg_color );
      // The empty branch means privileges are requested only on a Mac where neither MRJ check
      // passes.
      if(env.browser.checkMRJ3()||env.browser.checkMRJ()||
         !env.browser.checkMAC()){
      } else {
        requestPrivileges();
      }
      // For IE4, run() sleeps 10 ms and then calls doAuthent on this thread; otherwise doAuthent
      // runs on the caller's thread before the constructor returns.
      if(env.browser.checkIE4()){
        this.start();
      } else {
        doAuthent();
      }
    } else {
      env.DispURLAppletContext.showStatus(env.message1);
      env.debug.printlnOV( 1, "STATUS ERROR MESSAGE : " + 0 + " " + env.message1 );
    }
  }

  /**
   * Types msg one prefix at a time, msg.length()+1 steps at 5 ms each, then flashes the dialog
   * text three times at 300 ms per half. Example: a 10-character message blocks about 55 ms plus
   * 1800 ms. Needs changebox to be non-null.
   */
  public void setDialogMessage( String msg )
  {
    for(int i=0;i<=msg.length();i++){
      String disp = msg.substring(0,i);
      try{
        Thread.sleep(5);
      }catch(Exception e){}
      changebox.setStatusMessage(disp);
    }
    // i runs 2, 1, 0, giving three flashes that each end on font_color.
    for(int i=2;i>=0;i--){
      changebox.setStatusMessageForeground(env.font_bcolor);
      try{
        Thread.sleep(300);
      }catch(Exception e){}
      changebox.setStatusMessageForeground(env.font_color);
      try{
        Thread.sleep(300);
      }catch(Exception e){}
    }
  }

  /**
   * Same animation on the panel's status label, but with 500 ms halves, so the caller's thread is
   * held for about 3 s plus 5 ms per character.
   */
  public void setAuthentPanelMessage( String msg )
  {
    for(int i=0;i<=msg.length();i++){
      String disp = msg.substring(0,i);
      try{
        Thread.sleep(5);
      }catch(Exception e){}
      statusMessageLabel.setText(disp);
    }
    for(int i=2;i>=0;i--){
      statusMessageLabel.setForeground(env.font_bcolor);
      try{
        Thread.sleep(500);
      }catch(Exception e){}
      statusMessageLabel.setForeground(env.font_color);
      try{
        Thread.sleep(500);
      }catch(Exception e){}
    }
  }

  /**
   * Holds the caller's thread for 10 s before hiding; afterwards changebox is null, so closeDialog
   * has no effect.
   */
  public void chgpwHide(){
    try {
        Thread.sleep(10000);
    } catch (Exception e){
    }
    if(changebox!=null){
      changebox.hide();
    }
    changebox = null;
  }

  public void chgpwHideAtOnce(){
    if(changebox!=null){
      changebox.hide();
    }
    changebox = null;
  }

  /**
   * initClientIP runs before permit is built from env. Every path except APPTYPE 1 and INITSw 0
   * leaves the panel waiting for no button.
   */
  public synchronized void doAuthent()
  {
     env.initClientIP();
     per = new permit(env);
     // The dialog is built with the password field's current text. On Netscape for Linux the panel
     // is first shown at size 0x0 and hidden again once the dialog exists.
     if(env.APPTYPE==2){
       if(env.browser.checkNetscape() && env.browser.checkLINUX()){
         ap.resize(0, 0);
         ap.show();
       }
         changebox = new ChangePasswdDialog(this.dsp,this.env,this.ap,AuthentPasswd.getText(),env.message39,
                          driveSelectTextField.getText(),this);
      if(env.browser.checkNetscape() && env.browser.checkLINUX()){
         ap.hide();
      }
         changebox.show();
     }else if(env.APPTYPE==1){
          statusMessageLabel.setText(env.message20);
          passwordLabel.enable();
          AuthentPasswd.enable();
          ap.show();
     }else{
       // INITSw 0 waits for the button; any other value authenticates at once without showing the
       // panel.
       if(env.INITSw==0){
          statusMessageLabel.setText(env.message19);
          ap.show();
       }else{
          doAuthentNormal();
       }
     }
   }

  public void run()
  {
      try {
        Thread.sleep(10);
      } catch (Exception e){
      }
      doAuthent();
  }

  /**
   * The cast throws ClassCastException for anything that is not an AWT Component.
   */
  public void add(Object o)
  {
    ap.add((Component)o);
  }

  /**
   * Uses a null layout, so each reshape call fixes x, y, width and height in pixels inside the
   * 456x283 panel. The password field starts disabled with '*' echo.
   */
  public void setOutLine()
  {
    ap.setLayout(null);
    ap.resize(456, 283);
    ap.setResizable(false);

    appletTitle.setText(env.message0);//"\u8a8d\u8a3cApplet"
    appletTitle.setAlignment(Label.CENTER);
    add(appletTitle);
    appletTitle.reshape(24,24,144,28);

    driveLabel.setText(env.message17);//"\u4f7f\u7528\u30c9\u30e9\u30a4\u30d6\u540d\u6307\u5b9a\uff1a"
    add(driveLabel);
    driveLabel.reshape(36,132,72,24);

    softwareVersionLabel.setText(env.message18);
    softwareVersionLabel.setAlignment(Label.RIGHT);
    add(softwareVersionLabel);
    softwareVersionLabel.reshape(36,204,388,24);

    add(statusMessageLabel);
    statusMessageLabel.reshape(36,60,384,24);

    AuthentPasswd.disable();
    AuthentPasswd.setEchoCharacter('*');
    AuthentPasswd.reshape(108,96,312,24);
    add(AuthentPasswd);
    String cdrv;
    // "AUTO" in any letter case shows "Auto"; otherwise the field shows the formatted drive list.
    // This text is what driveserch later receives.
    if(env.ACSDrv.equalsIgnoreCase("AUTO")){
      cdrv = "Auto";
    } else {
      cdrv = env.drv.getFormatedDrives();
    }
    driveSelectTextField.setText(cdrv);
    if(env.DRIVEINPUT){
      driveSelectTextField.enable();
    } else {
      driveSelectTextField.disable();
    }
    add(driveSelectTextField);
    driveSelectTextField.reshape(108,132,312,24);

    authentButton.setLabel(env.message16);
    add(authentButton);
    authentButton.reshape(108,168,168,24);

    passwordLabel.setText(env.message21);
    passwordLabel.reshape(36,96,72,24);  //"\u30d1\u30b9\u30ef\u30fc\u30c9"
    passwordLabel.disable();
    add(passwordLabel);

    // Under the Sun 1.4 plugin the three labels keep their default font; other browsers get bold
    // Dialog 12.
    if(env.browser.checkSunPlug14()){
    } else {
      appletTitle.setFont(new Font("Dialog", Font.BOLD, 12));
      softwareVersionLabel.setFont(new Font("Dialog", Font.BOLD, 12));
      statusMessageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    }
  }

  /**
   * Returns true for every event, so each one counts as handled. A window-destroy event goes
   * straight to errorDisp with the cancel code.
   */
  public boolean action(Event evt, Object arg){
    if(evt.target==this.authentButton && evt.id==Event.ACTION_EVENT) {
      button_Clicked();
      return true;
    }
    if(evt.id==Event.WINDOW_DESTROY) {
          errorDisp(env.AUTH_CANCEL_CODE,"Ticket Authent canceled");
    }
    return true;
  }

  /**
   * Tab cycles focus password, drive, button, and back to password, or to drive when the password
   * field is disabled. Enter acts only on the button. Other keys return false so default handling
   * continues.
   */
  public boolean keyDown(Event evt, int key){
    if(key==Event.TAB){
      if(evt.target==this.authentButton){
        if(AuthentPasswd.isEnabled()){
          AuthentPasswd.requestFocus();
        } else {
          driveSelectTextField.requestFocus();
        }
      }
      if(evt.target==this.driveSelectTextField){
        authentButton.requestFocus();
      }
      if(evt.target==this.AuthentPasswd){
        driveSelectTextField.requestFocus();
      }
      return true;
    } else if(key==Event.ENTER){
      if(evt.target==this.authentButton){
        button_Clicked();
      }
      return true;
    } else {
      return false;
    }
  }

  public void button_Clicked()
  {
    statusMessageLabel.setText(env.message14);//"\u30dc\u30bf\u30f3\u30af\u30ea\u30c3\u30af\u3057\u307e\u3057\u305f"
    // A drive entry that is empty or whitespace becomes "Auto" before either path reads it.
    if(driveSelectTextField.getText().trim().length()==0){
      driveSelectTextField.setText("Auto");
    }
    // The boolean result of doAuthentPasswd is discarded here.
    if(env.APPTYPE==1){
      doAuthentPasswd();
    } else {
      doAuthentNormal();
    }
  }

  public void doAuthentNormal(){
    if(env.browser.checkNetscape()){
      doAuthentNormalNetscape();
    } else {
      doAuthentNormalShareMethod();
    }
  }
//for netscape 4
  private void doAuthentNormalNetscape(){
    try {
      PrivilegeManager.enablePrivilege("UniversalFileAccess");
      PrivilegeManager.enablePrivilege("UniversalConnect");
    } catch(Exception e) {
    }
    doAuthentNormalShareMethod();
  }
  /**
   * Runs the checks in order: key file, device options, readKey, then a branch on dclauthmode. On
   * failure, INITSw 0 animates a panel message and returns so the button can be pressed again. Any
   * other INITSw value calls errorDisp with a fixed id (3, 4, 7, 22) or per.resultInt.
   */
  private void doAuthentNormalShareMethod(){
    authentcnt--;
    Onikey = new OniKeyCTL(env.KEYFLNM,"STver-3.2", new driveserch(driveSelectTextField.getText()),
                           env.SAFEmd,env.DEVopt,env.DEVCacheAliveTime,env.DEVhost,env.DEVport,
                           env.DEVTokenSopin,env.DEVTokenPin);
    // Resets the code to ERRKEY, so DisplayURL attaches nothing unless the permit check, or a SKIP
    // device's KeyNo, sets a new code.
    per.setAuthenCode(env.ERRKEY);

    // A safe-mode key file is accepted as an alternative to the normal one.
    if(Onikey.chkKeyFile()||Onikey.chkSafeModeKeyFile()){
      if(Onikey.setAuthDevOptions()==true){
        if(Onikey.readKey()){
          // COLLATION succeeds only through permitforDDS and then falls through to the URL display
          // below.
          if(Onikey.dclauthmode==OniKeyCTL.COLLATION){
            if(per.permitforDDS(Onikey)){
            }else{
              Onikey.stop();
              if(env.INITSw==0){
                setAuthentPanelMessage(per.message);
                return;
              }else{
                errorDisp(per.resultInt,per.message);
                return;
              }
            }
          }else if(Onikey.dclauthmode==OniKeyCTL.SKIP){
            // SKIP runs no permit check; the key number itself becomes the code DisplayURL
            // attaches.
            per.setAuthenCode(Onikey.getKeyNo());
          }else{
          // Other modes need the disk check and seed initialization before permitforAuthentNormal.
          if(Onikey.chkDisk()){
            if(Onikey.initSeed()){
              if(per.permitforAuthentNormal(Onikey)){
              }else{
                Onikey.stop();
                  if(env.INITSw==0){
                    setAuthentPanelMessage(per.message);
                    // With INITSw 0 a failed check normally allows a retry, but it also reaches
                    // errorDisp once authentcnt is 0 or resultInt is 476. The panel message
                    // animates first.
                    if(authentcnt<=0||per.resultInt==476)
                      errorDisp(per.resultInt,per.message);
                    return;
                  }else{
                    errorDisp(per.resultInt,per.message);
                    return;
                  }
              }
            }else{
              if(env.INITSw==0){
                setAuthentPanelMessage(env.message22);
                return;
              }else{
                errorDisp(22,env.message22);
                return;
              }
            }
          }else{
            if(env.INITSw==0){
              setAuthentPanelMessage(env.message7);
              return;
            }else{
              errorDisp(7,env.message7);
              return;
            }
          }
          }
          // Reached by all three modes once the key has been read and accepted.
          Onikey.stop();
          if(DisplayURL(env.targetFrame)){
            statusMessageLabel.setText(env.message24);
            ap.hide();
            // Under MRJ the applet is left running after the URL is shown.
            if(!env.browser.checkMRJ()){
              dsp.stop();
            }
          }else{
            if(env.INITSw==0){
              setAuthentPanelMessage(env.message23);
              return;
            }else{
              errorDisp(per.resultInt,per.message);
              return;
            }
          }
        } else {
          Onikey.stop();
          if(env.INITSw==0){
            setAuthentPanelMessage(env.message4);
            return;
          }else{
            errorDisp(4,env.message4);
            return;
          }
        }
      } else {
          // Gives the same message and id 3 as a missing key file.
          if(env.INITSw==0){
            setAuthentPanelMessage(env.message3);
            return;
          }else{
            errorDisp(3,env.message3);
            return;
          }
      }
    } else {
          if(env.INITSw==0){
            setAuthentPanelMessage(env.message3);
            return;
          }else{
            errorDisp(3,env.message3);
            return;
          }
    }
  }

  /**
   * Returns true when the URL is shown or the change-password dialog opens, false otherwise.
   */
  public boolean doAuthentPasswd(){
    if(env.browser.checkNetscape()){
      return doAuthentPasswdNetscape();
    } else {
      return doAuthentPasswdShareMethod();
    }
  }
//for netscape 4
  private boolean doAuthentPasswdNetscape(){
    try {
      PrivilegeManager.enablePrivilege("UniversalFileAccess");
      PrivilegeManager.enablePrivilege("UniversalConnect");
    } catch(Exception e) {
    }
    return doAuthentPasswdShareMethod();
  }
  /**
   * Empty password or drive is rejected before authentcnt is decremented, so it costs no attempt.
   * Failures in the disk, seed and permit branches show a panel message whatever INITSw is.
   */
  private boolean doAuthentPasswdShareMethod(){
    // Every false return re-enables the button except the INITSw-nonzero COLLATION failure that
    // goes to errorDisp.
    authentButton.disable();
    if (AuthentPasswd.getText().length()==0) {
      setAuthentPanelMessage(env.message9);
      authentButton.enable();
      return false;
    } else if(driveSelectTextField.getText().length()==0){
      setAuthentPanelMessage(env.message25);
      authentButton.enable();
      return false;
    }
    authentcnt--;

    Onikey = new OniKeyCTL(env.KEYFLNM,"STver-3.2", new driveserch(driveSelectTextField.getText()),
                           env.SAFEmd,env.DEVopt,env.DEVCacheAliveTime,env.DEVhost,env.DEVport,
                           env.DEVTokenSopin,env.DEVTokenPin);
    per.setAuthenCode(env.ERRKEY);

    if(Onikey.chkKeyFile()||Onikey.chkSafeModeKeyFile()){
      if(Onikey.setAuthDevOptions()==true){
        if(Onikey.readKey()){
          if(Onikey.dclauthmode==OniKeyCTL.COLLATION){
            if(per.permitforDDS(Onikey)){
              Onikey.stop();
            }else{
              Onikey.stop();
              if(env.INITSw==0){
                setAuthentPanelMessage(per.message);
                authentButton.enable();
                return false;
              }else{
                errorDisp(per.resultInt,per.message);
                return false;
              }
            }
          }else if(Onikey.dclauthmode==OniKeyCTL.SKIP){
            per.setAuthenCode(Onikey.getKeyNo());
            Onikey.stop();
          }else{
            if(Onikey.chkDisk()){
              if(Onikey.initSeed()){
                if(per.permitforAuthentPasswd(AuthentPasswd.getText(),Onikey)){
                  Onikey.stop();
                }else{
                  Onikey.stop();
                  setAuthentPanelMessage(per.message);
                  // Once attempts are used up or resultInt is 476, errorDisp runs, yet the button
                  // is still re-enabled below.
                  if(authentcnt<=0||per.resultInt==476)
                    errorDisp(per.resultInt,per.message);
                  authentButton.enable();
                  return false;
                }
              }else{
                setAuthentPanelMessage(env.message22);
                authentButton.enable();
                return false;
              }
            } else {
              setAuthentPanelMessage(env.message7);
              authentButton.enable();
              return false;
            }
            // Checked only in the password-check branch. When permit sets pchange, the panel is
            // replaced by the change-password dialog and no URL is shown here.
            if(per.pchange){
              ap.hide();
              changebox = new ChangePasswdDialog(this.dsp,this.env,this.ap,AuthentPasswd.getText(),
                                                 env.message26,driveSelectTextField.getText(),this);
              changebox.show();
              return true;
            }
          }
        } else {
          Onikey.stop();
          setAuthentPanelMessage(env.message4);
          authentButton.enable();
          return false;
        }
      } else {
        setAuthentPanelMessage(env.message3);
        authentButton.enable();
        return false;
      }
    } else {
      setAuthentPanelMessage(env.message3);
      authentButton.enable();
      return false;
    }

    if(DisplayURL(env.targetFrame)){
      ap.hide();
      return true;
    }else{
      setAuthentPanelMessage(env.message23);
      authentButton.enable();
      return false;
    }
  }

  /**
   * Attaches the code only when the URL's host and port equal the applet's. Example with KEYID "k"
   * and code "123": mode 1 turns "/a.html" into "/k123/a.html", mode 2 gives "/a.html?k=123", and
   * "/a?x=1" gives "/a?x=1&k=123". Other ACSMODE values attach nothing.
   */
  public boolean DisplayURL(String  frame)
  {
    String   turl;
    String   nextUrl;
    URL      u;
    String   cacheTag;
    String wHTTPTag;
    String wHostName;
    int wPortNum;

    // A sleep, not wait(), so that callers without this object's monitor (the event thread) wait
    // too.
    if(env.reqWait > 0){
      try{
        Thread.sleep(env.reqWait);
      }catch(Exception e){}
    }
    // errorDisp replaces this value with the error URL first, so the same method also performs
    // error navigation.
    nextUrl = env.getNextUrl();
    turl = nextUrl;
    String  keyParam;
    if(env.UrlHost.equals(env.HostName) && env.UrlPort == env.PortNum){
      if(env.ACSMODE==1) {
        turl = "/" + env.getKEYID() + per.getAuthenCode() + turl;
      }else if(env.ACSMODE==2||env.ACSMODE==4||env.ACSMODE==5){
        int     pcd;

        keyParam = env.getKEYID() + "=" + per.getAuthenCode();
        pcd = turl.indexOf("?");
        if(pcd!=-1){
          turl = turl + "&" + keyParam;
        }else{
          turl = turl + "?" + keyParam;
        }
      }
    }
    //エラー時は認証コードを付けない
    if(per.getAuthenCode().equals(env.ERRKEY)){
        turl = nextUrl;
    }

    // nexturlparam selects the next URL's own protocol, host and port instead of the applet's.
    if(env.nexturlparam == true){
      wHTTPTag  = env.nextHTTPTag;
      wHostName = env.UrlHost;
      wPortNum  = env.UrlPort;
    } else {
      wHTTPTag  = env.HTTPTag;
      wHostName = env.HostName;
      wPortNum  = env.PortNum;
    }

    // The tag value is the current time in milliseconds, so each call gives a new query string.
    if(env.ENABLECACHETag){
        cacheTag = "st_nocache=" + (new Date()).getTime();
        if(turl.indexOf("?")!=-1){
          //既にnocacheタグが存在する場合は置き換える
          if(turl.indexOf("?st_nocache=")!=-1){
            // Example: "/p?st_nocache=1&a=2" becomes "/p?st_nocache=<now>&a=2". The text from the
            // first '&' in the URL onward is kept.
            int tagindex = turl.indexOf("?st_nocache=");
            if(turl.indexOf("&")!=-1){
              turl = turl.substring(0,tagindex) + "?" + cacheTag +
                                         turl.substring(turl.indexOf("&"),turl.length());
            }else{
              turl = turl.substring(0,tagindex) + "?" + cacheTag;
            }
          }else if(turl.indexOf("&st_nocache=")!=-1){
            // Example: "/p?a=1&st_nocache=5&b=2" becomes "/p?a=1&st_nocache=<now>&b=2". The search
            // starts one past the tag's '&' so the tag's own '&' is skipped.
            int tagindex = turl.indexOf("&st_nocache=");
            if(turl.indexOf("&",tagindex+1)!=-1){
              turl = turl.substring(0,tagindex) + "&" + cacheTag +
                                       turl.substring(turl.indexOf("&",tagindex+1),turl.length());
            }else{
              turl = turl.substring(0,tagindex) + "&" + cacheTag;
            }
          }else{
            turl = turl + "&" + cacheTag;
          }
        }else{
          //パラメータが無い場合
          turl = turl + "?" + cacheTag;
        }
    }
    statusMessageLabel.setText(env.message12);//"TicketAuthentCgi\u6210\u529fURL\u8868\u793a"
    try{
      // A port of zero or less uses the URL constructor without a port, so the protocol's default
      // applies.
      if( wPortNum <= 0 ){
          u = new URL(wHTTPTag,wHostName,turl);
      } else {
          u = new URL(wHTTPTag,wHostName,wPortNum,turl);
      }
      // openConnection creates connection objects but does not connect; the navigation itself is
      // done by showDocument.
      u.openConnection();
      URLConnection.setDefaultAllowUserInteraction(false);
      u.openConnection().setUseCaches(false);
      env.DispURLAppletContext.showDocument(u,frame);
    } catch ( MalformedURLException e ) {
      setAuthentPanelMessage(env.message11);//"\u300cTicketAuthentcgi\u8981\u6c42\u5931\u6557$0\u300d"
      env.debug.printlnEx( e );
      return(false);
    } catch ( Exception e ){
      env.debug.printlnEx( e );
      return(false);
    }
    dsp.setAuthFlag( true );
    return(true);
  }

  /**
   * Resets the code to ERRKEY so DisplayURL attaches nothing. Navigates into errorFrame unless the
   * error URL is "no" or the next URL is null. The status bar and log are written in every case.
   */
  public void errorDisp(int id,String message)
  {
    ap.hide();
    env.setNextUrl(env.getErrURL(id));
    per.setAuthenCode(env.ERRKEY);
    if ((env.getNextUrl()!=null) &&
        (!env.getErrURL(id).equals("no"))) {
      this.DisplayURL(env.errorFrame);
    }
    env.DispURLAppletContext.showStatus(message);
    env.debug.printlnOV( 1, "STATUS ERROR MESSAGE : " + id + " " + message );
  }

  /**
   * Failures are ignored; the constructor calls this only on a Mac outside MRJ.
   */
  private void requestPrivileges(){
    try {
      PrivilegeManager.enablePrivilege("UniversalFileAccess");
      PrivilegeManager.enablePrivilege("UniversalConnect");
    } catch(Exception e) {
    }
  }

  /**
   * Unlike the window-destroy case in action, this path also prints to standard output; errorDisp
   * then hides the panel again.
   */
  public void doCancel(){
    System.out.println("Authent applet was canceled");
    ap.hide();
    this.errorDisp(env.AUTH_CANCEL_CODE,"Authent applet was canceled");
  }

  /**
   * Only window-destroy events are acted on; all others are ignored.
   */
  public void handleEvent(Event e) {
    if (e.id == Event.WINDOW_DESTROY) {
      doCancel();
    }
  }

}
