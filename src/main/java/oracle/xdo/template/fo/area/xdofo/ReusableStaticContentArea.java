/*
 * Lets a block that repeats across pages be written to PDF once and reused by its static ID. Reuse
 * happens only when output goes through a ProxyStreamGenerator wrapping a PDFGenerator and the ID
 * property is set. Otherwise the block is output like any other block area.
 */
package oracle.xdo.template.fo.area.xdofo;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.BlockArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.WrapperElement;

public class ReusableStaticContentArea extends BlockArea implements WrapperElement
{
    private static final long serialVersionUID = 5512523486790085712L;
    private String mStaticID ;
    public ReusableStaticContentArea
        (AreaTree aTree, AreaInfo aInfo, FOProperties prop)
    {
        super(aTree, aInfo, prop);
        mStaticID = prop.getProperty(AttrKey.FO_XDOFO_STATIC_ID) ;
    }

    public void doOutput(oracle.xdo.generator.Generator gen)
    {
        oracle.xdo.generator.pdf.PDFGenerator pdfGen = null ;
        if (gen instanceof oracle.xdo.generator.ProxyStreamGenerator &&
            gen.getOriginalGenerator() instanceof oracle.xdo.generator.pdf.PDFGenerator)
        {
            pdfGen = (oracle.xdo.generator.pdf.PDFGenerator)gen.getOriginalGenerator() ;
        }
        if (pdfGen != null && mStaticID != null) // pdf
        {
            // The first area with a given ID records its children's output between
            // startStaticContent and endStaticContent, then draws it. Later areas with the same ID
            // only draw the recorded content and skip their own children.
            if (pdfGen.isStaticContentAvailable(mStaticID))
            {
                pdfGen.drawStaticContent(mStaticID) ;
            }
            else
            {
                pdfGen.startStaticContent(mStaticID) ;
                super.doOutput(gen);
                pdfGen.endStaticContent() ;
                pdfGen.drawStaticContent(mStaticID) ;
            }
        }
        else
        {
            super.doOutput(gen);
        }
    }


}
