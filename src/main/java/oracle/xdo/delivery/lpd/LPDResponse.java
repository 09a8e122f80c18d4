/*
 * Carries the numeric status and message of an LPD job; the status starts at 0, and the setters
 * are package-private, so only code in this package fills it.
 */
package oracle.xdo.delivery.lpd;

/**
 * Holds the status of the lpd job printing.
 */

public class LPDResponse {
    private int mStatus = 0;
    private String mMesg;

    LPDResponse() {
    }

    public int getStatus() {
	    return mStatus;
    }

    void setStatus(int pStatus) {
        mStatus = pStatus;
    }

    public String getMessage() {
	    return mMesg;
    }

    void setMessage(String pMesg) {
        mMesg = pMesg;
    }
}
