/*
 * Builds the SFTP form: host, port, user, password, file paths, a progress bar, a logging switch
 * and a Get or Put choice. Construction fills the fields with defaults, overwrites them from an
 * XML settings file when that file parses, and starts a ProgressChecker thread that drives the
 * progress bar. The getters read the current text of each field for the submit button, and the
 * port getter parses its text as a number.
 */
package oracle.xdo.delivery.ssh2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import oracle.xdo.common.log.Logger;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.sftp.SFTPUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class SSHPanel extends JPanel {

	private JTextField host;
	private JTextField port;
	private JTextField userName;
	private JTextField password;
	private JTextField localFile;
	private JTextField remoteFile;
	private JRadioButton getButton;
	private JRadioButton putButton;
	private JProgressBar progressBar;
	private JCheckBox logging;
    
	/**
	 * Settings file read by the constructor; if it is absent or unreadable, the built-in field
	 * defaults remain.
	 */
	private static final String DEFAULT_CONFIG_FILE = "d:\\notes\\props.xml";
    
	private Timer timer;
	/**
	 * Set through MainPanel by the submit button; until it is true, the timer action does nothing.
	 */
	private boolean progressBarStarted;
	
	// constructor to create the panel
	public SSHPanel(){
		setLayout(new BorderLayout());

		host = new JTextField("sftp-host.example", 20);
		port = new JTextField("22", 20);
		userName = new JTextField("sftpuser", 20);
		password = new JPasswordField("<password>", 20);
		localFile = new JTextField("c:\\arbd.log", 20);
		remoteFile = new JTextField("/home/sftpuser/default.log", 20);
		// Horizontal bar running from 0 to 1000, the scale ProgressChecker steps through in
		// hundreds.
		progressBar = new JProgressBar(0, 0, 1000);
		logging = new JCheckBox();
       
    	timer = new Timer(1000, createProgressLoadAction());
        
        JPanel hostPanel = new JPanel();
		// Eight rows of label and control, one row for each pair added below.
		hostPanel.setLayout(new GridLayout(8, 2));
		hostPanel.add(new JLabel("SSH Host Name"));
        hostPanel.add(host);
		hostPanel.add(new JLabel("SSH Port Number"));
		hostPanel.add(port);
		hostPanel.add(new JLabel("SSH User Name"));
		hostPanel.add(userName);
		hostPanel.add(new JLabel("SSH User Password"));
		hostPanel.add(password);
		hostPanel.add(new JLabel("SFTP Remote File"));
		hostPanel.add(remoteFile);
		hostPanel.add(new JLabel("SFTP Local File"));
		hostPanel.add(localFile);
		hostPanel.add(new JLabel("Progress"));
		hostPanel.add(progressBar);
		hostPanel.add(new JLabel("Logging"));
		hostPanel.add(logging);
		logging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Checking the box sets Logger level 1, and unchecking it sets level 5.
				if (logging.isSelected())
					Logger.setLevel(1);
				else
					Logger.setLevel(5);
			}
		});
		add(hostPanel, BorderLayout.CENTER);
		
		JPanel selectionPanel = new JPanel();
		// The group makes Get and Put exclusive, with Get selected at the start.
		ButtonGroup group = new ButtonGroup();
		getButton = new JRadioButton("Get", true);
		group.add(getButton);
		putButton = new JRadioButton("Put", false);

		group.add(putButton);
		selectionPanel.add(getButton);
		
		selectionPanel.add(putButton);
		add(selectionPanel, BorderLayout.SOUTH);
        setVisible(true);	
		setBorder(new LineBorder(Color.BLUE, 2));
		
		
		// Runs after all fields exist, because the file's values are written into them. The
		// progress thread starts last, once the bar it updates is built.
		readConfigFile(DEFAULT_CONFIG_FILE);
		ProgressChecker checker = new ProgressChecker(progressBar, this);
		new Thread(checker).start();
        
	}
	
	
	public Action createProgressLoadAction() {
    	return new AbstractAction("text load action") {
    		
			public void actionPerformed(ActionEvent e) {
				// Ticks are ignored until the submit button has raised the progress flag.
				if ( progressBarStarted == false)
					return;
				if (progressBar.getValue() < progressBar.getMaximum()) {
					progressBar.setValue((int)SFTPUtil.getProgress()*100);
				} else if (timer != null) {
					timer.stop();
					timer = null;
				}
			}};
    }
	
	private void readConfigFile(String fileName) {
		DOMParser parser = new DOMParser();
		
		try {
			parser.parse("file://" + fileName);
		} catch (Exception e) {
			DeliveryUtil.log(this, "Error in parsing: " + fileName + " \n Message is " + e.getMessage() , 4, null);
			return;
		}
		XMLDocument doc = parser.getDocument();
		
		// The wildcard returns every element in document order, root included, so a later element
		// with the same name overrides an earlier one.
		NodeList nodeList = doc.getElementsByTagName("*");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Only the element's first child value is used, which for <Port>2222</Port> is the
			// text 2222.
			String value = node.getFirstChild().getNodeValue();
			
			// Names match case-insensitively, so <host> and <HOST> both set the host field; any
			// other name is ignored.
			if (node.getNodeName().equalsIgnoreCase("Host"))
				host.setText(value);
			else if (node.getNodeName().equalsIgnoreCase("Port"))
				port.setText(value);
			else if (node.getNodeName().equalsIgnoreCase("UserName"))
				userName.setText(value);
			else if (node.getNodeName().equalsIgnoreCase("Password"))
				password.setText(value);
			else if (node.getNodeName().equalsIgnoreCase("RemoteFile"))
				remoteFile.setText(value);
			else if (node.getNodeName().equalsIgnoreCase("LocalFile"))
				localFile.setText(value);
		
		}
	}
	
	public void setValue(final int value) {
		// Posts the change to the Swing event thread, so it can be called from any thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progressBar.setValue(value);
			}
		});
	}
	
	public void setProgressStarted(boolean progress) {
		progressBarStarted = progress;
	}
	
	public String getHostString() {
		if (host != null)
		    return host.getText();
		else return null;
	}
	
	public String getLocalFileString() {
		if (localFile != null)
		    return localFile.getText();
		else return null;
	}
	
	public String getPasswordString() {
		if (password != null)
		    return password.getText();
		else return null;
	}
	
	public int getPortNumber() {
		if (port != null)
		    return (new Integer(port.getText())).intValue();
		else return -1;
	}
	
	public String getRemoteFileString() {
		if (remoteFile != null)
		    return remoteFile.getText();
		else return null;
	}
	
	public String getUserString() {
		if (userName != null)
		    return userName.getText();
		else return null;
	}
	
	// used for logging, so the password is left out
	public String getProperties() {
		// Values are joined with no separators, so host h, port 22 and user u begin the result as
		// h22u. Because it calls getPortNumber, a non-numeric port throws here too.
		return getHostString() + getPortNumber() + getUserString() + getLocalFileString() + getRemoteFileString();
	}

    public String getMethod() {
        // Returns GET when the Get radio button is selected and PUT otherwise.
        return getButton.isSelected() ? "GET" : "PUT";
    }
	
}
