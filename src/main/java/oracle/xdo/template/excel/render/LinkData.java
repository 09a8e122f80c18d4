/*
 * Holds the text and style of one cell link; LinkHandler fills it and attaches it to the cell as
 * the cell's current link.
 */
package oracle.xdo.template.excel.render;

public class LinkData {
        private String mValue = null;
        private String mStyle = null;
        public LinkData() {
        }
        
        public void setValue(String value) {
            mValue = value;
        }
        
        public String getValue() {
            return mValue;
        }
        
        public void setStyle(String style) {
            mStyle = style;
        }
        
        public String getStyle() {
            return mStyle;
        }
    }
