package oracle.xdo.common.cci;

/**
 * Error bar.
 *
 */
public interface ErrorBar extends Component {
  
  /**
   * No error bar.
   * @return No error bar.
   */
  static final int TYPE_NONE = 0;
  /**
   * Plus error bar.
   * @return Plus error bar.
   */
  static final int TYPE_PLUS = 1;
  /**
   * Minus error bar.
   * @return Minus error bar.
   */
  static final int TYPE_MINUS = 2;
  /**
   * Both plus and minus error bars.
   * @return Both plus and minus error bars.
   */
  static final int TYPE_BOTH = 3;
}
