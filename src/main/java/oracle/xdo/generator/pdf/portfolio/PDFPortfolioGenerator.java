/*
 * Assembles a PDF portfolio: callers register attachments, folder data, schema fields, collection
 * resources and navigator settings through the public methods, which only store them in this
 * object's lists and tables. close() then turns that state into PDF objects. It runs
 * createCollection first, which builds the collection dictionary and the folder tree, and then
 * embedFiles, which reads the folder IDs from that tree to prefix attachment names. initDocument
 * creates the catalog's names dictionary that embedFiles fills, and initProperties creates the
 * tables that the add methods write into, so both must run before those calls. Both build steps
 * replace their state with empty containers when they finish, so each document starts empty.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.generator.pdf.PDFImage;
import oracle.xdo.generator.pdf.PDFStream;

public class PDFPortfolioGenerator extends PDFGenerator
{
  /**
   * Names dictionary attached to the catalog in initDocument; embedFiles stores the EmbeddedFiles
   * name tree under it.
   */
  private PDFDictionary  mNames;
  /**
   * Attachment names in registration order; embedFiles walks this list, so embedding order follows
   * the order of addFileAttachment calls.
   */
  private Vector         mFileList              = new Vector();
  private Hashtable      mFileSourceMap         = new Hashtable();
  private Hashtable      mFileDescMap           = new Hashtable();
  /**
   * Values are folder paths already normalized by reformatFolderPath, so "a//b/" is stored as
   * "/a/b".
   */
  private Hashtable      mFileFolderMap         = new Hashtable();
  private Hashtable      mFileCIDictMap         = new Hashtable();
  /**
   * Created by createCollection only when at least one attachment has a folder; it stays null
   * otherwise, and embedFiles then adds no folder prefix.
   */
  private PDFFolder      mRootFolder;
  /**
   * This table and the next two are keyed by normalized folder path and are read by updateFolder
   * as each folder object is created.
   */
  private Hashtable      mFolderCIDictMap       = new Hashtable();
  private Hashtable      mFolderThumbnailMap    = new Hashtable();
  private Hashtable      mFolderDescMap         = new Hashtable();
  /**
   * This table and the next two are created in initProperties, not at declaration.
   */
  private Hashtable      mCollectionResources;
  private Hashtable      mNavigatorStrings;
  private Hashtable      mNavigatorResources;
  /**
   * Each entry is a Hashtable that may hold "name", "type", "visible", "editable" and
   * "displayName"; its position in the list becomes the field's O order value.
   */
  private Vector         mCollectionFields   = new Vector();
  
  public PDFPortfolioGenerator()
  {
    super(new PDFPortfolioProperties());
  }

  /**
   * The field is only queued here; it becomes part of the schema when close builds the collection.
   */
  public void addCollectionField(Hashtable field)
  {
    mCollectionFields.add(field);
  }

  public void addCollectionResource(String name, String filePath)
  {
    mCollectionResources.put(name, filePath);
  }

  /**
   * Calls with a null argument are ignored. A repeated name is appended to the list again while
   * the map keeps only the latest path, so that file is embedded once per registration.
   */
  public void addFileAttachment(String fileName, String filePath)
  {
    if (fileName != null && filePath != null)
    {
      mFileList.add(fileName);
      mFileSourceMap.put(fileName,filePath);
    }
  }

  public void addNavigatorResource(String name, String filePath)
  {
    mNavigatorResources.put(name, filePath);
  }

  public void addNavigatorString(String key, String value) {
    mNavigatorStrings.put(key, value);
  }
  
  /**
   * The collection must be built before embedding, because embedFiles needs mRootFolder's IDs.
   * Embedding is skipped when nothing was attached, and an IOException is only logged, so
   * super.close still runs.
   */
  public void close()
  {
    createCollection();
    if (mFileSourceMap.size() != 0)
    {
      try
      {
        embedFiles();
      }
      catch (IOException e)
      {
        Logger.log(e);
      }
    }
    
    super.close();
  }
  
  /**
   * Replacing the three tables here discards any collection or navigator resources and strings
   * registered before this call.
   */
  public void initProperties()
  {
    super.initProperties();
    mCollectionResources = new Hashtable();
    mNavigatorStrings = new Hashtable();
    mNavigatorResources = new Hashtable();
    mProps.mPDFVersion = new Float(1.7);
  }

  /**
   * Read by embedFiles; an empty table leads to no item dictionary for that file.
   */
  public void setFileCollectionItemDictionaryData(String fileName, Hashtable collectionItemDictData)
  {
    if (fileName != null && collectionItemDictData != null)
    {
      mFileCIDictMap.put(fileName, collectionItemDictData);
    }
  }
            
  public void setFileDescription(String fileName, String fileDesc)
  {
    if (fileName != null && fileDesc != null)
    {
      mFileDescMap.put(fileName, fileDesc);
    }
  }

  /**
   * The path is normalized so that lookups made while building the folder tree match, however the
   * caller wrote the slashes.
   */
  public void setFileFolder(String fileName, String folderPath)
  {
    if (fileName != null && folderPath != null)
    {
      mFileFolderMap.put(fileName, reformatFolderPath(folderPath));
    }
  }

  public void setFolderCollectionItemDictionaryData(String folderPath, Hashtable collectionItemDictData)
  {
    if (folderPath != null && collectionItemDictData != null)
    {
      mFolderCIDictMap.put(reformatFolderPath(folderPath), collectionItemDictData);
    }
  }
  
  public void setFolderDescription(String folderPath, String desc)
  {
    if (folderPath != null && desc != null)
    {
      mFolderDescMap.put(reformatFolderPath(folderPath), desc);
    }
  }
  
  public void setFolderThumbnail(String folderPath, String imagePath)
  {
    if (folderPath != null && imagePath != null)
    {
      mFolderThumbnailMap.put(reformatFolderPath(folderPath), imagePath);
    }
  }

  /**
   * Builds the collection only when a view is set ('\0' means unset); in every case it ends by
   * resetting the field, resource, navigator and folder tables.
   */
  private void createCollection()
  {
    PDFPortfolioProperties props = (PDFPortfolioProperties)mProps;
    
    if (props.mCollectionView != '\0')
    {
      PDFCollection collections = new PDFCollection(getNewObjNo(), 0, 
                                                    props.mCollectionView);
      mRoot.setCollection(collections);
      registerObj(collections);
      
      // The navigator file is loaded before the schema is built, so the properties, strings and
      // initial fields it updates are reflected in the schema and in the navigator.
      if (props.mNavigatorFile != null)
      {
        NavigatorFileSupport.loadNavigatorFile(props.mNavigatorFile, props.mNavigatorLocale); 
        NavigatorFileSupport.updateProperties(props);
        mNavigatorStrings = NavigatorFileSupport.updateStringsTable(mNavigatorStrings);
        mCollectionFields = NavigatorFileSupport.updateInitialFields(mCollectionFields);
      }
      
      // The schema is read from mCollectionFields at this point, after any navigator-file updates.
      collections.setSchema(getCollectionFieldsDictionary(mCollectionFields));
      
      if (props.mCollectionSplitDirection != '\0')
      {
        collections.setSplitDirection(props.mCollectionSplitDirection);
      }

      if (props.mCollectionSplitPosition != null)
      {
        // parseInt throws NumberFormatException on a non-numeric value, and nothing here catches
        // it, so it propagates out of close.
        collections.setSplitPosition(
          Integer.parseInt(props.mCollectionSplitPosition));
      }

      // A value of -1 means the color was not set, and the collection's own value is kept.
      if (props.mCollectionColorBackground != -1)
      {
        collections.setColorBackground(props.mCollectionColorBackground);
      }
      
      if (props.mCollectionColorCardBackground != -1)
      {
        collections.setColorCardBackground(props.mCollectionColorCardBackground);
      }
      
      if (props.mCollectionColorCardBorder != -1)
      {
        collections.setColorCardBorder(props.mCollectionColorCardBorder);
      }
      
      if (props.mCollectionColorPrimaryText != -1)
      {
        collections.setColorPrimaryText(props.mCollectionColorPrimaryText);
      }
      
      if (props.mCollectionColorSecondaryText != -1)
      {
        collections.setColorSecondaryText(props.mCollectionColorSecondaryText);
      }
      
      if (props.mCollectionSortField != null)
      {
        collections.setSortField(props.mCollectionSortField);
      }
      
      if (props.mCollectionSortAscend != null)
      {
        collections.setSortAscend(props.mCollectionSortAscend);
      }
      
      if (props.mCollectionDefaultFile != null)
      {
        collections.setDefaultFile(props.mCollectionDefaultFile);
      }

      if (mFileFolderMap.size() > 0)
      {
        // The root folder has the empty name and is logged as ID 0, so child folders are numbered
        // from 1.
        mRootFolder = new PDFFolder(getNewObjNo(), 0, "");
        Logger.log("Folder: path="+mRootFolder.getPath()+",id="+0, 1);
        registerObj(mRootFolder);
        collections.setFolder(mRootFolder);
        
        updateFolder(mRootFolder);
        
        // Each stored path is walked one segment at a time, reusing existing children and creating
        // missing ones. For example, paths "/a/b" and "/a/c" create a=1, b=2 and c=3. Hashtable
        // value order is not defined, so which folder gets which ID depends on iteration order.
        Iterator iter = mFileFolderMap.values().iterator();
        int curId = 0;
        while (iter.hasNext())
        {
          PDFFolder curFolder = mRootFolder;
          String folderPath = (String)iter.next();
          StringTokenizer st = new StringTokenizer(folderPath, "/");
          while (st.hasMoreElements())
          {
            String name = (String)st.nextElement();
            
            if (curFolder.hasChild(name))
            {
              curFolder = curFolder.getChild(name);
            }
            else
            {        
              PDFFolder folder = new PDFFolder(getNewObjNo(), 0, name);
              registerObj(folder);
              curId++;
              folder.setID(curId);
              curFolder.appendChild(folder);
              // Description, thumbnail and item dictionary are attached only at creation time, so
              // the setFolder* calls must happen before close.
              updateFolder(folder);
              curFolder = folder;
              Logger.log("Folder: path="+folder.getPath()+",id="+curId,
                         1);
            }
          }
        }
        // With the largest ID being curId, the next unused ID is curId+1, e.g. 4 after the three
        // folders above.
        mRootFolder.setFirstFreeID(++curId);
        mRootFolder.setWritable(true);
      }
                                                    
      // Files that cannot be read make writeFileToStream return null, so they are logged and left
      // out of the name tree.
      if (mCollectionResources.size() > 0)
      {
        PDFNameTree resources = new PDFNameTree(getNewObjNo(), 0);
        registerObj(resources);
        Enumeration e = mCollectionResources.keys();
        while (e.hasMoreElements())
        {
          String name = (String)e.nextElement();
          File resource = new File((String)mCollectionResources.get(name));
          PDFStream resourceStream = writeFileToStream(resource);
          if (resourceStream != null)
          {
            resourceStream.setWritable(true);
            registerObj(resourceStream);
            resources.add(name, resourceStream);
          }
        }
        collections.setResources(resources);
        resources.setWritable(true);
      }
      
      // The custom view 'C' also writes the ADBE extensions entry and needs a navigator.
      if (props.mCollectionView == 'C')
      {
        mRoot.setExtensions("/ADBE<</BaseVersion/1.7/ExtensionLevel 3>>");
        
        PDFStream flashStream = null;
        // All three properties and a readable SWF file are required. If any is missing, no
        // navigator is written and only a warning is logged.
        if (props.mNavigatorSwfFile != null && 
            props.mNavigatorID != null &&
            props.mNavigatorAPIVersion != null &&
            (flashStream = writeFileToStream(new File(props.mNavigatorSwfFile))) != null)
        {
          File flash = new File(props.mNavigatorSwfFile);
          
          // flashStream is not null here, since a read failure skips the navigator.
          registerObj(flashStream);
          flashStream.setWritable(true);
          
          PDFNameTree resources = new PDFNameTree(getNewObjNo(), 0);
          registerObj(resources);
          // The SWF is stored under this name. It is removed from mNavigatorResources so the loop
          // over the remaining resources does not write a second stream under the same name.
          String swfFileName  = (props.mNavigatorSwfFileName != null)?
                                 props.mNavigatorSwfFileName : flash.getName();
          resources.add(swfFileName, flashStream);
          mNavigatorResources.remove(swfFileName);
          
          PDFNameTree strings = new PDFNameTree(getNewObjNo(), 0);
          registerObj(strings);
          Iterator iter = mNavigatorStrings.keySet().iterator();
          while (iter.hasNext())
          {
            String key = (String)iter.next();
            strings.add(key, (String)mNavigatorStrings.get(key));
          }
          strings.setWritable(true);
          
          // The navigator name defaults to the SWF entry name when none is configured.
          String navName = (props.mNavigatorName != null)?
            props.mNavigatorName : swfFileName;
          
          PDFNavigator navigator = new PDFNavigator(
            getNewObjNo(), 0, swfFileName, navName, 
            props.mNavigatorID, props.mNavigatorAPIVersion,
            resources);
          registerObj(navigator);
          navigator.setStrings(strings);
            // A second schema dictionary is built here, so the navigator's initial fields are
            // separate PDF objects from the collection schema.
            navigator.setInitialFields(getCollectionFieldsDictionary(mCollectionFields));
          if (props.mNavigatorCategory != null)
          {
            navigator.setCategory(props.mNavigatorCategory);
          }
          
          if (props.mNavigatorDesc != null)
          {
            navigator.setDesc(props.mNavigatorDesc);
          }
          
          if (props.mNavigatorIconFile != null)
          {
            File icon = new File(props.mNavigatorIconFile);
            PDFStream iconStream = writeFileToStream(icon);
            if (iconStream != null)
            {
              registerObj(iconStream);
              String iconFileName = (props.mNavigatorIconFileName != null)? 
                                     props.mNavigatorIconFileName : icon.getName();
              resources.add(iconFileName, iconStream);
              // As with the SWF, the icon's name is removed from the remaining resources so it is
              // not written twice.
              mNavigatorResources.remove(iconFileName);
              navigator.setIcon(iconFileName);
              iconStream.setWritable(true);
            }
          }
          
          if (props.mNavigatorLoadType != null)
          {
            navigator.setLoadType(props.mNavigatorLoadType);
          }
          
          if (props.mNavigatorLocale != null)
          {
            // Locale(String) treats the whole value as the language code.
            navigator.setLocale(new Locale(props.mNavigatorLocale));
          }
          
          if (props.mNavigatorVersion != null)
          {
            navigator.setVersion(props.mNavigatorVersion);
          }
          
          // Write out the remaining resources
          Enumeration e = mNavigatorResources.keys();
          while (e.hasMoreElements())
          {
            String name = (String)e.nextElement();
            File resource = new File((String)mNavigatorResources.get(name));
            PDFStream resourceStream = writeFileToStream(resource);
            if (resourceStream != null)
            {
              registerObj(resourceStream);
              resources.add(name, resourceStream);
              resourceStream.setWritable(true);
            }
          }
          resources.setWritable(true);
          
          navigator.setWritable(true);
          
          collections.setNavigator(navigator);
        }
        else
        {
          // Reached when any of the three properties is null or the SWF could not be read. In that
          // case no navigator is attached, though the collection is still made writable below.
          Logger.log("Missing one or more properties to set up navigator: " +
            "file=" + props.mNavigatorFile + ", id=" +
            props.mNavigatorID + ", API version=" +
            props.mNavigatorAPIVersion, 5);
        }
        collections.setWritable(true);
      }
    }

    // Reset everything
    mCollectionFields = new Vector();
    // Replacing these tables rather than clearing them means the name trees and navigator built
    // above keep no link to the next document's data.
    mCollectionResources = new Hashtable();
    mNavigatorStrings = new Hashtable();
    mNavigatorResources = new Hashtable();
    mFolderThumbnailMap = new java.util.Hashtable();
    mFolderCIDictMap = new java.util.Hashtable();
    mFolderDescMap = new java.util.Hashtable();
  }

  /**
   * For each attachment, in list order, creates an embedded-file stream, an optional item
   * dictionary and a filespec, then adds the filespec to one name tree. A file in a folder with ID
   * 2 named "r.pdf" is listed as "<2>r.pdf". The name is then encoded as UTF-16BE with a
   * byte-order mark.
   */
  private void embedFiles() throws IOException
  {
    PDFNameTree names = new PDFNameTree(getNewObjNo(), 0);
    registerObj(names);
    
    Iterator iter = mFileList.iterator();    
    while (iter.hasNext())
    {
      String fileName = (String)iter.next();
      String filePath = (String)mFileSourceMap.get(fileName);
      String fileDesc = (String)mFileDescMap.get(fileName);
      Hashtable colItemDictData = (Hashtable)mFileCIDictMap.get(fileName);
      
      // filePath is never null here, because addFileAttachment stores only non-null paths.
      File file = new File(filePath);
      
      PDFEmbeddedFile fileStream = 
        new PDFEmbeddedFile(getNewObjNo(),0, file);
      fileStream.setWritable(true);
      fileStream.setFilename(fileName);
      registerObj(fileStream);
      
      PDFDictionary itemDict = null;
      if (colItemDictData != null && colItemDictData.size() > 0)
      {
        itemDict = new PDFDictionary(getNewObjNo(), 0, colItemDictData);
        registerObj(itemDict);
        itemDict.setWritable(true);
      }
      
      PDFFilespec fileSpec = new PDFFilespec(getNewObjNo(), 0, fileStream, fileName);
      fileSpec.setDesc(fileDesc);
      fileSpec.setCollectionItemDictionary(itemDict);
      fileSpec.setWritable(true);
      
      registerObj(fileSpec);

      String folderPath = (String)mFileFolderMap.get(fileName);
      if (mRootFolder != null && folderPath != null)
      {
        // -1 means the path was not found in the tree, and the name is then added unprefixed.
        int id = mRootFolder.getID(folderPath);
        if (id != -1)
        {
          fileName = "<" + id + ">" + fileName;
        }
      }

      names.add(PDFPortfolioObject.encodeUnicode(fileName), fileSpec);
    }
    // mNames is set by initDocument; the whole tree is stored under the single EmbeddedFiles key.
    mNames.put("EmbeddedFiles", names);
    names.setWritable(true);
        
    // Reset all of the file data
    mFileList = new Vector();
    mFileSourceMap = new Hashtable();
    mFileDescMap = new Hashtable();
    mFileFolderMap = new Hashtable();
    mFileCIDictMap = new Hashtable();
    // Clearing mRootFolder means a later embedFiles adds no folder prefixes unless
    // createCollection builds a new tree.
    mRootFolder = null;
  }

  /**
   * Builds one dictionary per named field, keyed by its internal name, and wraps them all in a
   * schema dictionary. Types map to S, D, N, F, Desc, ModDate, CreationDate or Size, ignoring
   * case; an unknown type gets no SubType entry.
   */
  private PDFDictionary getCollectionFieldsDictionary(Vector src)
  {
    Hashtable fields = new Hashtable();
    for (int i=0; i<mCollectionFields.size(); i++)
    {
      Hashtable field = (Hashtable)mCollectionFields.elementAt(i);
      String fldName = (String)field.get("name");
      
      // If there is no internal name, do not create the field
      if (fldName == null)
      {
        // A skipped field still uses up its index i, so O values can have gaps: fields [a,
        // unnamed, b] get O 0 and 2.
        continue;
      }
      
      String fldType = (String)field.get("type");
      if (fldType == null)
      {
        // A missing type is treated as text and becomes the /S subtype.
        fldType = "text";
      }
      String fldVisible = (String)field.get("visible");
      String fldEditable = (String)field.get("editable");
      String fldDispName = (String)field.get("displayName");
      if (fldDispName == null)
      {
        fldDispName = fldName;
      }
          
      String subType = null;
      if (fldType.equalsIgnoreCase("text"))
      {
        subType = "/S";
      }
      else if (fldType.equalsIgnoreCase("date"))
      {
        subType = "/D";
      }
      else if (fldType.equalsIgnoreCase("number"))
      {
        subType = "/N";
      } 
      else if (fldType.equalsIgnoreCase("filename"))
      {
        subType = "/F";
      }
      else if (fldType.equalsIgnoreCase("desc"))
      {
        subType = "/Desc";
      }
      else if (fldType.equalsIgnoreCase("modDate"))
      {
        subType = "/ModDate";
      }
      else if (fldType.equalsIgnoreCase("creationDate"))
      {
        subType = "/CreationDate";
      }      
      else if (fldType.equalsIgnoreCase("size"))
      {
        subType = "/Size";
      }

      Hashtable fieldData = new Hashtable();
      if (subType != null)
      {
        fieldData.put("SubType", subType);
      }
      if (fldVisible != null)
      {
        fieldData.put("V", fldVisible);
      }
      if (fldEditable != null)
      {
        fieldData.put("E", fldEditable);
      }
      if (fldDispName != null)
      {
        // The display name is encoded as UTF-16BE with a byte-order mark and wrapped in
        // parentheses as a PDF literal string.
        fieldData.put("N", "(" + PDFPortfolioObject.encodeUnicode(fldDispName) + ")");        
      }
      
      // Note: The order of this field is relative to the order that it
      // was added, and is not inherently dependent on what kind of field it is.
      fieldData.put("O", new Integer(i));
      
      PDFDictionary fldDict = new PDFDictionary(getNewObjNo(), 0, fieldData);
      registerObj(fldDict);
      fldDict.setWritable(true);
      
      // If two fields share a name, the later one replaces the earlier in this table, although
      // both dictionaries were registered.
      fields.put(fldName, fldDict);
    }
    
    PDFDictionary fieldsDict = new PDFDictionary(getNewObjNo(), 0, fields);
    registerObj(fieldsDict);
    fieldsDict.setWritable(true);
    return fieldsDict;
  }
  
  /**
   * Each new document gets a fresh names dictionary linked from the catalog, so embedded files
   * from an earlier document do not carry over.
   */
  protected void initDocument()
  {
    super.initDocument();
    // Reset the names dictionary
    mNames = null;
    PDFDictionary names = new PDFDictionary(getNewObjNo(), 0);
    registerObj(names);
    mRoot.setNames(names);
    mNames = names;
  }
    
  /**
   * Splits on "/", which drops empty segments, and rebuilds the path with one leading slash per
   * segment: "a//b/" becomes "/a/b", and "/" or "" becomes the empty string.
   */
  private String reformatFolderPath(String folderPath)
  {
    if (folderPath != null)
    {
      StringTokenizer st = new StringTokenizer(folderPath, "/");
      String newPath = "";
      while (st.hasMoreElements())
      {
        newPath += "/" + (String)st.nextElement();
      }
      return newPath;
    }
    return null;
  }
  
  /**
   * Looks up by folder.getPath(), so the paths stored by the setFolder* methods must match the
   * form that getPath returns. Each dictionary is created only when data exists for that path.
   */
  private void updateFolder(PDFFolder folder)
  {
    String folderPath = folder.getPath();
    
    folder.setDesc((String)mFolderDescMap.get(folderPath));
      
    String thumbFile = null;
    if ((thumbFile = (String)mFolderThumbnailMap.get(folderPath)) != null)
    {  
      // writeImageFileToStream returns null on failure, and then no thumbnail is set.
      PDFImage thumb = writeImageFileToStream(new File(thumbFile));
      if (thumb != null)
      {
        registerObj(thumb);
        thumb.setWritable(true);
        folder.setThumbnail(thumb);
      }
    }
    
    Hashtable colItemDictData = (Hashtable)mFolderCIDictMap.get(folderPath);
    PDFDictionary itemDict = null;
    if (colItemDictData != null && colItemDictData.size() > 0)
    {
      itemDict = new PDFDictionary(getNewObjNo(), 0, colItemDictData);
      registerObj(itemDict);
      itemDict.setWritable(true);
      folder.setCollectionItemDictionary(itemDict);
    }
  }
  
  /**
   * Reads the file in 1024-byte chunks. A 2500-byte file appends 1024, 1024 and then a 452-byte
   * copy. Any exception is logged and gives null, and the input stream is closed in every case. An
   * object number is taken before the file is opened, so a failed read still uses one.
   */
  private PDFStream writeFileToStream(File file) {
    InputStream is = null;
    try
    {
      PDFStream fileStream = new PDFStream(getNewObjNo(), 0, 0);
      byte buf[] = new byte[1024];
      is = new FileInputStream(file.getCanonicalPath());
      int len = 0;
      while ((len = is.read(buf)) != -1)
      {
        // only the bytes actually read belong to the file
        fileStream.append(len == buf.length ? buf : Arrays.copyOf(buf, len));
      }
      return fileStream;
    }
    catch (Exception e)
    {
      Logger.log(e.getMessage(), e, 5);
      return null;
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }
  }
  
  /**
   * Decodes the image and copies its size and RGB data into a new PDF image; any failure is logged
   * at level 4 and returns null, and the caller then sets no thumbnail.
   */
  private PDFImage writeImageFileToStream(File file) 
  {
    try
    {
      ImageReader reader = new ImageReader();
      reader.load(file.getCanonicalPath());
      
      PDFImage image = new PDFImage(getNewObjNo(), 0, file.getName(),
                                    reader.getWidth(),
                                    reader.getHeight(),
                                    6);
      image.setRGBData(reader.getRGBData());
      
      return image;
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
      return null;
    }
  }  
}
