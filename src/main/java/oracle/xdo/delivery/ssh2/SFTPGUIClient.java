/*
 * Entry point that opens the SFTP client window; closing the window exits the JVM.
 */
package oracle.xdo.delivery.ssh2;

import javax.swing.JFrame;

public class SFTPGUIClient {

	public static void main(String[] args){

		
		SFTPClientFrame frame = new SFTPClientFrame();

		frame.setDefaultCloseOperation(
        JFrame.EXIT_ON_CLOSE);
		frame.show();

	}
}
