/*
 * Creates template tables and paragraphs, passing the caller in as the new object's group provider
 * when it implements RTFGroupProvider.
 */
package oracle.xdo.template.rtf.common;

import oracle.xdo.template.rtf.group.RTFGroupProvider;

/**
 * This is the factory to create instances of paragraph, table.
 */
public class RTFTemplateObjectFactory
{
  public static final String      RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/rtf/common/RTFTemplateObjectFactory.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";

  public static final RTFTemplateTable newTableInstance(Object _caller)
  {
    // A null caller fails this instanceof test, so it gets a table with no group provider.
    if ( _caller instanceof RTFGroupProvider )
    {
      return new RTFTemplateTable((RTFGroupProvider) _caller);
    }


    return new RTFTemplateTable();
  }


  public static final RTFTemplateParagraph newParagraphInstance(Object _caller)
  {
    // Same rule as for tables: any caller that is not an RTFGroupProvider, null included, yields a
    // paragraph with no provider.
    if ( _caller instanceof RTFGroupProvider )
    {
      return new RTFTemplateParagraph((RTFGroupProvider) _caller);
    }

    return new RTFTemplateParagraph();
  }

}
