package oracle.xdo.template.rtf.field;

import oracle.xdo.template.rtf.PDFPropertyProvider;
import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xdo.template.rtf.img.RTFImage;

/**
 * The result of a field, {\fldrslt ...}: the text Word shows for it.
 */
public class RTFFieldResult extends RTFParagraph
{
  public RTFFieldResult()
  {
    super();
  }

  /** moves the layout position by the width of the text */
  public void addLayoutLength(String text)
  {
    addLayoutLength(text, 1.0f);
  }

  /** moves the layout position by the width of the text times the factor (-1 to take it back) */
  public void addLayoutLength(String text, float factor)
  {
    if (mTextFilter instanceof PDFPropertyProvider)
    {
      ((PDFPropertyProvider) mTextFilter).addLayoutLength(getLayoutLength(text) * factor);
    }
  }

  /** drops the last picture of the result (the picture Word keeps beside a shape) */
  public void removeLastImage()
  {
    for (int i = mObjects.size() - 1; i >= 0; i--)
    {
      if (mObjects.elementAt(i) instanceof RTFImage)
      {
        mObjects.removeElementAt(i);
        int n = 0;
        for (int k = 0; k < mText.length(); k++)
        {
          if (mText.charAt(k) == '\u0000' && n++ == i)
          {
            mText.deleteCharAt(k);
            break;
          }
        }
        return;
      }
    }
  }
}
