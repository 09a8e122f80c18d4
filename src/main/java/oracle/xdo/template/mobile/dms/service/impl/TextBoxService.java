/*
 * Builds a text box service from the template alone, passing no component data, context path or
 * data file to the base constructor. Its getComponentType and createRenderer both return null, so
 * it reports no component type and produces no renderer.
 */
package oracle.xdo.template.mobile.dms.service.impl;

import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.ComponentService;
import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.internal.TextBoxTemplate;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

public class TextBoxService extends AbstractService implements ComponentService {

    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.impl");

    TextBoxTemplate mXPTTextBox = null;

    public TextBoxService(TextBoxTemplate xptTexBox) throws XDODmsException {
        super(xptTexBox, null, null, null);
        mXPTTextBox = xptTexBox;
    }

    public ComponentService.COMPONENT_TYPE getComponentType() {
        return null;
    }

    public IRenderer createRenderer() throws XDODmsException {
        return null;
    }

}
