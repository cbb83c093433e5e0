/*
 * A thread that shows the frame after 100 ms, focuses its OK button, then hides it after 30
 * seconds.
 */
package jp.zennoto.Applet.lib;

class MsgboxHide extends Thread{

		StatusFrame msgbox;

		MsgboxHide(StatusFrame msgbox){
			this.msgbox = msgbox;
		}

		public void run() {
			try{
				sleep(100);
				msgbox.show();
				msgbox.button1.requestFocus();
				sleep(30000);
				msgbox.hide();
			}catch(InterruptedException e){
			}
			this.stop();
		}
	}
