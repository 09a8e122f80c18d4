package oracle.xdo.template.rtf.extra;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.util.ObjectSorter;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Attribute set
 *
 */
public class RTFAttributeSet
  implements XSLFOConstants, oracle.xdo.template.rtf.util.Comparable
{
  /** Attribute ID */
  protected String                  mId;

  /** Attribute value */
  protected String                  mValue;

  /** Related they are too similar */
  protected Vector                  mRefs;

  /** Attribute set */
  protected Hashtable               mAttributes;

  /** Original attributes before merging */
  protected Hashtable               mOrigAttributes;

  /** Cached attribute-set element */
  protected Element                 mElement;

  /** Attribute names in sequence */
  protected Vector                  mNames;

  /** Reference count */
  protected int                     mRefCount;

  /**
   * Defines the attribute set
   *
   * @param  id    attribute set ID
   * @param  list  attributes
   */
  public RTFAttributeSet(String id, NamedNodeMap list)
  {
    mAttributes = new Hashtable(list.getLength()+1);
    mNames = new Vector(list.getLength());
    mId = id;
    mRefs = new Vector(3);
    mValue = loadAttributes(mAttributes, mNames, list);
    mOrigAttributes = (Hashtable)mAttributes.clone();
  }

  public void addRef()
  {
    mRefCount++;
  }

  public int  getRefCount()
  {
    return mRefCount;
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof RTFAttributeSet)
    {
      return isSameAttributeSet(this, (RTFAttributeSet)obj);
    }

    return false;
  }



  /**
   * Assigns attributes to an element
   *
   * @param e element
   */
  public void setAttributes(Element e)
  {
    Enumeration   enu = mAttributes.keys();
    String        key;

    while ( enu.hasMoreElements() )
    {
      key = (String)enu.nextElement();
      e.setAttribute(key, (String)mAttributes.get(key));
    }
  }

  /**
   * Loads attributes to a hash table
   *
   * @param map   hash table to store attributes
   * @return the attributes as text, sorted by name
   */
  protected final static String loadAttributes(Hashtable map, Vector names,
                                         NamedNodeMap list)
  {
    StringBuffer  sb = new StringBuffer(200);
    Vector        v = new Vector(list.getLength());
    int           i;
    String        name, value;
    Attr          attr;

    for ( i=0 ; i<list.getLength() ; i++ )
    {
      attr = (Attr)list.item(i);
      name = attr.getName();
      value = attr.getValue();

      if ( (name.indexOf(":")<0) &&
           ((value.indexOf("{")<0) || (value.indexOf("}")<=0)) &&
           !"id".equals(attr.getName()) )
      {
        map.put(name, value);
        names.addElement(name);
        v.addElement(attr);
      }
    }

    // sort by name
    ObjectSorter.sort(v, new AttributeComparer());

    // concat
    for ( i=0 ; i<v.size() ; i++ )
    {
      attr = (Attr)v.elementAt(i);
      name = attr.getName();
      value = attr.getValue();

      sb.append(";").append(name).append("=").append(value);
    }

    return sb.toString();
  }

  /**
   * Compares the value of attributes of attribute sets
   *
   * @param set1, set2   attribute sets
   * @return true if same, false otherwise
   */
  protected final static boolean isSameAttributeSet(RTFAttributeSet s1, RTFAttributeSet s2)
  {
    if ( s1.getSize() != s2.getSize() )
    {
        // save computation
        return false;
    }

    // check text
    if ( !s1.getValue().equals(s2.getValue()) )
    {
        return false;
    }

    return true;
  }

  /**
   * Get the size of the set
   * @return number of elements in the set is returned
   */
  public int getSize()
  {
    return mAttributes.size();
  }

  /**
   * @return the attributeSet ID
   */
  public String getId()
  {
    return mId;
  }

  /**
   * @return attribute set in text format
   */
  public String getValue()
  {
    return mValue;
  }


  /**
   * @return attribute set
   */
  public Hashtable getAttributes()
  {
    return mAttributes;
  }

  /**
   * @return original attributes before merging
   */
  public Hashtable getOrigAttributes()
  {
    return mOrigAttributes;
  }

  /**
   * @return attribute name sequence
   */
  public Vector getAttributeNames()
  {
    return mNames;
  }

  /**
   * Assign a new ID
   */
  public void setId(String id)
  {
    mId = id;
  }


  /**
   * @return the representation of this attribute set
   */
  public String toString()
  {
    return getId();
  }

    /**
     * @return reference set
     */
    public Vector getReference()
    {
        return mRefs;
    }

  /**
   * @return Reference of this attribute set in string format
   */
  public String getReferenceAsString()
  {
    StringBuffer sb = new StringBuffer(100);
    int          i;


    for ( i=0 ; i<mRefs.size() ; i++ )
    {
      sb.append(
        (
           (RTFAttributeSet)mRefs.elementAt(i)
        ).getReferenceAsString()
        ).append(" ");
    }
    if ( !mAttributes.isEmpty() )
    {
      sb.append(mId);
    }

    return sb.toString().trim();
  }

  /**
   * @return the XDO specific transformation for a given set
   */
  public Element getAttributeSet(XMLDocument doc)
  {
    if ( mElement != null )
    {
      return mElement;
    }

    if ( mAttributes.isEmpty() )
    {
      // there is no attributes.
      return null;
    }


    Element   set = FOTemplate.createXDOFOElement(doc, "attribute-set"),
              attrElement;
    Enumeration   enu;
    String        name;

    // give an id to this!
    set.setAttribute("name", mId);

    enu = mAttributes.keys();

    while (enu.hasMoreElements())
    {
      name = (String)enu.nextElement();
      attrElement = FOTemplate.createXDOFOElement(doc, "attribute");
      attrElement.setAttribute("name", name);
      attrElement.appendChild(new XMLText((String)mAttributes.get(name)));
      set.appendChild(attrElement);
    }

    // RETURN
    mElement = set;

    return set;
  }


    /**
     * Merges the given set into this one as a reference, removing the
     * attributes with equal values from this set.
     *
     * @return true if they can be merged together, false otherwise
     */
  public boolean mergeAttributes(RTFAttributeSet set)
  {
    Vector  names = set.getAttributeNames(),
            refs = set.getReference();
    Hashtable nvs = set.getOrigAttributes();

    if ( nvs.size() > mAttributes.size() )
    {
      return false;
    }

    int     i, matchValue = 0;
    boolean canmerge = true;
    String  name, value;
    RTFAttributeSet ref;


    // check names
    for ( i=0 ; i<names.size() ; i++ )
    {
      name = (String)names.elementAt(i);

      if ( !mNames.contains(name) )
      {
        return false;
      }
    }

    // more than half of the values must match

    matchValue = countMatches(mAttributes, nvs);

    if ( matchValue <= (mAttributes.size()/2) )
    {
        return false;
    }

    // check with refs
    for ( i=0 ; i<refs.size() ; i++ )
    {
      ref = (RTFAttributeSet)refs.elementAt(i);

        // The set is first tried against existing references that match at least as well; if one
        // accepts it, this set stays unchanged.
        if ( matchValue <= countMatches(mAttributes, ref.getOrigAttributes()) )
        {
            if ( ref.mergeAttributes(set) )
            {
                return true;
            }
        }
    }


    // erase!
    for ( i=0 ; i<names.size() ; i++ )
    {
      name = (String)names.elementAt(i);
      value = (String)nvs.get(name);
      if ( value.equals( mAttributes.get(name) ) )
      {
        mAttributes.remove(name);
      }
    }

    // merge as one reference
    mRefs.addElement( set );

    return true;
  }


  protected int countMatches(Hashtable orig, Hashtable match)
  {
    Enumeration   enu = match.keys();
    int           count=0;
    Object        k;

    while ( enu.hasMoreElements() )
    {
        k = enu.nextElement();

        if ( orig.containsKey(k) && match.get(k).equals(orig.get(k)) )
        {
            count++;
        }
    }

    return count;
  }


  public int compare(Object a, Object b)
  {
    RTFAttributeSet ra, rb;
      int         result;

    ra = (RTFAttributeSet)a;
    rb = (RTFAttributeSet)b;

    // number of attribute is more important
    result = ra.getSize() - rb.getSize();

    if ( result != 0 )
    {
        return result;
    }

    // and then number of referencing
    return rb.getRefCount() - ra.getRefCount();
  }

  /**
   * Compares to attribute's names.
   */
  public static class AttributeComparer
    implements oracle.xdo.template.rtf.util.Comparable
  {
    public int compare(Object a, Object b)
    {
      return ObjectSorter.compareString(((Attr)a).getName(), ((Attr)b).getName());
    }
  }


  public final static void main(String[] argv)
  {
    XMLDocument     doc1 = new XMLDocument();
    Element         r   = FOTemplate.createNullElement(doc1, "r"),
                    t1  = FOTemplate.createNullElement(doc1, "t1"),
                    t2  = FOTemplate.createNullElement(doc1, "t2"),
                    t3  = FOTemplate.createNullElement(doc1, "t3");

    r.appendChild(t1);
    r.appendChild(t2);
    r.appendChild(t3);

    t1.setAttribute("a1", "1");
    t1.setAttribute("a2", "2");
    t1.setAttribute("a3", "3");
    t1.setAttribute("x:a4", "10");

    t2.setAttribute("a1", "1");
    t2.setAttribute("a2", "2");
    t2.setAttribute("a4", "3");

    t3.setAttribute("a1", "1");
    t3.setAttribute("a2", "2");
    t3.setAttribute("a3", "3");
    t3.setAttribute("x:a5", "10");


    oracle.xdo.template.rtf.RTFProperty.forceOutput(r);


    RTFAttributeSet set1 = new RTFAttributeSet("set1", t1.getAttributes());
    RTFAttributeSet set2 = new RTFAttributeSet("set2", t2.getAttributes());
    RTFAttributeSet set3 = new RTFAttributeSet("set3", t3.getAttributes());


    Logger.log(set1.getId() + ": " + set1.getValue(), 5);
    Logger.log(set2.getId() + ": " + set2.getValue(), 5);
    Logger.log(set3.getId() + ": " + set3.getValue(), 5);


    Logger.log("set1==set2? " + set1.equals(set2), 5);
    Logger.log("set1==set3? " + set1.equals(set3), 5);



    oracle.xdo.template.rtf.RTFProperty.forceOutput( set1.getAttributeSet(doc1) );
    oracle.xdo.template.rtf.RTFProperty.forceOutput( set2.getAttributeSet(doc1) );
    oracle.xdo.template.rtf.RTFProperty.forceOutput( set3.getAttributeSet(doc1) );
  }
}
