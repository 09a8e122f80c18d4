/*
 * Names the worksheet for spreadsheet flow output. The area has zero height and writes nothing in
 * paged output. In flow output it passes its sheet name, which is null when the property is
 * absent, to an XLSX flow generator and ignores every other generator.
 */
package oracle.xdo.template.fo.area.xdofo;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.BlockArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;

public class SpreadsheetArea extends BlockArea
{
    private static final long serialVersionUID = -3312519080091806330L;
    private String mSheetName ;
    public SpreadsheetArea
        (AreaTree aTree, AreaInfo aInfo, FOProperties prop)
    {
        super(aTree, aInfo, prop);
        mSheetName = prop.getProperty(AttrKey.FO_XDOFO_SHEET_NAME) ;
        mCombinedRect.setAreaHeight(0);
    }
    
    public void doOutput(Generator gen)
    {
        // do nothing, all outputs go to doFlowOutput
    }
    
    public void doFlowOutput(oracle.xdo.generator.pseudo.FlowLayoutGenerator gen)
    {
        if (gen instanceof oracle.xdo.generator.pseudo.FlowXLSXGenerator) {
            ((oracle.xdo.generator.pseudo.FlowXLSXGenerator)gen).setSheetName(mSheetName) ;
        }
    }
}
