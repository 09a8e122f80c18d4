package oracle.apps.xdo.template;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.PropertyManager;
import oracle.apps.xdo.template.excel.ExcelController;

/**
 * The ExcelProcessor accepts the following input and then, generates 
 * Excel from them by using the given Excel template.
 * <ul>
 *   XML data and Excel template and Output Excel.
 * </ul>
 *
 * Use Java API
 * ===============
 *  You can instantiate a ExcelProcessor object just by using its default
 *  constructor.
 *  After creating an instance, you can set the property information for
 *  the Excel processing and set the XML data, the Excel template, and the
 *  output file with API.
 *  Then, by calling ExcelProcessor.process() method, ExcelProcessor
 *  generates the Excel file that includes the values of the set XML data.

 *  For example, the following is the basic usage of the API.
 *
 * <pre>
 *  <code>
 *    public static void main(String[] argvs) {
 *      //Create an instance of this class
 *      ExcelProcessor p = new ExcelProcessor();
 *      
 *      //Set properties(options) to this processor
 *      p.setConfig("propName", "propValue");
 *
 *      //Set XML data to this processor
 *      p.setData("/tmp/mydata.xml");
 *
 *      String xlsTemplate = "/tmp/mytemplate.xlt";
 *      p.setTemplate(xlsTemplate); // Set an Excel template
 *      String outputFileName = "/tmp/excelout.xls";
 *      p.setOutput(outputFileName); // Set the output Excel filename
 *      p.process(); // Execute the Excel generation
 *    }
 *  </code>
 * </pre>
 *
 */
public class ExcelProcessor {
  public final static String RCS_ID = "$Header$";
  public final static boolean RCS_ID_RECORDED =
                         XDOVersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template");

  /**
   * Configuration, template, data and output are all forwarded to this controller, which does the
   * generation.
   */
  private ExcelController mExcelCtl; 
  private String mLocale;
  private PropertyManager mPropertyManager;

  public ExcelProcessor()
  {
    Logger.init();
    //Create a ExcelController for generating an Excelfile 
    this.mExcelCtl = new ExcelController();
    
    // Set the default locale string
    this.mLocale = LocaleUtil.getDefaultLocaleString();

    // Create a PropertyManager for setting runtime properties  
    this.mPropertyManager = new PropertyManager();
  }

  /**
   * Set the locale string of the Excel data. Otherwise, the default locale of
   * this host is applied.
   * @param locale A locale to be processed.
   * You can make a locale string from a language code (1st), country code(2nd)
   * and locale variant string (3rd) as follows. Each code is separated by 
   * underscore (_) as shown below.<br/>
   * "[language code]_[country code]_[locale variant string]"<br/>
   * e.g. "ja" for Japanese. "ja_JP" for Japanese and Japan (country code).<br/>
   * <br/><br/>
   * Following is a sample code on setting Japanese locale.<br/>
   *   String strLocale = "ja"; //Japanese<br/>
   *   mExcelProcessor.setLocale(strLocale);
   */
  public void setLocale(String locale)
  {
     // The locale is validated first, then stored and handed to the property manager, whose
     // configuration for it goes on to the controller, over the properties set so far.
     this.mLocale = LocaleUtil.validate(locale);
     mPropertyManager.setLocale(this.mLocale);
     mExcelCtl.setConfig(mPropertyManager.getRuntimeProperties());
  }

  /**
   * Set the locale of the Excel data. Otherwise, this locale of this host is
   * applied.
   * Locale is internally converted to String "[language code]_[country code]_[locale variant string]"
   * @param locale A locale to be processed.
   */
  public void setLocale(Locale locale)
  {
    //Set the locale to processor
    this.setLocale(LocaleUtil.getLocaleString(locale));
  }

  /**
   * Sets a value for a key of the properties for this process.
   * See {@link #setConfig(Properties)}.
   * @param key A key specifying the property.
   * @param value A value for the specified property.
   */
  public void setConfig(String key, String value) {
    // Properties go to the controller, not to mPropertyManager.
    mExcelCtl.setConfig(key, value);
  }
  
  /**
   * Sets properties. 
   * Properties affect how this engine processes the given data.
   * Properties can also be set with
   * {@link #setConfig(InputStream)}, {@link #setConfig(String)} 
   * (accepting a file name), {@link #setConfig(Properties)}, 
   * or {@link #setConfig(String, String)}.
   * @param p Properties 
   */
  public void setConfig(Properties p) {
    mExcelCtl.setConfig(p);
  }

  /**
   * Sets properties from InputStream. 
   * See {@link #setConfig(Properties)} for details on properties.
   * @param istream The InputStream for the properties to be set.
   */
  public void setConfig(InputStream istream) throws IOException {
    mExcelCtl.setConfig(istream);
  }

  /**
   * Sets properties. 
   * See {@link #setConfig(Properties)} for details on properties.
   * @param filePath Path of the file to be used for properties.
   */
  public void setConfig(String filePath) throws IOException {
    mExcelCtl.setConfig(filePath);
  }

  /**
   * Sets a Excel template file.
   * @param filePath Path of the file to be used as an Excel template.
   */
  public void setTemplate(String filePath) throws IOException {
    mExcelCtl.setTemplate(filePath);
  }

  /**
   * Sets a Excel template.
   * @param template The InputStream for the template to be set.
   */
  public void setTemplate(InputStream template) {
    mExcelCtl.setTemplate(template);
  }

  /**
   * Sets an input XML data file.
   * @param filePath Path of the file to be used as input XML data.
   */
  public void setData(String filePath) throws Exception {
    mExcelCtl.setData(filePath);
  }

  /**
   * Sets an input XML data stream.
   * @param in InputStream for the XML data to be set.
   */
  public void setData(InputStream in) throws Exception {
    mExcelCtl.setData(in);
  }

  /**
   * Sets the OutputStream of the generated Excel.
   * @param out the outputStream of the generated Excel.
   */
  public void setOutput(OutputStream out) {
    mExcelCtl.setOutput(out);
  }
  
  /**
   * Set the output Excel filename for this processor.
   * @param name The filename of output excel.
   */
  public void setOutput(String name) {
    mExcelCtl.setOutput(name);
  }

  /**
   * Executes the Excel generation.
   */
  public void process() throws IOException, XDOException, Exception {
    mExcelCtl.process();
  }
  
  /**
   * The main method for Excel generation. 
   * The input arguments are the 3 filenames; the xml data file, the Excel
   * template file, the output Excel file.
   *  <pre>
   <code>
    public static void main(String[] argv) {
      ExcelProcessor p = new ExcelProcessor();
      String xmlFile = argv[0];
      String xlsTemplateFile = argv[1];
      String xlsOutputFile = argv[2];

      //XML data file
      p.setData(xmlFile);

      //Excel template file
      p.setTemplate(xlsTemplateFile);

      //Output Excel filename
      p.setOutput(xlsOutputFile);

      // Execution of the generation
      p.process();
    }
   </code>
     </pre>
   * @param argv The arguments. It should be the filenames for XML data,
   * Excel template, and output Excel.
   */
  public static void main(String[] argv) {
    ExcelProcessor p = new ExcelProcessor();
    String[] arg = new String[3];
    //Get the arguments.
    int index = 0;
    // -property takes the next two arguments and -d or -debug turn on debug logging. Every other
    // argument is positional, in the order data, template, output.
    for(int i=0; i<argv.length; i++)
    {
      if(argv[i].equals("-property"))
      {
        p.setConfig(argv[i+1], argv[i+2]);
        i=i+2;
      }
      else if(argv[i].equals("-d") || argv[i].equals("-debug") )
      {
         // set the debug mode for logging
        Logger.setLevel(1);
        Logger.log("Oracle BI Publisher 10.1.3.4.2", 2);
      }
      else
      {
        // Positional arguments after the third are ignored.
        if(index <= 2)
        {
          arg[index] = argv[i];
          index++;
        }
      }
    }

    // Generation runs only when exactly three positional arguments were found. Otherwise usage is
    // printed.
    if (index == 3) {
      try {
        //XML data file
        p.setData(arg[0]);

        //Excel template file
        p.setTemplate(arg[1]);

        //Output Excel filename
        p.setOutput(arg[2]); // Set the output Excel filename


        // Exec the generation of Excel file
        p.process();
        } catch (Exception e) {
          // Failures are only logged, so main returns normally.
          Logger.log(e);
        }
    } else {
      Logger.setLevel(1);
      Logger.log("Oracle BI Publisher 10.1.3.4.2", 2);
      Logger.log( "Usage: java oracle.apps.xdo.template.ExcelProcessor [-d] [-property PropName PropValue] XMLInput XLSTemplate XLSOutput",
                    5);
    }
  }

}
