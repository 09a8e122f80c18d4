package oracle.xdo.common.pdf.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pdf.portfolio.PDFPortfolioGenerator;

/**
 * This is an utility that you can use to create PDF porfolio.
 * <p>
 * You can create a PDF portfolio in the following steps.
 * <li>Instantiates a PDFPortfolioCreator using it constructor.
 * <li>Add attachments using the addFileAttachment method.
 * <li>[optional] If you want to organize the attachments in folders, call the setFileFolder.
 * <li>[optional] set any runtime properties using the setConfig method.
 * <li>Call the process method.
 * <p>
 * The followings sample code demonstrates how to use this class.
 * <pre>
 *  import oracle.xdo.common.pdf.util.PDFPortfolioCreator;
 *  import java.io.File;
 *
 * PDFPortfolioCreator creator = new PDFPortfolioCreator("/tmp/test.pdf");
 * creator.addFileAttachment("file1.doc", "/tmp/file1.doc");
 * creator.addFileAttachment("file2.xls", "/tmp/folder1/file2.xls");
 * creator.addFileAttachment("file3.txt", "/tmp/folder2/file3.txt");
 * creator.addFileAttachment("file4.pdf", "/tmp/folder2/file4.pdf");
 * creator.addFileAttachment("file5.ppt", "/tmp/folder2/subfolder1/file5.ppt");
 * creator.addFileAttachment("file6.ppt", "/tmp/folder2/file6.ppt");
 * creator.setFileFolder("file2.xls", "folder1");
 * creator.setFileFolder("file3.txt", "folder2");
 * creator.setFileFolder("file4.pdf", "folder2");
 * creator.setFileFolder("file5.ppt", "folder2/subfolder1");
 * creator.setFileFolder("file6.ppt", "folder2");
 *
 * creator.process();
 * </pre>
 * To run it from the command line, preserving the folder structure of the inputs:
 * <pre>
 * java oracle.xdo.common.pdf.util.PDFPortfolioCreator [&lt;options&gt;] &lt;output file&gt; folder1 [folder2 folder3 ..]
 * </pre>
 */
public class PDFPortfolioCreator
{
  /**
   * Stores the output path only; nothing is written until process() is called.
   */
  public PDFPortfolioCreator(String filepath)
  {
    mFilePath = filepath;
    
    // Creates the generator and the default properties, so every add or set call below can rely on
    // both existing.
    init();
  }
    
  /**
   * Adds a field to the Collection Schema Dictionary. 
   * @param collectionField - the field to be added.
   */
  public void addCollectionField(java.util.Hashtable collectionField)
  {
     mGenerator.addCollectionField(collectionField);
  }
  
  public void addCollectionResource(String name, 
                      String filePath)
  {
    mGenerator.addCollectionResource(name, filePath);
  }

  /**
   * Add a PDF document attachment to this PDF document. 
   * @param fileTitle the name of this attachment.
   * @param filePath the path of the file that you want to attach.
   *   
   * @see #setFileFolder
   * @see #setFileDescription
   */
  public void addFileAttachment(String fileTitle, String filePath)
  {
    mGenerator.addFileAttachment(fileTitle, filePath);
  }

  public void addNavigatorResource(String name, String filePath)
  {
    mGenerator.addNavigatorResource(name, filePath);
  }

  public void addNavigatorString(String key, String value)
  {
    mGenerator.addNavigatorString(key, value);
  }

  /**
   * You call this method when you are done configuring this creator.
   * @throws IOException 
   */
  public void process() throws IOException
  {
    // Properties are handed over before open(), so settings from setConfig, including the default
    // portfolio view, are in place when output starts.
    mGenerator.setProperties(mProperties);
    // open, newPage and close must run in this order: the portfolio is written out during this
    // single page cycle from everything added earlier.
    mGenerator.open(mFilePath);
    mGenerator.newPage();
    mGenerator.close();
  }
  
  /**
   * Sets every property of the given object as a runtime property.
   * @param config the configuration aggregated in a Properties object. 
   */
  public void setConfig(java.util.Properties config)
  {
    // A null Properties object is ignored, keeping the current settings.
    if(config == null)
    {
      return;
    }
    
    Enumeration propertyNames = config.keys();
    
    while(propertyNames.hasMoreElements())
    {
      // Keys and values are cast to String, so a Properties object holding non-String entries
      // fails here with a ClassCastException.
      String propertyName = (String) propertyNames.nextElement();
      
      setConfig(propertyName, (String)config.get(propertyName));
    }
  }
  
  /**
   * @param propName the name of the property that you want to configure.
   * @param propValue the value of the property that you want to configure.
   */
  public void setConfig(String propName, String propValue)
  {
    // A later call with the same name replaces the earlier value, including the default set in
    // init().
    mProperties.put(propName, propValue);
  }
  
  /**
   * Adds collection item dictionary data to the given file attachment.
   * @param fileName the name of the file attachment
   * @param collectionItemDictData the collection item dictionary data
   */
  public void setFileCollectionItemDictionaryData(String fileName, Hashtable collectionItemDictData)
  {
    mGenerator.setFileCollectionItemDictionaryData(fileName, collectionItemDictData);
  }
     
  /**
   * Set the description of this file attachment.
   * 
   * @param fileName the name of the file. 
   * The name must be the same as the one specified in the addFileAttachment.
   * @param fileDesc the description of the file.
   *
   * @see #addFileAttachment
   */
  public void setFileDescription(String fileName, String fileDesc)
  {
    mGenerator.setFileDescription(fileName, fileDesc);
  }

  /**
   * See {@link #setFolderDescription} and {@link #setFileDescription}.
   * @see #setFolderDescription
   */
  public void setFileFolder(String fileName, String folderPath)
  {
    mGenerator.setFileFolder(fileName, folderPath);
  }

  public void setFolderCollectionItemDictionaryData(String folderPath,
                                               Hashtable collectionItemDictData)
  {
    // Folder data goes through the same generator call as file data, keyed by the folder path
    // instead of a file name.
    mGenerator.setFileCollectionItemDictionaryData(folderPath,
                                                     collectionItemDictData);
  }
  
  /**
   * Sets the description of a folder of the PDF portfolio.
   *
   * @param folderPath the path of the folder
   * @param desc the description of the folder
   * @see #setFolderCollectionItemDictionaryData
   */
  public void setFolderDescription(String folderPath, String desc)
  {
    mGenerator.setFolderDescription(folderPath, desc);
  }
  
  public void setFolderThumbnail(String folderPath, String imagePath)
  {
    mGenerator.setFolderThumbnail(folderPath, imagePath);
  }
  
  private void init()
  {
    mGenerator = new PDFPortfolioGenerator();
    
    mProperties = new Properties();
    
    // Turns the portfolio view on by default; setConfig can override it with the same key.
    mProperties.put("pdf-portfolio-view", "T");
  }
  
  /**
   * The stand-alone version of the utility.
   * @param args arguments
   */
  public static void main(String[] args)
  {
    try
    {
      Properties props = new Properties();
      String output = null;
      // Stays null until the output file argument is seen; after that, every remaining argument is
      // treated as an input path, even one that looks like an option.
      Vector inputList = null;

      for(int i=0;i<args.length; i ++)
      {
        if(inputList !=null)
        {
          inputList.add(args[i]);
        }
        else if("-property".equals(args[i]))
        {
          // Needs the key, the value, the output file and at least one input after "-property", so
          // at least four arguments from here on.
          if(args.length - i < 4)
          {
            printUsage();
            System.exit(-1);
          }
          
          props.put(args[i+1], args[i+2]);
          
          // Skips the key and value; the loop's own increment moves past the option itself.
          i+=2;
        }
        else if("-d".equals(args[i]))
        {
          oracle.xdo.common.log.Logger.setLevel(1);
        }
        else 
        {
          // The first argument that is not an option is the output file, and at least one input
          // must follow it.
          if(args.length - i < 2)
          {
            printUsage();
            System.exit(-1);
          }
          
          output = args[i];

          inputList = new Vector();
        }
      }

      // Ends with usage when no output file was given or no non-option argument was found.
      if(inputList==null || output==null)
      {
          printUsage();
          System.exit(-1);
      }
      
      Logger.log("input files: " + Arrays.toString(inputList.toArray(new String[inputList.size()])), 1);
      Logger.log("output file: " + output, 1);
      Iterator iter = props.keySet().iterator();
      
      while(iter.hasNext())
      {
        String key = (String) iter.next();
        Logger.log("property: " + key + "=" + props.getProperty(key), 1);
      }
      
      PDFPortfolioCreator creator = new PDFPortfolioCreator(output);
      
      creator.setConfig(props);
      sUsedTitles.clear();
      
      for(int i =0 ; i < inputList.size(); i ++)
      {
        File f = new File((String)inputList.elementAt(i));
        // A null folder means top-level inputs are placed at the portfolio root, whether they are
        // files or folders.
        addAttachmentToCreator(creator, f, null);
      }
      
      creator.process();
    }
    catch(Exception e)
    {
      // Any failure is only logged and main returns normally, so the exit status does not show an
      // error.
      Logger.log(e, 4);
    }
  }
  
  /**
   * Adds a file directly, or walks a directory recursively, mirroring its structure as portfolio
   * folders. Paths that are neither a file nor a directory are skipped without a message.
   */
  private static void addAttachmentToCreator(PDFPortfolioCreator creator, File f, String dir)
    throws IOException
  {
    if(f.isFile())
    {
      // The attachment title is the bare file name; when that name is already taken by another
      // file, the file's full path is used as its title instead.
      String title = f.getName();
      if(!sUsedTitles.add(title))
      {
        title = f.getCanonicalPath();
      }
      creator.addFileAttachment(title, f.getCanonicalPath());
      
      if(dir!=null)
      {
        creator.setFileFolder(title, dir);
      }
      
      Logger.log("File attachment: " + f.getCanonicalPath() + ",dir=" + dir, 
        1);
    }
    else if(f.isDirectory())
    {
      Logger.log("Directory: " + f.getCanonicalPath(), 
        1);
      File[] files = f.listFiles();
      
      if(dir==null)
      {
        // Starts the folder path at the root, so a top-level input folder "docs" becomes "/docs"
        // and its subfolder "img" becomes "/docs/img".
        dir="";
      }

      dir=dir+"/"+f.getName();
      
      for(int j =0 ; j < files.length; j ++)
      {    

        addAttachmentToCreator(creator, files[j], dir);
      }
    }
  }
  
  private static void printUsage()
  {
    System.out.println("Usage: ");
    
    System.out.println("java oracle.xdo.common.pdf.util.PDFPortfolioCreator [<options>] <output file> <input file or folder 1> [<input file file or folder2> ...]");
    System.out.println("Options: ");
    System.out.println("  -property key value: configures a runtime property value.  You can specify multiple -property opions.");
    System.out.println("  -d: debug mode");
  }
  
  private static HashSet sUsedTitles = new HashSet();

  private PDFPortfolioGenerator mGenerator;
  private String mFilePath;
  private java.util.Properties mProperties;
}
