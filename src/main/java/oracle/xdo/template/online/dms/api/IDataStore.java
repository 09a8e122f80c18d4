/*
 * A data set the formula engine can evaluate against, which can also fill a presenter's field view
 * from a data query template.
 */
package oracle.xdo.template.online.dms.api;

import oracle.xdo.template.online.dms.api.internal.DataQueryTemplate;
import oracle.xdo.template.online.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.online.dms.formula.ExpressionDataSet;

public interface IDataStore extends ExpressionDataSet {
    void populateFieldView(DataQueryTemplate template, ComponentPresenter presenter);
}
