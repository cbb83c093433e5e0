/*
 * Gives boolean entry checks: checklength is true for non-empty input, checkKeyFile returns the
 * inverse of OniKeyCTL.chkKeyFile and checkDisk returns chkDisk unchanged, and both need the
 * constructor taking an OniKeyCTL.
 */
package jp.zennoto.Applet.lib;

/**
 *  入力値・鍵ファイル・ディスクのエントリチェック用オブジェクト
 */
public class entrycheck
{
  OniKeyCTL Onikey;
  public entrycheck()
  {
  }

  public entrycheck(OniKeyCTL Oni)
  {
    Onikey = Oni;
  }

  public boolean checklength(String input)
  {
    if(input.length()==0) return false;
    return true;
  }

  public boolean checkKeyFile()
  {
    if(Onikey.chkKeyFile()) return false;
    else                    return true;
  }

  public boolean checkDisk()
  {
    if(!Onikey.chkDisk()) return false;
    else                  return true;
  }

}
