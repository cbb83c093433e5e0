package jp.zennoto.Applet.lib;

public abstract class KeyPINshape {
	abstract public String getVSN();
}	//abstract public class KeyPINshape{}
