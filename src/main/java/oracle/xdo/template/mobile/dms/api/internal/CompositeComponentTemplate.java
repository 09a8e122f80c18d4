package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;

/**
 * A component template made of child templates.
 */
public interface CompositeComponentTemplate extends ComponentTemplate
{
    /**** Gets a collection of child templates.
     *
     * @return a collection of child templates.
     */
    @Override
    public List<Template> getChildTemplates();

    /**** Gets the context path name.
     *
     * @return the context path name.
     */
    @Override
    public String getContextPath();
}
