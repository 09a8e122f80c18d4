/*
 * Base element for the model's DOM tree, extending the parser's XMLElement with a user object, a
 * nesting level, an optional sequence id, and sort and predicate strings that other code sets and
 * reads. accept casts the visitor to the nested Visitor interface, and subclasses override it with
 * their own interface. getType looks element names up in the inherited mMap, and toString returns
 * the tag name.
 */
package oracle.xdo.template.online.model.shared;

import oracle.xdo.template.online.model.api.Elem;
import oracle.xdo.template.online.model.util.XDONodeInterface;
import oracle.xdo.template.online.model.util.XDOVisitor;
import oracle.xdo11g.parser.v2.XMLElement;

public class XDOElement extends XMLElement implements XDONodeInterface, Elem
{

  public interface Visitor
  {
    public void visit(XDOElement node);
  }

  private Object mObj;
  /**
   * Stays 0 unless the four-argument constructor sets it.
   */
  private int mSeqId = 0;

  public static final int DOM_TYPE = 1000;
  public static final int XSL_TYPE = 2000;
  public static final int FO_TYPE = 3000;


  /**
   * A virtual function for getting type.
   */
  @Override
  public Type getType(String elemName)
  {
    // Returns null when the name has no entry in the map.
    return (Type) mMap.get(elemName);
  }

  public int getSeqId()
  {
    return mSeqId;
  }

  /*
   * --------------------------------------------- Node interface methods
   */

  @Override
  public void accept(XDOVisitor aVistor)
  {
    ((Visitor) aVistor).visit(this);
  }

  /**
   * Package-visible level returned by getNodeLevel, starting at 0.
   */
  int mLevel = 0;


  @Override
  public int getNodeLevel()
  {
    return mLevel;
  }

  /*
   * XDONode methods
   */
  @Override
  public Object getUserObject()
  {
    return mObj;
  }


  @Override
  public void setUserObject(Object obj)
  {
    mObj = obj;
  }


  public XDOElement(XDODocument doc, String ns, String nm)
  {
    super(doc, ns, nm);
  }


  public XDOElement(XDODocument doc, String ns, String nm, int seqId)
  {
    super(doc, ns, nm);
    mSeqId = seqId;
  }

  // ------------------------------------------------------------------------
  //   Atts container
  //

  private String mSortField = null;
  /**
   * These sort and predicate values start as null and are plain holders that the setters store
   * without checks.
   */
  private String mSortDirection = null;
  private String mSortType = null;
  private String mPredicate = null;

  public void setSortField(String aField)
  {
    mSortField = aField;
  }


  public void setSortDirection(String aDirection)
  {
    mSortDirection = aDirection;
  }


  public void setSortType(String aType)
  {
    mSortType = aType;
  }

  public void setPredicate(String aPredicate)
  {
    mPredicate = aPredicate;
  }

  public String getPredicate()
  {
    return mPredicate;
  }

  public String getSortField()
  {
    return mSortField;
  }


  public String getSortDirection()
  {
    return mSortDirection;
  }


  public String getSortType()
  {
    return mSortType;
  }


  @Override
  public String toString()
  {
    return super.getTagName();
  }

}
