package oracle.xdo.template.rtf;

/**
 * Constants shared by the classes that read template text; the token type numbers are written
 * out where they are used.
 */
public interface RTFTextTokenTypes extends XSLFOConstants
{
}
