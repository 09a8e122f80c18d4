package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.SimpleProperties;

/**
 * fo:page-sequence: its title, static contents and flow are laid out onto pages by the
 * FormattingEngine when the sequence ends (or when a chunk of it is complete).
 */
public class FOPageSequence extends FOObject
{
  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mStackDir = 1;
    // The index goes up at init, before any child of this sequence is read.
    mATree.incrementPageSequenceIndex();
  }
}
