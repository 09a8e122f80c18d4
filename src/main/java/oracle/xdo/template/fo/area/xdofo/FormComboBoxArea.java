/*
 * Places a combo-box form field in flow layout output. The constructor reads the field name,
 * builds the list of values from a single separator-led property and parses the default index.
 * updateRectangle sizes the box as a square from the font size, and doFlowOutput sets colour and
 * font, then passes name, list and index to the generator.
 */
package oracle.xdo.template.fo.area.xdofo;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.template.fo.area.GlyphArea;

public class FormComboBoxArea extends GlyphArea
{
    private String mFieldName ;
    private Vector mLov ;
    private int    mDefault ;
    public FormComboBoxArea
        (oracle.xdo.template.fo.area.AreaTree aTree, 
         oracle.xdo.template.fo.area.AreaInfo aInfo, 
         oracle.xdo.template.fo.datatype.FOProperties prop)
    {
        super(aTree, aInfo, prop);
        mFieldName = prop.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_FIELD_NAME, "comboxbox") ;
        mLov = getLov(prop) ;
        mDefault = getDefaultIndex(prop) ;
    }

    /**
     * A missing or empty property gives index 0; text that does not parse as an int is logged and
     * also gives 0.
     */
    private int getDefaultIndex(oracle.xdo.template.fo.datatype.FOProperties props)
    {
        String dis = props.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_DEFAULT_INDEX) ;
        int index = 0 ;
        if (dis != null && dis.length() > 0)
        {
            try
            {
                index = Integer.parseInt(dis) ;
            }
            catch (Exception ex)
            {
                oracle.xdo.common.log.Logger.log(ex) ;
            }
        }
        return index ;
    }

    public void updateRectangle(byte stackDir)
    {
        // The font size is truncated and raised to at least 1, then times 1000, so size 10 gives
        // 10000 on each side unless a positive predefined width or height overrides it.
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

    /**
     * The first character of the property is the separator and the rest is split on it, so |A|B|C
     * gives A, B, C. Empty tokens are dropped by StringTokenizer, so |A||B gives A, B. With no
     * property or no tokens the list holds one empty string, so it is never empty.
     */
    private Vector getLov(oracle.xdo.template.fo.datatype.FOProperties props)
    {
        Vector lov = new Vector() ;
        String lovStr = props.getProperty(oracle.xdo.template.fo.datatype.AttrKey.FO_XDOFO_LOV) ;
        if (lovStr != null && lovStr.length() > 0)
        {
            String sep = lovStr.substring(0,1) ;
            StringTokenizer tokens = new StringTokenizer(lovStr.substring(1), sep) ;
            while (tokens.hasMoreTokens())
            {
                String tk = tokens.nextToken() ;
                lov.addElement(tk) ;
            }
        }

        if (lov.size() <= 0)
        {
            lov.addElement("") ;
        }
        return lov ;
    }

    public void doFlowOutput(oracle.xdo.generator.pseudo.FlowLayoutGenerator gen)
    {
        calculateAbsolutePosition(); 

        gen.setColor(mCol.mR, mCol.mG, mCol.mB);
        gen.setFont(mFontFamily,
                    mFontStyle,
                    mFontSize,
                    mTextDecoration);
        
        gen.addComboxBoxField(mFieldName, mLov, mDefault);
    }

}
