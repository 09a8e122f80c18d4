/*
 * Collects each group opened at nesting level 1 into its own RTFParagraph, which takes the
 * parent's properties and is added to mExts when that group closes. When such paragraphs exist,
 * cleanText keeps only the first, and getTransformedFO transforms them in turn, passing each the
 * node returned by the previous one; otherwise the superclass handles both.
 */
package oracle.xdo.template.rtf.field;

import java.util.Vector;

import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

public class RTFMultiFieldResult extends RTFFieldResult
{
  protected Vector mExts = new Vector(2);

  public RTFMultiFieldResult()
  {
  }

  public void begingroup()
  {
    super.begingroup();
    if(mLevel == 1)
    {
      //collect each top-level group into its own paragraph
      mExt = new RTFParagraph();
      RTFField.copyParentProps((RTFParagraph)mExt, this);
      setCallBack();
      mExtLevel = -100;
    }
  }

  public void endgroup()
  {
    if(mLevel == 1 && mExt != null)
    {
      mExts.addElement(mExt);
    }
    super.endgroup();
  }

  private boolean hasExtResult()
  {
    // Checking the first element is enough, since begingroup adds only RTFParagraph objects.
    if(mExts.size()>0) return mExts.elementAt(0) instanceof RTFParagraph;
    return false;
  }

  public void cleanText()
  {
    if(hasExtResult())
    {
      // remove last stuff which are not used as result
      mExts.setSize(1);
      // use the the first one as result
      ((RTFParagraph)mExts.elementAt(0)).cleanText();
    }
    else super.cleanText();

  }

  public Node getTransformedFO(XMLDocument doc, Node start, Node current)
  {

    if(hasExtResult())
    {
      Node context = current;
      for(int i=0;i<mExts.size();i++) {
        context = ((RTFParagraph)mExts.elementAt(i)).getTransformedFO(doc,start,context);
      }
      return context;
    } else return super.getTransformedFO(doc,start,current);

  }
}
