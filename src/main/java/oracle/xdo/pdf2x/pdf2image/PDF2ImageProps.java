/*
 * Holds the PDF-to-image settings as raw strings: temp directory, open and permissions passwords,
 * page ranges and page size, output resolution and scale, and maximum buffer size. setProperty
 * maps each recognised key onto its field. getProperties turns the fields back into a Properties
 * object under the same keys.
 */
package oracle.xdo.pdf2x.pdf2image;

import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

public class PDF2ImageProps 
{
	public String mUserPass; 
	public String mOwnerPass;
	public String mSystemTempDir;	
	
	public String mPageRanges;
	public String mPageWidth;
	public String mPageHeight;
	public String mOutputDPI;
	public String mOutputScale;
	
	public String mMaxBufSize;
	
	public PDF2ImageProps()
	{
		init();
	}
	
	/**
	 * Resets only the temp directory (to java.io.tmpdir) and the two passwords (to empty), so page
	 * and output settings keep whatever values they already had.
	 */
	public void init()
	{
		mSystemTempDir = System.getProperty("java.io.tmpdir");
		mUserPass = "";
		mOwnerPass = "";
	}
	
	public void setProperty(String key, String val)
	{
		// Empty values are skipped so they never replace a default, and a key that matches no
		// branch below is ignored.
		if (val.length() <= 0)
			return;
			
	    if (key.equals("system-temp-dir"))
	       mSystemTempDir = val;
	       
	    else if (key.equals("pdf-open-password"))
	       mUserPass = val;
	    else if (key.equals("pdf-permissions-password"))
	       mOwnerPass = val;
	    else if (key.equals("pdf2x-page-ranges"))
	       mPageRanges = val;
	    else if (key.equals("pdf2x-page-width"))
	       mPageWidth = val;
	       
	    else if (key.equals("pdf2x-page-height"))
	       mPageHeight = val;
	    else if (key.equals("pdf2x-output-resolution"))
	       mOutputDPI = val;
	    else if (key.equals("pdf2x-output-scale"))
	       mOutputScale = val;
	       
		else if (key.equals("pdf2image-max-buffersize"))
		   mMaxBufSize = val;
	}
	
	public Properties getProperties()
	{
	    Properties props = new Properties();
	    // The temp directory and both passwords are passed on every call; each of the remaining
	    // six is passed only when it is non-null.
	    PropsUtil.putString(props, "system-temp-dir", mSystemTempDir);
	    PropsUtil.putString(props, "pdf-open-password", mUserPass);
	    PropsUtil.putString(props, "pdf-permissions-password", mOwnerPass);
	    
	    if (mPageRanges != null)
	      PropsUtil.putString(props, "pdf2x-page-ranges", mPageRanges);

	    if (mPageWidth != null)
	      PropsUtil.putString(props, "pdf2x-page-width", mPageWidth);

	    if (mPageHeight != null)
	      PropsUtil.putString(props, "pdf2x-page-height", mPageHeight);
	      
		if (mOutputDPI != null)
	      PropsUtil.putString(props, "pdf2x-output-resolution", mOutputDPI);
	    
	    if (mOutputScale != null)
	      PropsUtil.putString(props, "pdf2x-output-scale", mOutputScale);      

		if (mMaxBufSize != null)
	       PropsUtil.putString(props, "pdf2image-max-buffersize", mMaxBufSize);

		return props;
	}
	
	/**
	 * Prints one field per line, with unset fields shown as null and no trailing newline after the
	 * last one.
	 */
	public String toString()
	{
	  String rtn;
	  rtn = "OutputResolution=" + mOutputDPI + "\n";
	  rtn += "OutputScale=" + mOutputScale + "\n";
	  rtn += "OwnerPass=" + mOwnerPass + "\n";
	  rtn += "PageHeight=" + mPageHeight + "\n";
	  rtn += "PageRanges=" + mPageRanges + "\n";
	  rtn += "PageWidth=" + mPageWidth + "\n";
	  rtn += "MaxBufferSize=" + mMaxBufSize + "\n";
	  rtn += "SystemTempDir=" + mSystemTempDir + "\n";
	  rtn += "UserPass=" + mUserPass ;
	  return rtn;
	}	
	
}
