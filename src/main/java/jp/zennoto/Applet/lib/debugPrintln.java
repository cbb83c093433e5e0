package jp.zennoto.Applet.lib;

public abstract class debugPrintln {
	private	String	Type;
	public debugPrintln(String machine){
		this.Type	= machine;
	}
	public String getSocketMode(){
		return this.Type;
	}
	abstract public void printlnEQ(int jp, String strMMMMM);
	abstract public void printlnOV(int jp, String strMMMMM);
	abstract public void printlnLS(int jp, String strMMMMM);
	abstract public void println(String strMMMMM);
	abstract public void printlnExEQ(int jp, Exception e);
	abstract public void printlnExOV(int jp, Exception e);
	abstract public void printlnExLS(int jp, Exception e);
	abstract public void printlnEx(Exception e);
}
