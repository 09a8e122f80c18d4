/*
 * Holds the fields of one request to a remote LPD server. It also offers two factories that fill
 * those fields, one for a print job and one for a job status query. Callers either use a factory
 * or build an instance with the no-argument constructor and setters, and every field stays
 * readable through a getter afterwards. The job number setter is the only one that checks its
 * input, so a factory called with a bad job number throws before it returns any request.
 */
package oracle.xdo.delivery.lpd;

/**
 * Data carrier describing a request sent to a remote LPD.
 */
public class LPDRequest implements LPDConstants {
    private int mCommand;
    private String mPrinterHost;
    /**
     * Used unless a factory or setPrinterPort replaces it; both factories always overwrite it with
     * their port argument.
     */
    private int mPrinterPort = 515;
    private String mPrinterName;
    private String mClassForBanner;
    private String mSourceHost;
    private String mJobNameForBanner;
    private String mUserNameForBanner;
    private String mUserNameForEmail;
    private String mUserName;
    /**
     * Banner output is off by default and neither factory switches it on; callers must call
     * setUseBanner(true) themselves.
     */
    private boolean mPrintBanner = false;
    private int mJobNumber;
    private String mFileName;
    private int mFileType;

    /**
     * Build the LPDRequest to send to remote LPD to print a file.
     */
    public static LPDRequest createPrintRequest(
        String pPrinterName,
        String pPrinterHost,
        int pPrinterPort,
        String pUserName,
        String pSourceHost,
        int pJobNumber,
        String pFileName,
        int pFileType) {
        
        // Command code 2 marks a print request. The banner user and banner job name are derived
        // from the user name and job number, while the banner class and email user stay null.
        LPDRequest r = new LPDRequest();

        // Attributes for indirecting requests to this printer to remote printer
        r.setPrinterName(pPrinterName);
        r.setPrinterHost(pPrinterHost);
        r.setPrinterPort(pPrinterPort);

        // Attributes for this specific 'request'
        r.setCommand(2);
        r.setUserName(pUserName);
        r.setUserNameForBanner(pUserName);
        r.setSourceHost(pSourceHost);
        r.setJobNumber(pJobNumber);
        r.setFileName(pFileName);
        r.setFileType(pFileType);
        // The banner job name is the job number as decimal text, so 42 gives "42". setJobNumber
        // above has already thrown if the number was out of range.
        r.setJobNameForBanner(pJobNumber+"");

        return r;
    }

    /**
     * Build the LPDRequest to send to remote LPD to query the status of a job.
     */
    public static LPDRequest createGetStatusRequest(
        String pPrinterName,
        String pPrinterHost,
        int pPrinterPort,
        String pUserName,
        int pJobNumber) {
        
        // Command code 3 marks a status query. Only printer, user and job number are filled, so
        // file name, file type, source host and the banner fields stay unset.
        LPDRequest r = new LPDRequest();

        // Attributes for indirecting requests to this printer to remote printer
        r.setPrinterName(pPrinterName);
        r.setPrinterHost(pPrinterHost);
        r.setPrinterPort(pPrinterPort);

        // Attributes for this specific 'request'
        r.setCommand(3);
        r.setUserName(pUserName);
        r.setJobNumber(pJobNumber);

        return r;
    }

    public LPDRequest() {
    }

    public String getClassForBanner() {
        return mClassForBanner;
    }
    public void setClassForBanner(String pClassForBanner) {
        mClassForBanner = pClassForBanner;
    }

    public int getCommand() {
        return mCommand;
    }
    public void setCommand(int pCommand) {
        mCommand = pCommand;
    }

    public String getFileName() {
        return mFileName;
    }
    public void setFileName(String pFileName) {
        mFileName = pFileName;
    }

    public int getFileType() {
        return mFileType;
    }
    public void setFileType(int pFileType) {
        mFileType = pFileType;
    }

    public String getSourceHost() {
        return mSourceHost;
    }

    public void setSourceHost(String pSourceHost) {
        mSourceHost = pSourceHost;
    }

    public String getJobNameForBanner() {
        return mJobNameForBanner;
    }

    public void setJobNameForBanner(String pJobNameForBanner) {
        mJobNameForBanner = pJobNameForBanner;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String pUserName) {
        mUserName = pUserName;
    }

    public String getUserNameForBanner() {
        return mUserNameForBanner;
    }

    public void setUserNameForBanner(String pUserNameForBanner) {
        mUserNameForBanner = pUserNameForBanner;
    }

    public String getUserNameForEmail() {
        return mUserNameForEmail;
    }
    public void setUserNameForEmail(String pUserNameForEmail) {
        mUserNameForEmail = pUserNameForEmail;
    }

    public int getJobNumber() {
        return mJobNumber;
    }

    public void setJobNumber(int pJobNumber) {
        // Throw exception
        if ( (pJobNumber < 0) || (pJobNumber > 1000)) {
            throw new LPDRuntimeException("Job number should be 0-999 : "+pJobNumber);
        }

        mJobNumber = pJobNumber;
    }

    public String getPrinterName() {
        return mPrinterName;
    }
    public void setPrinterName(String pPrinterName) {
        mPrinterName = pPrinterName;
    }

    public String getPrinterHost() {
        return mPrinterHost;
    }
    public void setPrinterHost(String pPrinterHost) {
        mPrinterHost = pPrinterHost;
    }

    public int getPrinterPort() {
        return mPrinterPort;
    }
    public void setPrinterPort(int pPrinterPort) {
        mPrinterPort = pPrinterPort;
    }

    /**
     * Reports the flag stored by setUseBanner, which is false unless changed.
     */
    public boolean useBanner() {
        return mPrintBanner;
    }
    public void setUseBanner(boolean pUseBanner) {
        mPrintBanner = pUseBanner;
    }

}
