/*
 * Implements BurstingPDFSignature by passing the unsigned file path, the output path and the
 * configuration properties unchanged to PDFSignatureUtil.applySignature; its exceptions propagate
 * to the caller.
 */
package oracle.xdo.batch.bursting;

import java.util.Properties;

import oracle.xdo.common.pdf.signature.PDFSignatureUtil;

public class ProcessPDFSignature implements BurstingPDFSignature {

   public static final String RCS_ID =
      "$Header: /vob/tmp/xdo/src/oracle/xdo/batch/bursting/ProcessPDFSignature.java,v 1.4 2007/08/08 21:45:59 jsmith Exp $";
   
   public ProcessPDFSignature() {
      super();
   }
   
   @Override
   public void applySignature(String tempUnsignedOut, String tempOutFile, Properties mConfigProps) throws Exception {
      PDFSignatureUtil.applySignature(tempUnsignedOut, tempOutFile, mConfigProps);
   }
}
