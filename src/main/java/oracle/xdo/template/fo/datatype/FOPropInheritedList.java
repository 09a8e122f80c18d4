/*
 * Keeps the fixed set of property names whose values pass from a parent FOProperties to its
 * children. A static initializer turns each name into an AttrKey and stores it with Boolean.TRUE
 * in an AttrKeyHash, and isInherited is then a presence test on that table. FOProperties applies
 * the test when building from a parent, when reparenting and when cloning.
 */
package oracle.xdo.template.fo.datatype;

public final class FOPropInheritedList
{
  /**
   * Names must be spelled as they reach AttrKey.getAttrKey; a property left out here is not copied
   * down by the FOProperties constructor or reParent, and is dropped by FOProperties.clone.
   */
  private final static String[] inheritedList = {

    "auto-restore",
    "border-collapse",
    "border-spacing",
    "caption-side",
    "color",
    "country",
    "direction",
    "display-align",
    "elevation",
    "empty-cells",
    "font",
    "font-family",
    "font-family-generic",
    "font-selection-strategy",
    "font-size",
    "font-size-adjust",
    "font-stretch",
    "font-style",
    "font-variant",
    "font-weight",
    "glyph-orientation-horizontal",
    "glyph-orientation-vertical",
    "hyphenate",
    "hyphenation-character",
    "hyphenation-keep",
    "hyphenation-ladder-count",
    "hyphenation-push-character-count",
    "hyphenation-remain-character-count",
    "instusion-dispute",
    "keep-together",
    "keep-together.within-line",
    "keep-together.within-column",
    "keep-together.within-page",
    "language",
    "last-line-end-indent",
    "leader-alignment",
    "leader-length",
    "leader-pattern",
    "leader-pattern-width",
    "letter-spacing",
    "linefeed-treatment",
    "line-height",
    "line-height-shift-adjustment",
    "line-stacking-strategy",
    "orphans",
    "overflow",
    "page-break-inside",
    "pitch",
    "pitch-range",
    "provisional-distance-between-starts",
    "provisional-label-separation",
    "relative-align",
    "richness",
    "rule-style",
    "rule-thickness",
    "score-spaces",
    "script",
    "text-align",
    "text-align-last",
    "text-indent",
    "text-transform",
    "visibility",
    "white-space",
    "white-space-collapse",
    "white-space-treatment",
    "word-spacing",
    "wrap-option",
    "writing-mode",
    "xml:space",
    "xdofo:align",
    "xdofo:digit-substitution"

  };

  /**
   * Sized to twice the number of names.
   */
  private static AttrKeyHash sInheritList =
           new AttrKeyHash(inheritedList.length*2);

  static
  {
    int len = inheritedList.length;
    for(int i = 0; i < len; i++)
    {
      AttrKey attrKey = AttrKey.getAttrKey(inheritedList[i]);
      sInheritList.put(attrKey, Boolean.TRUE);
    }
  }

  public static boolean isInherited(AttrKey key)
  {
    // Only presence matters; the stored Boolean is not read.
    return sInheritList.get(key) != null;
  }
}
