package oracle.xdo.template.online.engine.util;

import java.io.ByteArrayInputStream;

/**
* ***********************************************************************
*
* Exposes the bytes of a layout document as an InputStream.
* It is a subclass of ByteArrayInputStream, and can be treated as
* a regular input stream by users.
*
************************************************************************
*/

public class UnzippedLayoutInputStream extends ByteArrayInputStream {

    public UnzippedLayoutInputStream(byte[] buf) {
	super(buf);
    }

    /**
     * Only length bytes starting at offset are exposed, and the array is shared, not copied.
     */
    public UnzippedLayoutInputStream(byte[] buf, int offset, int length) {
	super(buf, offset, length);
    }
}
