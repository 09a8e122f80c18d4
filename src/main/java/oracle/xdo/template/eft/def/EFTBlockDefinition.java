/*
 * Generates XSL that fills out a block of message text to a set size with a filler character.
 * initializeBlockVariable runs at the block's start: it records where the block begins in the
 * MESSAGE variable and creates a per-block record counter. finalizeBlock (through
 * appendTemplateCall) runs at the end: it emits the filler-character template and then a call to
 * _BLOCK_FILLER with the block bounds, size, fill character, record lengths and counter.
 * blockStatus tracks progress through these steps and is readable by callers.
 */
package oracle.xdo.template.eft.def;

import oracle.xdo.template.eft.EFTTextTokenTypes;
import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class EFTBlockDefinition extends EFTDefinition 
  implements EFTTextTokenTypes, XSLFOConstants
{
  /**
   * Values for blockStatus. Only initializeBlockVariable changes it here, to
   * EFT_BLOCK_STATUS_INITALIZED; any other value comes from the constructor or setBlockStatus.
   */
  public static final int EFT_BLOCK_STATUS_ACTIVE = 100;
  public static final int EFT_BLOCK_STATUS_INITALIZED = 200;
  public static final int EFT_BLOCK_STATUS_RECORDLENGTH_SET = 300;
  public static final int EFT_BLOCK_STATUS_NOTACTIVE = 0;
  
  private String mLastTemplateName = "MESSAGE";
  
  private int blockStatus=0;
  private Element rootTemplate;
  private boolean mDebugMode=false;
  
  /**
   * Takes boxed arguments because EFTDefinitionFactory's Vector-based newInstance finds
   * constructors by the runtime classes of its arguments, so it must pass a Boolean and then an
   * Integer.
   */
  public EFTBlockDefinition(Boolean InDebugMode, Integer blockStatus)
  {
    this.mDebugMode=InDebugMode;
    this.blockStatus=blockStatus;
  }

  public void setLastTemplateName(String templateName)
  {
      mLastTemplateName = templateName;
  }
  
  public String getLastTemplateName()
  {
      return mLastTemplateName;
  }
  
  public int getBlockStatus(){
    return this.blockStatus;
  }

  public void setBlockStatus(int blockStatus){
    this.blockStatus=blockStatus;
  }

  
  //Trims the value and replaces the back tick character,
  //which represents a single quote in the Filler Character parameter.
  public void setParameter(String name, String value) {
      // This applies to every parameter, not only the filler character: each value is trimmed and
      // every backtick becomes a quote.
      super.setParameter(name, value.trim().replace('`','\''));
  }
  
  /**
   * Appends a call to _BLOCK_FILLER_CHAR_<name> into current and builds that template from FILLER
   * CHARACTER. The template goes under the document root and is also what is returned, not the
   * current element passed in.
   */
  public Element getXSL(XMLDocument doc, Element current)
  {
    String exp = getParameter("FILLER CHARACTER");
    XSLFunction.appendCall(doc, current, "_BLOCK_FILLER_CHAR_" + getName());
    boolean lengthCheck = false;
      // A single character is made into a string literal. Anything longer is parsed as an
      // expression whose result may be empty, so only that branch gets the length check below.
      if(exp.length() == 1)
      {
          if(exp.equals("'"))
          {
              // A lone quote is doubled inside the literal, giving ''''. For example, a filler of
              // ` becomes ' in setParameter and ends up here.
              exp = "''";
          }
          current = _esfc.parse("'" + exp + "'",
              "_BLOCK_FILLER_CHAR_" + getName(), -1, null, null,
              "_BLOCK_FILLER_CHAR_" + getName());
      }
      else
      {
          if(exp.length() == 0)
          {
              // An empty filler is parsed as the empty literal ''.
              exp = "''";
          }
          current = _esfc.parse(exp,
            "_BLOCK_FILLER_CHAR_" + getName(), -1, null, null,
            "_BLOCK_FILLER_CHAR_" + getName());
          lengthCheck = true;
      }
      // At run time, a result shorter than one character is replaced by xdoxslt:questionMark(1).
      // For block B1 the test reads string-length(string(xdoxslt:get_variable($_XDOCTX,
      // '_BLOCK_FILLER_CHAR_B1'))) < 1.
      if(lengthCheck)
      {
          StringBuffer sb = new StringBuffer(100);
          sb.append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '"). //NOI18N
            append("_BLOCK_FILLER_CHAR_").append(getName()).append("'))) < 1");
          Element xslIf = XSLFunction.appendIf(doc, current, "string-length(string(" +
            sb.toString());
          sb = new StringBuffer(100);
          sb.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '").
          append("_BLOCK_FILLER_CHAR_").append(getName()).append("',").append("xdoxslt:").
          append("questionMark(1))");
          XSLFunction.appendValueOf(doc, xslIf, sb.toString());
      }
    current.appendChild(new XMLComment("Block Filler Character Definition Template: "+getName()));
    doc.getDocumentElement().appendChild(current);

    return current;
  }

  /**
   * The call to BLK_START_<name>_BC is appended before the create_block_counter value-of, so at
   * run time BLK_<name>_BC_V is zeroed and BLK_<name>_BEGIN takes MESSAGE's current value first.
   * Only then is the counter BLK_<name>_BC built from that zeroed variable.
   */
  public void initializeBlockVariable(XMLDocument doc, Element context)
  {
    XSLFunction.appendCall(doc, context, new String("BLK_START_"+getName()+"_BC"));
    StringBuffer sb = new StringBuffer(100);
    sb.append("xdoxslt:").append("create_block_counter($").append("_XDOCTX").append(", string('"). //NOI18N
      append("BLK_").append(getName()).append("_BC").append("'), number(0), ").
      append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", 'BLK_").
      append(getName()).append("_BC").append("_V'), number(1))");
    XSLFunction.appendValueOf(doc, context, sb.toString());

    Element template = XSLFunction.createXSLElement(doc, "template");
    template.setAttribute("name", "BLK_START_"+getName()+"_BC"); //NO18N
    XSLFunction.appendValueOf(doc, 
      template, new String("xdoxslt:set_variable($_XDOCTX, 'BLK_"+getName()+"_BC"+"_V', 0)"));
      //start of block for this template is the message
      sb = new StringBuffer(100);
      sb.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '"). //NOI18N
      append("BLK_").append(getName()).append("_BEGIN',").append("xdoxslt:").
      append("get_variable($").append("_XDOCTX").append(", '").append("MESSAGE").append("'))");
    XSLFunction.appendValueOf(doc, template, sb.toString());
    // Inserted ahead of the root's current last child rather than appended. With no children, DOM
    // insertBefore with a null reference appends.
    doc.getDocumentElement().insertBefore(template, doc.getDocumentElement().getLastChild());

    blockStatus=EFT_BLOCK_STATUS_INITALIZED;

  }

  /**
   * Must come after initializeBlockVariable, because the call built here reads BLK_<name>_BEGIN
   * and the BLK_<name>_BC counter that it sets up.
   */
  public void finalizeBlock(XMLDocument doc, Element context)
  {
    appendTemplateCall(doc,context);
  }

   public void appendTemplateCall(XMLDocument doc, Element context)
    {
      // The filler-character call lands in context before the _BLOCK_FILLER call, so the variable
      // read as BLOCK_FILL_CHAR is already set. The template getXSL returns is not needed here.
      getXSL(doc,context);

      StringBuffer sb = new StringBuffer(100);
      sb.append("xdoxslt:").append("get_variable($").append("_XDOCTX").append(", '"). //NO18N
        append("_BLOCK_FILLER_CHAR_").append(getName()).append("')");

      Element tmplCall = XSLFunction.appendCall(doc, context, "_BLOCK_FILLER");

      XSLFunction.appendWithParam(doc, tmplCall, "BLOCK_BEGIN",
        new String("string(xdoxslt:get_variable($_XDOCTX, 'BLK_"+getName()+"_BEGIN'))"));

      // The block spans from the MESSAGE value saved at its start to MESSAGE's value at this
      // point.
      XSLFunction.appendWithParam(doc, tmplCall, "BLOCK_END",
        new String("string(xdoxslt:get_variable($_XDOCTX, 'MESSAGE'))"));

      // BLOCK SIZE text is inserted unparsed; for example, 512 yields number(512).
      XSLFunction.appendWithParam(doc, tmplCall, "BLOCK_SPAN",
        "number("+getParameter("BLOCK SIZE")+")");

      XSLFunction.appendWithParam(doc, tmplCall, "BLOCK_FILL_CHAR",
        "string("+sb.toString()+")");

        XSLFunction.appendWithParam(doc, tmplCall, "BLOCK_RECORD_LENGTH",
        new String("number(xdoxslt:get_variable($_XDOCTX, 'BLOCK_RECORD_LENGTH'))"));
        
        XSLFunction.appendWithParam(doc, tmplCall, "RECORD_BREAK_LENGTH",
        new String("number(xdoxslt:get_variable($_XDOCTX, 'RECORD_BREAK_LENGTH'))"));

      XSLFunction.appendWithParam(doc, tmplCall, "BLOCK_RECORD_COUNTER",
        new String("xdoxslt:block_counter($_XDOCTX,'BLK_"+getName()+"_BC"+"')"));

    }

}
