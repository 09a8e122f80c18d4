/*
 * Places a single-line text form field in flow layout output. The constructor reads name, default
 * value and help text from the FO properties. updateRectangle sizes the field from the font size,
 * and doFlowOutput sets colour and font, then hands the three strings to the generator.
 */
package oracle.xdo.template.fo.area.xdofo;

import oracle.xdo.template.fo.area.GlyphArea;

public class FormTextFieldArea extends GlyphArea
{

    private String mFieldName ;
    private String mDefaultValue ;
    private String mHelpText ;
    public FormTextFieldArea
        (oracle.xdo.template.fo.area.AreaTree aTree, 
         oracle.xdo.template.fo.area.AreaInfo aInfo, 
         oracle.xdo.template.fo.datatype.FOProperties prop)
    {
        super(aTree, aInfo, prop);
        mFieldName = prop.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_FIELD_NAME, "textfield") ;
        // Without a default value the field starts with five U+2002 characters; without help text
        // it gets the empty string.
        mDefaultValue = prop.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_DEFAULT_VALUE, "\u2002\u2002\u2002\u2002\u2002") ;
        mHelpText = prop.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_HELP_TEXT, "") ;
    }

    public void updateRectangle(byte stackDir)
    {
        // The font size is truncated to an int and raised to at least 1, then times 1000, so size
        // 9 gives 9000 by 9000; a positive predefined width or height replaces that side.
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
        
        gen.addTextField(mFieldName, mDefaultValue, mHelpText);
    }
}
