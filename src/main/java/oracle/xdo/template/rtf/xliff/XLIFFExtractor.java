/*
 * Command-line entry point that reads a template RTF file and writes the XLIFF extracted from it.
 * main reads the leading arguments as options and stores their values in a Properties object. It
 * then passes the input stream and those properties to an RTF2XSLParser set to XLIFF extraction.
 * Output is written only if the parse logged no exceptions; when the hard-return option is set,
 * the parsed document is then passed to XLIFFUtil with its value.
 */
package oracle.xdo.template.rtf.xliff;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Utils;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.template.rtf.RTF2XSLParser;

/**
 * Class for Parsing RTF-t files into XLIFF
 */
public class XLIFFExtractor 
{
  /**
   * The position of each name is the case number matched in main's switch, so reordering or
   * inserting entries changes which option runs which branch.
   */
  protected static final Vector PARAMS = new Vector(10);
  
  public static final String PRODUCT_NAME = "xliff_product_name";
  
  static 
  {
    PARAMS.addElement("config");
    PARAMS.addElement("divxparam");
    PARAMS.addElement("product");
    PARAMS.addElement("notokens");
    PARAMS.addElement("cell-hard-return-error");
  }
  
  protected final static void usage()
  {
    Logger.log("Usage: " +
               "java oracle.xdo.template.rtf.XLIFFExtrator " +
               "[-config <config.xml>]" +
               " [-product <product_name>]" +
               " [-notokens]" +
               " input.rtf output.xliff",
               5);
  }
  
  public static final void main(String[] args)
    throws XDOException
  {
    Logger.init();
    Logger.setLevel(5);
    
    String divxparam = "";
    String productName = "XDO";
    String hardReturn = null;
    
    int i = 0;
    boolean noTokens = false;
    
    Properties props = new Properties();
    
    FileInputStream  fis = null;
    FileOutputStream fos = null;
    
    try
    {
      // Options are read until the last two arguments are reached; those are the input and output
      // paths. Arguments before that point that do not start with '-' are passed over.
      for (; i < args.length; i++)
      {
        if (args[i].startsWith("-"))
        {
          String param = args[i].substring(1, args[i].length());
  
          // A name that is not found gives -1 and, like any index without a case, prints usage and
          // exits with -1. Options that take a value consume the next argument through ++i.
          switch (PARAMS.indexOf(param))
          {
            case 0:
            {
              // The config file replaces the Properties object; the product and token settings are
              // added to it only after all options are read.
              props = (new PropertyManager(args[++i])).getRuntimeProperties();
              break;
            }
            case 2:
            {
              productName = args[++i];
              break;
            }
            case 3:
            {
              noTokens = true;
              break;
            }
            case 4:
            {
              hardReturn = args[++i];
              break;
            }
            default:
            {
              usage();
              System.exit(-1);
            }
          }
        }
        
        // Example: for {"-product","X","in.rtf","out.xliff"}, i moves to 1 for the value, then at
        // i=2 the check 2 >= 2 ends the loop with args[2] as input.
        if (i >= args.length - 2)
        {
          break;
        }
      }
      
      // Now, args[i] is the input file, args[i + 1] is the output file.
      if (i > args.length - 2)
      {
        // Reached with no arguments at all (0 > -2) or when an option's value consumed one of the
        // two paths; exits with status 0.
        usage();
        System.exit(0);
      }
      
      props.put("xliff-trans-recon-name", divxparam);
      props.put(PRODUCT_NAME, productName);
      if (noTokens)
      {
        props.put("xliff-extract-tokens", "FALSE");
      }
      
      fis = new FileInputStream(args[i]);
      
      // Parse the RTF
      RTF2XSLParser parser = new RTF2XSLParser();
      parser.setExtractXLIFF(true);
      parser.setProperties(props);
      
      parser.generateXSL(fis);
      
      // Stops before the output file is created when the parse logged any exception.
      if (Logger.hasExceptions())
      {
        System.exit(1);
      }
      
      fos = new FileOutputStream(args[i + 1]);
      parser.writeBPXML(fos, true);
      
      if (hardReturn != null)
      {
        // Runs only when -cell-hard-return-error was given; its value is passed along with the
        // parsed document.
        XLIFFUtil.outputInvalidTableHeaders(parser.getDocument(), hardReturn);
      }
    }
    catch (IOException e)
    {
      throw new XDOException(e.getMessage());
    }
    finally
    {
      Utils.safeClose(fis);
      Utils.safeClose(fos);
    }
  }
}
