/*
 * A fixed-size AWT message frame with absolutely placed title, status and version labels and an OK
 * button. display fills in the texts, moves the frame and starts a MsgboxHide thread that shows it
 * and later hides it. The OK button, Enter on the button and the window close action all hide the
 * frame.
 */
package jp.zennoto.Applet.lib;

import java.awt.Button;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;

public class StatusFrame extends Frame {
	Button button1;
	Label Taitle;
	Label Status;
	Label Verlabel;

	void button1_Clicked(Event event) { 
		hide();
	}

	public StatusFrame (){
		setLayout(null);
		// The peer is created first so that insets() returns the real border sizes used in the
		// layout below.
		addNotify();
		resize(insets().left + insets().right + 600, insets().top + insets().bottom + 125);
		 button1 = new Button("OK");
			button1.reshape(insets().left + 244, insets().top + 84,111,30);
			add(button1);

		 Taitle = new Label("");
			Taitle.reshape(insets().left + 24,insets().top + 12,98,19);
			Taitle.setFont(new Font("Dialog", Font.BOLD, 15));
			add(Taitle);


		 Status = new Label("", Label.CENTER);
			Status.reshape(insets().left + 36,insets().top + 36,550,25);
			Status.setFont(new Font("Dialog", Font.BOLD, 20));
			add(Status);

		 Verlabel = new Label("", Label.RIGHT);
			Verlabel.reshape(insets().left + 500,insets().top + 108,94,16);
			add(Verlabel);

		setTitle("Message BOX");
		setResizable(false);
	}	//	public StatusFrame(){}

	public StatusFrame (String msgboxTaitle){
		this();
		setTitle(msgboxTaitle);
	}


	public synchronized void show() {
		super.show();
	}

	public boolean handleEvent(Event event) {
		// Closing the window only hides it, so the frame can be shown again by a later display
		// call.
		if (event.id == Event.WINDOW_DESTROY){
			hide();
			return true;
		}
		if (event.target == button1 && event.id == Event.ACTION_EVENT){
			button1_Clicked(event);
			return true;
		}
		return super.handleEvent(event);
	}

	public boolean keyDown(Event event, int key){
		// Enter on the button hides the frame, and the event is still passed to the superclass.
		if (key == Event.ENTER && event.target == button1)
		button1_Clicked(event);
			return super.keyDown(event, key);
	}

	public void display(String taitle, String status){

		Thread t = new MsgboxHide(this);

		// The texts are set before the thread starts, and each call starts its own show-and-hide
		// thread.
		Taitle.setText(taitle);
		Status.setText(status);
		move(200,200);
		t.start();
	}


}
