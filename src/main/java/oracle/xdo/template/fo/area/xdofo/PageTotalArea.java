/*
 * Fills in a deferred page total once totals are known. updateValues looks up the running total by
 * variable name and turns it into display text. It then refreshes the font from the generator,
 * stores the text and recomputes the rectangle so the area fits the new value.
 */
package oracle.xdo.template.fo.area.xdofo;

import java.math.BigDecimal;
import java.util.Hashtable;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.rtf.util.XDOFormatterUtil;

public class PageTotalArea extends DeferredArea
{
    public PageTotalArea
               (AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
    {
        super(aTree, areaInfo, prop);
    }

    public void updateValues(Hashtable pageTotal, 
                             Hashtable carryForward, 
                             Generator gen, 
                             Bidi bidi)
    {
        String name = mVarName;
        // A missing table or a missing entry leaves the text as 0 and logs a message at level 5.
        String strVal = "0";

        if (pageTotal != null) {
            BigDecimal val = (BigDecimal)pageTotal.get(name);

            if (val != null) {
                // With a format pattern the value goes through the shared number formatter with
                // locale, style and separators; otherwise the plain BigDecimal text is used.
                if (mFormat != null) {
                    strVal = 
                      XDOFormatterUtil.formatNumberAndCmd(val, mFormat, mLocale,
                                                          mFormatStyle, 
                                                          mNumSeparators);
                } else {
                    strVal = val.toString();
                }

                // Only a found value goes through the bidi engine, and only when mHasBidi is set.
                if (mHasBidi)
                        strVal = bidi.process(strVal);
            } else {
                Logger.log("Page total '" + mVarName +
                           "' is used but not initialized.", 5);
            }
        } else {
            Logger.log("Page total '" + mVarName +
                       "' is used but not initialized.", 5);
        }

        getFont(gen);

        setDataWOBidi(strVal);
        updateRectangle();
    }
}
