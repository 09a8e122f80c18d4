/*
 * Builds the fixed-size 480 by 320 window, with a title label at the top, the SFTP form in the
 * centre and the submit button at the bottom.
 */
package oracle.xdo.delivery.ssh2;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JLabel;

class SFTPClientFrame extends JFrame {

	private ButtonPanel buttonPanel;
	private MainPanel mainPanel;
 	public static final int WIDTH = 480;
    public static final int HEIGHT = 320;
    
	 /**
     * Constructs the frame.
     */ 
      
	public SFTPClientFrame() {
		setTitle("Oracle SFTP Client");
		setSize(WIDTH, HEIGHT);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JLabel("Oracle SFTP Client"), BorderLayout.NORTH);
		
		mainPanel = new MainPanel();
		// MainPanel must exist first, because the button panel reads the form through it when
		// Submit is pressed.
		buttonPanel = new ButtonPanel(mainPanel);
		
		contentPane.add(mainPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		setResizable(false);
	}

}
