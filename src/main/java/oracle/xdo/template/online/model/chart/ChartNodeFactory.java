/*
 * Builds chart elements for an XSL-FO document by name. A model state manager must be set first,
 * because it supplies the document that every new element belongs to. createElement looks the name
 * up in the Chart type table, switches on that type's numeric id to pick the element class, and
 * logs each result through getElement. createElementWithChildText builds on createElement to add a
 * text child.
 */
package oracle.xdo.template.online.model.chart;

import oracle.xdo.template.online.model.api.Chart;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.api.INodeFactory;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.IResultNodeFactory;

import org.w3c.dom.Node;

public class ChartNodeFactory implements Chart, IResultNodeFactory {

  IModelStateManager mMdl;
  XDODocument mXslfoDoc;

  /**
   * Must be called before either create method, since both use the document taken here; until then
   * mXslfoDoc is null.
   */
  public void setModelStateManager(IModelStateManager mdl) {
    mMdl = mdl;
    mXslfoDoc = mdl.getXslfoDocumentNode();
  }

  public IModelStateManager getModelStateManager() {
    return mMdl;
  }

  public XDODocument getDocumentNode() {
    return mXslfoDoc;
  }

  /**
   * Returns null for any name that is not in the Chart type table.
   */
  public Chart.Type getType(String elemName) {
    return Chart.mMap.get(elemName);
  }

  /**
   * Only logs, then returns its argument unchanged, so each switch case can wrap construction in a
   * single call.
   */
  private XDOElement getElement(XDOElement elem) {
    if (elem == null) {
      sLog.warning("Constructing chart element failed!");
    } else {
      sLog.finer("Chart element name: "+elem.getNodeName());
    }
    return elem;
  }

  /**
   * Returns null for names whose type id has no case below, and for names with no Chart type other
   * than "Gaugeset", which take the unsupported case as id -1.
   */
  public XDOElement createElement(String name) {
    Chart.Type tp = getType(name);
    // Gaugeset is handled before the switch and is returned without the logging done in
    // getElement.
    if (tp == null && "Gaugeset".equals(name)) {
      return new XDOGaugeset(mXslfoDoc, null, name);
    }

    int seqId = tp == null ? -1 : tp.getSeqId();
    // Each case constructs the class for that id with a null namespace and the given name, owned
    // by the document taken in setModelStateManager.
    switch (seqId) {
      case INodeFactory.BACKGROUND: return getElement(new XDOBackground(mXslfoDoc, null, name));
      case INodeFactory.IMAGE_SIZE: return getElement(new XDOImageSize(mXslfoDoc, null, name));
      case INodeFactory.LEGEND_AREA: return getElement(new XDOLegendArea(mXslfoDoc, null, name));
      case INodeFactory.LEGEND_TEXT: return getElement(new XDOLegendText(mXslfoDoc, null, name));
      case INodeFactory.MARKER_TEXT: return getElement(new XDOMarkerText(mXslfoDoc, null, name));
      case INodeFactory.O1AXIS: return getElement(new XDOO1Axis(mXslfoDoc, null, name));
      case INodeFactory.O1TICK_LABEL: return getElement(new XDOO1TickLabel(mXslfoDoc, null, name));
      case INodeFactory.O1TITLE: return getElement(new XDOO1Title(mXslfoDoc, null, name));
      case INodeFactory.X1TITLE: return getElement(new XDOX1Title(mXslfoDoc, null, name));
      case INodeFactory.PLOT_AREA: return getElement(new XDOPlotArea(mXslfoDoc, null, name));
      case INodeFactory.CHART_TITLE: return getElement(new XDOTitle(mXslfoDoc, null, name));
      case INodeFactory.X1MAJOR_TICK: return getElement(new XDOX1MajorTick(mXslfoDoc, null, name));
      case INodeFactory.Y1AXIS: return getElement(new XDOY1Axis(mXslfoDoc, null, name));
      case INodeFactory.Y1MAJOR_TICK: return getElement(new XDOY1MajorTick(mXslfoDoc, null, name));
      case INodeFactory.Y1TICK_LABEL: return getElement(new XDOY1TickLabel(mXslfoDoc, null, name));
      case INodeFactory.Y1TITLE: return getElement(new XDOY1Title(mXslfoDoc, null, name));
      case INodeFactory.Y2AXIS: return getElement(new XDOY2Axis(mXslfoDoc, null, name));
      case INodeFactory.Y2MAJOR_TICK: return getElement(new XDOY2MajorTick(mXslfoDoc, null, name));
      case INodeFactory.Y2TICK_LABEL: return getElement(new XDOY2TickLabel(mXslfoDoc, null, name));
      case INodeFactory.Y2TITLE: return getElement(new XDOY2Title(mXslfoDoc, null, name));
      case INodeFactory.GRAPH_FONT: return getElement(new XDOGraphFont(mXslfoDoc, null, name));
      case INodeFactory.GRAPH: return getElement(new XDOGraph(mXslfoDoc, null, name));
      case INodeFactory.LOCAL_GRID_DATA: return getElement(new XDOLocalGridData(mXslfoDoc, null, name));
      case INodeFactory.SERIES: return getElement(new XDOSeries(mXslfoDoc, null, name));
      case INodeFactory.SERIES_ITEMS: return getElement(new XDOSeriesItems(mXslfoDoc, null, name));
      case INodeFactory.SLICE_LABEL: return getElement(new XDOSliceLabel(mXslfoDoc, null, name));
      default: sLog.info("Currently unsupported element: "+name);
        return null;
    }
  }

  /**
   * Creates the element through createElement, moves it and a new text node into the XSL-FO
   * document, and appends the text only when childText is non-null; with null text the element
   * comes back with no child.
   */
  public XDOElement createElementWithChildText(String elemName, String childText) {
    XDOElement elem = createElement(elemName);
    mXslfoDoc.adoptNode(elem);
    Node textNode = mXslfoDoc.createTextNode(childText);
    mXslfoDoc.adoptNode(textNode);
    if (childText != null) {
      elem.appendChild(textNode);
    }
    return elem;
  }
}
