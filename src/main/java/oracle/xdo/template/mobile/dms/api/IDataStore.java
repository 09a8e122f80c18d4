/*
 * Adds to ExpressionDataSet one operation that fills a ComponentPresenter's field view from a
 * DataQueryTemplate.
 */
package oracle.xdo.template.mobile.dms.api;

import oracle.xdo.template.mobile.dms.api.internal.DataQueryTemplate;
import oracle.xdo.template.mobile.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.mobile.dms.formula.ExpressionDataSet;

public interface IDataStore extends ExpressionDataSet
{
    public void populateFieldView(DataQueryTemplate dataQueryTemplate, ComponentPresenter presenter);
}
