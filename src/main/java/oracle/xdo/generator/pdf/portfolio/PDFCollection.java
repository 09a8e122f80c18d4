/*
 * Builds the PDF portfolio collection dictionary and writes it as one indirect object. Callers set
 * the view, layout split, colours, sort keys, default file and references to the navigator, root
 * folder, schema and resource name tree; output emits only the entries that were set. Referenced
 * objects appear only as "n g R" references, so each one must be written elsewhere in the same
 * document. The inherited print helpers gather the text, and output sends the collected bytes to
 * the stream and returns their count.
 */
package oracle.xdo.generator.pdf.portfolio;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A PDFCollection represents a Portfolio collection.
 */
public class PDFCollection extends PDFPortfolioObject
{
  /**
   * View codes are written straight after "/View /", so VIEW_TILE produces "/View /T"; the
   * constructor always supplies one, so /View is always emitted.
   */
  public static final char VIEW_DETAIL = 'D';
  public static final char VIEW_TILE = 'T';
  public static final char VIEW_HIDDEN = 'H';
  public static final char VIEW_CUSTOM = 'C';
  
  /**
   * Split direction codes are emitted as "/Direction /H", "/Direction /V" or "/Direction /N".
   */
  public static final char SPLIT_HORIZONTAL = 'H';
  public static final char SPLIT_VERTICAL = 'V';
  public static final char SPLIT_NONE = 'N';
  
  private char mView = VIEW_DETAIL;
  
  private PDFNavigator mNavigator;
  private PDFNameTree mResources;
  /**
   * A zero char means no direction was chosen, and output then omits /Direction.
   */
  private char mSplitDir = 0;
  /**
   * Null means no position was chosen; setSplitPosition only ever stores a value from 0 to 100.
   */
  private Integer mSplitPos = null;
  
  private PDFFolder mFolder;
  
  private Color mColorBackground;
  private Color mColorCardBackground;
  private Color mColorCardBorder;
  private Color mColorPrimaryText;
  private Color mColorSecondaryText;
  
  private String mSortField;
  private String mSortAscend;
  
  private String mDefaultFile;
  private PDFDictionary mSchema;
  
  public PDFCollection(int objNo, int genNo, char view)
  {
    mObjNo = objNo;
    mGenNo = genNo;
    mView = view;
  }
    
  public char getView()
  {
    return mView;
  }
  
  @Override
  public long output(OutputStream out)
     throws IOException
  {
    printL(getIDString() + "obj");
    
    print("<<");
    print("/View /" + mView);
    if (mNavigator != null) {
      print("/Navigator " + mNavigator.getIDString() + "R");
    }
    
    if (mFolder != null) {
      print("/Folders " + mFolder.getIDString() + "R");
    }
    
    if (mSchema != null) {
      print("/Schema " + mSchema.getIDString() + "R");
    }
    
    // The /Split sub-dictionary appears when either part is set. For example, direction 'V' with
    // position 30 gives "/Split <</Direction /V/Position 30>>".
    if ((mSplitDir != 0) || (mSplitPos != null)) {
      print("/Split <<");
      if (mSplitDir != 0) print("/Direction /" + mSplitDir);
      if (mSplitPos != null) print("/Position " + mSplitPos.toString());
      print(">>");
    }
    
    // /Colors is written only if at least one colour was set, and each entry appears only for its
    // own non-null colour.
    if (mColorBackground != null || mColorCardBackground != null || mColorCardBorder != null || mColorPrimaryText != null || mColorSecondaryText != null) { 
      print("/Colors <<");
      if (mColorBackground != null) {
        // getColorComponents(null) returns red, green and blue as floats from 0 to 1. For example,
        // 0xFF8000 becomes [1.0 0.5019608 0.0].
        float[] rgb = mColorBackground.getColorComponents(null);
        print("  /Background [" + rgb[0] + " " + rgb[1] + " " + rgb[2] + "]");
      }
      if (mColorCardBackground != null) {
        float[] rgb = mColorCardBackground.getColorComponents(null);
        print("  /CardBackground [" + rgb[0] + " " + rgb[1] + " " + rgb[2] + "]");
      }
      if (mColorCardBorder != null) {
        float[] rgb = mColorCardBorder.getColorComponents(null);
        print("  /CardBorder [" + rgb[0] + " " + rgb[1] + " " + rgb[2] + "]");
      }
      if (mColorPrimaryText != null) {
        float[] rgb = mColorPrimaryText.getColorComponents(null);
        print("  /PrimaryText [" + rgb[0] + " " + rgb[1] + " " + rgb[2] + "]");
      }
      if (mColorSecondaryText != null) {
        float[] rgb = mColorSecondaryText.getColorComponents(null);
        print("  /SecondaryText [" + rgb[0] + " " + rgb[1] + " " + rgb[2] + "]");
      }
      print(">>");
    }
    
    if (mSortField != null) {
      print("/Sort <<");
      // Field names are space separated; an empty token, from a double space or a leading space,
      // is skipped.
      String[] fieldNames = mSortField.split(" ");
      StringBuffer sbuf = new StringBuffer();
      // A slash is added only when a name lacks one. For example, "Name /Size" gives "/S [ /Name
      // /Size ]".
      for (int i=0; i<fieldNames.length; i++) {
        String name = fieldNames[i];
        if (name.length() == 0) continue;
        if (name.charAt(0) != '/') name = "/" + name;
        sbuf.append(name + " ");
      }
      print("/S [ " + sbuf.toString() + "]");
      if (mSortAscend != null) {
        // Ascending flags are copied token by token with no slash, so "true false" gives "/A [
        // true false ]"; /A is written only when a sort field is also set.
        String[] values = mSortAscend.split(" ");
        StringBuffer abuf = new StringBuffer();
        for (int i=0; i<values.length; i++) {
          abuf.append(values[i] + " ");
        }
        print("/A [ " + abuf.toString() + "]");
      }
      print(">>");
    }
    
    // The default file name is written as a literal string through printS.
    if (mDefaultFile != null) {
      print("/D (");
      printS(mDefaultFile);
      print(")");
    }
    
    if (mResources != null) {
      print("/Resources " + mResources.getIDString() + "R");
    }
    
    printL(">>");
      
    printL("endobj");
    
    // The return value is the byte count of the whole object, header through endobj.
    byte[] bytes = getBytes();
    out.write(bytes);
    
    return bytes.length;
  }
  
  /**
   * new Color(int) takes red from bits 16 to 23, green from bits 8 to 15 and blue from bits 0 to
   * 7, and ignores any alpha bits; the same holds for the other colour setters.
   */
  public void setColorBackground(int color)
  {
    mColorBackground = new Color(color);
  }
  
  public void setColorCardBackground(int color)
  {
    mColorCardBackground = new Color(color);
  }
  
  public void setColorCardBorder(int color)
  {
    mColorCardBorder = new Color(color);
  }
  
  public void setColorPrimaryText(int color)
  {
    mColorPrimaryText = new Color(color);
  }
  
  public void setColorSecondaryText(int color)
  {
    mColorSecondaryText = new Color(color);
  }
  
  public void setDefaultFile(String fileName)
  {
    mDefaultFile = fileName;
  }
  
  public void setFolder(PDFFolder folder)
  {
    mFolder = folder;
  }
  
  public void setNavigator(PDFNavigator navigator)
  {
    mNavigator = navigator;
  }
  
  public void setResources(PDFNameTree nametree)
  {
    mResources = nametree;
  }
  
  public void setSchema(PDFDictionary schema)
  {
    mSchema = schema;
  }
  
  public void setSortAscend(String value)
  {
    mSortAscend = value;
  }
  
  public void setSortField(String field)
  {
    mSortField = field;
  }
  
  public void setSplitDirection(char direction)
  {
    mSplitDir = direction;
  }
  
  /**
   * A value outside 0 to 100, for example 150, is ignored and the previous position is kept.
   */
  public void setSplitPosition(int percentage)
  {
    if ((percentage >= 0) && (percentage <= 100)) {
      mSplitPos = new Integer(percentage);
    }
  }
}
