/*
 * A component template that groups field templates into plain data fields and formula fields.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;

public interface CompositeFieldTemplate extends ComponentTemplate {

    List<FieldTemplate> getDataFields();

    List<FieldTemplate> getFormulaFields();
    
}
