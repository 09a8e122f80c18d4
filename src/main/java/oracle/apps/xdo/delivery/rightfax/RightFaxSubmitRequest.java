/*
 * Builds a fax submission as an XML document from a property table and an optional input stream,
 * then prints it to the caller's stream. writeRequest first assembles the skeleton: the root,
 * SENDER, and DESTINATIONS holding a single FAX. It then adds one child per property that is
 * present, optional cover text under the root, and, when a stream was given, an ATTACHMENT with
 * the stream's content in base64. Every element is created through createElement in the RF_SUB_NS
 * namespace. A missing sender user or destination number aborts with DeliveryException.
 */
package oracle.apps.xdo.delivery.rightfax;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.delivery.DeliveryException;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class RightFaxSubmitRequest
  implements RightFaxRequest, RightFaxPropertyDefinitions
{
  public static final String RCS_ID =
    "$Header:$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, 
                                   "oracle.apps.xdo.delivery.rightfax");
  /**
   * Namespace URI given to createElementNS for every element this class creates.
   */
  public static final String RF_SUB_NS =
    "x-schema:XML_FAX_SUBMIT.xdr";
  /**
   * Keys are property names carrying a ':String' suffix, and each value is cast to String, so a
   * value of another type throws ClassCastException.
   */
  private Hashtable mProps;
  /**
   * Stays null when the properties-only constructor is used, and then no ATTACHMENT element is
   * written.
   */
  private InputStream mInput;

  static public Element createElement(XMLDocument pDoc,
                                      String pElName)
    throws DeliveryException
  {
    Element ret;
    try
    {
      // The method is looked up by reflection on the document's runtime class; getMethod finds
      // public methods, inherited ones included.
      Method createElementNS = pDoc.getClass().getMethod("createElementNS", 
                                                         new Class[] { String.class, String.class});
      
      ret = (Element)createElementNS.invoke(pDoc, 
                                           new Object[] 
      {RF_SUB_NS, 
         pElName});
    }
    catch(Exception e)
    {
      // Lookup failures, and exceptions thrown inside createElementNS wrapped in
      // InvocationTargetException, all surface as DeliveryException.
      throw new DeliveryException(e);
    }
    return ret;
  }

  public RightFaxSubmitRequest(InputStream pInput, Hashtable pProps)
  {
    mInput = pInput;
    mProps = pProps;
  }

  public RightFaxSubmitRequest(Hashtable pProps)
  {
    mProps = pProps;
  }
  
  public void writeRequest(OutputStream pOut)
    throws DeliveryException
  {
    // Nothing is written to pOut until the document is complete, so a DeliveryException thrown
    // while building leaves the output stream untouched.
    XMLDocument req = new XMLDocument();
    Element tmpEl;

    req.setVersion("1.0");
    req.setEncoding("UTF-8");

    Element faxSubmit = createElement(req, "XML_FAX_SUBMIT");
    faxSubmit.setAttribute("stylesheet", "XML_FAX_SUBMIT.XSLT");
      
    Element sender = createElement(req, "SENDER");
 
    Element fax = createElement(req, "FAX");
    Element destinations = createElement(req, "DESTINATIONS");
    // The request carries exactly one FAX destination.
    destinations.appendChild(fax);

    faxSubmit.appendChild(sender);
    faxSubmit.appendChild(destinations);
    // The skeleton is linked into the document before it is filled. Later appends to sender and
    // fax still land in the output because they are the same node objects.
    req.appendChild(faxSubmit);

    /*
     * Sender node
     */
    if(mProps.get("RIGHTFAX_SENDER_FROM_NAME:String") != null)
    {
      // Each optional property adds its element only when the key is present, so absent keys leave
      // no empty element, and children appear in the order of these blocks.
      tmpEl = createElement(req, "FROM_NAME");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_FROM_NAME:String")));
      sender.appendChild(tmpEl);
    }

    if(mProps.get("RIGHTFAX_SENDER_EMPID:String") != null)
    {
      tmpEl = createElement(req, "EMP_ID");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_EMPID:String")));
      sender.appendChild(tmpEl);
    }

    if(mProps.get("RIGHTFAX_SENDER_FROM_COMPANY:String") != null)
    {
      tmpEl = createElement(req,"FROM_COMPANY");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_FROM_COMPANY:String")));
      sender.appendChild(tmpEl);
    }
    
    if(mProps.get("RIGHTFAX_SENDER_FROM_DEPARTMENT:String") != null)
    {
      tmpEl = createElement(req, "FROM_DEPARTMENT");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_FROM_DEPARTMENT:String")));
      sender.appendChild(tmpEl);
    }
    
    if(mProps.get("RIGHTFAX_SENDER_FROM_PHONE:String") != null)
    {
      tmpEl = createElement(req, "FROM_PHONE");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_FROM_PHONE:String")));
      sender.appendChild(tmpEl);
    }
    
    if(mProps.get("RIGHTFAX_SENDER_RETURN_EMAIL:String") != null)
    {
      tmpEl = createElement(req, "RETURN_EMAIL");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_RETURN_EMAIL:String")));
      sender.appendChild(tmpEl);
    }
    
    if(mProps.get("RIGHTFAX_SENDER_BILLINFO1:String") != null)
    {
      tmpEl = createElement(req, "BILLINFO1");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_BILLINFO1:String")));
      sender.appendChild(tmpEl);
    }
    
    if(mProps.get("RIGHTFAX_SENDER_BILLINFO2:String") != null)
    {
      tmpEl = createElement(req, "BILLINFO2");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_SENDER_BILLINFO2:String")));
      sender.appendChild(tmpEl);
    }
    
    tmpEl = createElement(req, "RF_USER");
    {
      String rfUser = (String)mProps.get("RIGHTFAX_SENDER_RFUSER:String");
      // RF_USER is required. Its element is created first but is attached to SENDER only after the
      // value is found.
      if(rfUser == null)
        throw new DeliveryException("missing required parameter: RIGHTFAX_SENDER_RFUSER");
      tmpEl.appendChild(req.createTextNode(rfUser));
    }
    sender.appendChild(tmpEl);

    /*
     * Fax node
     */
    tmpEl = createElement(req, "TO_FAXNUM");
    String faxToNbr = (String)mProps.get("RIGHTFAX_FAX_TO_NUMBER:String");
    // The destination number is the other required value, and TO_FAXNUM is the first child of FAX.
    if(faxToNbr == null)
      throw new DeliveryException("missing required parameter; RIGHTFAX_FAX_TO_NUMBER");
    tmpEl.appendChild(req.createTextNode(faxToNbr));
    fax.appendChild(tmpEl);

    if(mProps.get("RIGHTFAX_FAX_TO_NAME:String") != null)
    {
      tmpEl = createElement(req, "TO_NAME");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_FAX_TO_NAME:String")));
      fax.appendChild(tmpEl);
    }

    if(mProps.get("RIGHTFAX_FAX_TO_COMPANY:String") != null)
    {
      tmpEl = createElement(req, "TO_COMPANY");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_FAX_TO_COMPANY:String")));
      fax.appendChild(tmpEl);
    }

    if(mProps.get("RIGHTFAX_FAX_TO_ALTNUMBER:String") != null)
    {
      tmpEl = createElement(req, "ALT_FAX_NUM");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_FAX_TO_ALTNUMBER:String")));
      fax.appendChild(tmpEl);
    }

    if(mProps.get("RIGHTFAX_FAX_TO_CONTACTNUMBER:String") != null)
    {
      tmpEl = createElement(req, "TO_CONTACTNUM");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_FAX_TO_CONTACTNUMBER:String")));
      fax.appendChild(tmpEl);
    }

    if(mProps.get("RIGHTFAX_FAX_COVERSHEET:String") != null)
    {
      tmpEl = createElement(req, "COVERSHEET");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_FAX_COVERSHEET:String")));
      fax.appendChild(tmpEl);
    }

    /*
     * Cover text goes under the faxSubmit element
     */
    if(mProps.get("RIGHTFAX_COVERTEXT:String") != null)
    {
      // COVER_TEXT is a child of the root, not of FAX. Its type and encoding attributes are set
      // only when their properties are present.
      tmpEl = createElement(req,"COVER_TEXT");
      tmpEl.appendChild(req.createTextNode((String)mProps.get("RIGHTFAX_COVERTEXT:String")));
      if(mProps.get("RIGHTFAX_COVERTEXT_TYPE:String") != null)
        tmpEl.setAttribute("type", (String)
                           mProps.get("RIGHTFAX_COVERTEXT_TYPE:String"));
      if(mProps.get("RIGHTFAX_COVERTEXT_ENCODING:String") != null)
        tmpEl.setAttribute("encoding", (String)
                           mProps.get("RIGHTFAX_COVERTEXT_ENCODING:String"));
      faxSubmit.appendChild(tmpEl);
    }

    /*
     * Attachment
     *
     * If no attachments do not add ATTACHMENT to faxSubmit
     */

    if(mInput != null)
    {
      // ATTACHMENT is attached at once, but DATA joins it only after encoding succeeds.
      tmpEl = createElement(req, "ATTACHMENT");
      faxSubmit.appendChild(tmpEl);

      Element data = createElement(req, "DATA");
      // The document type comes from RIGHTFAX_DOCTYPE, which no check here requires.
      data.setAttribute("type", (String)mProps.get("RIGHTFAX_DOCTYPE:String"));

      data.setAttribute("encoding", "BASE64");
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try
      {
        Base64Util.encode(mInput, bos);
        bos.flush();
        bos.close();
        // Base64 output is ASCII, so decoding the bytes as UTF-8 yields the same characters.
        data.appendChild(req.createTextNode(bos.toString("utf-8")));
        tmpEl.appendChild(data);
      }
      catch(Exception e)
      {
        throw new DeliveryException(e);
      }
    }
    
    try
    {
      // The whole document is printed in one call with the version and encoding set above, and any
      // failure becomes a DeliveryException.
      req.print(pOut);
    }
    catch(Exception e)
    {
      throw new DeliveryException(e);
    }
  }

 
}
