/*
 * Text box service that keeps its template and passes only that template to the base constructor,
 * with no component data, context path or data file.
 */
package oracle.xdo.template.online.dms.service.impl;

import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.ComponentService;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.internal.TextBoxTemplate;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.XDODmsException;

public class TextBoxService extends AbstractService implements ComponentService {
    protected static Logger sLog =
        DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.impl");
    TextBoxTemplate mXPTTextBox = null;

    public TextBoxService(TextBoxTemplate xptTexBox) throws XDODmsException {
        super(xptTexBox, null, null, null);
        mXPTTextBox = xptTexBox;
    }

    /**
     * No renderer is built for a text box; null is returned.
     */
    @Override
    public IRenderer createRenderer() throws XDODmsException {
        return null;
    }

    /**
     * No component type is reported; the method returns null.
     */
    @Override
    public ComponentService.COMPONENT_TYPE getComponentType() {
        return null;
    }
}
