/*
 * Splits a comma-separated drive list and keeps only the entries that suit the platform reported
 * by AnalyzsisBrowser.checkWindows. On Windows it keeps names whose second character is a colon,
 * plus STDEVCTL. Elsewhere it keeps paths starting with / or ~. setDrive rebuilds drvs and resets
 * the shared cursor e, which hasMoreElements and nextElement walk; getFormatedDrives rejoins the
 * list without moving that cursor.
 */
package jp.zennoto.Applet.lib;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ドライブ指定文字列を解析し、実行環境に合うドライブを列挙する
 */
public class driveserch
{
  /**
   * Holds both kinds of entry, so each platform keeps at least one (C: on Windows, /FD elsewhere);
   * this is what stops the recursion in setDrive.
   */
  private final String defaultDrive = "C:,STDEVCTL,A:,D:,E:,B:,/FD,/Macintosh HD/Desktop Folder/FD,/Macintosh HD,~,~/Desktop/FD,/Volumes/FD";
  public static final String dclDrive = "STDEVCTL";

  private AnalyzsisBrowser browser;
  Vector drvs;
  Enumeration e;

  public driveserch()
  {
    this("C:,A:,D:,E:,B:,/FD,/Macintosh HD/Desktop Folder/FD,/Macintosh HD,~,~/Desktop/FD,/Volumes/FD",new AnalyzsisBrowser());
  }

  public driveserch(String str)
  {
    this(str,new AnalyzsisBrowser());
  }

  public driveserch(String str,AnalyzsisBrowser br)
  {
    browser = br;
    setDrive(str);
  }

  public void setDrive(String driveserial)
  {
    if(driveserial.toUpperCase().equals("AUTO"))
    {
      driveserial = defaultDrive;
    }
    drvs = new Vector();

    // OSに合うドライブだけを残す
    StringTokenizerforYDC Spdrive = new StringTokenizerforYDC(driveserial, ",");
    while (Spdrive.hasMoreElements())
    {
      String str = Spdrive.nextToken();
      if(browser.checkWindows())
      {
        if(checkWinDrive(str)) drvs.addElement(str);
      }
      else
      {
        if(checkNotWinDrive(str)) drvs.addElement(str);
      }
    }
    e = drvs.elements();
    // An input with no usable entry is replaced by defaultDrive, and the recursive call rebuilds
    // drvs and e again.
    if (drvs.size() == 0) setDrive(defaultDrive);
  }

  static public boolean checkWinDrive(String driveserch)
  {
    if(driveserch.length()<2) return false;
    if(driveserch.equals(dclDrive)) return true;
    // The second character must be a colon, so C: and C:\FD pass; single characters were already
    // rejected above.
    if(driveserch.startsWith(":",1)) return true;
    return false;
  }

  static public boolean checkNotWinDrive(String driveserch)
  {
    if(driveserch.equals("/FD")) return true;
    else if(driveserch.equals("~")) return true;
    else if(driveserch.startsWith("~")) return true;
    else if(driveserch.startsWith("/")) return true;
    return false;
  }

  public Vector getDrive()
  {
    return drvs;
  }
  public boolean hasMoreElements()
  {
    return e.hasMoreElements();
  }
  public String nextElement()
  {
    if(browser.checkWindows())
      return e.nextElement().toString().toUpperCase();
    return e.nextElement().toString();
  }

  public String getFormatedDrives()
  {
    // This local enumeration hides the field, so the nextElement cursor is left untouched; an
    // empty list yields an empty string.
    Enumeration e = drvs.elements();
    String str = new String();
    while(e.hasMoreElements())
    {
      str += e.nextElement();
      if(e.hasMoreElements())
        str += ",";
      else
        break;
    }
    return str;
  }
}
