/*
 * Declares how to collect the set of data field names a template uses, read from a file path or a
 * stream, with one overload taking a flag for custom fields.
 */
package oracle.xdo.template.online.model.api;

import java.io.InputStream;
import java.util.Set;

import oracle.xdo.template.online.common.XDOModelException;

public interface XPTDataHandler {
  Set<String> getUsedDataFields(String xptFilePath) throws XDOModelException;
  Set<String> getUsedDataFields(InputStream is) throws XDOModelException;
  Set<String> getUsedDataFields(InputStream is, boolean getCustomDataFields) throws XDOModelException;
}
