/*
 * Collects the text of an SVG style element into a selector-to-body table, which
 * getTranscodedObject returns.
 */
package oracle.xdo.svg.obj;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class SVGStyle extends SVGObject {
  protected String _style;
  protected Hashtable _styles = new Hashtable(100);
  
  /**
   * Overrides the inherited setStyle, so a style attribute here is only stored and is not applied
   * as settings.
   */
  public void setStyle(String s){
    _style = s;
  }
  public void parseText(String t){
    parseStyles(t);
  }
  public void appendTranscodedString(){
    
  }
  public String getTranscodedString(){
    return "";
  }
  public void doAttributeListProcess(){
    
  }

  public Object getTranscodedObject(){
    return _styles;
  }
  private void parseStyles(String s){
    // Splits on '}' and then at the first '{', so ".a{fill:red} .b{x:y}" gives .a=fill:red and
    // .b=x:y; a chunk with no selector before '{' is skipped.
    StringTokenizer st = new StringTokenizer(s, "}");
    while (st.hasMoreTokens()){
      String style = st.nextToken();
      int i = style.indexOf("{");
      if (i>0)
        _styles.put(style.substring(0,i).trim(), 
                    style.substring(i+1, style.length()).trim());
    }
  }
}
