package oracle.xdo.template.rtf.field;

import java.util.Vector;

import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xdo.template.rtf.RTFProperty;

/**
 * The instruction of a field, {\*\fldinst ...}, e.g. "MERGEFIELD NAME" or "DATE \@ "M/d/yyyy"":
 * the field name and its arguments (the text between backslashes), and the form field data of
 * form fields, whose help or status text holds the template code.
 */
public class RTFFieldInstruction extends RTFParagraph
{
  protected RTFFormField mFormField = null;
  protected String mInstructionName = "";
  protected Vector mInstructions = new Vector(3);

  public RTFFieldInstruction()
  {
    super();
  }

  public void setFormfieldEX()
  {
    // mExt and mFormField hold the same object.
    mExt = mFormField = new RTFFormField();
    setCallBack();
  }

  public RTFFormField getFormField()
  {
    return mFormField;
  }

  public RTFProperty getExtension()
  {
    return mFormField != null ? mFormField : super.getExtension();
  }

  /** the template code of a form field, else the instruction text */
  public String getText()
  {
    if (mFormField != null)
    {
      String s = mFormField.getFfstattextEX();
      // The status text is used unless it is blank. Otherwise the help text is returned, even if
      // it is empty.
      return s.trim().length() > 0 ? s : mFormField.getFfhelptextEX();
    }
    return super.getText();
  }

  /** splits the instruction into its name and arguments */
  public void parseInstruction()
  {
    // This uses super.getText so it always splits the raw instruction, never the form field text.
    String s = super.getText().trim();
    int i = 0;
    // The name ends at the first whitespace or backslash. "MERGEFIELD NAME" gives the name
    // "MERGEFIELD" and the argument "NAME".
    while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '\\')
    {
      i++;
    }
    mInstructionName = s.substring(0, i);
    // Cleared so that parsing again replaces the arguments rather than appending to them.
    mInstructions.removeAllElements();
    // The regex matches one backslash. " \@ "M/d/yyyy"" splits into " " and "@ "M/d/yyyy"". Blank
    // pieces are dropped, leaving one argument.
    String[] parts = s.substring(i).split("\\\\");
    for (int k = 0; k < parts.length; k++)
    {
      String p = parts[k].trim();
      if (p.length() > 0)
      {
        mInstructions.addElement(p);
      }
    }
  }

  public String getInstructionName()
  {
    return mInstructionName;
  }

  public Vector getInstructions()
  {
    return mInstructions;
  }
}
