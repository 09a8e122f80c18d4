/*
 * Wraps generated field output in a run-time condition. The constructor stores the document, the
 * insertion element and the condition expression. parseDisplayCondition emits a call to a template
 * parsed from that expression, opens an xsl:if on its result variable, and returns that element so
 * field output can go inside. getXSL is called afterwards to climb back out and return the element
 * where output resumes. In debug mode the if sits in an xsl:choose, and getXSL fills its when
 * branch using the length summed through incrementDisplayLengthParameter.
 */
package oracle.xdo.template.eft.def;

import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class EFTFieldDisplayCondition extends EFTDefinition
{
    // Constants -------------------------------------------------------------
    public static final String GENERATED_DISPLAY_CONDITION_NAME =
        "DISPLAY_CONDITION_";
    public static final String DISPLAY_CONDITION_EXPRESSION =
        "DISPLAY_CONDITION_EXP";

    // static variables ------------------------------------------------------
    public static int GENERATED_NAME_COUNTER = 0;

    // instance variables ----------------------------------------------------
    private XMLDocument _doc;
    private Element _context;
    private boolean _debugMode;
    private int _displayLength = 0;

    // Constructor(s) --------------------------------------------------------
    public EFTFieldDisplayCondition(Boolean debugMode, String value, XMLElement context,
        FOTemplate.FODocument document)
    {
        _doc = document;
        _context = context;
        _debugMode = debugMode;
        super.setParameter(DISPLAY_CONDITION_EXPRESSION, value);
    }

    // public methods --------------------------------------------------------
    public static final String generateName()
    {
        // The counter is static, so names keep counting across all instances: DISPLAY_CONDITION_1,
        // DISPLAY_CONDITION_2, and so on.
        return GENERATED_DISPLAY_CONDITION_NAME +
            new Integer(++GENERATED_NAME_COUNTER).toString();
    }

    public void incrementDisplayLengthParameter(int length)
    {
        _displayLength += length;
    }

    public Element parseDisplayCondition()
    {
        //append check element
        String tname = "COND_"+_esfc.nextVariable();
        String vname = tname+"_V";
        // The call to the condition template precedes the test below, so COND_<n>_V is set by the
        // time the if reads it.
        XSLFunction.appendCall(_doc, _context, tname);
        _context.appendChild(_doc.createComment("Check Condition: "+tname)); //NOI18N

        Element tmpl = _esfc.parse(super.getParameter(DISPLAY_CONDITION_EXPRESSION), 
          tname, -1, null, vname);

        _doc.getDocumentElement().appendChild(tmpl);

        if(_debugMode){
          //append inverse test here
          String newCondition =
            new String("not("+EFTDefinition.getGVString(vname+"1")+")");

            // The when branch tests not(COND_<n>_V1) and is left empty here for getXSL to fill,
            // while _context moves on to the otherwise branch.
            Element current = XSLFunction.appendChoose(_doc, _context);
            _context = XSLFunction.appendWhen(_doc, current, newCondition);

            _context = XSLFunction.appendOtherwise(_doc, current); //NOI18N
            _context = XSLFunction.appendIf(_doc, _context,
                new String("boolean("+EFTDefinition.getGVString(vname)+")")); //NOI18N
            _context.setAttribute("xdoeft:type", "DISPLAY CONDITION"); //NOI18N

        }
        else{
          _context = XSLFunction.appendIf(_doc, _context,
              new String("boolean("+EFTDefinition.getGVString(vname)+")")); //NOI18N
          _context.setAttribute("xdoeft:type", "DISPLAY CONDITION"); //NOI18N
        }

        // _context stays on the new xsl:if, which is where getXSL starts climbing.
        return _context;
    }

    public Element getXSL(XMLDocument doc, Element current)
    {
        StringBuffer sb = new StringBuffer(100);

        // Climbs to the nearest xsl:if at or above _context, then to its parent. Without debug
        // mode that parent is the original insertion point; with it, the parent is the
        // xsl:otherwise.
        while(!"xsl:if".equals(_context.getTagName()))          //NOI18N
        {
            _context = (Element)_context.getParentNode();
        }

        _context = (Element)_context.getParentNode();

        if(_debugMode){
          //append false test here.

          while(!"xsl:otherwise".equals(_context.getTagName())) //NOI18N
          {
              _context = (Element)_context.getParentNode();
          }

          //we must put counter string in first child of parent.
          Element firstChild = (Element)_context.getParentNode().getFirstChild();
          sb = new StringBuffer();
          sb.append("xdoxslt:").append("append_to($").append("_XDOCTX"). //NOI18N
            append(", 'MESSAGE', ").append("xdoxslt:").
            append("questionMark").append("(").append(_displayLength).append("))");

          // The choose's first child is the when added first in parseDisplayCondition. With a
          // display length of 10 it receives xdoxslt:append_to($_XDOCTX, 'MESSAGE',
          // xdoxslt:questionMark(10)), so that branch still adds the field's width to MESSAGE.
          XSLFunction.appendValueOf(doc, firstChild, sb.toString());

          while(!"xsl:choose".equals(_context.getTagName())) //NOI18N
          {
              _context = (Element)_context.getParentNode();
          }

          // Returns the element above the xsl:choose, so later output follows the whole
          // conditional.
          _context = (Element)_context.getParentNode();

        }

        return _context;
    }

}
