package oracle.xdo.batch.bursting;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One document of a bursting run: the data of one key, the layouts to render it with and the
 * deliveries to make. The source is "1" for a document of a bursting (XAPI) file and "0" for
 * one of a delivery control file.
 */
public class BurstingDocument extends DocumentStatus
{
  public DeliveryChannel deliveryChannel;
  private int documentIndex;
  private String documentSource = "0";
  private String xmlDataFile;
  private String recoveryKey;
  private Hashtable variableList;
  private Hashtable pNTable;
  private Hashtable textBGTable;
  private Hashtable coreDeliveryChannels;
  /**
   * Never null; the lists start empty and are filled by adding.
   */
  private Vector layoutTemplates = new Vector(1);
  private Vector deliveryChannels = new Vector(1);

  /** A new document for the same key, data and layouts, for a further delivery channel. */
  public BurstingDocument createBurstingDocument()
  {
    // The copy shares the variable list, pNTable, textBGTable and layout Vector with this
    // document, so a change through either shows in both. Its recovery key, core channels,
    // deliveryChannel and delivery channel list start fresh.
    BurstingDocument d = new BurstingDocument();
    d.key = key;
    d.outputType = outputType;
    d.documentIndex = documentIndex;
    d.documentSource = documentSource;
    d.xmlDataFile = xmlDataFile;
    d.variableList = variableList;
    d.pNTable = pNTable;
    d.textBGTable = textBGTable;
    d.layoutTemplates = layoutTemplates;
    return d;
  }

  public void setKey(String key)
  {
    this.key = key;
  }

  public void setDocumentIndex(int index)
  {
    documentIndex = index;
  }

  public int getDocumentIndex()
  {
    return documentIndex;
  }

  public void setDocumentSource(String source)
  {
    documentSource = source;
  }

  public String getDocumentSource()
  {
    return documentSource;
  }

  public void setXMLDataFile(String file)
  {
    xmlDataFile = file;
  }

  public String getXMLdataFile()
  {
    return xmlDataFile;
  }

  public void setVariableList(Hashtable variables)
  {
    variableList = variables;
  }

  public void setPNTable(Hashtable table)
  {
    pNTable = table;
  }

  public Hashtable getPNTable()
  {
    return pNTable;
  }

  public void setTextBGTable(Hashtable table)
  {
    textBGTable = table;
  }

  public Hashtable getTextBGTable()
  {
    return textBGTable;
  }

  public void setLayoutTemplate(LayoutTemplate layout)
  {
    // This adds rather than replaces, so one document can carry several layouts.
    layoutTemplates.addElement(layout);
  }

  public Vector getLayoutTemplates()
  {
    return layoutTemplates;
  }

  /** The deliveries of a bursting file: delivery id to a batch delivery object or an output path. */
  public void setCoreDeliveryChannels(Hashtable channels)
  {
    coreDeliveryChannels = channels;
  }

  public Hashtable getCoreDeliveryChannels()
  {
    return coreDeliveryChannels;
  }

  public Vector getDeliveryChannels()
  {
    return deliveryChannels;
  }

  public void setRecoveryKey(String key)
  {
    recoveryKey = key;
  }

  /** The delivery channel's recovery key, or the document key. */
  public String getRecoverKey()
  {
    // Without a recovery key set, the document key serves instead.
    return recoveryKey != null ? recoveryKey : key;
  }
}
