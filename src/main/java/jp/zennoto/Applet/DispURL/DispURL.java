package jp.zennoto.Applet.DispURL;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

/** 
 * DispURL Applet start/finish class 
 */
public class DispURL extends Applet
{
	public Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	/**
	 * Static, so it is shared by every instance in the same VM. init() resets it to true.
	 */
	public static boolean authflag;
	public AuthentPanel ap;
	
	/** 
	 * Authentication Flag Setting 
	 */		
	public synchronized void setAuthFlag(boolean f)
	{
		authflag = f;
		return;
	}
	
	/** 
	 * Applet initialization 
	 */		
	public void init()
	{
		authflag = true;
		ap = new AuthentPanel(this);
		return;
	}
	
	/** 
	 * Applet termination 
	 */		
	public void stop()
	{
		try{
			ap.stop();
			super.stop();
		}catch(Exception e){}
		return;
	}
	/** 
	 * Absolute position of the applet 
	 * @return the applet's absolute position 
	 */		
	public Point getAbsoluteLocation()
	{
		Point point = this.location();
		// Each location is relative to its parent, so adding every ancestor's location gives the
		// position in the outermost container.
		for (Component p = this.getParent(); p!=null; p=p.getParent())
		{
			Point point2 = p.location();
			point.translate(point2.x, point2.y);
		}
		return point;
	}
	
	/** 
	 * Size of the outermost container 
	 * @return size  absolute size 
	 */		
	public Dimension getAbsoluteSize()
	{
		Dimension dim = this.size();
		// The size of the last ancestor is kept. With no parent, the applet's own size is
		// returned.
		for (Component p = this.getParent(); p!=null; p=p.getParent())
		{
			dim = p.size();
		}
		return dim;
	}	
}
