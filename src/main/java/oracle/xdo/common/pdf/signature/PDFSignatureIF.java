/*
 * Empty marker interface in the PDF signature package; it declares no methods.
 */
package oracle.xdo.common.pdf.signature;

public interface PDFSignatureIF {
}
