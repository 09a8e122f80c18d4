package oracle.xdo.template.online.dms.service.render;

import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataDocumentView;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IDataViewSubsetAccessor;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * Base for renderers bound to a data view; inside a repeat section it links the view to the
 * repeater's view.
 */
public abstract class FoViewRenderer extends FoRenderer {
  IDataView mDataView = null;  
  IComponentData mComponentData = null;
  int[] mDescendantPaths = null;
  
  FoViewRenderer(Template template, IDataSetService reportingService) {
    super(template, reportingService);
  }
  
  /**
   * Create the component data and data view for the template. Inside a
   * repeat section the view falls back to the repeater's data view.
   * @param template
   * @param owner
   */
  FoViewRenderer(Template template, FoDocumentRenderer owner) {
    super(template, owner);
    mComponentData = mReportingService.createComponentData(template);        
    mContextPath = mComponentData.getContextPath();
    
    try {
        Template.TYPE tp = template.getTemplateType();
        mDataView = mComponentData.createDataView(tp);
      
        FoRepeatSectionRenderer currRepeater = getCurrentRepeater();
        if (currRepeater != null) {
            String ctx = currRepeater.getContextPath();
            IDataView parentDataView = currRepeater.getDataView();
        
            // Descendant paths are computed only when this context path is longer than the
            // repeater's and contains it, meaning this view is nested under the repeater.
            if(mContextPath.length() > ctx.length() && mContextPath.indexOf(ctx) >= 0)
                mDescendantPaths =
                    parentDataView.calculateDescendantPaths(mDataView);
            // A view that could not be created falls back to the repeater's view.
            if (mDataView == null && parentDataView != null) {
                mDataView = parentDataView;
            }
        }
    } catch (XDODmsException e) {
      String err = "Create FoViewRenderer for " + 
                    template.getTemplateName() + " failed!";
      sLog.warning(err);        
    }
  }

  /**
   * Derive the accessor for this view and set it as the current accessor
   * of the data view.
   * @param viewAccessor
   * @return the derived accessor
   */  
  IViewAccessor deriveCurrentViewAccessor(IViewAccessor viewAccessor) {
        
    // At document level a fresh self accessor is made; nested views narrow the given accessor,
    // which must then be an IDataViewSubsetAccessor.
    if(viewAccessor.getOwnerView() instanceof IDataDocumentView) {            
      // Create Self Accessor and Accessor Data fields              
      viewAccessor = mDataView.createSelfAccessor();
    }
    else if(mDescendantPaths != null) {
      viewAccessor =
          ((IDataViewSubsetAccessor)viewAccessor).createDescendantAccessor(mDescendantPaths);
    }
    
    mDataView.setCurrentViewAccessor(viewAccessor);
    
    return viewAccessor;
  }
  
  public IDataView getDataView() {
    return mDataView;
  }
  
}
