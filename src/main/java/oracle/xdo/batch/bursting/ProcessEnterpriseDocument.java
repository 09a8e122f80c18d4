/*
 * Renders one bursting document once for every delivery channel registered under its key.
 * processLayout takes each channel's layout template from the template table by name and settles
 * the output format and output file. It then calls processTemplate and records status and log on
 * the bursting document. clone hands the same configuration, queues, tables and file handler to a
 * new instance for another thread.
 */
package oracle.xdo.batch.bursting;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;

public class ProcessEnterpriseDocument extends ProcessDocument
{
  /**
   * Maps a template name, as held in a channel's template field, to its LayoutTemplate.
   */
  private Hashtable eTemplates;

  public void setReportLayouts(Hashtable templates)
  {
    this.eTemplates = templates;
  }

  /**
   * Clone the ProcessDocument object for thread.
   *
   * @return new ProcessEnterpriseDocument.
   */
  public Object clone()
  {
    // The template and channel tables go to setters that store the reference, so both instances
    // share them.
    ProcessEnterpriseDocument pDocument = new ProcessEnterpriseDocument();
    pDocument.setConfig(this.mConfigProps);
    pDocument.setDeliveryConfigFile(this.xdoDeliveryConfigLocation);
    pDocument.setDeliveryStatusQueue(this.deliveryStatus);
    pDocument.setDocumentQueue(this.documentQueue);
    pDocument.setReportLayouts(this.eTemplates);
    pDocument.setXDOConfigFile(this.xdoCoreConfigLocation);
    pDocument.setDeliveryChannels(this.eDeliveryChannels);
    pDocument.setFileHandler(this.fileHandler);
    return pDocument;
  }

  public void setDeliveryChannels(Hashtable deliveryChannels)
  {
    this.eDeliveryChannels = deliveryChannels;
  }

  /**
   * Renders the current bursting document once for every delivery
   * channel registered under its key.
   */
  public void processLayout()
  {
    //get Bursting document key and gets the list of delivery channels per bursting document
    Vector dcList = (Vector)(this.eDeliveryChannels.get(this.bs.getKey()));

    // Without channels for this key the document is marked failed and nothing is rendered.
    if (dcList == null)
    {
      this.bs.log =  "Error!! Can not find the delivery details for the delivery Id :" +
        this.bs.getKey();
      this.bs.status = "fail";
      return;
    }

    for (int i = 0; i < dcList.size(); i++)
    {
      // The first channel reuses the current bursting document, and each later one gets a fresh
      // document appended to the status queue. Three channels therefore yield the current document
      // plus two new entries, and bs ends on the last one.
      if (i > 0)
      {
        this.bs = this.bs.createBurstingDocument();
        //adding another bursting document in case of more than one delivery channel
        this.deliveryStatus.addElement(this.bs);
      }
      try
      {
        /**
         * Delivery definition
         */
        DeliveryChannel dc = (DeliveryChannel)dcList.elementAt(i);
        this.bs.setRecoveryKey(dc.getRecoveryKey());


        /**
         * Template definition
         */
        LayoutTemplate layout = (LayoutTemplate)
          (this.eTemplates.get(dc.template));

        if (layout == null)
        {
          throw new Exception(dc.template + ": Missing or invalid Template ....");
        }
        /**
         * Initial the variables
         */
        this.bs.deliveryType = dc.channelType;
        this.bs.deliveryChannel = dc;

        // Other layout types keep the output format already set on the channel.
        if ("pdf".equalsIgnoreCase(layout.type))
        {
          dc.outputFormat = "pdf";
        }
        else if ("etext".equalsIgnoreCase(layout.type))
        {
          dc.outputFormat = "text";
        }

        String outputFile = null;

        // A String channel is used as the output path as is; otherwise a temp file is named from
        // the layout file name and the document key.
        if (dc.channel != null && dc.channel instanceof String )
        {
          outputFile = (String) dc.channel;
        }
        else
        {

          String outputFilePrefix = this.mBatchUtil.getFileNameOnly(layout.location);

          outputFile = fileHandler.getTempFile(layout.type, dc.outputFormat,
                                               outputFilePrefix, this.bs.getKey());
        }
 /**
         * Process engine
         */
        this.bs.outputFile = processTemplate(layout.type, layout.getTemplate(dc.locale),
                                      outputFile, dc.locale, dc.outputFormat,
                                      this.bs.getXMLdataFile(),
                                      layout.getTranslation(dc.locale),
                                      layout.getFieldAlias());

          // The outputs lists get the requested path, while outputFile holds what processTemplate
          // returned.
          this.bs.outputs.addElement(outputFile);
          this.bs.deliveryChannel.outputFile = this.bs.outputFile;
          this.bs.deliveryChannel.outputs.addElement(outputFile);
        this.bs.status = "success";
      }
      catch (Exception exe)
      {
        // A failed channel marks only its own document, and the loop moves on to the next channel.
        this.bs.status = "fail";
        this.bs.log =  exe.getMessage();
        Logger.log(exe);
      }
      catch (Throwable e)
      {
        // Errors and other non-Exception throwables leave the method and skip any remaining
        // channels.
        throw e;
      }
    }
  }
}
