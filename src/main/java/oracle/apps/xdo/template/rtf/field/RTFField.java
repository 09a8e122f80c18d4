package oracle.apps.xdo.template.rtf.field;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.RTFParagraph;
import oracle.apps.xdo.template.rtf.RTFProperty;
import oracle.apps.xdo.template.rtf.RTFTextToken;
import oracle.apps.xdo.template.rtf.RTFTextTokenTypes;
import oracle.apps.xdo.template.rtf.group.RTFFontGroup;
import oracle.apps.xdo.template.rtf.shape.RTFShape;
import oracle.apps.xdo.template.rtf.util.ContextPool;
import oracle.apps.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class presents RTF field.
 */
public class RTFField extends RTFParagraph implements RTFTextTokenTypes
{
  public static final String RCS_ID =
    "$Header: /export/home/builder/cvsroot/ej/java/rtf/field/RTFField.java,v 1.41 2005/11/04 01:13:44 dev.user Exp $";

  public static final boolean RCS_ID_RECORDED =
     VersionInfo.recordClassVersion(RCS_ID, 
             "oracle.apps.xdo.template.rtf.field");

  protected RTFParagraph mParent;
  protected RTFFieldInstruction mFldinst;
  protected RTFFieldResult mFldrslt;
  protected boolean mFldedit = false;
  protected boolean mInRef = false;
  protected int mInstruction = 0; // instruction type now

  // value types
  public static final int FMT_STRING = 0;
  public static final int FMT_NUMBER = 1;
  public static final int FMT_DATE = 2;
  public static final int FMT_BOOLEAN = 3;
  public static final int FMT_SELECTION = 4;

  // hash values of the instruction names (see hashValue), don't change!!!
  public static final int HASH_FORMTEXT = 1257258993;
  public static final int HASH_FORMCHECKBOX = 1870859399;
  public static final int HASH_FORMDROPDOWN = -98093867;
  public static final int HASH_MERGEFIELD = -599864382;
  public static final int HASH_SYMBOL = -1834194536;
  public static final int HASH_HYPERLINK = -757077946;
  public static final int HASH_PAGE = 2448015;
  public static final int HASH_PAGEREF = -85548156;
  public static final int HASH_REF = 81011;
  public static final int HASH_NUMPAGES = -1091012610;
  public static final int HASH_SET = 81986;
  public static final int HASH_DATE = 2090926;
  public static final int HASH_TIME = 2575053;
  public static final int HASH_INCLUDEPICTURE = -768942250;
  public static final int HASH_AUTONUM = 71681879;
  public static final int HASH_SHAPE = 78862209;
  public static final int HASH_TOC = 83240;

  private static final String FIELD_VARIABLE_NAME = "_FVN";

  /**
   * Constructor
   */
  public RTFField(RTFParagraph parent)
  {
     mParent = parent;
  }

  /**
   * Set fldedit flag.
   */
  public void setFldedit()
  {
    mFldedit = true;
  }

  /**
   * Set <code>RTFFieldInstruction</code> in current EX object.
   */
  public void setFldinstEX()
  {
    mFldinst = new RTFFieldInstruction();
    super.mExt = mFldinst;
    setCallBack();
  }

  /**
   * Set fo:blocks converted from text boxes.
   */
  public void setShapeParagraphs(Element blockElem)
  {
     RTFProperty shapeProp = mFldrslt.getExtension();
     if (shapeProp instanceof RTFShape)
     {
        ((RTFShape)shapeProp).setShapeParagraphs(blockElem);
     }
  }

  /**
   * Get <code>RTFFieldInstruction</code> object
   */
  public RTFFieldInstruction getFldinst()
  {
    return mFldinst;
  }

  /**
   * Get <code>RTFFieldResult</code> object
   */
  public RTFFieldResult getFldrslt()
  {
    return mFldrslt;
  }

  /**
   * Set instruction type
   */
  public void setInstruction(int instruction)
  {
     mInstruction = instruction;
  }

  /**
   * Set <code>RTFFieldResult</code> in current EX object.
   */
  public void setFldrslt()
  {
    if (mFldinst != null)
    {
      mFldinst.parseInstruction();
      String inst = mFldinst.getInstructionName();
      mInstruction = hashValue(inst.trim());
    }
    // special processing for TOC field
    boolean bMulti = false;

    if (mInstruction == HASH_HYPERLINK)
    {
      Vector insts = mFldinst.getInstructions();

      if (insts.size() > 0)
      {
         bMulti =
            ((String)insts.elementAt(0)).indexOf("l \"_Toc") < 0;
      }
    }

    if (bMulti)
    {
       mFldrslt = new RTFMultiFieldResult();
    }
    else
    {
       mFldrslt = new RTFFieldResult();
    }

    // pass paragraph property to RTFFieldResult
    copyParentProps(mFldrslt, mParent);
    super.mExt = mFldrslt;
    setCallBack();
  }

  /**
   * Save a global setting.
   * @param doc xml document
   * @param setting setting expression
   */
  public static final void parseSetting(XMLDocument doc, String setting)
  {
    StringTokenizer st = new StringTokenizer(setting, " ");

    if (st.countTokens() >= 2)
    {
      String key = st.nextToken();
      String value = st.nextToken();

      if (value.startsWith("\""))
      {
        value = value.substring(1, value.length()-1);
      }

      Hashtable ht = (Hashtable)ContextPool.getContext(doc, 7);

      if ("delimiter".equalsIgnoreCase(key))
      {
        char[] chars = value.toCharArray();

        if (chars.length >= 2)
        {
          ht.put("token_start", new String(chars, 0, chars.length/2));
          ht.put("token_end", new String(chars, chars.length/2, chars.length/2));
        }
      }
      else if ("header_height".equalsIgnoreCase(key))
      {
        ht.put("headermHeight", value);
      }
      else if ("footer_height".equalsIgnoreCase(key))
      {
        ht.put("footermHeight", value);
      }
      else
      {
        Logger.log("WARNING: Unsupported global setting: " + key, 5);
      }
    }
  }

  /**
   * Copy paragraph properties from parent element to current FO elements
   */
  protected static final void copyParentProps(RTFParagraph current, RTFParagraph parent)
  {
    current.setLi(parent.getLi());
    current.setRi(parent.getRi());
    current.setFi(parent.getFi());
    current.setSb(parent.getSb());
    current.setSa(parent.getSa());
    current.setSbauto(parent.getSbauto());
    current.setSaauto(parent.getSaauto());
    current.setSl(parent.getSl());
    current.setSlmult(parent.getSlmult());
    current.setF(parent.getF());
    current.setFs(parent.getFs());
    current.setHAlign(parent.getHAlign());
    current.setMeetTab(parent.getMeetTab());

    // set font properties
    current.setCf(parent.getCf());
    current.setCbpat(parent.getCbpat());
    current.setHighlight(parent.getHighlight());

    current.setListStatus(parent.getListStatus());

    if (parent.getIntbl())
    {
      current.setIntbl();
    }

    if (parent.getB())
    {
      current.setB();
    }

    if (parent.getI())
    {
      current.setI();
    }

    if (parent.getUl())
    {
      current.setUl();
    }

    // copy tab stops
    current.setTabStops(parent.getTabStops());
  }

  /**
   * Copy font-related properties.
   */
  protected static final void copyParentFontProps(RTFParagraph current, RTFParagraph parent)
  {
    if (parent.getI())
    {
      current.setI();
    }

    if (parent.getB())
    {
      current.setB();
    }

    if (parent.getV())
    {
      current.setV();
    }

    if (parent.getUl())
    {
      current.setUl();
    }

    current.setFs(parent.getFs());
  }

  /**
   * Render symbol fields
   */
  protected static final void renderSymbol(XMLDocument xmldoc, Node txt, Node xmlcur,
                                           RTFFontGroup fontgrp, RTFFieldInstruction fldinst,
                                           RTFFieldResult fldrslt)
  {
    Vector insts = fldinst.getInstructions();
    byte[] r = new byte[1];

    try
    {
       r[0] = (byte)Integer.parseInt((String)insts.elementAt(0));
       fldrslt.parseText(RTFTextToken.escapeCharacter(xmldoc, new String(r, "iso-8859-1")));
    }
    catch(Exception e)
    {
       return;
    }

    fldrslt.getTransformedFO(xmldoc, txt, xmlcur);
  }

  /**
   * Get chosen and unchosen chars
   */
  protected static final String getTrueAndFalseChar(XMLDocument xmldoc)
  {
     char[] chs = new char[]{'\u25c8', '\u25c7'}; // default value
     String trueAndFalseChar =
        ContextPool.getProperty(xmldoc, "rtf-checkbox-glyph");

     // should be in the form of xxxx;yyyy;zzzz in decimal
     StringTokenizer stok = new StringTokenizer(trueAndFalseChar, ";");

     if (stok.countTokens() == 3)
     {
        stok.nextToken();

        try
        {
           chs[0] = (char)Integer.parseInt(stok.nextToken());
           chs[1] = (char)Integer.parseInt(stok.nextToken());
        }
        catch(Exception e)
        {
           Logger.log(e, 5);
        }
     }

     return new String(chs);
  }

  /**
   * Wrap content with a variable to store raw value for future use
   * @param xslStr XSL string
   * @param varName variable name
   * @param varType variable type (0-string; 1-number; 2-date, 3-boolean; 4-selection)
   * @param varFormat format string to format value
   * @param fieldLength maximum length of a string value, if positive
   * @param useFormat should use format?
   */
  protected static final String wrapWithVariable(XMLDocument xmldoc, String xslStr,
    String varName, int varType, String varFormat,
    int fieldLength, boolean useFormat)
  {
     StringBuffer sbuf = new StringBuffer(xslStr.length() + 200);
     sbuf.append("<").append("xsl").append(":variable").append(" ")
         .append("xdofo").append(":").append("ctx").append("=\"")
         .append("inlines").append("\" ").append("xdofo").append(":")
         .append("ctx2").append("=\"").append("wrapper").append("\" ")
         .append("name").append("=\"").append(varName).append("\">");

    int startOffset = sbuf.length(); // offset at which adjustment starts

     // create a varialbe
     sbuf.append("<").append("xdofo")
         .append(":")
         .append("pop-adjustable-context").append(" ").append("xdofo")
         .append(":").append("ctx").append("=\"").append("treatment")
         .append("\"/>");

     sbuf.append("<").append("xsl").append(":").append("value-of")
         .append(" ").append("select").append("=\"");

     if (varType == FMT_NUMBER)
     {
        if (useFormat && (xslStr.indexOf("<?format-number:") < 0))
        {
           sbuf.append("xdoxslt").append(":")
               .append("ms_format_number($").append("_XDOXSLTCTX")
               .append(", $").append(varName)
               .append(", '").append(varFormat.replace('\'', '\u0001').replace('"', '\u0002'))
               .append("')\"/>");
        }
        else
        {
           sbuf.append("$").append(varName).append("\"/>");
        }
     }
     else if (varType == FMT_DATE)
     {
        if (useFormat)
        {
           sbuf.append("xdoxslt").append(":")
               .append("ms_format_date($").append("_XDOXSLTCTX")
               .append(", string($").append(varName)
               .append("), '").append(varFormat.replace('\'', '\u0001').replace('"', '\u0002')).append("')\"/>");
        }
        else
        {
           sbuf.append("xdoxslt").append(":")
               .append("xdo_format_date($").append("_XDOXSLTCTX")
               .append(", string($").append(varName)
               .append("), '").append("MEDIUM").append("')\"/>");
        }

     }
     else if (varType == FMT_BOOLEAN)
     {
        sbuf.insert(startOffset, new StringBuffer(100).toString());

        String chs = getTrueAndFalseChar(xmldoc);
        sbuf.append("xdoxslt").append(":")
            .append("ifelse(string($").append(varName).append(")='true', '")
            .append(chs.charAt(0)).append("', '").append(chs.charAt(1))
            .append("')\"/>");
     }
     else if (varType == FMT_SELECTION)
     {
        // select menus, index into the option node-set
        sbuf.append("string(").append(varFormat)
            .append("[number(concat('0', $")
            .append(varName).append("))])\"/>");
     }
     else
     {
        if (fieldLength > 0)
        {
           sbuf.append("substring(");
        }

        // text field or others
        sbuf.append("xdoxslt").append(":")
            .append("ms_format_string($").append("_XDOXSLTCTX").append(", string($")
            .append(varName).append("), '").append((varFormat))
            .append("')");

        if (fieldLength > 0)
        {
           sbuf.append(", 1, ").append(fieldLength).append(")");
        }

        sbuf.append("\"/>");
     }

     sbuf.append(xslStr).append("</").append("xsl").append(":")
         .append("variable").append(">");
     return sbuf.toString();
  }

  /**
   * Return a variable name for a selection box
   */
  protected static final String createSelectionVariable(String currVal, XMLDocument xmldoc,
                                                        Vector options)
  {
    // create a variable to handle selection items
    String varName = getNextVariableName(xmldoc);
    Element varElem = FOTemplate.createXSLElement(xmldoc, "variable");
    varElem.setAttribute("name", varName);

    // get <template> element
    Element templateElem =
      (Element)xmldoc.getElementsByTagName("xsl:template").item(0);
    templateElem.insertBefore(varElem, templateElem.getFirstChild());

    Element itemElem;

    for (int i = 0; i < options.size(); i++)
    {
      // create <var></var>
      itemElem = FOTemplate.createNullElement(xmldoc, varName);

      varElem.appendChild(itemElem);

      // add the text node
      itemElem.appendChild(xmldoc.createTextNode((String)options.elementAt(i)));
    }

    // return the variablename format
    return "ora:node-set($" + varName + ")/" + varName;
  }

  /**
   * Create field nodes according to formfield type
   * @param currVal current value
   */
  protected static final Node createFieldTransform(XMLDocument xmldoc,
    Node txt, Node xmlcur, RTFFieldResult res, RTFFormField ehdr, String currVal,
    String resultStr)
  {
     int ffType = ehdr.getFftype();
     int ffTypetxt = ehdr.getFftypetxt();
     int ffMaxLen = ehdr.getFfmaxlen();
     ehdr.getFfnameEX();
     String ffFormat = ehdr.getFfformatEX();

     // if field content contain form fields, this may cause problems
     res.setMeetTab(true);
     res.cleanText();

     StringBuffer xmlValue = new StringBuffer(100);
     String varName;
     // keep the original value for the layout length
     String origVal = currVal;

     if (ffType == 0 && currVal.trim().length() > 0
       || ffTypetxt == 3
       || ffTypetxt == 4)
     {
        switch (ffTypetxt)
        {
           case 1: // number
              // wrap the value with a variable to store its raw value
              // and then provide the value after chosing format
              currVal = wrapWithVariable(xmldoc, currVal, getNextVariableName(xmldoc),
                FMT_NUMBER, ffFormat, ffMaxLen, !("".equals(ffFormat.trim())));
              break;
           case 2: // date
              // wrap the value with a variable to store its raw value
              // and then provide the value after chosing format
              currVal = wrapWithVariable(xmldoc, currVal, getNextVariableName(xmldoc),
                FMT_DATE, ffFormat, ffMaxLen, !("".equals(ffFormat.trim())));
              break;
           case 3: // current time/date
           case 4:
              if (!"".equals(currVal.trim())) // no conversion needed
              {
                 break;
              }

              // need format now
              if (!"".equals(ffFormat))
              {
                 xmlValue.append("value-of").append(":")
                         .append("xdoxslt").append(":")
                         .append("ms_sysdate($").append("_XDOXSLTCTX")
                         .append(", \"").append(ffFormat).append("\")");
              }
              else
              {
                 xmlValue.append("value-of").append(":")
                         .append("xdoxslt").append(":")
                         .append("xdo_format_sysdate($").append("_XDOXSLTCTX")
                         .append(", \"").append("SHORT").append("\")");
              }

              currVal = RTFTextToken.createTokenString(xmldoc, xmlValue.toString());
              break;
           case 5: // custom
              // convert script to XSL and contruct it
              currVal = ehdr.getFfdeftextEX();

              if (currVal.length() > 0)
              {
                 RTFFormula ruri = new RTFFormula(currVal);
                 ruri.getTransformedFO(xmldoc, txt, xmlcur);

                 currVal = "<" + "xsl" + ":value-of select=\"" + "$" +
                    ruri.getFinalResultVar() + "\"/>";
              }

              break;
           default:
              if (ffMaxLen > 0 || !("".equals(ffFormat.trim())))
              {
                 // wrap the value with a variable to store its raw value
                 // and then provide the value after chosing format
                 currVal = wrapWithVariable(xmldoc, currVal, getNextVariableName(xmldoc),
                   FMT_STRING, ffFormat, ffMaxLen, true);
              }

              break;
        }
     }
     else if (ffType == 1) // checkbox
     {
        // wrap the value with a variable to store its raw value
        // and then provide the value after chosing format
        res.setF(-2);
        currVal = wrapWithVariable(xmldoc, currVal, getNextVariableName(xmldoc),
          FMT_BOOLEAN, ffFormat, res.getFs(), true);
     }
     else if (ffType == 2) // selection box
     {
        // the value should be string indexes start from one
        varName = createSelectionVariable(currVal, xmldoc, ehdr.getFflEX());
        // wrap the value with a variable to store its raw value
        // and then provide the value after chosing format
        currVal = wrapWithVariable(xmldoc, currVal, getNextVariableName(xmldoc),
          FMT_SELECTION, varName, ffMaxLen, true);
     }

     res.parseText(currVal);
     // setup xslt dynamic value
     res.setXMLText(true);
     Node ret = res.getTransformedFO(xmldoc, txt, xmlcur);

     res.addLayoutLength(origVal, -1.0F);
     res.addLayoutLength(resultStr);

     return ret;
  }

  /**
   * Wrap a name to show it's a "ref" field.
   */
  public static final String getRefName(String refField)
  {
    StringBuffer rname = new StringBuffer(refField.length() + 4);
    rname.append("REF\001").append(refField);
    return rname.toString();
  }

  /**
   * Cache current RTFField object if necessary.
   */
  protected void saveField(XMLDocument xmldoc)
  {
    RTFFormField ehdr = mFldinst.getFormField();

    if (ehdr != null)
    {
      // cache the field
      Hashtable ht = (Hashtable)ContextPool.getContext(xmldoc, 45);
      String fname = ehdr.getFfnameEX();

      if (fname != null && fname.length() > 0 && !ht.containsKey(fname))
      {
        ht.put(ehdr.getFfnameEX(), this);
      }
    }
  }

  /**
   * Cache "ref" field.
   */
  protected static final void saveRefField(XMLDocument xmldoc, Node txt, Node xmlcur,
    String refField, RTFField fld)
  {
    if (refField.length() > 0)
    {
      Hashtable ht = (Hashtable)ContextPool.getContext(xmldoc, 45);
      String refName = getRefName(refField);
      Vector vec;

      if (ht.containsKey(refName))
      {
        vec = (Vector)ht.get(refName);
      }
      else
      {
        vec = new Vector(10);
        ht.put(refName, vec);
      }

      vec.addElement(txt);
      vec.addElement(xmlcur);
      vec.addElement(fld);
    }
  }

  /**
   * Restore cached field.
   */
  protected static final Object restoreField(XMLDocument xmldoc, String fieldName)
  {
    if (fieldName != null)
    {
      Hashtable ht = (Hashtable)ContextPool.getContext(xmldoc, 45);

      // check with cached fields
      if (ht.containsKey(fieldName))
      {
        return (RTFField)ht.get(fieldName);
      }
      else
      {
        // look for bookmarks
        ht = (Hashtable)ContextPool.getContext(xmldoc, 28);
        fieldName = RTFBookmark.wrapBookmark(fieldName);

        if (ht.containsKey(fieldName))
        {
          return ht.get(fieldName);
        }
      }
    }

    return null;
  }

  /**
   * Can handle both text field and field instruction
   */
  public Node getTransformedFO(XMLDocument xmldoc,
    Node txt, Node xmlcur)
  {
     Node ret = getTransformedFO0(xmldoc, txt, xmlcur);

     RTFFormField ehdr = mFldinst == null ? null : mFldinst.getFormField();

     if (ehdr != null)
     {
        // deal with forward references
        String refName = getRefName(ehdr.getFfnameEX());
        Hashtable ht = (Hashtable)ContextPool.getContext(xmldoc, 45);

        if (ht.containsKey(refName))
        {
           Vector vec = (Vector)ht.get(refName);

           for (int i = 0; i < vec.size(); i += 3)
           {
              getTransformedFO0(xmldoc, (Node)vec.elementAt(i),
                 (Node)vec.elementAt(i+1));
           }


           ht.remove(refName);
        }
     }
     return ret;
  }

  /**
   * Get transformed FOs
   */
  protected Node getTransformedFO0(XMLDocument xmldoc,
    Node txt, Node xmlcur)
  {
     Node ret = xmlcur;

     if (mFldinst == null || mFldrslt == null)
     {
        return ret;
     }

     Vector insts = mFldinst.getInstructions();
     saveField(xmldoc);

     switch (mInstruction)
     {
        case HASH_FORMDROPDOWN:
        case HASH_FORMCHECKBOX:
           mFldrslt.setF(mFldinst.getF());
           copyParentFontProps(mFldrslt, mFldinst);
        case HASH_FORMTEXT:
           String currVal = mFldinst.getText(); // instruction text
           String resultStr = mFldrslt.getText();

           mFldrslt.setU();

           RTFFormField ehdr =
              (RTFFormField)mFldinst.getExtension();

           if (currVal.length() != 0 || (ehdr.getFftypetxt() != 0))
           {
              ret = createFieldTransform(xmldoc, txt, xmlcur,
                mFldrslt, ehdr, currVal, resultStr);
           }

           // add the result text as an XLIFF note
           if (resultStr.length() > 0)
           {
              XLIFFUtil.appendXLIFFNote((Element)ret, resultStr);
           }

           break;
        case HASH_MERGEFIELD:
          String fieldName = mFldrslt.getText(); // source field
          mFldrslt.cleanText();

          // treat as a token
          if (fieldName.length() > 0)
          {
             // new field result
             mFldrslt.parseText(RTFTextToken.createTokenString(xmldoc,
                fieldName.substring(1, fieldName.length() - 1)));

             ret = mFldrslt.getTransformedFO(xmldoc, txt, xmlcur);
          }
          else
          {
             // treat as a substitute parameter
             mFldrslt.parseText(RTFTextToken.createTokenString(xmldoc, fieldName));
          }

          break;
        case HASH_SYMBOL:
           copyParentFontProps(mFldrslt, mParent);
           renderSymbol(xmldoc, txt, xmlcur, mGroupProvider.getFontGroup(), mFldinst,
              mFldrslt);
           break;
        case HASH_TOC:
           // remove spacing
           copyParentFontProps(mFldrslt, mParent);
           int saTmp = mFldrslt.getSa();
           mFldrslt.setSa(0);
           ret = super.getTransformedFO(xmldoc, txt, xmlcur);
           ((Element)ret).setAttribute("padding-bottom", twipToPointString(saTmp));
           break;
        case HASH_NUMPAGES:
           mFldrslt.cleanText();

           StringBuffer bufTmp = new StringBuffer(100);
           bufTmp.append("page-number-citation").append(":")
              .append("xdofo").append(":")
              .append("lastpage-joinseq");
           String numPageTokenStr = RTFTextToken.createFOTokenString(xmldoc,
              bufTmp.toString());
           mFldrslt.parseText(numPageTokenStr);
           ret = mFldrslt.getTransformedFO(xmldoc, txt, xmlcur);
           mFldrslt.addLayoutLength(numPageTokenStr, -1.0F);
           mFldrslt.addLayoutLength("000");
           break;
        case HASH_AUTONUM:
           mFldrslt.setFs(mFldinst.getFs());
           return super.getTransformedFO(xmldoc, txt, xmlcur);
        case HASH_HYPERLINK:
          // this is for Contents purpose
          // process after list properties are set
          ret = RTFToc.renderTOC(mFldinst, mFldrslt, mParent, mLi,
            mInstruction == HASH_HYPERLINK, xmldoc, txt, xmlcur);
          break;
        case HASH_PAGE:
           mFldrslt.cleanText();

           String tokenString = RTFTextToken.createFOTokenString(xmldoc,
              "page-number");
           mFldrslt.parseText(tokenString);
           ret = mFldrslt.getTransformedFO(xmldoc, txt, xmlcur);
           mFldrslt.addLayoutLength(tokenString, -1.0F);
           mFldrslt.addLayoutLength("00");
           break;
        case HASH_PAGEREF:
           mFldrslt.setLi(mLi);
           ret = RTFToc.renderTOC(mFldinst, mFldrslt, mParent, mLi,
             mInstruction == HASH_HYPERLINK, xmldoc, txt, xmlcur);
           break;
        case HASH_REF:
          if (insts.size() >= 1)
          {
            String refField = (String)insts.elementAt(0);

            Object rref = restoreField(xmldoc, refField);
            if (rref == null)
            {
               // save current position for future reference
               saveRefField(xmldoc, txt, xmlcur, refField, this);
            }
            else
            {
               if (rref instanceof RTFField)
               {
                 // set current field result to be a ref field first
                 mInRef = true;

                 ret = ((RTFField)rref).getTransformedFO(xmldoc, txt, xmlcur);
                 // set it back after use
                 mInRef = false;
                 return ret;
               }
               else
               {
                 return super.getTransformedFO(xmldoc, txt, xmlcur);
               }
            }

            break;
          }

          // no referenced name: render as an ordinary paragraph
          ret = super.getTransformedFO(xmldoc, txt, xmlcur);
          break;
        case HASH_DATE:
        case HASH_TIME:
          String format = "M/d/yyyy";

          // this is a date field
          for (int i = 0; i < insts.size(); i++)
          {
             String inst = (String)insts.elementAt(i);

             if (inst.startsWith("@ "))
             {
               // format
               int quote = inst.indexOf("\"");
               format  = quote < 0 ? inst.substring(2).trim() :
                  inst.substring(quote + 1, inst.lastIndexOf("\""));
             }
          }

           StringBuffer buf = new StringBuffer(50);
           buf.append("value-of").append(":")
            .append("xdoxslt").append(":")
            .append("sysdate").append("(\"").append(format)
            .append("\", ").append(2)
            .append(")");
           String tmpTokenStr =
               RTFTextToken.createTokenString(xmldoc, buf.toString());
           mFldrslt.cleanText();
           mFldrslt.parseText(tmpTokenStr);
           return mFldrslt.getTransformedFO(xmldoc, txt, xmlcur);
        case HASH_INCLUDEPICTURE:
          // process external graphic images
          String imgLoc = null;

          for (int i = 0; i < insts.size(); i++)
          {
            String str = (String)insts.elementAt(i);
            // try to find a quoted string
            int start = str.indexOf("\"");

            if (start >= 0)
            {
              imgLoc = str.substring(start + 1, str.lastIndexOf("\""));
              break;
            }
          }

          if (imgLoc == null && insts.size() > 0)
          {
            // if no matched path, assume the first one is the location of the image
            imgLoc = (String)insts.elementAt(0);
          }

          Element wrapperElem = FOTemplate.createFOElement(xmldoc, "inline");
          Element imgElem = FOTemplate.createFOElement(xmldoc, "external-graphic");
          StringBuffer buf1 = new StringBuffer(imgLoc.length() + 10);

          buf1.append("url('").append(imgLoc).append("')");

          imgElem.setAttribute("src", buf1.toString());
          wrapperElem.appendChild(imgElem);
          xmlcur.appendChild(wrapperElem);

          break;
        case HASH_SET:
          // parse settings
          if (insts.size() > 0)
          {
            parseSetting(xmldoc, (String)insts.elementAt(0));
          }

          break;
        case HASH_SHAPE:
          mFldrslt.removeLastImage();
          return mFldrslt.getTransformedFO(xmldoc, txt, xmlcur);

        default:
           ret = super.getTransformedFO(xmldoc, txt, xmlcur);
           break;
     }

     return ret;
  }

  /**
   * Get next available variable name
   */
  public static final String getNextVariableName(Object xmldoc)
  {
     Hashtable ht = (Hashtable)ContextPool.getContext(xmldoc, 7);
     Integer obj = (Integer)ht.get(FIELD_VARIABLE_NAME);
     int ret = obj == null ? 1 : ((obj.intValue()) + 1);
     ht.put(FIELD_VARIABLE_NAME, new Integer(ret));

     return "fv" + ret;
  }

  /**
   * Get current variable name
   */
  public static final String getCurrentVariableName(Object xmldoc)
  {
     Hashtable ht = (Hashtable)ContextPool.getContext(xmldoc, 7);
     Integer obj = (Integer)ht.get(FIELD_VARIABLE_NAME);
     return "fv" + obj;
  }

  /**
   * Convert string into a hash value
   */
  protected static final int hashValue(String str)
  {
    int ret = 0;

    for (int i = 0; i < str.length(); i++)
    {
      ret = 31 * ret + (int)str.charAt(i);
    }

    return ret;
  }

  /**
   * Convert string into a hexadecimal hash value
   */
  public static final String hashValueHex(String str)
  {
    return Integer.toHexString(hashValue(str));
  }
}
