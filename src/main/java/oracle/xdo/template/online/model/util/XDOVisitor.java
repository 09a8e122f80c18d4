/*
 * Abstract base for visitors over XDONodeInterface nodes: subclasses supply visit, and inherit an
 * indent width, a nesting level, a writer field and a model state manager, whose indent the second
 * constructor copies.
 */
package oracle.xdo.template.online.model.util;

import java.io.FileWriter;

import oracle.xdo.template.online.model.api.IModelStateManager;

public abstract class XDOVisitor implements XDOVisitorInterface {
  
  public XDOVisitor() {
  }
  
  public XDOVisitor(IModelStateManager model) {
    mModelStateManager = model;
    mIndent = model.getIndent();
  }
  
  protected int mIndent = 0;
  protected int mLevel = 0;
  
  protected String indentation(String str){
    // Prefixes mLevel * mIndent spaces, so level 2 with indent 4 gives eight leading spaces;
    // mLevel is never changed in this class.
    int skipCnt = mLevel * mIndent;
    for(int i = 0; i < skipCnt; i++){
      str = " " + str;
    }
    return str;
  }
  
  protected FileWriter mFileWriter;
  
  protected IModelStateManager mModelStateManager;
  
  public void setModelStateManager(XDOModelStateManager model) {
    mModelStateManager = model;
  }

  public abstract void visit(XDONodeInterface node);
  
  public void setIndent(int indent){
    mIndent = indent;
  }
  
  public int getIndent() {
    return mIndent;
  }
}
