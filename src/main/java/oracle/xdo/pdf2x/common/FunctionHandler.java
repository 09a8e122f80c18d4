package oracle.xdo.pdf2x.common;

import java.io.IOException;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

/**
 * This class provides the means to handle colors according to the 
 * function definitions of the PDF.
 * 
 *
 */
public class FunctionHandler
{
  /**
   * This class holds the function data of the PDF
   */
  private static class Function
  {
    private int    mFuncType;
    private double[] mDomain;
    private double[] mRange;
    private double[] mC0;
    private double[] mC1;
    private double mN;
    private PDFObject mSource;
    
    /**
     * @param funcObj
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    public Function(PDFObject funcObj) throws IOException
    {
      // FunctionType, Domain and N are read without null checks, so a function dictionary missing
      // any of them throws here.
      mSource = funcObj;
      mFuncType = new Double(((PDFNumber) funcObj.get("/FunctionType", true)).getValue()).intValue();
      
      PDFArray domainObj = (PDFArray) funcObj.get("/Domain", true);
      mDomain = new double[domainObj.size()];
      for(int i=0; i<domainObj.size(); i++)
      {
        mDomain[i] = ((PDFNumber) domainObj.elemetAt(i, true)).getValue();
      }
      PDFArray rangeObj = (PDFArray) funcObj.get("/Range", true);
      if (rangeObj != null)
      {
        mRange = new double[rangeObj.size()];
        for(int i=0; i<rangeObj.size(); i++)
        {
          mRange[i] = ((PDFNumber) rangeObj.elemetAt(i, true)).getValue();
        }
      }
      
      switch(mFuncType)
      {
        case 2:
          PDFArray c0Obj = (PDFArray) funcObj.get("/C0", true);
          if (c0Obj != null)
          {
            mC0 = new double[c0Obj.size()];
            for(int i=0; i<c0Obj.size(); i++)
            {
              mC0[i] = ((PDFNumber) c0Obj.elemetAt(i, true)).getValue();
            }
          }
          else
          {
            // Defaults for a missing C0 or C1 are single-component, giving a one-value output.
            mC0 = new double[] { 0.0 };
          }
          
          PDFArray c1Obj = (PDFArray) funcObj.get("/C1", true);
          if (c1Obj != null)
          {
            mC1 = new double[c1Obj.size()];
            for(int i=0; i<c1Obj.size(); i++)
            {
              mC1[i] = ((PDFNumber) c1Obj.elemetAt(i, true)).getValue();
            }
          }
          else
          {
            mC1 = new double[] { 1.0 };
          }
          
          // N is truncated to an int, but getValue never applies it, so the interpolation stays
          // linear.
          mN = new Double(((PDFNumber) funcObj.get("/N", true)).getValue()).intValue();
          break;
        default:
          // Unsupported types keep only Domain and Range; getValue then returns its input
          // unchanged.
          Logger.log("Function type not supported: " + mFuncType, 5);
      }
    }
    
    /**
     * @param in the input color values
     * @return the mapped output values according to the function
     */
    public double[] getValue(double[] in)
    {
      // Unknown function types pass the input array through as is, not a copy.
      double[] value = in; // Default

      switch(mFuncType)
      {
        case 2:
          int size = mC0.length;
          value = new double[size];
          for(int i=0; i<size; i++)
          {
            // Linear interpolation on the first input only, e.g. C0=0, C1=1, x=0.25 gives 0.25; C1
            // must be at least as long as C0.
            value[i] = mC0[i] + in[0] * (mC1[i] - mC0[i]);
          }
          break;
      }
     
      return value;
    }
  }
  
  /**
   * Cache keyed by object number and shared by all callers; it is never cleared and not bounded.
   */
  private static Hashtable mFunctions = new Hashtable();

  public FunctionHandler()
  {
    
  }
  
  /** 
   * This method provides the mapped color values from the 
   * input value according to the PDF function.
   * 
   * @param funcObj the {@link PDFObject} of the function
   * @param inValues the input values for the function
   * @return the mapped input values according to the correct function
   */
  @SuppressWarnings("unchecked")
  public static double[] getValue(PDFObject funcObj, double[] inValues)
  {
    int objNo = funcObj.getObjectNo();
    
    Function func = (Function) mFunctions.get(new Integer(objNo));
    
    if(func == null || func.mSource != funcObj) 
    {
      try
      {
        func = new Function(funcObj);
      }
      catch(IOException e)
      {
        Logger.log(e, 4);
        // Parse failures give an empty array and are not cached, so the next call parses again.
        return new double[0];
      }
      mFunctions.put(new Integer(objNo), func);
    }
    
    return func.getValue(inValues);
  }

}
