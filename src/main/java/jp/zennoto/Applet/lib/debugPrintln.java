/*
 * Abstract base for debug output that stores a type string given at construction. Subclasses
 * supply leveled and plain println variants for text and for exceptions.
 */
package jp.zennoto.Applet.lib;

public abstract class debugPrintln {
	private	String	Type;
	public debugPrintln(String type){
		this.Type	= type;
	}
	public String getType(){
		return this.Type;
	}
	abstract public void printlnEQ(int level, String text);
	abstract public void printlnOV(int level, String text);
	abstract public void printlnLS(int level, String text);
	abstract public void println(String text);
	abstract public void printlnExEQ(int level, Exception e);
	abstract public void printlnExOV(int level, Exception e);
	abstract public void printlnExLS(int level, Exception e);
	abstract public void printlnEx(Exception e);
}
