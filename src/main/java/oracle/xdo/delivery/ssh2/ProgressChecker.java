/*
 * Polls SFTPUtil.getProgress once a second and moves a progress bar, whose maximum SSHPanel sets
 * to 1000, in steps of one tenth. Each tenth of progress is a bucket, and the static flag array
 * records which buckets have already moved the bar, so each one acts at most once. Bar updates are
 * posted to the Swing event thread. The loop ends only when progress exceeds 0.96, which fills the
 * bar.
 */
package oracle.xdo.delivery.ssh2;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import oracle.xdo.delivery.ssh2.sftp.SFTPUtil;

class ProgressChecker implements Runnable {
	private double progress;
    private JProgressBar progressBar;
    private SSHPanel sshPanel;
    /**
     * Static, so all checkers share one set of bucket flags, and each new checker's constructor
     * clears them for every instance.
     */
    private static int[] arr;
    
    public ProgressChecker(JProgressBar bar, SSHPanel panel) {
    	progressBar = bar;
    	sshPanel = panel;
    	arr = new int[10];
    	for (int i = 0; i < 10; i++)
    		arr[i] = 0;
    }
    
    
    public void run() {
    	// Runs until progress passes 0.96; if it never does, the thread keeps polling.
    	while (true) {
    	     progress = SFTPUtil.getProgress();
    	     // Above 0.96 the bar is forced to its full value of 1000, even if some buckets were
    	     // never visited.
    	     if (progress > 0.96) {
    	     	SwingUtilities.invokeLater(new Runnable() {
    	     		public void run() {
    	     			progressBar.setValue(1000);
    	     		}
    	     	});
    	     	break;
    	     }
    	     // each tenth of progress advances the bar once
    	     switch((int)(progress*10)) {
    	     	// Bucket 0 resets the bar to zero and asks the panel to lay out again, only once.
    	     	case 0: if (arr[0] == 0) {
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(0);
    	     	        			sshPanel.invalidate();
    	     	        		}
    	     	        	});
                     }
    	     	        arr[0] = 1;
                     break;
    	     	// Buckets 1 to 8 each add 100 to the bar's current value. A skipped bucket adds
    	     	// nothing, so a jump from 0.15 straight to 0.45 leaves the bar at 200, not 400.
    	     	case 1: if (arr[1] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[1] = 1;
                     break;
    	     	case 2: if (arr[2] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[2] = 1;
                     break;
    	     	case 3: if (arr[3] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[3] = 1;
                     break;
    	     	case 4: if (arr[4] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[4] = 1;
                     break;
    	     	case 5: if (arr[5] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[5] = 1;
                     break;
    	     	case 6: if (arr[6] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[6] = 1;
                     break;
    	     	case 7: if (arr[7] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[7] = 1;
                     break;
    	     	case 8: if (arr[8] == 0)
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(progressBar.getValue() + 100);
    	     	        		}
    	     	        	});
    	     	        arr[8] = 1;
                     break;
    	     	// Bucket 9 sets the bar to 900 on the event thread, so the bar catches up to nine
    	     	// tenths whatever earlier buckets were skipped.
    	     	case 9: if (arr[9] == 0) {
    	     	        	progressBar.setValue(progressBar.getValue() + 100);
    	     	        	SwingUtilities.invokeLater(new Runnable() {
    	     	        		public void run() {
    	     	        			progressBar.setValue(900);
    	     	        		}
    	     	        	});
    	     	        }
    	     	        arr[9] = 1;
                     break;
    	     }
    		try {
    			// The one-second pause sets the polling rate; an interrupt only prints its stack
    			// trace and polling continues.
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }
   
}
