package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;

/**
 * A component template that keeps its plain data fields apart from its formula fields.
 */
public interface CompositeFieldTemplate extends ComponentTemplate
{
    /**** Gets the list of data fields defined at this template level.
     *
     * @return the list of data fields.
     */
    public List<FieldTemplate> getDataFields();

    /**** Gets the list of formula fields defined at this template level.
    *
    * @return the list of formula fields.
    */
    public List<FieldTemplate> getFormulaFields();
}
