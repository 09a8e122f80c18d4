package oracle.xdo.delivery.odcs;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.StatusResponse;

/**
 * Contract for uploading to the document cloud service and listing the user's folders.
 */
public interface ODCSClient {

    /**
     * Upload the file to doc cloud service.
     * @param fileToUpload
     * @param filetype
     * @param filename
     * @param parentID
     * @return
     */
    public StatusResponse uploadFile(InputStream fileToUpload, String filetype,
                                      String filename, String parentID) throws DeliveryException;

    /**
     * Upload the file to doc cloud service.
     * @param fileToUpload
     * @param filetype
     * @param filename
     * @param parentID
     * @return
     */
    public StatusResponse uploadFile(File fileToUpload, String filetype,
                                      String filename, String parentID) throws DeliveryException;

    /** 
     * Get all folder details for the authenticated user
     * @return
     */
    public Map<String, String> getItemDetailsByUser() throws DeliveryException;
}
