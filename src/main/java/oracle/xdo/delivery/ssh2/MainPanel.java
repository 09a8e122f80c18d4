/*
 * Wraps the single SSHPanel form in a red border and exposes it, its logging summary and its
 * progress flag to the submit button.
 */
package oracle.xdo.delivery.ssh2;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

class MainPanel extends JPanel{
	private SSHPanel sshPanel;
	
	public MainPanel() {
		sshPanel = new SSHPanel();
		add(sshPanel);
		setBorder(new LineBorder(Color.RED, 3));
        setVisible(true);
	}
	
	public void setProgressStarted(boolean progress) {
		sshPanel.setProgressStarted(true);
	}
	
	public String getProperties() {
		return sshPanel.getProperties();
	}

	public SSHPanel getSshPanel() {
		return sshPanel;
	}
}
