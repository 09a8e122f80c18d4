package oracle.xdo.template.fo.elements;

/**
 * fo:basic-link: its content is laid out inline like fo:inline.
 */
public class FOBasicLink extends FOInline
{
}
