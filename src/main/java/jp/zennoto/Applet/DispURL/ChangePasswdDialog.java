/*
 * A modal dialog that takes the old password and the new one typed twice, checks the entries, and
 * has the shared OutLine's per object carry out the change with a key read through OniKeyCTL.
 * Pressing OK, by click or by Enter, runs OK_button_Clicked, which checks the input and spends one
 * of three attempts in doAuthentPasswdChange. Depending on the result and on env.APPTYPE, it then
 * hides the dialog and shows the target URL, or disables the fields and reports through the
 * OutLine. Closing the window reports a cancel code to the OutLine.
 */
package jp.zennoto.Applet.DispURL;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;

import jp.zennoto.Applet.lib.AnalyzsisBrowser;
import jp.zennoto.Applet.lib.OniKeyCTL;
import jp.zennoto.Applet.lib.driveserch;

import netscape.security.PrivilegeManager;

/** 
* change password dialog 
*/
public class ChangePasswdDialog extends Dialog 
{
	private OutLine o;
	/**
	 * Attempts left. doAuthentPasswdChange lowers it before any key checks, so a missing key file
	 * also uses one up, and it is set to 0 when a change succeeds but the URL is not shown.
	 */
	private int changecount = 3;
	/**
	 * The drive given to a new driveserch on each attempt.
	 */
	private String saveDrive;
	AnalyzsisBrowser browser = new AnalyzsisBrowser();
	private DispURL dspurl;

	/** 
	 * Color settting 
	 * @param f Foreground color 
	 * @param b Background color 
	 */	
	private void setColor(Color f,Color b)
	{
		Component component[] = this.getComponents();
		for (int i= 0 ; i< component.length ; i++ ){
			// The test matches exact class names, so plain Label, TextField and Button objects are
			// recoloured but their subclasses are not.
			if ( (component[i].getClass().getName().equals("java.awt.Label")) ||
			 (component[i].getClass().getName().equals("java.awt.TextField")) ||
			 (component[i].getClass().getName().equals("java.awt.Button"))
			){				
				component[i].setBackground(b);
				component[i].setForeground(f);
			}
		}
		this.setBackground(b);
		// These lines run after the loop, which has just given these components colour b, so the
		// input fields and the status label end up white.
		oldPasswdtextField.setBackground(Color.white);
		newPasswdtextField.setBackground(Color.white);
		retypePasswdtextField.setBackground(Color.white);
		statusLabel.setBackground(Color.white);
		return; 
	}
	
	// Change password boundary 
	public void paint(Graphics g) 
	{		
		g.setColor(Color.black);	
		
		// Draws a 480 by 240 rectangle from (12, 36) inside the 504 by 300 dialog; the second one
		// is one pixel larger, so the right and bottom edges are two pixels thick.
		g.drawRect(0+12, 0+36, 468+12, 204+36);
		g.drawRect(0+12, 0+36, 469+12, 205+36);
	}
	/** 
	 * OuterPanel Methode 
	 * @param s Message 
	 */	
	private void setMessage(String s)
	{
		o.setDialogMessage(s);
	}
	
	public void setStatusMessage(String s)
	{
		statusLabel.setText(s);
		return;
	}
	
	public void setStatusMessageForeground(Color c)
	{
		statusLabel.setForeground(c);
		return;
	}
	
	/** 
	 * When clicked Done button 
	 */		
	private void OK_button_Clicked()
	{
		boolean rtnflag;
		if ( checkPasswd() ){		
			// Password change authentication is done 
			rtnflag = doAuthentPasswdChangeLoad();
		
			if (rtnflag == true){
				// When APPTYPE is not 2, the dialog closes and the target URL is shown; when it is
				// 2, the dialog stays open with its controls disabled and the OutLine reports the
				// outcome.
				if (env.APPTYPE != 2){
					hide();
					// show the target URL after the password change 
					if (o.DisplayURL(env.targetFrame)){
						return;
					}
					// no further attempts once the password has been changed 
					changecount = 0;
				}else{
					compDisable();
					setMessage(env.message38);
					chgpwHide();
					o.errorDisp(o.per.resultInt,"パスワード変更成功");  
					return;
				}
			}else if (o.per.resultInt == 472){
				if (env.APPTYPE != 2){
					hide();
					o.errorDisp(o.per.resultInt,env.message43);
				}else{
					compDisable();
					chgpwHide();
					o.errorDisp(o.per.resultInt,env.message43);
				}
				return;
			}
		}
		// This is also reached after failed input checks or a failed attempt, once no attempts
		// remain, and after a change whose URL could not be shown.
		if (changecount <= 0){
			if (env.APPTYPE != 2){
				hide();
				o.errorDisp(o.per.resultInt,env.message13);
			}else{
				compDisable();
				setMessage(env.message40);
				chgpwHide();
				o.errorDisp(o.per.resultInt,env.message13);
			}
		}
	}
	
	private void compDisable()
	{
		oldPasswdtextField.disable();
		newPasswdtextField.disable();
		retypePasswdtextField.disable();
		OK_button.disable();
	}
	
	private void chgpwHide()
	{
		o.chgpwHide();
		return;
	}
	
	private void chgpwHideAtOnce()
	{
		o.chgpwHideAtOnce();
	}
	
	/** 
	 * Password Change Authentication 
	 * @return true when the password change succeeded 
	 */		
	private boolean doAuthentPasswdChangeLoad()
	{
		boolean rtnflag = false;
		
		if ( env.browser.checkNetscape() ){
			rtnflag = doAuthentPasswdChangeNetscape();
		}else{
			rtnflag = doAuthentPasswdChange();
		}
		
		return rtnflag;
	}
	
	/** 
	 * Method to secure the password Chagnge Authentication Control for Nescape 
	 * @return Password change authentication result 
	 */	
	private boolean doAuthentPasswdChangeNetscape()
	{
		// Privilege failures are swallowed, so the change is still tried without them.
		try{
			netscape.security.PrivilegeManager.enablePrivilege("UniversalFileAccess");
			netscape.security.PrivilegeManager.enablePrivilege("UniversalConnect");
		}catch(Exception e){
		}
		return doAuthentPasswdChange();
	}
	
	/** 
	 * Password Change Authentication 
	 * @return Password change authentication result 
	 */		
	private boolean doAuthentPasswdChange()
	{
		// With no attempts left, nothing is tried and false is returned, so OK_button_Clicked goes
		// on to its exhausted-attempts branch.
		if (changecount <= 0){
			return false;
		}
		changecount--;
		// Each attempt builds a new OniKeyCTL from the key file name, a fixed version string, the
		// saved drive and the device settings in env.
		OniKeyCTL onikey = new OniKeyCTL(env.KEYFLNM,"STver-3.2",new driveserch(saveDrive),env.SAFEmd,env.DEVopt,env.DEVCacheAliveTime,env.DEVhost,env.DEVport,env.DEVTokenSopin,env.DEVTokenPin);
		// Error notification header is set. 
		o.per.setAuthenCode(env.ERRKEY);
		// Key file's check of presence 
		if (!onikey.chkKeyFile()){
			setMessage(env.message3);
			return false;
		}
		// Onikey's option is stted up 
		if (!onikey.setAuthDevOptions()){
			setMessage(env.message3);
			return false;
		}
		// Key file read 
		if (!onikey.readKey()){
			setMessage(env.message4);
			onikey.stop();
			return false;
		}
		// Disk check 
		if (!onikey.chkDisk()){
			setMessage(env.message7);
			return false;
		}
		
		// The new password is passed first and the old one second; per.resultInt is read
		// afterwards to choose the message.
		if (!o.per.permitforAuthentPasswdChange(getNewPasswd(), getOldPasswd(), onikey)){
			// On the last attempt changecount is already 0, so only the status label changes. For
			// example, the third failure takes changecount from 1 to 0, setMessage is skipped, and
			// OK_button_Clicked shows message13.
			if (changecount != 0){
				if (o.per.resultInt == 472){
					setMessage(env.message43);
				}else if(o.per.resultInt == 471){
					setMessage(env.message42);
				}else{
					setMessage(env.message15);
				}
			}
			if (o.per.resultInt == 472){
				setStatusMessage(env.message43);
			}else if(o.per.resultInt == 471){
				setStatusMessage(env.message42);
			}else{
				setStatusMessage(env.message15);
			}
			onikey.stop();
			return false;
		}
		onikey.stop();
		return true;
	}
	
	/** 
	 * get the old password 
	 * @return old password 
	 */		
	public String getOldPasswd()
	{
		return oldPasswdtextField.getText();
	}

	/** 
	 * get the new password 
	 * @return new password 
	 */		
	public String getNewPasswd()
	{
		return newPasswdtextField.getText();
	}

	/** 
	 * state setting 
	 * @param dspurl applet instance 
	 * @param env Parameter environment instance 
	 * @param f parent Frame 
	 * @param checkpasswd expired password 
	 * @param statusmessage initial status message 
	 * @param saveDrive key drive 
	 * @param o Outer panel's instance 
	 */		
    public ChangePasswdDialog(DispURL dspurl, GetDispURLParameter env, Frame f,String checkpasswd,String statusmessage,String saveDrive,OutLine o) 
    {
        // This builds and places every component first, because setStatusMessage and setColor
        // below need statusLabel and the text fields to exist.
        this(f,env);
        this.dspurl = dspurl;
        this.saveDrive = saveDrive;
        this.o = o;
        this.checkpasswd = checkpasswd;
        setStatusMessage(statusmessage);
		setColor(env.font_color,env.bg_color);
		
		return;
    }
    
    public ChangePasswdDialog(Frame f, GetDispURLParameter env) 
    {
		// A modal dialog with no layout manager, so each component is placed by reshape.
		super(f, true);
		setLayout(null);
	    addNotify();
	    // 504 by 300 is the 480 by 240 content area plus 12 on each side, 36 above and 24 below.
	    resize(12 + 480 + 12, 36 + 240 + 24);
	    
	    this.env = env;
	    browser = env.browser;
	    
		int shift = 12;
		oldPasswdtextField = new TextField();
		oldPasswdtextField.setEchoCharacter('*');
		// shift moves each field 12 right and shrinks it by 12, so the right edge stays at 468 (132 +
		// 336).
		oldPasswdtextField.reshape(120+shift,0+96,348-shift,24);
		add(oldPasswdtextField);
		
		newPasswdtextField = new TextField();
		newPasswdtextField.setEchoCharacter('*');
		newPasswdtextField.reshape(120+shift,0+132,348-shift,24);
		add(newPasswdtextField);
		
		retypePasswdtextField = new TextField();
		retypePasswdtextField.setEchoCharacter('*');
		retypePasswdtextField.reshape(120+shift,0+168,348-shift,24);
		add(retypePasswdtextField);
		
		OK_button = new Button();
		OK_button.setLabel(this.env.message27);
		// The button spans x 312 to 468, so its right edge lines up with the text fields.
		OK_button.reshape(0+312,0+204,144+12,28);
		add(OK_button);
		
		oldPasswdlabel = new Label(this.env.message28);
		oldPasswdlabel.reshape(0+24,0+96,96+shift,24);
		add(oldPasswdlabel);
		
		newPasswdlabel = new Label(this.env.message29);
		newPasswdlabel.reshape(0+24,0+132,96+shift,24);
		add(newPasswdlabel);
		
		retypePasswdlabel = new Label(this.env.message30);
		retypePasswdlabel.reshape(0+24,0+168,96+shift,24);
		add(retypePasswdlabel);
		
		titlelabel = new Label(this.env.message31);
		titlelabel.reshape(0+24,0+24,120+12,24);
		titlelabel.setAlignment(Label.CENTER);
		add(titlelabel);
		
		statusLabel = new Label("");
		statusLabel.reshape(0+24,0+60,420+24,24);
		add(statusLabel);
		
		messageLabel = new Label(this.env.message18);
		messageLabel.setAlignment(Label.RIGHT);
		messageLabel.reshape(0+24,0+240,420+24,24);
		add(messageLabel);
		
		// Bold Dialog fonts are set only when checkSunPlug14 returns false.
		if (!this.env.browser.checkSunPlug14()){
			titlelabel.setFont(new Font("Dialog",Font.BOLD,12));
			statusLabel.setFont(new Font("Dialog",Font.BOLD,12));
			messageLabel.setFont(new Font("Dialog",Font.BOLD,12));
		}
		
        setResizable(false);
    }
    
	/**
	 * The fields are checked in the order old, new, retype, and then retype must equal new. The
	 * first failure sets its message and returns false without using an attempt.
	 */
	private boolean checkPasswd()
	{
		if (oldPasswdtextField.getText().length() == 0){
			setMessage(env.message32);
			return false;
		}
		if (newPasswdtextField.getText().length() ==0){
			setMessage(env.message34);
			return false;
		}
		if (retypePasswdtextField.getText().length() == 0){
			setMessage(env.message35);
			return false;
		}
		if ( !(retypePasswdtextField.getText().equals(newPasswdtextField.getText())) ){
			setMessage(env.message36);
			return false;
		}
		return true;
	}

	public void show() 
	{
		// Centres the dialog on the screen size held by the applet; with a 1024 by 768 screen and
		// this 504 by 300 dialog, the corner goes to (260, 234).
		Dimension dim = dspurl.dim;
		move(dim.width/2 - size().width/2, dim.height/2 - size().height/2);
		super.show();
	}
	
    public boolean handleEvent(Event evt) 
    {
		if (evt.target == OK_button){
			if (evt.id == Event.ACTION_EVENT){
				OK_button_Clicked();
				return true;
			}
		}

		// Closing the window hides it, or with APPTYPE 2 asks the OutLine to hide it at once, and
		// reports env.CHGPW_CANCEL_CODE. Returning true keeps the event from the superclass.
		if (evt.id == Event.WINDOW_DESTROY){
			
			if (env.APPTYPE != 2){
				hide();
			}else{
				chgpwHideAtOnce();
			}
			o.errorDisp(env.CHGPW_CANCEL_CODE,env.message41);
			return true;
		}

		return super.handleEvent(evt);
    }

    public boolean keyDown(Event evt, int key) 
    {
		// Tab moves focus from old to new to retype to OK and back to old. Each check compares
		// evt.target, which does not change, so only one of them fires per key press.
		if (key == Event.TAB) {
			if (evt.target == oldPasswdtextField){
				newPasswdtextField.requestFocus();
			}
			if (evt.target == newPasswdtextField){
				retypePasswdtextField.requestFocus();
			}
			if (evt.target == retypePasswdtextField){
				OK_button.requestFocus();
			}
			if (evt.target == OK_button){
				oldPasswdtextField.requestFocus();
			}
		} 
		// Enter runs the OK handler only when the button itself has focus; the key still goes on
		// to the superclass.
		if (key == Event.ENTER){
			if (evt.target == OK_button){
				OK_button_Clicked();
			}
		}
		return super.keyDown(evt, key);
    }

	/**
	 * Package-visible components, created and placed in the two-argument constructor.
	 */
	Button OK_button;
	TextField oldPasswdtextField;
	TextField newPasswdtextField;
	TextField retypePasswdtextField;
	Label oldPasswdlabel;
	Label newPasswdlabel;
	Label retypePasswdlabel;
	Label titlelabel;
	Label statusLabel;
	Label messageLabel;

	/**
	 * Shared settings: message texts, colours, APPTYPE, the key file name and the device options
	 * given to OniKeyCTL.
	 */
	private GetDispURLParameter env;
	private String checkpasswd;
}
