package oracle.xdo.delivery.odcs;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * The file part of an upload to the document cloud service.
 */
public class FilePartODCS extends FilePart {

    /**
     * Passes all four arguments to FilePart unchanged; nothing else is added.
     */
    public FilePartODCS(String name, PartSource partSource, String contentType, String charset) {
        super(name, partSource, contentType, charset);
    }
}
