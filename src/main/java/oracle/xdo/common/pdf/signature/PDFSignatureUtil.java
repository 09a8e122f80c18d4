/*
 * Signs a PDF file in one call, with every setting read from a Properties object. It builds a
 * PDFSignature over the input and output file names and loads the PKCS#12 key store. When no field
 * name is configured, it first adds a signature field on page 1, either at a named location or at
 * an explicit rectangle. It then signs that field and releases resources.
 */
package oracle.xdo.common.pdf.signature;

import java.io.IOException;
import java.util.Properties;

public class PDFSignatureUtil {
    public static void applySignature(String unsignedFilename, String signedFilename, Properties props) throws IOException {
        PDFSignature pdfSignature = new PDFSignature(unsignedFilename, signedFilename);
        pdfSignature.setConfig(props);
        pdfSignature.init(props.getProperty("signature-pkcs12-password"), props.getProperty("signature-pkcs12-path"));

        String fieldName = props.getProperty("signature-field-name");
        // With a configured name, no field is added and the named field is signed as it is.
        if (fieldName == null || fieldName.length() == 0) {
            fieldName = "BI_Publisher_Signature";
            String location = props.getProperty("signature-field-location");

            // An unrecognised location leaves pos at 0 rather than one of the three codes.
            if (location != null && location.length() > 0) {
                int pos = 0;

                // position codes understood by PDFSignature.addSignatureField
                if ("top-left".equals(location)) {
                    pos = 1000;
                } else if ("top-center".equals(location)) {
                    pos = 1001;
                } else if ("top-right".equals(location)) {
                    pos = 1002;
                }

                pdfSignature.addSignatureField(1, pos, fieldName, -1.0F, -1.0F);
            } else {
                String posXValue = props.getProperty("signature-field-pos-x");
                int posX = 0;
                try {
                    // A missing or non-numeric value makes parseInt throw, which leaves the
                    // coordinate at 0; the other three settings behave the same way.
                    posX = Integer.parseInt(posXValue);
                } catch (Exception e) {
                    // Ignore
                }

                String posYValue = props.getProperty("signature-field-pos-y");
                int posY = 0;
                try {
                    posY = Integer.parseInt(posYValue);
                } catch (Exception e) {
                    // Ignore
                }

                String widthValue = props.getProperty("signature-field-width");
                int width = 0;
                try {
                    width = Integer.parseInt(widthValue);
                } catch (Exception e) {
                    // Ignore
                }

                String heightValue = props.getProperty("signature-field-height");
                int height = 0;
                try {
                    height = Integer.parseInt(heightValue);
                } catch (Exception e) {
                    // Ignore
                }
                // Corners come from origin plus size: x 50, y 100, width 200 and height 40 give
                // {50, 100, 250, 140}.
                pdfSignature.addSignatureField(1, new float[]{posX, posY, posX + width, posY + height}, fieldName);
            }
        }

        pdfSignature.sign(fieldName, "");
        pdfSignature.cleanup();
    }
}
