/*
 * Uses reflection to print Java source for readData, writeData, copyTo, equals and hashCode
 * methods into GenIO.txt, for the classes listed in main. genCode walks a class's declared fields
 * for each method, skipping final, transient and static ones, and gets the text for each field
 * from genStatement, genEqual or genHashCode. Object-typed fields and superclasses other than
 * Object are recorded in mFldClasses as dependencies. genDepedent then generates those in rounds
 * until no new ones turn up. The shared stream sPS must be opened by main before any generation
 * call.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenBorder;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.VerticalAlign;
import oracle.xdo.flowgenerator.chunks.CheckBoxField;
import oracle.xdo.flowgenerator.chunks.Comment;
import oracle.xdo.flowgenerator.chunks.DropDownField;
import oracle.xdo.flowgenerator.chunks.EmbedObject;
import oracle.xdo.flowgenerator.chunks.FlashObject;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.Leader;
import oracle.xdo.flowgenerator.chunks.LineBreak;
import oracle.xdo.flowgenerator.chunks.LinkDest;
import oracle.xdo.flowgenerator.chunks.LinkSrc;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.PageNumber;
import oracle.xdo.flowgenerator.chunks.PageRef;
import oracle.xdo.flowgenerator.chunks.SVGObject;
import oracle.xdo.flowgenerator.chunks.Tab;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.chunks.TextField;
import oracle.xdo.flowgenerator.chunks.TotalNumberOfPages;

/**
 * Utility to generate IO implementations.
 * The generated code is written to the file "GenIO.txt".
 */
public class GenIO 
{
  /**
   * Output stream shared by every generator method; it is null until main opens GenIO.txt and is
   * reset to null after main closes it, so the generator methods need main to have opened it
   * first.
   */
  private static PrintStream  sPS           = null;
  /**
   * Platform line separator, appended after class headers and method signatures; the two-line
   * statements built in genStatement use a literal newline instead.
   */
  private static final String CRLF          = System.getProperty("line.separator");
  // For dependencies.
  private HashMap<String,Class> mFldClasses = new HashMap<String,Class>();
  
  /**
   * Builds the indent for generated code at two spaces per level, so level 2 gives four spaces;
   * level 0 or less gives an empty string.
   */
  private static String makePaddingStr(int level)
  {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<level; i++)
    {
      sb.append("  ");
    }
    return sb.toString();
  }

  /**
   * Chains the generated readData or writeData to the superclass version, using the parameter
   * names in, out and ldFac that the generated signatures declare; genCode emits it only when the
   * superclass is not Object.
   */
  private String genSuperStatement(boolean isRead)
  {
    String result;
    if (isRead) 
      result = "super.readData(in, ldFac);";
    else           
      result = "super.writeData(out, ldFac);";
    
    return result;
  }

  
  /**
   * Fields with any of the final, transient or static modifiers are left out of every generated
   * method; OR-ing the three masked values is nonzero as soon as one of those bits is set.
   */
  private boolean skipRendering(Field fld)
  {
    int mod = fld.getModifiers();
    return ((mod & Modifier.FINAL) | (mod & Modifier.TRANSIENT) | (mod & Modifier.STATIC)) != 0;
  }
  
  /**
   * Returns one read or write statement for a field, chosen by type: Vector and String fields go
   * to LeafNode helpers, other dotted type names to the field object's own readData or writeData,
   * and primitives to the matching DataInput or DataOutput method. The read and write forms of
   * each case handle the same values in the same order, which lets the generated readData consume
   * what writeData produced.
   */
  private String genStatement(String padStr, Field fld, boolean isRead, HashMap<String, Class> fldClasses)
  {
    String result = null;
    Class cls  = fld.getType();
    boolean isArray = cls.isArray();
    String name = fld.getName();
    String typName = cls.getCanonicalName();
    String typName2 = null;
    if (isArray)
    {
      // Strips the trailing [] from the canonical name, so int[] becomes int and the element type
      // drives the choices below.
      typName = typName.substring(0, typName.length()-2);
    }
        
    if (typName.equals("java.util.Vector"))
    {
      if (isRead)
        result = "LeafNode.readVector(" + name + ", in, ldFac, null);";
      else
          result = "LeafNode.writeVector(" + name + ", out, ldFac, null);";
      return result;
    }
    
    if (typName.startsWith("java.lang.String"))
    {
      typName2 = "UTF";
      typName = "String";
      if (isRead)
      {
        if (isArray)
        result = name + " = LeafNode.readStringArray(in, ldFac);";
        else 
          result = name + " = LeafNode.readString(in, ldFac);";
      }
      else
      {
        if (isArray)
          result = "LeafNode.writeStringArray(" + name + ", out, ldFac);";
        else 
          result = "LeafNode.writeString(" + name + ", out, ldFac);";
      }
      
      return result;
    }
    
    // Primitive names such as int contain no dot, so reaching here means an object type; arrays of
    // such types produce an error text in the output instead of code.
    if (typName.indexOf('.') > 0)
    {
      if (isArray) 
      {
        return "ERROR: array of " + typName + " not supported";
      }
      
      // Records the field's class so genDepedent later generates the readData and writeData that
      // the statements below call.
      fldClasses.put(cls.getName(), cls);

      if (isRead)
      {
        // A short flag written before the object tells the reader whether a value follows: 0 means
        // null, anything else means a new instance is created with its no-argument constructor and
        // then filled in.
        result = "if (in.readShort() != 0) { " + name + " = new " + cls.getSimpleName() + "(); " + name + ".readData(in, ldFac); }\n" + 
                 padStr + "else { " + name + " = null; }";
      }
      else
      {
        result = "if (" + name + " == null) { out.writeShort(0); }\n" + 
                 padStr + "else { out.writeShort(1); " + name + ".writeData(out, ldFac); }";
      }
      return result;
    }
    
    // Capitalises the primitive name to form the stream method, so a float field mX yields mX =
    // in.readFloat(); and out.writeFloat(mX);.
    typName2 = typName.substring(0, 1).toUpperCase() + typName.substring(1);
    
    if (typName2 == null)
      typName2 = typName;
    
    if (isRead)
    {
      if (isArray)
      {
        // Arrays are prefixed with an int length, and a negative length stands for null; for an
        // int[] mA holding three values the writer emits 3 followed by three writeInt calls, and
        // the reader allocates new int[3] and fills it.
        result = "{ int arrSz = in.readInt(); if (arrSz < 0) " + name + " = null;\n" +
                 padStr + "else { " + name + " = new " + typName + "[arrSz]; for (int i = 0; i < " + name + ".length; i++) " + name + "[i] = in.read" + typName2 + "(); } }";
      }
      else
      {
        result = name + " = in.read" + typName2 + "();";
      }
    }
    else
    {
      if (isArray)
      {
        result = "if (" + name + " == null) { out.writeInt(-1); }\n" +
                 padStr + "else { out.writeInt(" + name + ".length); for (int i = 0; i < " + name + ".length; i++) out.write" + typName2 + "(" + name + "[i]); }";
      }
      else
      {
        result = "out.write" + typName2 + "(" + name + ");";
      }
    }
    return result;
  }

  /**
   * Returns one boolean expression comparing this field with the same field of cmp2. Arrays use
   * Arrays.equals, Vectors use LeafNode.vectorEquals, other dotted object types use equals, and
   * primitives use ==. For arrays and dotted types, null on both sides counts as equal.
   */
  private String genEqual(String padStr, Field fld)
  {
    Class cls  = fld.getType();
    boolean isArray = cls.isArray();
    String name = fld.getName();
    String typName = cls.getCanonicalName();
    
    String result = "Error: unable to handle type " + typName + " for genEqual.";
        
    if (isArray)
    {
      typName = typName.substring(0, typName.length()-2);
    }
    
    if (isArray)
    {
        result = new StringBuilder().append("((").append(name).append(" == null) ? (cmp2.").append(name).append(" == null) : Arrays.equals(").append(name).append(", cmp2.").append(name).append(")").append(")").toString();
    }
    else if (typName.indexOf('.') > 0)
    {
      if (typName.equals("java.util.Vector"))
      {
        result = "LeafNode.vectorEquals(" + name + ", cmp2." + name + ")";
      } 
      else
      {
        result = new StringBuilder().append("((").append(name).append(" == null) ? (cmp2.").append(name).append(" == null) : ").append(name).append(".equals(cmp2.").append(name).append(")").append(")").toString();
      }
    }
    else if (cls.isPrimitive())
    {
      result = "(" + name + " == cmp2." + name + ")";
    }
    else
    {
      result = name + ".equals(cmp2." + name + ")";
    }
    
    return result;
  }
  

  /**
   * Returns one statement that folds the field into the local hcode; null arrays and objects are
   * skipped, so they leave hcode unchanged.
   */
  private String genHashCode(String padStr, Field fld)
  {
    Class cls  = fld.getType();
    boolean isArray = cls.isArray();
    String name = fld.getName();
    String typName = cls.getCanonicalName();
    
    String result = "Error: unable to handle type " + typName + " for genHashCode.";
        
    if (isArray)
    {
      typName = typName.substring(0, typName.length()-2);
    }
    
    if (isArray)
    {
      result = "if (" + name + " != null) hcode ^= Arrays.hashCode(" + name + ");";
    }
    else if (typName.indexOf('.') > 0)
    {
      if (typName.equals("java.util.Vector"))
      {
        result = "if (" + name + " != null) " +
                 "for (int i = 0; i < " + name + ".size(); i++) "
               + "{ Object vv = " + name + ".elementAt(i); if (vv != null) hcode ^= vv.hashCode(); }";
      } 
      else
      {
        result = "if (" + name + " != null) hcode ^= " + name + ".hashCode();";
      }
    }
    else if (cls.isPrimitive())
    {
      if (isArray)
      {
        result = "if (" + name + " != null) hcode ^= (hcode << 1) ^ Arrays.hashCode(" + name + ");";
      } else
      {
        // Integral fields are mixed by shifting the running code left one bit and XOR-ing in the
        // value; with hcode 3 and an int field of 5, (3 << 1) ^ 5 is 3, and 3 ^ 3 leaves hcode at
        // 0.
        if ((cls == Integer.TYPE) ||
            (cls == Short.TYPE) ||
            (cls == Byte.TYPE) ||
            (cls == Character.TYPE))
        {
          result = "hcode ^= (hcode << 1) ^ " + name + ";";
        }
        else if (cls == Long.TYPE)
        {
          // Long values are folded to an int by XOR-ing their low and high 32 bits before mixing.
          result = "hcode ^= (hcode << 1) ^ ((int)" + name + ") ^ ((int)(" + name + " >> 32));";
        }
        else if (cls == Float.TYPE)
        {
          result = "hcode ^= (hcode << 1) ^ Float.floatToRawIntBits(" + name + ");";
        }
        else if (cls == Double.TYPE)
        {
          // Doubles are mixed through their raw 64-bit pattern, folded to 32 bits by XOR-ing its
          // low and high halves.
          result = new StringBuilder()
           .append("{ long ll = Double.doubleToRawLongBits(")
           .append(name)
           .append(");")
           .append(" hcode ^= (hcode << 1) ^ ((int)ll) ^ ((int)(ll >> 32)); }")
           .toString();
        }
        else if (cls == Boolean.TYPE)
        {
          // Booleans add 1 when true instead of XOR-ing, and do not shift the running code.
          result = "hcode += " + name + "? 1 : 0;";
        }
        else
        {
          result = "ERROR: Type " + typName + " not supported yet for hashCode";
        }
      }
    }
    
    return result;
  }

  /**
   * Prints readData, writeData and copyTo for the class, then equals and hashCode through
   * genCode2. The first three loops share one fields array, so the generated read and write
   * statements handle fields in the same order.
   */
  public void genCode(Class cls)
  {
    Class scls = cls.getSuperclass();
    
    if (scls == Object.class)
      scls = null;
    
    String pad1 = makePaddingStr(1);
    String pad2 = makePaddingStr(2);
    
    Field[] fields = cls.getDeclaredFields();
    
    // Header line naming the class, which labels each generated block in GenIO.txt.
    sPS.println("Class: '" + cls.getName() + CRLF);
    sPS.println(pad1 + "// Run oracle.xdo.flowgenerator.spreadsheet.GenIO to regenerate this method");
    sPS.println(pad1 + "public void readData(DataInput in, LeafDataFactory ldFac) throws IOException" + CRLF + pad1 + "{");
    
    if (scls != null)
    {
      sPS.println(pad2 + genSuperStatement(true));
    }
    
    for (int i = 0; i < fields.length; i++)
    {
      Field fld = fields[i];
      if (skipRendering(fld)) continue;
      sPS.println(pad2 + genStatement(pad2, fld, true, mFldClasses));
    }
    
    sPS.println(pad1 + "}");
    sPS.println();

    sPS.println(pad1 + "// Run oracle.xdo.flowgenerator.spreadsheet.GenIO to regenerate this method");
    sPS.println(pad1 + "public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException" + CRLF + pad1 + "{");
    if (scls != null)
    {
      sPS.println(pad2 + genSuperStatement(false));
    }
    
    for (int i = 0; i < fields.length; i++)
    {
      Field fld = fields[i];
      if (skipRendering(fld)) continue;
      sPS.println(pad2 + genStatement(pad2, fld, false, mFldClasses));
    }
    
    sPS.println(pad1 + "}");
    sPS.println();

    sPS.println(pad1 + "// Run oracle.xdo.flowgenerator.spreadsheet.GenIO to regenerate this method");
    // The generated copyTo assigns each field by reference into r and returns r, so arrays,
    // Vectors and nested objects end up shared between the two instances.
    sPS.println(pad1 + "public " + cls.getSimpleName() + " copyTo(" + cls.getSimpleName() + " r)" + CRLF + pad1 + "{");
    if (scls != null)
    {
      sPS.println(pad2 + "super.copyTo(r);");
    }

    for (int i = 0; i < fields.length; i++)
    {
      Field fld = fields[i];
      if (skipRendering(fld)) continue;
      sPS.println(pad2 + "r." + fld.getName() + " = " + fld.getName() + ";");
    }

    sPS.println(pad2 + "return r;");


    sPS.println(pad1 + "}");
    sPS.println();
    
    genCode2(cls);

    // The superclass is queued after this class's output so that genDepedent generates the methods
    // the emitted super calls rely on.
    if (scls != null)
      mFldClasses.put(scls.getName(), scls);
  }
  
  // Generates equals and hashCode.
  public void genCode2(Class cls)
  {
    Class scls = cls.getSuperclass();
    
    if (scls == Object.class)
      scls = null;
    
    String pad1 = makePaddingStr(1);
    String pad2 = makePaddingStr(2);
    
    Field[] fields = cls.getDeclaredFields();
    
    sPS.println(pad1 + "// Run oracle.xdo.flowgenerator.spreadsheet.GenIO to regenerate this method");
    sPS.println(pad1 + "public boolean equals(Object o2) " + CRLF + pad1 + "{");
    sPS.println(pad2 + "if (this == o2) return true;");
    // With a superclass other than Object, the generated cast relies on super.equals having
    // already returned false for null and other types; classes extending Object do that check
    // themselves with instanceof.
    if (scls != null)
    {
      sPS.println(pad2 + "if (!super.equals(o2)) return false;");
      sPS.println(pad2 + cls.getSimpleName() + " cmp2 = (" + cls.getSimpleName() + ")o2;");
      sPS.println(pad2 + "return ");
    }
    else
    {
      sPS.println(pad2 + "if (o2 == null || !(o2 instanceof " + cls.getSimpleName() + ")) return false;");
      sPS.println(pad2 + cls.getSimpleName() + " cmp2 = (" + cls.getSimpleName() + ")o2;");
      sPS.println(pad2 + "return ");
    }
    
    // Field comparisons are printed as one return expression joined by &&, with the separator
    // written before every term except the first.
    boolean addAnd = false;
    for (int i = 0; i < fields.length; i++)
    {
      Field fld = fields[i];
      if (skipRendering(fld)) continue;
      
      if (addAnd)
        sPS.println(" &&");
      sPS.print(pad2 + genEqual(pad2, fld));
      addAnd = true;
    }
    sPS.println(";");
    
    sPS.println(pad1 + "}");
    sPS.println();
    
    // ---- hashCode
    
    sPS.println(pad1 + "// Run oracle.xdo.flowgenerator.spreadsheet.GenIO to regenerate this method");
    // The generated hashCode starts from super.hashCode() when there is a superclass other than
    // Object, or from 0 otherwise, and each field statement then updates hcode in field order.
    sPS.println(pad1 + "public int hashCode()" + CRLF + pad1 + "{");
    if (scls != null)
    {
      sPS.println(pad2 + "int hcode = super.hashCode();");
    }
    else
    {
      sPS.println(pad2 + "int hcode = 0;");
    }
    
    for (int i = 0; i < fields.length; i++)
    {
      Field fld = fields[i];
      if (skipRendering(fld)) continue;
      sPS.println(pad2 + genHashCode(pad2, fld));
    }
    
    sPS.println(pad2 + "return hcode;");
    sPS.println(pad1 + "}");
    sPS.println();
  }

  /**
   * Prints every declared field of the class with its runtime type name, including static and
   * final ones. It then recurses through the superclasses one indent level deeper each time,
   * stopping after Object, whose superclass is null.
   */
  private void test(Class cls, int level)
  {
    String pad = makePaddingStr(level);

    Field[] fields = cls.getDeclaredFields();
    
    sPS.println(pad + "Class: '" + cls.getName());
    for (int i = 0; i < fields.length; i++)
    {
      Field fld = fields[i];
      sPS.println(pad + "Field: '" + fld.getName() + "' t='" + fld.getType().getName() + "'");
    }
    
    Class scls = cls.getSuperclass();
    if (scls != null) 
      test(scls, level+1);
  }
  
  /**
   * Generates the dependency classes in rounds until a round finds none new. Each round swaps in a
   * fresh mFldClasses, so classes discovered while generating this round land in the next one. The
   * done map keeps this method from generating a class twice.
   */
  private void genDepedent()
  {
    HashMap<String,Class> done = new HashMap<String,Class>();
    while (mFldClasses.size() > 0)
    {
      HashMap<String,Class> fldClasses = mFldClasses;
      
      // Classes found while generating this round are collected here.
      mFldClasses = new HashMap<String,Class>();
      
      Iterator<Class> iter = fldClasses.values().iterator();
      while (iter.hasNext())
      {
        Class fldCls = iter.next();
        if (done.containsKey(fldCls.getName())) continue;
        done.put(fldCls.getName(), fldCls);
        genCode(fldCls);
      }
      fldClasses.clear();
    }
  }

  /**
   * Opens GenIO.txt in the working directory, generates the listed flow generator, chunk and
   * spreadsheet classes in order, then their dependencies. Any exception is printed and stops
   * generation, and the stream, if it was opened, is closed and cleared.
   */
  public static void main(String[] args)
  {
    try
    {
      File outFile = new File("GenIO.txt");
      System.out.println("OutFile: " + outFile.getAbsolutePath());
      sPS = new PrintStream(outFile);
      
      GenIO genIO = new GenIO();
      
      genIO.genCode(Paragraph.class);
      genIO.genCode(CellAttribute.class);
      genIO.genCode(FlowGenBorder.class);
      genIO.genCode(List.class);
      genIO.genCode(ListItem.class);
      genIO.genCode(PageInfo.class);
      genIO.genCode(RowAttribute.class);
      genIO.genCode(TableAttribute.class);
      genIO.genCode(VerticalAlign.class);
      genIO.genCode(CheckBoxField.class);
      genIO.genCode(Comment.class);
      genIO.genCode(DropDownField.class);
      genIO.genCode(EmbedObject.class);
      genIO.genCode(FlashObject.class);
      genIO.genCode(Image.class);
      genIO.genCode(Leader.class);
      genIO.genCode(LineBreak.class);
      genIO.genCode(LinkDest.class);
      genIO.genCode(LinkSrc.class);
      genIO.genCode(LinkURI.class);
      genIO.genCode(PageNumber.class);
      genIO.genCode(PageRef.class);
      genIO.genCode(SVGObject.class);
      genIO.genCode(Tab.class);
      genIO.genCode(Text.class);
      genIO.genCode(TextField.class);
      genIO.genCode(TotalNumberOfPages.class);
      genIO.genCode(CellInfo.class);
      
      genIO.genCode(SSCell.class);
      genIO.genCode(SSNewPage.class);
      genIO.genCode(SSList.class);
      genIO.genCode(SSListItem.class);
      genIO.genCode(SSParagraph.class);
      genIO.genCode(SSRegion.class);
      genIO.genCode(SSRow.class);
      genIO.genCode(SSTable.class);      
      
      // Runs after every explicit genCode call, because those calls fill mFldClasses with the
      // field and superclass types to process.
      genIO.genDepedent();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (sPS != null)
      {
        try
        {
          sPS.close();
        }
        catch (Exception e)
        {          
        }
        sPS = null;
      }
    }
  }
  
  /**
   * Compares two vectors of objects for equality
   * @param v1 a Vector
   * @param v2 a Vector
   * @return true if equal.  false if not.
   */
  public static boolean vectorEquals(Vector v1, Vector v2)
  {
    // Two null vectors are equal, while one null and one non-null vector are not.
    if ((v1 == null) || (v2 == null))
      return (v1 == v2);
    int sz1 = v1.size();
    int sz2 = v2.size();
    if (sz1 != sz2)
      return false;
    
    for (int i = 0; i < sz1; i++)
    {
      Object o1 = v1.elementAt(i);
      Object o2 = v2.elementAt(i);
      // Elements are compared by position: a null element matches only a null element, and
      // otherwise o1.equals(o2) decides, so [a, null] equals [a, null] but not [null, a].
      if (o1 == null)
      {
        if (o2 != null)
          return false;
        continue;
      }
      
      if (!o1.equals(o2))
        return false;
    }
    
    return true;
  }
}
