package oracle.xdo.generator.pptmht;

import oracle.xdo.common.font.FontFactory;

/**
 * The fonts of the presentation: registered font files and the fonts measured with them.
 */
public class PPTMHTFontFactory extends FontFactory
{
}
