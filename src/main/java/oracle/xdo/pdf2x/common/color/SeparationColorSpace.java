package oracle.xdo.pdf2x.common.color;

import java.awt.color.ColorSpace;

import oracle.xdo.pdf2x.common.FunctionHandler;
import oracle.xdo.pdf2x.common.PDF2XUtils;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

/**
 * Provides an ColorSpace that contains a Separation object
 * during rendering.
 */


public class SeparationColorSpace  extends ColorSpace
{
    private PDFObject mTintXform; // PDFObject capable of transforming the
                                  // color values to(from) the AlternateSpace
    private ColorSpace mAlternateSpace; // The colorSpace described by this
                                        // object is used when the printing device does
                                        // not have the equivalent Colorant available
    private FunctionHandler mFunctionHandler;

    /**
     * A separation has exactly one input component, the tint. The tint transform expands it into
     * the alternate space's components.
     */
    public SeparationColorSpace(ColorSpace alternateSpace,
                                PDFObject tintTransform)
    {
        super(alternateSpace.getType(),
              1);// here the input color component cannot be
                  // arbitrary, so it is set to 1.
        mAlternateSpace = alternateSpace;
        mTintXform = tintTransform;
        mFunctionHandler = new FunctionHandler();
    }
    /**
     * The tint is first run through the tint transform. The resulting values are then converted as
     * colors of the alternate space.
     */
    public float[] toRGB(float[] colorvalue)
    {
        double[] vals = mFunctionHandler.getValue(mTintXform,
                                                  PDF2XUtils.ftodArray(colorvalue));
        return mAlternateSpace.toRGB(PDF2XUtils.dtofArray(vals));
    }

    public float[] fromRGB(float[] rgbvalue)
    {
        double[] vals = mFunctionHandler.getValue(mTintXform,
                                                  PDF2XUtils.ftodArray(rgbvalue));
        return mAlternateSpace.fromRGB(PDF2XUtils.dtofArray(vals));
    }

    /**
     * Takes the same path as toRGB: tint transform first, then the alternate space converts to
     * XYZ.
     */
    public float[] toCIEXYZ(float[] colorvalue)
    {
        double[] vals = mFunctionHandler.getValue(mTintXform,
                                                  PDF2XUtils.ftodArray(colorvalue));
        return mAlternateSpace.toCIEXYZ(PDF2XUtils.dtofArray(vals));
    }

    public float[] fromCIEXYZ(float[] colorvalue)
    {
        double[] vals = mFunctionHandler.getValue(mTintXform,
                                                  PDF2XUtils.ftodArray(colorvalue));
        return mAlternateSpace.fromCIEXYZ(PDF2XUtils.dtofArray(vals));
    }
}
