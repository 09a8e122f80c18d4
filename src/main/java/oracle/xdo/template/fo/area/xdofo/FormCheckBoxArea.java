/*
 * Places a check-box form field in flow layout output. The constructor reads the field name and
 * default state from the FO properties. updateRectangle sizes the box as a square from the font
 * size, and doFlowOutput sets colour and font before handing the field to the generator.
 */
package oracle.xdo.template.fo.area.xdofo;

import oracle.xdo.template.fo.area.GlyphArea;

public class FormCheckBoxArea extends GlyphArea
{
    private String mFieldName ;
    private boolean mDefaultValue ;
    public FormCheckBoxArea
        (oracle.xdo.template.fo.area.AreaTree aTree, 
         oracle.xdo.template.fo.area.AreaInfo aInfo, 
         oracle.xdo.template.fo.datatype.FOProperties prop)
    {
        super(aTree, aInfo, prop);
        mFieldName = prop.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_FIELD_NAME, "checkbox") ;
        String s = prop.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_DEFAULT_VALUE, "false") ;
        // Only the text true, in any case, checks the box; anything else, including the default
        // false, leaves it clear.
        mDefaultValue = "true".equalsIgnoreCase(s) ;
    }

    public void updateRectangle(byte stackDir)
    {
        // The font size is truncated to an int, raised to at least 1 and scaled by 1000, so size
        // 12 gives 12000 by 12000 and size 0.5 gives 1000; a positive predefined width or height
        // replaces that side.
        int fsize = (int)mFontSize; 
        if (fsize <= 0)
        {
            fsize = 1;
        }
        int width  = fsize;
        int height = fsize;

        width  *= 1000 ;
        height *= 1000 ;

        if ( mPredefinedWidth > 0 )
        {
            width = mPredefinedWidth;
        }
        if ( mPredefinedHeight > 0 )
        {
            height = mPredefinedHeight;
        }

        mCombinedRect.setContentWidth(width);
        mCombinedRect.setContentHeight(height);
    }

    public void doFlowOutput(oracle.xdo.generator.pseudo.FlowLayoutGenerator gen)
    {
        calculateAbsolutePosition(); 

        gen.setColor(mCol.mR, mCol.mG, mCol.mB);
        gen.setFont(mFontFamily,
                    mFontStyle,
                    mFontSize,
                    mTextDecoration);
        
        gen.addCheckBoxField(mFieldName, mDefaultValue);
    }

}
