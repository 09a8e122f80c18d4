package oracle.xdo.template.rtf;

/**
 * RTF2PDF 
 *
 * Marker interface for extensions to the RTF tag handling.
 */
public interface RTFExtensionHandler 
{
}
