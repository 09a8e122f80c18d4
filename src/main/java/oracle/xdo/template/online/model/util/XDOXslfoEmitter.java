/*
 * Contract for applying an XDOVisitor emitter to the implementing object.
 */
package oracle.xdo.template.online.model.util;

public interface XDOXslfoEmitter {
  void applyEmitter(XDOVisitor emitter);
}
