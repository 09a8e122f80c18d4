/*
 * Keeps a map from data-type number to implementing class, plus one string table and four
 * formatting-object tables. writeVector calls registerLeafData before writing each untyped
 * element, recording the instance's class under its getDataType value. createLeafData later
 * instantiates that class for the type read back from a stream. Each x2Index/index2X pair
 * delegates to its own table.
 */
package oracle.xdo.common.io.tree;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import oracle.xdo.common.lang.StringIntern;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.IndexedHashMap;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.ParagraphStyle;
import oracle.xdo.flowgenerator.RowAttribute;

public final class LeafDataFactoryImpl implements LeafDataFactory
{
  /**
   * Keys are the int type numbers from getDataType, boxed; values are the first class registered
   * for each number.
   */
  private HashMap<Integer,Class> mMap = new HashMap<Integer,Class>();
  private StringIntern mStrIndexMap = new StringIntern();
  private IndexedHashMap<Font>  mFonts = new IndexedHashMap<Font>(1024);
  private IndexedHashMap<CellAttribute> mCellAttributes = new IndexedHashMap<CellAttribute>(1024);
  private IndexedHashMap<RowAttribute> mRowAttributes = new IndexedHashMap<RowAttribute>(1024);
  private IndexedHashMap<ParagraphStyle> mParagraphStyles = new IndexedHashMap<ParagraphStyle>(1024);

  public LeafDataFactoryImpl()
  {
    super();
  }

  public LeafData createLeafData(short dataType)
  {
    // The short is widened to an int so the key matches those that registerLeafData stored from
    // getDataType.
    Integer key = new Integer(dataType);
    Class   cls = mMap.get(key);
    // Unregistered types yield null; readVector turns that into an IOException.
    if(cls == null)
    {
      // Unregistered data type
      return null;
    }
    try
    {
      // Needs an accessible no-argument constructor; on any failure it logs and falls through to
      // the constructor search below.
      Object result = cls.newInstance();
      return (LeafData) result;
    }
    catch(Exception e)
    {
      Logger.log(this,
                 "LeafDataFactoryImpl:Class '" + cls.getName() + "' newInstance() failed.",
                 5);
    }

    // The class in the map mMap didn't have a usable default constructor.
    try
    {
      // Only public constructors are returned; if there are none, indexing [0] throws and the
      // catch below returns null.
      Constructor [] constructor = cls.getConstructors();
      Constructor   selConstr = constructor[0];
      Class  [] paramTypes = selConstr.getParameterTypes();
      int           argc = paramTypes.length;
      Object        result = null;
      
      // Search the constructor with least number of parameters.
      for(int i = 1; i < constructor.length; i++)
      {
        if(constructor[i].getParameterTypes().length < argc)
        {
          selConstr  = constructor[i];
          paramTypes = constructor[i].getParameterTypes();
          argc       = paramTypes.length;
        }
      }

      // Every parameter is passed as null, so a primitive parameter makes the call throw, and the
      // catch below returns null.
      switch(argc)
      {
      case 0 : result = cls.newInstance();
               break;
      case 1 : result = selConstr.newInstance((Object []) null);
               break;
      case 2 : result = selConstr.newInstance(null, null);
               break;
      case 3 : result = selConstr.newInstance(null, null, null);
               break;
      case 4 : result = selConstr.newInstance(null, null, null, null);
               break;
      case 5 : result = selConstr.newInstance(null, null, null, null, null);
               break;
      case 6 : result = selConstr.newInstance(null, null, null, null, null, null);
               break;
      case 7 : result = selConstr.newInstance(null, null, null, null, null, null, null);
               break;
      case 8 : result = selConstr.newInstance(null, null, null, null, null, null, null, null);
               break;
      default: 
      {
        // Constructors with more than eight parameters are not handled: this logs and then
        // terminates the JVM with status -1.
        String errMsg = "Unable to create a new instance for class '"  +
                        cls.getName() + "'.";
        Logger.log(this, errMsg, 5);
        System.exit(-1);  // Code maintenance error
      }
      }
      // A class that does not implement LeafData fails this cast and reaches the catch below.
      return (LeafData) result;
    }
    catch(Exception e)
    {
      // Any reflection or cast failure is logged along with the exception, and the method returns
      // null.
      String errMsg = "Unable to create a new instance for class '"  + 
                      cls.getName() + "'.";
      Logger.log(this, errMsg, 5);
      Logger.log(this, e, 5);
      return null;
    }
  }

  public void registerLeafData(LeafData ldata)
  {
    // The class is taken from the instance itself, so registration has to happen before any
    // createLeafData call for this type.
    int   dataType = ldata.getDataType();
    Integer key = new Integer(dataType);

    Class objCls = ldata.getClass();

    Class cls    = mMap.get(key);
    if(cls == null)
    {
      mMap.put(key, objCls);
    }
    else
    {
      // Registering the same class again is a no-op.
      if(objCls == cls)
      {
        // It's OK.  it's already there!  Same!
      }
      else
      if(objCls.equals(cls))
      {
        // With a different class, the mapping is left unchanged and only a log entry is written.
        // For example, if LeafData1 holds 123, another class returning 123 still gets LeafData1
        // instances back.
        mMap.put(key, objCls);
      }
      else
      {
        // The key is used by two object classes
        Logger.log(this,
                   "The key " + dataType + " is used for '" +
                   cls.getName() + "' and '" +
                   objCls.getName() + "'.", 
                   5);
      }
    }
  }
  
  public int string2Index(String str)
  {
    // writeVarString stores this int, and readVarString turns it back into text through
    // index2String on the same factory.
    return mStrIndexMap.str2Idx(str);
  }

  public String index2String(int index)
  {
    return mStrIndexMap.idx2Str(index);
  }

  public int font2Index(Font fnd)
  {
    // Fonts, cell attributes, row attributes and paragraph styles each have their own table, so an
    // index has to be decoded with the matching index2 method.
    return mFonts.obj2Idx(fnd);
  }
  
  public Font index2Font(int index)
  {
    return mFonts.idx2Obj(index);
  }
  
  public int cellAttr2Index(CellAttribute obj)
  {
    return mCellAttributes.obj2Idx(obj);
  }
  
  public CellAttribute index2CellAttr(int index)
  {
    return mCellAttributes.idx2Obj(index);
  }
  
  public int rowAttr2Index(RowAttribute obj)
  {
    return mRowAttributes.obj2Idx(obj);
  }
  
  public RowAttribute index2RowAttr(int index)
  {
    return mRowAttributes.idx2Obj(index);
  }
  
  public int paragraphStyle2Index(ParagraphStyle obj)
  {
    return mParagraphStyles.obj2Idx(obj);
  }
  
  public ParagraphStyle index2ParagraphStyle(int index)
  {
    return mParagraphStyles.idx2Obj(index);
  }
  
}
