/*
 * Class with only a no-argument constructor; it holds no state and has no behaviour.
 */
package oracle.xdo.template.online.model.shared;

public class XDODocumentFragment
{
  public XDODocumentFragment()
  {
    super();
  }
}
