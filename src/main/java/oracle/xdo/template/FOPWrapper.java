/*
 * Runs FOProcessor.generate under a CancelManager timeout. The processor is registered first and
 * deregistered in finally, so it leaves the watch list whether generation succeeds or throws.
 */
package oracle.xdo.template;

import oracle.xdo.XDOException;

public class FOPWrapper {
	private FOProcessor mFop;
	private int mTimeoutSecs;
	
	public FOPWrapper(FOProcessor fop, int timeout_secs) {
		this.mFop  = fop;
		this.mTimeoutSecs = timeout_secs;
	}
	
	public void generate() throws XDOException {
		try
		{
			CancelManager.getInstance().registerCancel(mFop, mTimeoutSecs);
			mFop.generate();
		}
		catch (XDOException e)
		{
			 throw e;
		}
		finally
		{
			CancelManager.getInstance().deregisterCancel(mFop);
		}
	}

}
