package oracle.xdo.template.online.model.util;

import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;

/**
 * Makes the elements of a result document (XSL, XSL-FO, chart, shared) by name, in the
 * result document of a model state manager.
 */
public interface IResultNodeFactory
{
    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * logger.
     */
    public static final Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model");

    public void setModelStateManager(IModelStateManager mdl);

    public IModelStateManager getModelStateManager();

    public XDODocument getDocumentNode();

    /** The element type registered under the name, or null. */
    public Object getType(String elemName);

    public XDOElement createElement(String name);
}
