/*
 * Runs SFTPUtil.main with the form's argument array on its own thread so the Swing event thread
 * stays responsive; any exception is logged at level 5 instead of propagating.
 */
package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.sftp.SFTPUtil;

class MainThread implements Runnable {

	private String[] properties;

	public MainThread(String[] props) {
		properties = props;
	}
	public void run() {
		try {
			SFTPUtil.main(properties);
		} catch (Exception e) {
			DeliveryUtil.log(this, "Exception in running main thread " + e.getMessage(), 5, null);
		}
	}
}
