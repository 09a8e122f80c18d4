package oracle.xdo.template.rtf.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This this is the checker class to make sure RTF template is compatible with RTF accessibility standard
 *
 * INPUT: RTF template
 *
 * OUTPUT: RTF accessibility check message
 *
 * @see oracle.xdo.template.RTFProcessor
 */

public class AccessibilityChecker implements XSLFOConstants{
    /*
     * checking status
     */
	public static final int STATUSCODE_SUCCESS = 0x00;
    /**
     * Status reported by check() when at least one rule adds a message. Warnings and errors alike
     * map to this single value.
     */
    public static final int STATUSCODE_WARNING = 0x01;

    /*
     * errocode
     */
    public static final int ERRORCODE_NODOCTITLE = 0x0A;
    /**
     * Error codes double as keys in the message table, so each rule adds at most one entry no
     * matter how many elements fail it.
     */
    public static final int ERRORCODE_NOIMGALTTEXT = 0x0B;
    public static final int ERRORCODE_NOTABLESUMMARY = 0x0C;
    public static final int ERRORCODE_NOCOLHEADERDEFINE = 0x0D;
    public static final int ERRORCODE_NOACCROWHEADER  = 0x0E;

    /*
     * error message
     */
    public static final String ERRORMSG_NODOCTITLE = "ERROR: No title is defined in template";
    public static final String ERRORMSG_NOIMGALTTEXT = "ERROR: No ALT TEXT defined in one/some image(s) ";
    public static final String ERRORMSG_NOTABLESUMMARY = "ERROR: No table summary defined for some table(s)";
    public static final String ERRORMSG_NOCOLHEADERDEFINE = "WARNING: No column header defined at 1st row in one/some data table(s)";
    public static final String ERRORMSG_NOACCROWHEADER  = "WARNING: No <?acc-row-header:..?> function is called at 1st row in one/some table(s)";
    public static final String ERRORMSG_NOERROR = "SUCCESS: Template is accessibility compatible";

    /*
     * context hash table of errors.
     * key is errorcode of each validation rule
     * value is validation message.
     */
    public static final ERRORTABLE mErrorTable = new ERRORTABLE();
    /**
     * Fixed lookup of the base message text per code, filled once in the constructor and shared by
     * all checker instances.
     */
    public static final class ERRORTABLE extends Hashtable
    {
      public ERRORTABLE()
      {
          // The int keys are autoboxed to Integer, so lookups must also pass int or Integer values
          // to match.
          super.put(STATUSCODE_SUCCESS, ERRORMSG_NOERROR);
          super.put(ERRORCODE_NODOCTITLE, ERRORMSG_NODOCTITLE);
    	  super.put(ERRORCODE_NOIMGALTTEXT, ERRORMSG_NOIMGALTTEXT);
   	 	  super.put(ERRORCODE_NOTABLESUMMARY, ERRORMSG_NOTABLESUMMARY);
   	 	  super.put(ERRORCODE_NOCOLHEADERDEFINE, ERRORMSG_NOCOLHEADERDEFINE);
   	 	  super.put(ERRORCODE_NOACCROWHEADER, ERRORMSG_NOACCROWHEADER);
          }

    }

    /**
     * XSL FO document built from the template
     */
    private XMLDocument mXslDocument;

    /**
     * Output buffer for the XSL produced by RTFProcessor.process()
     */
    private ByteArrayOutputStream mXslStream = new ByteArrayOutputStream();

    /**
     * Check mode flag.
     */
    private boolean mCheckMode = true;

    /**
     * Stays STATUSCODE_SUCCESS until check() runs, so calling getStatus() before check() always
     * reports success.
     */
    private int mStatus = STATUSCODE_SUCCESS;
    private Hashtable mMessageTable = new Hashtable();
    private String mMessages = "";

    /*
     * fo:table elements in xml doc
     */
    private Vector mFoTables = new  Vector();

    /**
     * Creates an instance of AccessibilityChecker. It processes the
     * RTF template by RTFProcessor to get the xsl, then creates an
     * XMLDocument object for the checks.
     *
     * @param rtf
     * input file as RTF template
     * @exception Exception
     */
    public AccessibilityChecker(String rtf) throws Exception
    {
      // Create a processor and write the xsl into the buffer.
	  RTFProcessor processor = new RTFProcessor(rtf);
	  // The generated XSL goes into an in-memory buffer; the whole stylesheet is held in memory
	  // before it is parsed.
	  processor.setOutput(mXslStream);
	  processor.process();

      // Parsed again from the buffered bytes so the checks can walk the FO elements as a DOM.
      ByteArrayInputStream bis =
        new ByteArrayInputStream(mXslStream.toByteArray());
      mXslDocument = XSLFOElementUtility.getXMLDocumentFromStream(bis);
      }

    /**
      * Creates an instance of AccessibilityChecker. It processes the
      * RTF template by RTFProcessor to get the xsl, then creates an
      * XMLDocument object for the checks.
      *
      * @param rtfStream InputStream
      * RTF template
      * @exception Exception
      */
    public AccessibilityChecker(InputStream rtfStream) throws Exception
    {
      // Create a processor and write the xsl into the buffer.
      RTFProcessor processor = new RTFProcessor(rtfStream);
      processor.setOutput(mXslStream);
      processor.process();

      ByteArrayInputStream bis =
        new ByteArrayInputStream(mXslStream.toByteArray());
      mXslDocument = XSLFOElementUtility.getXMLDocumentFromStream(bis);

    }
    /**
     * <p>
     * Sets the check mode.
     * </p>
     *
     * @param mode
     * check mode flag
     */
    public void setCheckMode(boolean mode)
    {
      this.mCheckMode = mode;
    }

    /*
     * accessibility check status
     */
    public int getStatus()
    {
    	return mStatus;
    }


    /*
     * accessibility messag
     */
    public String getMessage()
    {
    	Enumeration keys = this.mMessageTable.keys();
    	while (keys.hasMoreElements())
    	{
    	  // Keys go through toString and parseInt so that get() is called with an int that boxes
    	  // to the same Integer key.
    	  int key = Integer.parseInt(keys.nextElement().toString());
    	  String value = this.mMessageTable.get(key).toString();
    	  // Appends to the field rather than a local, so each call adds the messages again after
    	  // what earlier calls returned. Hashtable order is not defined, so message order may
    	  // differ between runs.
    	  mMessages = mMessages + value+"\n";
    	}

    	return mMessages;

    }


    /**
     * <p>
     * Runs all accessibility checks and sets the status.
     * </p>
     */
    public void check()
    {
      /* before check, set default status as true */
      int statuscode = STATUSCODE_SUCCESS;
      // The table list is gathered once here and shared by the three table checks that follow, so
      // it must come before them.
      mFoTables = XSLFOElementUtility.getElementByTagName(mXslDocument, "fo:table");
      checkDocTitle();
      checkAltText();
      checkTableSummary();
      checkColHeaderDefine();
      checkACCRowHeader();

      // An empty table means no rule fired. The success text is then added, so getMessage() never
      // returns an empty string after check().
      if (mMessageTable.size() == 0)
      {
         /* no error message means stataus is success */
    	 this.mMessageTable.put(STATUSCODE_SUCCESS, this.mErrorTable.get(STATUSCODE_SUCCESS));
    	 mStatus = STATUSCODE_SUCCESS;
      }
      else
    	  mStatus = STATUSCODE_WARNING;
    }

    /**
     * print the collected check messages.
     */
    private void printMessage()
    {
    	Enumeration keys = this.mMessageTable.keys();
		while (keys.hasMoreElements())
		{
		   int key = Integer.parseInt(keys.nextElement().toString());
		   String value = this.mMessageTable.get(key).toString();
		   System.out.println("key= "+key);

		   if (value!=null)
		   System.out.println(value);
		}
    }

    /*
     * make sure document defines title:
     */
    private void checkDocTitle()
    {
    	int statuscode = STATUSCODE_SUCCESS;
        /* check document title */
        NodeList fotitles = mXslDocument.getElementsByTagName("fo:title");
        // A null or empty NodeList counts as a missing title and adds the error.
        if (fotitles == null || fotitles.getLength() == 0)
        {
          /*  if there is no title defined in document */
          statuscode = ERRORCODE_NODOCTITLE;
          this.mMessageTable.put(statuscode, this.mErrorTable.get(statuscode));
        }
    }

    /*
     * check if defines alt
     */
    private void checkAltText()
    {
        int statuscode = STATUSCODE_SUCCESS;
        String detailedMessage = "";


        /* check image alt text */
        Vector foInstreamObjects =
        	XSLFOElementUtility.getElementByTagName(mXslDocument, "fo:instream-foreign-object");

        for (int i = 0; i< foInstreamObjects.size(); i++)
        {
        	Element instreamObject = (Element) foInstreamObjects.elementAt(i);
        	String contentType = instreamObject.getAttribute("content-type");
            // Only content types containing "image" are checked, so other foreign objects are
            // never flagged.
            if (contentType != null && contentType.contains("image")
          		  &&  !instreamObject.hasAttribute("alt"))
             {
        	   statuscode = ERRORCODE_NOIMGALTTEXT;

        	   /* check if errocode is stored in message table,
        	    * if yes, get the stored error message, append the new one.
        	    */
        	   if (this.mMessageTable.get(statuscode)!=null)
               {
        		 // Each further image without alt text appends the base message again, so with
        		 // three such images the entry holds the text three times.
        		 detailedMessage = this.mMessageTable.get(statuscode).toString()
        		                    + this.mErrorTable.get(statuscode);
        		 this.mMessageTable.put(statuscode, detailedMessage);
              }
        	  else
        	  {
                 /* add detailed  information */
        		  detailedMessage = this.mErrorTable.get(statuscode).toString();
        	      this.mMessageTable.put(statuscode, detailedMessage);
        	  }

             }
        }
    }

    /*
     * check table summary defined
     */
    private void checkTableSummary()
    {
        int statuscode = STATUSCODE_SUCCESS;
        String detailedMessage = "";

        for (int i = 0; i < mFoTables.size() ; i++)
        {
          Element fotable = (Element) mFoTables.elementAt(i);

  	 	  // A table fails this rule only when the xdofo:table-summary attribute is absent; an
  	 	  // empty value still passes.
  	 	  if (!fotable.hasAttribute("xdofo:table-summary"))
  	 	  {
  	 		 statuscode = ERRORCODE_NOTABLESUMMARY;

             if (this.mMessageTable.get(statuscode)!=null)
             {
               /* key is already in hash table,
                * So just append the detail message */
               detailedMessage = this.mMessageTable.get(statuscode)
               					+ getTableContent(fotable);
               this.mMessageTable.put(statuscode, detailedMessage);
             }
             else
             {
               detailedMessage = this.mErrorTable.get(statuscode).toString()
             						+ getTableContent(fotable);
               this.mMessageTable.put(statuscode, detailedMessage);
             }

  	 	  }
        }
    }

    /*
     * check column header define
     */
    private void checkColHeaderDefine()
    {
        int statuscode = STATUSCODE_SUCCESS;
        String detailedMessage = "";

        for (int i = 0; i < mFoTables.size() ; i++)
        {
          Vector tableHeaders = new Vector<Element>();

          Element fotable = (Element) mFoTables.elementAt(i);
          // Search is scoped to this table's subtree, so headers belonging to other tables do not
          // count for it.
          XSLFOElementUtility.getElementByTagName(fotable, "fo:table-header", tableHeaders);

  	 	  // Despite the message wording, any fo:table-header anywhere under the table satisfies
  	 	  // this rule, not only one in the first row.
  	 	  if (tableHeaders.size() == 0) // no such element is found
  	 	  {
  	 		 statuscode = ERRORCODE_NOCOLHEADERDEFINE;

             if (this.mMessageTable.get(statuscode)!=null)
             {
               /* key is already in hash table,
                * So just append the detail message */
               detailedMessage = this.mMessageTable.get(statuscode)
               					+ getTableContent(fotable);
               this.mMessageTable.put(statuscode, detailedMessage);
             }
             else
             {
               detailedMessage = this.mErrorTable.get(statuscode).toString()
             						+ getTableContent(fotable);
               this.mMessageTable.put(statuscode, detailedMessage);
             }

  	 	  }
        }
    }


      /*
       * check the xdofo:acc-row-header attribute of each table
       */
      private void checkACCRowHeader()
      {
          int statuscode = STATUSCODE_SUCCESS;
          String detailedMessage = "";

          for (int i = 0; i < mFoTables.size() ; i++)
          {
            Element fotable = (Element) mFoTables.elementAt(i);
              // Only the presence of xdofo:acc-row-header on the fo:table element is tested; its
              // value is not checked.
              if (!fotable.hasAttribute("xdofo:acc-row-header"))
    	 	  {
                	statuscode = ERRORCODE_NOACCROWHEADER;

                    if (this.mMessageTable.get(statuscode)!=null)
                    {
                      /* key is already in hash table,
                       * So just append the detail message */
                      detailedMessage = this.mMessageTable.get(statuscode)
                      					+ getTableContent(fotable);
                      this.mMessageTable.put(statuscode, detailedMessage);
                    }
                    else
                    {
                      detailedMessage = this.mErrorTable.get(statuscode).toString()
                    						+ getTableContent(fotable);
                      this.mMessageTable.put(statuscode, detailedMessage);
                    }
    	 	  }
          }
      }

      /*
       * describe the table by the text of its first fo:inline
       */
      private String getTableContent(Element fotable)
      {
          // Returns an empty string when no inline with text other than a single space is found,
          // so the appended detail is then blank.
          String content = "";

          Vector tableRows = new Vector();
          int col=0;
          int row=0;

          XSLFOElementUtility.getElementByTagName(fotable, "fo:table-row", tableRows);

          for (int i = 0; i < tableRows.size(); i++)
          {
              Element tableRow = (Element)tableRows.elementAt(i);
              Vector tableCells = new Vector();
              XSLFOElementUtility.getElementByTagName(tableRow, "fo:table-cell", tableCells);

              for (int j = 0; j < tableCells.size(); j++)
              {
                  Element tablecell = (Element) tableCells.elementAt(j);
                  Vector inlines = new Vector();
                  // Inlines are collected from the whole table, not from the current cell, so each
                  // pass finds the same first inline.
                  XSLFOElementUtility.getElementByTagName(fotable, "fo:inline", inlines);
                  if (inlines!= null && inlines.size() > 0)
                  {
                      Element inline = (Element)inlines.elementAt(0);
                      // The break leaves only the cell loop, so the outer row loop keeps running
                      // and rewrites content with the same text.
                      if (inline != null && !" ".equals(inline.getTextContent()))
                      {
                          // A leading newline keeps each table description on its own line within
                          // the combined message.
                          content = "\n At table with content "+"\""+inline.getTextContent() +"\"";
                          break;
                      }
                  }
              }
          }
          return content;
      }

      /**
       * Main program for testing, having this method is mainly for
       * convenience.
       */
    public static void main (String[] args)
    {
		String TEST_DIR = "D:\\test\\bug_fix\\rtf\\ER\\ER10060290\\";
		String rtf, xsl;
        rtf = TEST_DIR + "template_emptytable.rtf";
		xsl = TEST_DIR + "xsl_11g.xsl";
        System.out.println(" rtf file = "+rtf);

      try
      {
		FileInputStream fis = new FileInputStream(rtf);
        AccessibilityChecker checker = new AccessibilityChecker(fis);
        checker.check();
        String msg = checker.getMessage();
        int status = checker.getStatus();
        Logger.log(msg);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

}
