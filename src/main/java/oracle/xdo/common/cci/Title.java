/*
 * Joins label formatting and label content, and adds its own border getter and setter.
 */
package oracle.xdo.common.cci;

/**
 * Title interface.
 *
 */
public interface Title extends LabelFormat, Label {
  
    public void setBorder(Border border);

    public Border getBorder();
}
