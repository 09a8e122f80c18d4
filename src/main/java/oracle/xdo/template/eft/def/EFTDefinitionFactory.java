package oracle.xdo.template.eft.def;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.eft.EFTTextTokenTypes;
import oracle.xdo.template.eft.func.EFTSQLFunctionConverter;

public final class EFTDefinitionFactory implements EFTTextTokenTypes
{
  /**
   * Maps a definition keyword to its class. If any Class.forName fails, that entry and every later
   * entry are left out; the failure is only logged.
   */
  protected static final Hashtable DEFINITIONS = new Hashtable(3);
  protected static final Hashtable DEFINITION_KIND = new Hashtable(10);
  static
  {
    try
    {
      DEFINITIONS.put("DEFINE SEQUENCE",
        Class.forName("oracle.xdo.template.eft.def.EFTSeqDefinition")); //NOI18N
      DEFINITIONS.put("DEFINE CONCATENATION",
        Class.forName("oracle.xdo.template.eft.def.EFTConcatDefinition")); //NOI18N
      DEFINITIONS.put("DEFINE LEVEL",
        Class.forName("oracle.xdo.template.eft.def.EFTLevelDefinition")); //NOI18N
      DEFINITIONS.put("REPLACE CHARACTERS",
        Class.forName("oracle.xdo.template.eft.def.EFTReplaceCharsDefinition")); //NOI18N
        DEFINITIONS.put("BEGIN FILLER BLOCK",
        Class.forName("oracle.xdo.template.eft.def.EFTBlockDefinition")); //NOI18N
        DEFINITIONS.put("DEFINE STRUCTURED CONCATENATION",
        Class.forName("oracle.xdo.template.eft.def.EFTStructuredConcatenationDefinition")); //NOI18N
        DEFINITIONS.put("DEFINE VARIABLE",
        Class.forName("oracle.xdo.template.eft.def.EFTVariableDefinition")); //NOI18N
        DEFINITIONS.put("FIELD DISPLAY CONDITION",
        Class.forName("oracle.xdo.template.eft.def.EFTFieldDisplayCondition")); //NOI18N
    }
      catch(Exception e){
        Logger.log(e);
      }
  }

  /**
   * Returns a new instance of an EFTDefinition object.  If the keyword
   * is not recognized by the factory, null is returned.
   *
   * @param keyword The keyword for which to find a definition.
   * @param name The name of the new definition.
   * @param esfc The SQL function converter to use to parse function calls.
   * @return A new instance of an EFTDefinition object, or null if the
   *   keyword requested was not recognized by the factory.
   */
  public static final EFTDefinition newInstance(String keyword, String name,
    EFTSQLFunctionConverter esfc)
  {
    Class defClass = (Class)DEFINITIONS.get(keyword);
    EFTDefinition eftd = null;
    try
    {
      if(defClass != null)
      {
        eftd = (EFTDefinition)defClass.newInstance();
        eftd.setName(name);
        eftd.setSFC(esfc);
      }
    }
    catch(Exception e)
    {
      Logger.log(e);
      eftd = null;
    }

    return eftd;
  }

  /**
   * Chooses the constructor from the exact runtime classes of params. Primitive parameters or
   * supertypes never match, so EFTBlockDefinition needs a Boolean and an Integer. Any failure is
   * logged and null is returned.
   */
  public static final EFTDefinition newInstance(String keyword, String name, Vector params,
    EFTSQLFunctionConverter esfc)
  {
    Class[] defParams = new Class[params.size()];
    Object[] paramsObj = new Object[params.size()];
    Class c = (Class)DEFINITIONS.get(keyword);
    EFTDefinition eftd = null;
    try
    {
      if(c != null){
        for(int i =0; i<params.size(); i++){
          defParams[i] = Class.forName(params.elementAt(i).getClass().getName());
          paramsObj[i] = params.elementAt(i);
        }

        eftd = (EFTDefinition)c.getConstructor(defParams).newInstance(paramsObj);
        eftd.setName(name);
        eftd.setSFC(esfc);
      }
    }
    catch(Exception e){
      Logger.log(e);
      eftd = null;
    }

    return eftd;
  }

}
