package oracle.xdo.template.rtf.field;

import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.RTFTextToken;
import oracle.xdo.template.rtf.RTFTextTokenTypes;
import oracle.xdo.template.rtf.group.RTFFontGroup;
import oracle.xdo.template.rtf.shape.RTFShape;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RTFField extends RTFParagraph implements RTFTextTokenTypes {

  protected boolean mFldedit;
  protected RTFFieldInstruction mFldinst;
  protected RTFFieldResult mFldrslt;
  protected RTFParagraph mParent;
  protected boolean mInRef = false;
  protected int mInstruction = 0;

  public static final int FMT_STRING = 0;
  public static final int FMT_NUMBER = 1;
  public static final int FMT_DATE = 2;
  public static final int FMT_BOOLEAN = 3;
  public static final int FMT_SELECTION = 4;

  public RTFField(RTFParagraph parent) {
    mFldedit = false;
    mParent = parent;
  }

  public void setFldedit() {
    mFldedit = true;
  }

  public void setFldinstEX() {
    mFldinst = new RTFFieldInstruction();
    this.mExt = mFldinst;
    setCallBack();
  }

  public void setShapeParagraphs(Element paragraphs) {
    RTFProperty property = mFldrslt.getExtension();
    if (property instanceof RTFShape) {
      ((RTFShape)property).setShapeParagraphs(paragraphs);
    }
  }

  public RTFFieldInstruction getFldinst() {
    return mFldinst;
  }

  public RTFFieldResult getFldrslt() {
    return mFldrslt;
  }

  public void setInstruction(int inst) {
    mInstruction = inst;
  }

  public void setFldrslt() {
    if (mFldinst != null) {
      mFldinst.parseInstruction();
      mInstruction = hashValue(mFldinst.getInstructionName().trim());
    }
    boolean useMulti = false;

    if (mInstruction == HASH_HYPERLINK) {
      Vector insts = mFldinst.getInstructions();
      if (insts.size() > 0 &&
        ((String)insts.elementAt(0)).indexOf("l \"_Toc") < 0) {
        useMulti = true;
      }
    }


    if (useMulti) {
      mFldrslt = new RTFMultiFieldResult();
    } else {
      mFldrslt = new RTFFieldResult();
    }
    copyParentProps(mFldrslt, mParent);
    this.mExt = mFldrslt;
    setCallBack();
  }

  public static final void parseSetting(XMLDocument doc,
                                         String setting) {
    StringTokenizer st = new StringTokenizer(setting, " ");
    if (st.countTokens() >= 2) {
      String name = st.nextToken();
      String value = st.nextToken();
      if (value.startsWith("\"")) {
        value = value.substring(1, value.length() - 1);
      }
      // global settings context
      Hashtable settings =
        (Hashtable)ContextPool.getContext(doc, 7);
      if ("delimiter".equalsIgnoreCase(name)) {
        char[] cs = value.toCharArray();
        if (cs.length >= 2) {
          settings.put("token_start", new String(cs, 0, cs.length / 2));
          settings.put("token_end", new String(cs, cs.length / 2,
                                               cs.length / 2));
        }
      } else if ("header_height".equalsIgnoreCase(name)) {
        settings.put("headermHeight", value);
      } else if ("footer_height".equalsIgnoreCase(name)) {
        settings.put("footermHeight", value);
      } else {
        Logger.log("WARNING: Unsupported global setting: " + name,
                    5);
      }
    }
  }

  protected final static void copyParentProps(RTFParagraph dest,
                                              RTFParagraph src) {
    dest.setLi(src.getLi());
    dest.setRi(src.getRi());
    dest.setFi(src.getFi());
    dest.setSb(src.getSb());
    dest.setSa(src.getSa());
    dest.setSbauto(src.getSbauto());
    dest.setSaauto(src.getSaauto());
    dest.setSl(src.getSl());
    dest.setSlmult(src.getSlmult());
    dest.setF(src.getF());
    dest.setFs(src.getFs());
    dest.setHAlign(src.getHAlign());
    dest.setMeetTab(src.getMeetTab());
    dest.setCf(src.getCf());
    dest.setCbpat(src.getCbpat());
    dest.setHighlight(src.getHighlight());
    dest.setListStatus(src.getListStatus());

    if (src.getIntbl()) {
      dest.setIntbl();
    }
    if (src.getB()) {
      dest.setB();
    }
    if (src.getI()) {
      dest.setI();
    }
    if (src.getUl()) {
      dest.setUl();
    }
    dest.setTabStops(src.getTabStops());
    dest.setStyleName(src.getStyleName());
  }

  protected final static void copyParentFontProps(RTFParagraph dest,
                                                  RTFParagraph src) {
    if (src.getI()) {
      dest.setI();
    }
    if (src.getB()) {
      dest.setB();
    }
    if (src.getV()) {
      dest.setV();
    }
    if (src.getUl()) {
      dest.setUl();
    }
    dest.setFs(src.getFs());
  }

  protected final static void renderSymbol(XMLDocument doc,
                                           Node start, Node current,
                                           RTFFontGroup fonts,
                                           RTFFieldInstruction inst,
                                           RTFFieldResult rslt) {
    Vector insts = inst.getInstructions();

    byte[] c = new byte[1];
    try {
      c[0] = (byte)Integer.parseInt((String)insts.elementAt(0));
      rslt.parseText(RTFTextToken.escapeCharacter(doc,
        new String(c, "iso-8859-1")));
    } catch (Exception e) {
      return;
    }
    rslt.getTransformedFO(doc, start, current);
  }

  protected final static String getTrueAndFalseChar(XMLDocument doc) {
    char[] tf = new char[] {'\u25C8', '\u25C7'};
    String prop = ContextPool.getProperty(doc, "rtf-checkbox-glyph");
    StringTokenizer st = new StringTokenizer(prop, ";");
    if (st.countTokens() == 3) {
      // skip the font name
      st.nextToken();
      try {
        tf[0] = (char)Integer.parseInt(st.nextToken());
        tf[1] = (char)Integer.parseInt(st.nextToken());
      } catch (Exception e) {
        Logger.log(e, 5);
      }
    }
    return new String(tf);
  }

  protected final static String wrapWithVariable(XMLDocument doc, String s,
                                                 String name,
                                                 int fmttype,
                                                 String format, int maxlen,
                                                 boolean useMSFormat) {
    StringBuffer sb = new StringBuffer(s.length() + 200);
    sb.append("<").append("xsl").append(":").append("variable").
      append(" ").append("xdofo").append(":").append("ctx").append("=\"inlines\" ").
      append("xdofo").append(":").append("ctx2").append("=\"").append("wrapper").append("\" ").
      append("name").append("=\"").append(name).
      append("\">");
    int l = sb.length();
    sb.append("<").append("xdofo").append(":").append("pop-adjustable-context").append(" ").
      append("xdofo").append(":").append("ctx").append("=\"").append("treatment").append("\"/>");
    sb.append("<").append("xsl").append(":").append("value-of").append(" ").
      append("select").append("=\"");
    if (fmttype == FMT_NUMBER) {
      if (useMSFormat && s.indexOf("<?format-number:") < 0) {
        sb.append("xdoxslt").append(":").append("ms_format_number($").append("_XDOXSLTCTX").append(", $").append(name).append(", '").append(format.replace('\'', '\u0001').replace('\"', '\u0002')).append("')\"/>");
      } else {
        sb.append("$").append(name).append("\"/>");
      }
    } else if (fmttype == FMT_DATE) {
      if (useMSFormat) {
        sb.append("xdoxslt").append(":").append("ms_format_date($").append("_XDOXSLTCTX").
          append(", string($").
          append(name).append("), '").append(format.replace('\'', '\u0001').
                                              replace('\"', '\u0002')).append(
          "')\"/>");
      } else {
        sb.append("xdoxslt").append(":").append("xdo_format_date($").append("_XDOXSLTCTX").append(", string($").append(name).append("), 'MEDIUM')\"/>");
      }
    } else if (fmttype == FMT_BOOLEAN) {
      StringBuffer sb2 = new StringBuffer(100);
      sb.insert(l, sb2.toString());
      String tf = getTrueAndFalseChar(doc);
      sb.append("xdoxslt").append(":").append("ifelse(string($").append(name).append(")='true', '").append(tf.charAt(0)).append("', '").append(tf.charAt(1)).append("')\"/>");
    } else if (fmttype == FMT_SELECTION) {
      sb.append("string(").append(format).append(
        "[number(concat('0', $").append(name).append("))])\"/>");
    } else {
      if (maxlen > 0) {
        sb.append("substring(");
      }
      sb.append("xdoxslt").append(":").append("ms_format_string($").append("_XDOXSLTCTX").append(", string($").append(name).append("), '").append(format).append("')");
      if (maxlen > 0) {
        sb.append(", 1, ").append(maxlen).append(")");
      }
      sb.append("\"/>");
    }
    sb.append(s).append("</").append("xsl").append(":").append("variable").append(">");

    return sb.toString();
  }

  protected final static String createSelectionVariable(String s,
                                                        XMLDocument doc,
                                                        Vector selection) {
    String oname = getNextVariableName(doc);

    // the options variable is inserted at the top of the first template
    Element options = FOTemplate.createXSLElement(doc, "variable");
    options.setAttribute("name", oname);
    NodeList nl =
      doc.getElementsByTagName("xsl" + ":" + "template");
    Element rt = (Element)nl.item(0);
    rt.insertBefore(options, rt.getFirstChild());

    for (int i = 0; i < selection.size(); i ++) {
      Element option = FOTemplate.createNullElement(doc, oname);
      options.appendChild(option);
      option.appendChild(doc.createTextNode((String)selection.elementAt(i)));
    }

    return "ora:node-set($" + oname + ")/" + oname;
  }

  protected final static Node createFieldTransform(XMLDocument doc, Node start,
                                                   Node current,
                                                   RTFFieldResult rslt,
                                                   RTFFormField ff, String key,
                                                   String rst) {
    int formtype = ff.getFftype();
    int txttype = ff.getFftypetxt();
    int maxlen = ff.getFfmaxlen();
    String fieldname = ff.getFfnameEX();
    String format = ff.getFfformatEX();

    rslt.setMeetTab(true);
    rslt.cleanText();
    Node context = current;
    int fmttype = FMT_STRING;
    StringBuffer sb = new StringBuffer(100);

    String s = key;
    if (formtype == 0 &&
        s.trim().length() > 0 ||
        txttype == 3 ||
        txttype == 4) {
      switch (txttype) {
      case 1:
        // number
        s = wrapWithVariable(doc, s, getNextVariableName(doc),
                             FMT_NUMBER, format,
                             maxlen, !"".equals(format.trim()));
        break;
      case 2:
        // date
        s = wrapWithVariable(doc, s, getNextVariableName(doc),
                             FMT_DATE, format,
                             maxlen, !"".equals(format.trim()));
        break;
      case 3:
      case 4:
        // current date or time when no key is given
        if ("".equals(s.trim())) {
          if (!"".equals(format)) {
            sb.append("value-of").append(":").
              append("xdoxslt").append(":").
              append("ms_sysdate($").append("_XDOXSLTCTX").append(", \"").append(format).
              append("\")");
          } else {
            sb.append("value-of").append(":").
              append("xdoxslt").append(":").
              append("xdo_format_sysdate($").append("_XDOXSLTCTX").append(", \"SHORT\")");
          }
          s = RTFTextToken.createTokenString(doc, sb.toString());
        }
        break;
      case 5:
        // calculation from the default text
        s = ff.getFfdeftextEX();
        if (s.length() > 0) {
          RTFFormula formula = new RTFFormula(s);
          formula.getTransformedFO(doc, start, current);
          s = "<xsl:value-of select=\"$" + formula.getFinalResultVar() + "\"/>";
        }
        break;
      default:
        if (maxlen > 0 ||
            !"".equals(format.trim())) {
          s = wrapWithVariable(doc, s, getNextVariableName(doc),
                               FMT_STRING, format,
                               maxlen, true);
        }
        break;
      }
    } else if (formtype == 1) {
      // checkbox
      rslt.setF(-2);
      s = wrapWithVariable(doc, s, getNextVariableName(doc), FMT_BOOLEAN,
                           format, rslt.getFs(), true);
    } else if (formtype == 2) {
      // dropdown
      format = createSelectionVariable(s, doc, ff.getFflEX());
      s = wrapWithVariable(doc, s, getNextVariableName(doc), FMT_SELECTION,
                           format, maxlen, true);
    }

    rslt.parseText(s);
    rslt.setXMLText(true);
    context = rslt.getTransformedFO(doc, start, current);
    rslt.addLayoutLength(key, -1.0F);
    rslt.addLayoutLength(rst);

    return context;
  }

  protected final Node createXDOFOFormElement(XMLDocument doc, Node start,
                                            Node current,
                                            RTFFieldResult rslt,
                                            RTFFormField ff, String formname) {
    int formtype = ff.getFftype();
    int txttype = ff.getFftypetxt();
    int maxlen = ff.getFfmaxlen();
    Node context = current;
    String fieldname = ff.getFfnameEX();
    String defaultValue = ff.getFfdeftextEX();
    String helpText = ff.getFfhelptextEX();
    Vector selections = ff.getFflEX();
    String listOfValue = "^";
    for (int a = 0; a < selections.size(); a++) {
      listOfValue += selections.get(a).toString() + "^";
    }
    if (listOfValue.endsWith("^")) {
      listOfValue = listOfValue.substring(0, listOfValue.length() - 1);
    }
    Element formElement = FOTemplate.createXDOFOElement(doc,
      formname);

    if (fieldname.length() > 0) {
      formElement.setAttribute("xdofo:field-name", fieldname);
    }
    if (defaultValue.length() > 0) {
      formElement.setAttribute("xdofo:default-value", defaultValue);
    }

    if (listOfValue.length() > 0) {
      formElement.setAttribute("xdofo:lov", listOfValue);
    }

    if (helpText.length() > 0) {
      formElement.setAttribute("xdofo:help-text", helpText);
    }

    Node lastChild = context.getLastChild();
    if (lastChild != null) {
      NamedNodeMap attr_map = lastChild.getAttributes();

      for (int i=0; i < attr_map.getLength(); i++) {
        Node temp = attr_map.item(i);
        formElement.setAttribute(temp.getNodeName(), temp.getNodeValue());
      }
      context.appendChild(formElement);
    }

    return context;
  }

  static private final String REFTAG = "REF\u0001";

  public static final String getRefName(String name) {
    StringBuffer sb = new StringBuffer(name.length() + 4);
    return sb.append(REFTAG).append(name).toString();
  }

  protected void saveField(XMLDocument doc) {
      RTFFormField formfield = mFldinst.getFormField();
      if (formfield != null) {
          Hashtable ht =
              (Hashtable)ContextPool.getContext(doc, 45);
          String name = formfield.getFfnameEX();
          if (name != null && name.length() > 0 &&
              !ht.containsKey(name)) {
              ht.put(formfield.getFfnameEX(), this);
          }
      }
  }

  protected final static void saveRefField(XMLDocument doc, Node start,
                                     Node current, String name,
                                     RTFField field) {
    if (name.length() > 0) {
      Hashtable ht =
        (Hashtable)ContextPool.getContext(doc, 45);
      Vector refs;
      String key = getRefName(name);
      if (ht.containsKey(key)) {
        refs = (Vector)ht.get(key);
      } else {
        refs = new Vector(10);
        ht.put(key, refs);
      }
      refs.addElement(start);
      refs.addElement(current);
      refs.addElement(field);
    }
  }

  protected final static Object restoreField(XMLDocument doc, String name) {
    if (name != null) {
      Hashtable ht =
       (Hashtable)ContextPool.getContext(doc, 45);
      if (ht.containsKey(name)) {
        return (RTFField)ht.get(name);
      } else {
          Hashtable list =
              (Hashtable)ContextPool.getContext(doc, 28);
          String bookmark = RTFBookmark.wrapBookmark(name);
          if (list.containsKey(bookmark)) {
              return list.get(bookmark);
          }
      }
    }
    return null;
  }

  @Override
  public Node getTransformedFO(XMLDocument doc, Node start,
                               Node current) {
      Node ctx = getTransformedFO0(doc, start, current);
      RTFFormField ffield = mFldinst == null ? null : mFldinst.getFormField();
      if (ffield != null) {
          String key = getRefName(ffield.getFfnameEX());
          Hashtable ht =
              (Hashtable)ContextPool.getContext(doc, 45);
          if (ht.containsKey(key)) {
              // render the REF fields that were seen before this field
              Vector refs = (Vector)ht.get(key);
              for (int i = 0; i < refs.size(); i += 3) {
                  getTransformedFO0(doc, (Node)refs.elementAt(i),
                                    (Node)refs.elementAt(i+1));
              }
              ht.remove(key);
          }
      }
      return ctx;
  }

  protected Node getTransformedFO0(XMLDocument doc, Node start,
                                   Node current) {
    Node context = current;
    if (mFldinst != null && mFldrslt != null) {
      Vector insts = mFldinst.getInstructions();
      saveField(doc);

      switch(mInstruction) {
      case HASH_FORMTEXT :
      case HASH_FORMCHECKBOX :
      case HASH_FORMDROPDOWN : {
        if (mInstruction != HASH_FORMTEXT) {
          mFldrslt.setF(mFldinst.getF());
          copyParentFontProps(mFldrslt, mFldinst);
        }

        String key = mFldinst.getText();
        String rst = mFldrslt.getText();

            Properties docvarProperties = (Properties)ContextPool.getContext(doc, 47);
            if (docvarProperties != null) {
                String refkey = key;
                String starttoken = "?<ref:";
                String endtoken = "?>";

                if (refkey.startsWith("<?ref:")) {
                    int startpos = starttoken.length();
                    refkey = refkey.substring(startpos, refkey.indexOf(endtoken));
                }
                if (docvarProperties.containsKey(refkey)) {
                    key = docvarProperties.getProperty(refkey).toString();
                }
            }

        mFldrslt.setU();
        RTFFormField ff = (RTFFormField)mFldinst.getExtension();
        if (key.length() == 0 && ff.getFftypetxt() == 0) {
            String formname = "";
            if (ff.getFftype() == 0) {
                formname = "form-textfield";
            } else if (ff.getFftype() == 1) {
                formname = "form-checkbox";
            } else if (ff.getFftype() == 2) {
                formname = "form-combobox";
            }
            context = createXDOFOFormElement(doc, start, current,
                                             this.mFldrslt,
                                             ff, formname);
        } else {
            context = createFieldTransform(doc, start, current,
                                           this.mFldrslt,
                                           ff, key, rst);
        }
        // add XLIFF

        if (rst.length() > 0) {
          XLIFFUtil.appendXLIFFNote((Element)context, rst);
        }
        break;
      }
      case HASH_REF: {
        if (insts.size() >= 1) {
          String name = (String)insts.elementAt(0);
          Object field = restoreField(doc, name);
          if (field != null) {
              if (field instanceof RTFField) {
                  mInRef = true;
                  context = ((RTFField)field).getTransformedFO(doc, start,
                          current);
                  mInRef = false;
              } else {
                  context = super.getTransformedFO(doc, start, current);
              }
              break;
          } else {
              // save for processing once the referenced field is rendered
              saveRefField(doc, start, current, name, this);
              break;
          }
        }
        context = super.getTransformedFO(doc, start, current);
        break;
      }
      case HASH_MERGEFIELD: {
        String text = mFldrslt.getText();
        mFldrslt.cleanText();
        if (text.length() > 0) {
          mFldrslt.parseText(RTFTextToken.createTokenString(doc, text.substring(1, text.length() - 1)));
          context = mFldrslt.getTransformedFO(doc, start, current);
        } else {
          mFldrslt.parseText(RTFTextToken.createTokenString(doc, text));
        }
        break;
      }
      case HASH_INCLUDEPICTURE: {
        String url = null;
        for (int i = 0; i < insts.size(); i ++) {
          String v = (String)insts.elementAt(i);
          int idx = v.indexOf("\"");
          if (idx >= 0) {
            url = v.substring(idx + 1, v.lastIndexOf("\""));
            break;
          }
        }
        if (url == null && insts.size() > 0) {
          url = (String)insts.elementAt(0);
        }
        Element inline = FOTemplate.createFOElement(doc, "inline");
        Element img = FOTemplate.createFOElement(doc, "external-graphic");
        StringBuffer sb = new StringBuffer(url.length() + 10);
        sb.append("url('").append(url).append("')");
        img.setAttribute("src", sb.toString());
        inline.appendChild(img);
        current.appendChild(inline);
        break;
      }
      case HASH_HYPERLINK:
        context = RTFToc.renderTOC(mFldinst, mFldrslt, mParent, mLi,
                                   mInstruction == HASH_HYPERLINK,
                                   doc, start, current);
        break;
      case HASH_SYMBOL:
        copyParentFontProps(mFldrslt, mParent);
        renderSymbol(doc, start, current, this.mGroupProvider.getFontGroup(),
                     mFldinst, mFldrslt);
        break;
      case HASH_PAGEREF:
        mFldrslt.setLi(mLi);
        context = RTFToc.renderTOC(mFldinst, mFldrslt, mParent, mLi,
                                   mInstruction == HASH_HYPERLINK,
                                   doc, start, current);
        break;
      case HASH_PAGE: {
        mFldrslt.cleanText();
        String pns = RTFTextToken.createFOTokenString(doc,
          new StringBuffer("page-number").toString());
        mFldrslt.parseText(pns);
        context = mFldrslt.getTransformedFO(doc, start, current);
        mFldrslt.addLayoutLength(pns, -1.0F);
        mFldrslt.addLayoutLength("00");
        break;
      }
      case HASH_NUMPAGES: {
        mFldrslt.cleanText();
        StringBuffer refsb = new StringBuffer(100);
        refsb.append("page-number-citation").
          append(":").
          append("xdofo").append(":").
          append("lastpage-joinseq");
        String nops =
          RTFTextToken.createFOTokenString(doc, refsb.toString());

        mFldrslt.parseText(nops);
        context = mFldrslt.getTransformedFO(doc, start, current);
        mFldrslt.addLayoutLength(nops, -1.0F);
        mFldrslt.addLayoutLength("000");
        break;
      }
      case HASH_DATE:
      case HASH_TIME: {
        String format = "M/d/yyyy";
        String inst = null;
        for (int i = 0; i < insts.size(); i ++) {
          inst = (String)insts.elementAt(i);
          if (inst.startsWith("@ ")) {
            int quote = inst.indexOf("\"");
            format = quote < 0 ? inst.substring(2).trim() :
              inst.substring(quote + 1, inst.lastIndexOf("\""));
          }
        }

        StringBuffer sb = new StringBuffer(50);
        sb.append("value-of").
          append(":").
          append("xdoxslt").append(":").append("sysdate(\"").
          append(format).
          append("\", ").
          append(2).append(")");

        String dates =
          RTFTextToken.createTokenString(doc, sb.toString());
        mFldrslt.cleanText();
        mFldrslt.parseText(dates);

        context = mFldrslt.getTransformedFO(doc, start, current);
        break;
      }
      case HASH_SET:
        if (insts.size() > 0) {
          parseSetting(doc, (String)insts.elementAt(0));
        }
        break;
      case HASH_TOC: {
        copyParentFontProps(mFldrslt, mParent);
        int sa = mFldrslt.getSa();
        mFldrslt.setSa(0);
        context = super.getTransformedFO(doc, start, current);
        ((org.w3c.dom.Element)context).setAttribute("padding-bottom",
                                                  twipToPointString(sa));
        break;
      }
      case HASH_AUTONUM:
        mFldrslt.setFs(mFldinst.getFs());
        context = super.getTransformedFO(doc, start, current);
        break;
      case HASH_SHAPE:
          mFldrslt.removeLastImage();
          context = mFldrslt.getTransformedFO(doc, start, current);
          break;
      default :
        context = super.getTransformedFO(doc, start, current);
      }
    }
    return context;
  }

  private final static String FIELD_VARIABLE_NAME = "_FVN";

  public final static String getNextVariableName(Object key) {
    int i;
    Hashtable globalSetting =
        (Hashtable) ContextPool.getContext(key, 7);
    Integer vcount = (Integer) globalSetting.get(FIELD_VARIABLE_NAME);
    if (vcount == null) {
        i = 1;
    } else {
        i = vcount.intValue() + 1;
    }
    globalSetting.put(FIELD_VARIABLE_NAME, new Integer(i));
    return "fv" + i;
  }

  public final static String getCurrentVariableName(Object key) {
      Hashtable globalSetting =
          (Hashtable) ContextPool.getContext(key, 7);
      Integer vcount = (Integer) globalSetting.get(FIELD_VARIABLE_NAME);
      return "fv" + vcount;
  }

  protected final static int hashValue(String s) {
    int t = 0;
    for (int i = 0; i < s.length(); i ++) {
      t = 31 * t + s.charAt(i);
    }
    return t;
  }

  public final static String hashValueHex(String s) {
      return Integer.toHexString(hashValue(s));
  }

  // hashValue() of the field instruction names
  public final static int HASH_FORMTEXT = 1257258993;
  public final static int HASH_FORMCHECKBOX = 1870859399;
  public final static int HASH_FORMDROPDOWN = -98093867;
  public final static int HASH_MERGEFIELD = -599864382;
  public final static int HASH_SYMBOL = -1834194536;
  public final static int HASH_HYPERLINK = -757077946;
  public final static int HASH_PAGE = 2448015;
  public final static int HASH_PAGEREF = -85548156;
  public final static int HASH_REF = 81011;
  public final static int HASH_NUMPAGES = -1091012610;
  public final static int HASH_SET = 81986;
  public final static int HASH_DATE = 2090926;
  public final static int HASH_TIME = 2575053;
  public final static int HASH_INCLUDEPICTURE = -768942250;
  public final static int HASH_AUTONUM = 71681879;
  public final static int HASH_SHAPE = 78862209;
  public final static int HASH_TOC = 83240;
}
