/*
 * A component template that nests child templates under its own context path.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.List;

public interface CompositeComponentTemplate extends ComponentTemplate {

    String getContextPath();

    List<Template> getChildTemplates();
    
}
