package oracle.xdo.template.rtf;

import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * RTFAnnotation
 * </p>
 *
 */
public class RTFAnnotation extends RTFParagraph 
{
  
  public static final int ATRF_START = 1;
  public static final int ATRF_END = 2;
  public static final int ATRF_TEXT = 3;
  
  public static final String USAGE_DEFINITION = "definition";
  public static final String USAGE_SYNTAX = "syntax";
  
  protected String mAnnotationId = "";
  protected int mAtrfStatus = 0;
  protected StringBuffer mRefText;
  
  /**
   * constructor
   */
  public RTFAnnotation() 
  {
    super(null);
  }
  
  
  /**
   * Opens a reference: registers this annotation and a new text buffer in the document's
   * ContextPool under keys 4 and 6.
   */
  public final void setAtrfstartEX() 
  {
    mAtrfStatus = ATRF_START;
    mRefText = new StringBuffer(10);
    
    XMLDocument doc = mTextFilter.getDocument();
    ContextPool.addContext(doc,
        4,
        this);
    ContextPool.addContext(doc,
        6,
        mRefText);
  }
  
  /**
   * Removes only key 4; the reference text under key 6 stays available to the annotation text.
   */
  public final void setAtrfendEX() 
  {
    mAtrfStatus = ATRF_END;
    ContextPool.removeContext(mTextFilter.getDocument(),
        4);
  }
  
  public void setAnnotationEX() 
  {
    mAtrfStatus = ATRF_TEXT;
  }
  public void setField()
  {
    parseDefaultKeyword("fieldEX");
  }
  /**
   * Throws NullPointerException if no reference has started, because key 6 is then missing.
   */
  public void parseRefText( String text )
  {
    ((StringBuffer)ContextPool.getContext(mTextFilter.getDocument(),
        6)).append(text);
  }
  public String getRefText()
  {
    return mRefText.toString();
  }
  
  
  /**
   * <p>
   * parse annotation id text.
   * </p>
   *
   * @param text text of annotation id
   * @return true if parsed successfully
   */
  public boolean parseText( String text )
  {
    // Reference start and end tags both carry the id; only annotation text is treated as paragraph
    // text.
    switch (mAtrfStatus) 
    {
    // annotation reference start tag
    case ATRF_START:
      mAnnotationId = text;
      break;
      // annotation reference end tag
    case ATRF_END:
      mAnnotationId = text;
      break;
      // annotation text
    case ATRF_TEXT:
      super.parseText(text);
      break;
    }
    
    return true;
  }
  
  /**
   * Override current properties for the variable with the ref'd
   * object's properties.
   * @param ref referenced object.(usually a variable)
   */
  public final void overrideProperties( RTFParagraph ref )
  {
    mIntbl      = ref.getIntbl();
    mHAlign     = ref.getHAlign();
  }
  
  
  /**
   * <p>
   * generate corresponding xsl-fo string
   * </p>
   *
   * @param   model model document node being constructed
   * @param foStart start point of current xsl-fo
   * @param foCurrent current xsl-fo node being constructed
   * @return corresponding xsl-fo an XML node (element)
   */
  public Node getTransformedFO(XMLDocument model,
      Node foStart,
      Node foCurrent)
  {
    Node foCtx = foCurrent;
    Node foSaved = foCurrent;
    
    if (mAtrfStatus == ATRF_TEXT) 
    {
      
      // A missing key gives empty reference text, so hasRef stays false.
      Object refObj = ContextPool.getContext(model,
              6);
      String refText = (refObj == null) ? "" : String.valueOf(refObj);
      RTFParagraph renderer = (RTFParagraph)ContextPool.getContext(
          model,
          5);
      
      String usage = ContextPool.getProperty(model, "rtf-use-comments");
      
      // In definition mode, the reference text is passed to the renderer that is waiting under key
      // 5, and it is removed so it runs once.
      if( USAGE_DEFINITION.equalsIgnoreCase(usage))
      {
        if(renderer != null)
        {
          ContextPool.removeContext(model, 5);
          renderer.parseText(refText);
          foCtx = renderer.getTransformedFO(model, foStart, foCurrent); 
        }
      }
      else
      {
        boolean hasRef = (refText.length() > 0 && renderer != null);
        String txt = getText(true);
        Element flow = null;
        Node parent = null;
                
        flow = (Element)foStart;
        // Text cannot go straight into a table cell, so a block is created to hold it.
        if("fo:table-cell".equals(flow.getTagName()))
        {
          flow = FOTemplate.createFOElement(model, "block");
          foStart.appendChild(flow);
        }
                            
        if (renderer != null) 
        {      
          renderer.setXMLText(true);
          ContextPool.removeContext(model,
                                          5);
          renderer.parseText(txt);
          foCtx = renderer.getTransformedFO(model, 
                                            flow,      
                                            foCtx);
        } 
        else 
        {
          super.setXMLText(true);
          foCtx = super.getTransformedFO(model,
                                         flow,
                                         foCtx);
        }
        
        // The nodes that follow the saved context are pulled into it, so the annotation's output
        // stays inline in that context.
        if (hasRef) 
        {
          Node next = foSaved.getNextSibling();
          while (next != null) 
          {
            foSaved.appendChild(next);
            next = foSaved.getNextSibling();
          }
          /* unwrap nested blocks inside the saved context */
          FOContext.removeBlockLayer(foSaved);
          /* continue from the saved context */
          foCtx = foSaved;
        }
      }
    }
    
    return foCtx;
  }
  
}
