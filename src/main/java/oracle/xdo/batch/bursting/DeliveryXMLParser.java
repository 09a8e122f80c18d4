/*
 * Parses a delivery control XML document into per-key lists of DeliveryChannel objects, each
 * holding a batch delivery object or a file path built from one row's parameters. The constructor
 * does all the work: it looks up the elements named by PropertyMapping.KEY, gathers the element
 * children of each one's parent into a Properties row, and turns that row into one
 * DeliveryChannel. The three getters return only what the constructor filled in.
 */
package oracle.xdo.batch.bursting;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.batch.object.Fax;
import oracle.xdo.batch.object.Ftp;
import oracle.xdo.batch.object.Message;
import oracle.xdo.batch.object.Print;
import oracle.xdo.batch.object.Webdav;
import oracle.xdo.template.pdf.util.FormUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a delivery control file: rows (any element holding a KEY element) of KEY, TEMPLATE,
 * LOCALE, OUTPUT_FORMAT, DEL_CHANNEL, SERVER and PARAMETER1..10, one delivery each. The
 * parameters name the channel's properties as PropertyMapping maps them; for the FILE channel
 * PARAMETER1 is the directory and PARAMETER2 the file name.
 */
public class DeliveryXMLParser
{
  /**
   * Maps each key to a Vector of its DeliveryChannels in file order; a key that appears on several
   * rows gets one entry per row.
   */
  private Hashtable mChannels = new Hashtable();
  /**
   * Used as a set: each locale a row names becomes a key with an empty string value, so duplicate
   * locales collapse into one entry.
   */
  private Hashtable mLocales = new Hashtable();
  /**
   * Turned on by the first row whose channel type is not the FILE channel; it stays false for a
   * file with no rows.
   */
  private boolean mDeliveryFlag = false;

  public DeliveryXMLParser(Object xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // External general and parameter entities, external DTD loading and XInclude are turned off
    // before the builder is created, so entities and DTDs the document refers to are not fetched.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    // An InputStream is parsed directly; any other argument is cast to String and turned into a
    // URL by FormUtil, so an argument of another type fails with ClassCastException.
    Document doc = xml instanceof InputStream ? builder.parse((InputStream)xml)
      : builder.parse(FormUtil.createURL((String)xml).toString());
    NodeList keys = doc.getElementsByTagName(PropertyMapping.KEY);
    for (int i = 0; i < keys.getLength(); i++)
    {
      Properties row = new Properties();
      // A row is found through its KEY element: every element sibling of the KEY, the KEY itself
      // included, is stored by tag name with its text trimmed, and a later sibling with the same
      // tag replaces an earlier one.
      for (Node n = keys.item(i).getParentNode().getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element)
          row.put(n.getNodeName(), n.getTextContent().trim());
      DeliveryChannel dc = new DeliveryChannel();
      dc.key = row.getProperty(PropertyMapping.KEY);
      // A row without DEL_CHANNEL falls back to the FILE channel, and the type is upper-cased
      // before it is compared with the PropertyMapping channel constants.
      dc.channelType = row.getProperty(PropertyMapping.DEL_CHANNEL, PropertyMapping.CHANNEL_FILE).toUpperCase();
      dc.template = row.getProperty(PropertyMapping.TEMPLATE);
      dc.locale = row.getProperty(PropertyMapping.LOCALE);
      dc.outputFormat = row.getProperty(PropertyMapping.OUTPUT_FORMAT, "pdf");
      dc.channel = createChannel(dc.channelType, row);
      Vector list = (Vector)mChannels.get(dc.key);
      if (list == null)
        mChannels.put(dc.key, list = new Vector(1));
      list.addElement(dc);
      // The id is the 1-based position of this row among the rows of its key, so the second row
      // for key A gets id 2 and recovery key A#2.
      dc.id = String.valueOf(list.size());
      if (dc.locale != null)
        mLocales.put(dc.locale, "");
      if (!PropertyMapping.CHANNEL_FILE.equals(dc.channelType))
        mDeliveryFlag = true;
    }
  }

  /**
   * Builds the channel object for one row: a path string for FILE, a configured delivery object
   * for the other known types, and null for any other type.
   */
  private static Object createChannel(String type, Properties row)
  {
    if (PropertyMapping.CHANNEL_FILE.equals(type))
    {
      String dir = row.getProperty(PropertyMapping.PARAMETER1);
      String file = row.getProperty(PropertyMapping.PARAMETER2);
      // Without PARAMETER2 the directory itself is the target; directory /out and file a.pdf give
      // /out/a.pdf on Unix, and a missing directory leaves just the file name.
      return file == null ? dir : new File(dir, file).getPath();
    }
    Properties p = new Properties();
    // PARAMETER1 to PARAMETER10 are renamed to the channel's property names through
    // PropertyMapping; a parameter that has no mapping for this type, or is absent from the row,
    // is skipped.
    for (int i = 1; i <= 10; i++)
    {
      String name = PropertyMapping.getPropertyName(type, "PARAMETER" + i);
      String value = row.getProperty("PARAMETER" + i);
      if (name != null && value != null)
        p.put(name, value);
    }
    String server = row.getProperty(PropertyMapping.SERVER);
    if (PropertyMapping.CHANNEL_EMAIL.equals(type))
    {
      Message m = new Message();
      m.setServer(server);
      m.setTo(p.getProperty(PropertyMapping.EMAIL_TO));
      m.setCc(p.getProperty(PropertyMapping.EMAIL_CC));
      m.setReplyTo(p.getProperty(PropertyMapping.EMAIL_REPLY_TO));
      m.setSubject(p.getProperty(PropertyMapping.EMAIL_SUBJECT));
      m.setMessageBody(p.getProperty(PropertyMapping.EMAIL_BODY));
      // The attachment is turned on only by the text true, in any case; an absent value or any
      // other value turns it off.
      m.setAttachment("true".equalsIgnoreCase(p.getProperty(PropertyMapping.EMAIL_ATTACHMENT)));
      return m;
    }
    if (PropertyMapping.CHANNEL_PRINT.equals(type))
    {
      Print pr = new Print();
      // The printer is removed from the properties, so only the remaining mapped parameters are
      // passed on as IPP properties.
      pr.setPrinter((String)p.remove(PropertyMapping.PRINT_PRINTER));
      pr.setIPPProperties(p);
      return pr;
    }
    if (PropertyMapping.CHANNEL_FAX.equals(type))
    {
      Fax f = new Fax();
      f.setServer(server);
      f.setNumber(p.getProperty(PropertyMapping.FAX_NUMBER));
      return f;
    }
    if (PropertyMapping.CHANNEL_FTP.equals(type))
    {
      Ftp f = new Ftp();
      f.setServer(server);
      f.setRemoteDirectory(p.getProperty(PropertyMapping.FTP_DIR));
      f.setRemoteFileName(p.getProperty(PropertyMapping.FTP_FILE));
      f.setUserName(p.getProperty(PropertyMapping.FTP_USERID));
      f.setPassword(p.getProperty(PropertyMapping.FTP_PASSWORD));
      return f;
    }
    if (PropertyMapping.CHANNEL_WEBDAV.equals(type))
    {
      Webdav w = new Webdav();
      w.setServer(server);
      // WebDAV reuses the FTP property names for the directory, the file name and the credentials.
      w.setRemoteDirectory(p.getProperty(PropertyMapping.FTP_DIR));
      w.setRemoteFileName(p.getProperty(PropertyMapping.FTP_FILE));
      w.setUserName(p.getProperty(PropertyMapping.FTP_USERID));
      w.setPassword(p.getProperty(PropertyMapping.FTP_PASSWORD));
      return w;
    }
    // An unknown channel type gives a null channel, which the constructor still stores in the
    // row's DeliveryChannel.
    return null;
  }

  /** Key to the Vector of its DeliveryChannels. */
  public Hashtable getDeliveryChannels()
  {
    return mChannels;
  }

  /** Whether any delivery goes elsewhere than to a file. */
  public boolean getDeliveryFlag()
  {
    return mDeliveryFlag;
  }

  /** The locales the file names, as keys. */
  public Hashtable getTemplateLocales()
  {
    return mLocales;
  }
}
