/*
 * A top-level window that hands its action, event, key and cancel callbacks to an OutLine built
 * from this frame and the applet, and draws its own border rectangle. show centres it on the
 * applet's screen size, and stop hides it, closes the OutLine's dialog and stops its Onikey before
 * dropping it.
 */
package jp.zennoto.Applet.DispURL;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;

/** 
* DispURL's applet panel class 
*/
public class AuthentPanel extends Frame
{
	private OutLine o;
	private DispURL dsp;
	
    public AuthentPanel(DispURL dp) 
    {
    	 dsp = dp;
    	 o = new OutLine(this, dp);
    }

    // Delegate action 
	public boolean action(Event evt, Object whatAction) 
	{
		return o.action(evt,whatAction);
	}
    
    // Delegate handleEvent 
    public boolean handleEvent(Event evt) 
    {    	
    	// stop sets o to null, so events that arrive afterwards still go on to the superclass.
    	if (o != null){
    		o.handleEvent(evt);
    	}
    	    	
		return super.handleEvent(evt);
    }

    // Delegate keyDown 
    public boolean keyDown(Event e, int key) 
    {
		if (o.keyDown(e,key)) 
		     return true;
		return super.keyDown(e,key);
    }
     
	public synchronized void show() 
	{
		Dimension dim = dsp.dim;
		move(dim.width/2 - size().width/2, dim.height/2 - size().height/2);
		super.show();
	}
    
    public void stop()
    {
    	try{
	    	hide();
	    	
	    	if (o != null){
	    		o.closeDialog();
	    		o.Onikey.stop();
	    		o = null;
	    	}  
    	}catch(Exception e){}  
    	  	
    }
	
    // Draws the frame border
    public void paint(Graphics g) 
	{	
		g.setColor(Color.black);	
		
		g.drawRect(12, 36, 432, 204);
		// This matches the first rectangle but is one pixel wider and taller, so the right and
		// bottom edges are two pixels thick.
		g.drawRect(12, 36, 433, 205);
	}
	
	/** 
	 * callback when the cancel button of an included dialog box is clicked
	 */
	public void doCancel()
	{
		o.doCancel();
	}
}
