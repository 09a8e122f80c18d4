package oracle.xdo.template.online.model.util;

import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo11g.parser.v2.XMLElement;

/**
 * Makes the nodes of a parsed layout, as the parser's node factory.
 */
public interface IDomNodeFactory
{
    public void setModelStateManager(IModelStateManager mdl);

    public IModelStateManager getModelStateManager();

    public XDODocument getDocumentNode();

    public Object getType(String elemName);

    /**
     * Unlike IResultNodeFactory, this returns the parser's XMLElement, for the nodes of the parsed
     * layout.
     */
    public XMLElement createElement(String name);
}
