/*
 * Holds a template's path and input stream, both null by default.
 */
package oracle.xdo.template.excel;

import java.io.InputStream;

class TemplateArgument
{
    public String mPath = null;
    public InputStream mInputStream = null;
}
