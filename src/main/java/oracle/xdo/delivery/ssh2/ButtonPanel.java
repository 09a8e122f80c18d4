/*
 * Shows the Submit button under the SFTP form. When pressed, it reads the form through the shared
 * MainPanel and packs the values into an ordered string array. It then starts a background
 * MainThread that hands the array to SFTPUtil.main. A press only starts the transfer, and its
 * outcome is not reported back here.
 */
package oracle.xdo.delivery.ssh2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import oracle.xdo.delivery.DeliveryUtil;

class ButtonPanel extends JPanel{
    private JButton submitButton;
	private MainPanel mainPanel;


	public ButtonPanel(MainPanel panel) {
		mainPanel = panel;
		submitButton = new JButton("Submit");
		setBorder(new LineBorder(Color.BLACK, 2));
		add(submitButton);
		// The listener reads the form at press time, so edits made after construction are used.
		SubmitAction yellowAction = new SubmitAction();
		submitButton.addActionListener(yellowAction);
	}

	private class SubmitAction implements ActionListener {

		public void actionPerformed(ActionEvent event) {			
			DeliveryUtil.log(this, "String is " + mainPanel.getProperties(), 1, null);

			// A false result covers a non-numeric port or a failure to start the thread; in either
			// case nothing is transferred and the failure is logged at level 5.
			if (!validateProperties()) {
				DeliveryUtil.log(this, "Request failed" , 5, null);
				return;
			}

		} //actionPerformed

		private boolean validateProperties() {
			SSHPanel sshPanel = mainPanel.getSshPanel();
			String hostName = sshPanel.getHostString();
			int portNum;
			try {
				portNum = sshPanel.getPortNumber();
			} catch (NumberFormatException nfe) {
				return false;
			}
			
			String localFile = sshPanel.getLocalFileString();
			String remoteFile = sshPanel.getRemoteFileString();
			String userName = sshPanel.getUserString();
			String password = sshPanel.getPasswordString();
            String method = sshPanel.getMethod();

			try {
				// Positions matter, because MainThread passes this array unchanged to
				// SFTPUtil.main in the order host, port, user, password, GET or PUT, remote file,
				// local file.
				String[] tempArray =
					{
						hostName,
						"" + portNum,
						userName,
						password,
						method,
						remoteFile,
						localFile };
				// The flag is raised before the thread starts, so the panel's progress action
				// stops ignoring its ticks by the time the transfer begins.
				mainPanel.setProgressStarted(true);
				new Thread(new MainThread(tempArray)).start();
                // True means the transfer thread was started, not that the transfer succeeded.
                return true;
			} catch (Exception ex) {
				    DeliveryUtil.log(this, "Exception occured " + ex.getMessage() , 5, null);
				    return false;
			 }
		}

	}

}
