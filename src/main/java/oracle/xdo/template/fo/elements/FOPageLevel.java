/*
 * Contract for content laid out directly onto a page: placing it into a PageArea, resetting its
 * render status, dropping rendered elements and reporting what remains.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.PageArea;
import oracle.xdo.template.fo.datatype.Status;

/**
 * Implemented by page-level content.
 */
public interface FOPageLevel {
    public Status doLayout(AreaTree aTree, PageArea aPage);
    public void unsetRenderStatus();
    public void removeRenderedElement();
    public boolean hasMoreElements();
}
