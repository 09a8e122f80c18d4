package oracle.xdo.template.fo.elements;

/**
 * A named page master: a simple page master, or a page sequence master choosing among them.
 */
public abstract class FOPageMaster extends FOObject
{
  /**
   * The master-name that pages refer to.
   */
  public String mName;

  /**
   * A page sequence master returns itself.
   */
  public abstract FOPageMaster getPageMaster();
}
