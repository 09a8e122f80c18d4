package oracle.xdo.template.online.model.util;

import java.util.Locale;

import oracle.xdo.template.online.model.api.TagDef;

/**
 * What a model is built for: the component kind, the output it is rendered to, the locale, the
 * context root of the data and a default format mask.
 */
public class XslModelContext
{
    private final TagDef.ModelContextType mModelType;
    private final TagDef.RenderType mRenderType;
    private final Locale mLocale;
    private final String mContextRoot;
    /**
     * This is the only mutable member, and it stays null until setFormatMask is called.
     */
    private String mFormatMask;

    /**
     * The arguments are stored as given, and none is checked for null.
     */
    public XslModelContext(TagDef.ModelContextType modelType, TagDef.RenderType renderType, Locale locale,
                           String contextRoot)
    {
        mModelType = modelType;
        mRenderType = renderType;
        mLocale = locale;
        mContextRoot = contextRoot;
    }

    public TagDef.ModelContextType getModelType() { return mModelType; }

    public TagDef.RenderType getRenderType() { return mRenderType; }

    public Locale getLocale() { return mLocale; }

    public String getContextRoot() { return mContextRoot; }

    public String getFormatMask() { return mFormatMask; }

    public void setFormatMask(String mask) { mFormatMask = mask; }
}
