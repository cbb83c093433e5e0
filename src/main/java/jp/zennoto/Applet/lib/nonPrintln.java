/*
 * Acts as a silent debugPrintln: it passes NON to the parent constructor and gives empty bodies to
 * each printing method it overrides, so calls to them produce no output.
 */
package jp.zennoto.Applet.lib;

public class nonPrintln extends debugPrintln
{
  public nonPrintln()
  {
    super("NON");
  }

  public void printlnEQ(int level,String text){}
  public void printlnOV(int level,String text){}
  public void printlnLS(int level,String text){}

  public void println(String text){}
  public void printlnExEQ(int level,Exception e){}
  public void printlnExOV(int level,Exception e){}
  public void printlnExLS(int level,Exception e) {}
  public void printlnEx(Exception e) {}
}
