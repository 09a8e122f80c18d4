/*
 * Delivers a request's document to the document cloud service. submitRequest reads the URI,
 * credentials, parent id, file name, content type and timeout from the request and checks that the
 * URI, user name and password are non-empty. It then builds connection parameters and an
 * ODCSClientImpl and uploads the document with the File or InputStream variant that matches its
 * type. It sets status 0 or 19 from the HTTP status and the error code in the returned file
 * details. updateRequestStatus does nothing, so the status set at submit time stands.
 */
package oracle.xdo.delivery.odcs;

import java.io.File;
import java.io.InputStream;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.MissingRequiredPropertyException;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.FileDetails;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.StatusResponse;

/**
 * Request handler for the ODCS delivery.
 */
  public class ODCSRequestHandler implements DeliveryRequestHandler, ODCSPropertyDefinitions {

    public ODCSRequestHandler() {
    }

    /**
     * Processes the request to ODCS
     * @param pRequest
     */
    public void submitRequest(DeliveryRequest pRequest)
      throws DeliveryException {
        // This cast sits outside the try, so a request of another type fails with a
        // ClassCastException and no status is set.
        ODCSDeliveryRequest request = (ODCSDeliveryRequest)pRequest;
        DeliveryUtil.log(this, "submitRequest(): called", 1, pRequest.getProperties());
        //input objects
        String serviceURI;
        String parentId;
        String pwd;
        String authUserName;
        String filename;
        String fileContentType;
        Integer connTimeout;
        Integer soTimeout;
        ODCSClient client = null;
        Object primaryFile=null;
        try {
            //get all options
            serviceURI = request.getStringProperty(ODCS_SERVICE_URI);
            parentId = request.getStringProperty(ODCS_SERVICE_TARGET_PARENT_ID);
            pwd = request.getStringProperty(ODCS_SERVICE_AUTH_PWD);
            authUserName = request.getStringProperty(ODCS_SERVICE_AUTH_USERNAME);
            filename = request.getStringProperty(ODCS_REMOTE_FILENAME);
            fileContentType=request.getStringProperty("CONTENT_TYPE:String");
            // ODCS_SERVICE_SO_TIMEOUT is defined with the same key, "TIMEOUT:Integer", so one
            // TIMEOUT value sets both the connection timeout and the socket timeout.
            connTimeout = request.getIntegerProperty(ODCS_SERVICE_CONN_TIMEOUT);
            soTimeout = request.getIntegerProperty(ODCS_SERVICE_CONN_TIMEOUT);
            primaryFile=request.getDocument();
            //basic validations
            if (serviceURI == null || serviceURI.isEmpty()) {
                throw new MissingRequiredPropertyException("Required property missing. Property name :[" +
                                                           ODCS_SERVICE_URI +
                                                           "]");
            }
            if (authUserName == null || authUserName.isEmpty()) {
                throw new MissingRequiredPropertyException("Required property missing. Property name :[" +
                                                           ODCS_SERVICE_AUTH_USERNAME +
                                                           "]");
            }
            if (pwd == null || pwd.isEmpty()) {
                throw new MissingRequiredPropertyException("Required property missing. Property name :[" +
                                                           ODCS_SERVICE_AUTH_PWD +
                                                           "]");
            }

            ODCSConnParams connParams = new ODCSConnParams();
            connParams.setParentId(parentId);
            connParams.setUsername(authUserName);
            connParams.setPwd(pwd);
            connParams.setServiceURI(serviceURI);
            connParams.setConnTimeout(connTimeout);
            connParams.setSoTimeout(soTimeout);
            client = new ODCSClientImpl(connParams);
            StatusResponse responseDetails = null;

            // Only File and InputStream documents are uploaded; any other type, or no document,
            // leaves responseDetails null and ends in status 19.
            if( primaryFile instanceof File ) {
              responseDetails =  client.uploadFile((File)primaryFile, fileContentType, filename, parentId);
            }
            if( primaryFile instanceof InputStream ) {
              responseDetails =  client.uploadFile((InputStream)primaryFile, fileContentType, filename, parentId);
            }
            if (responseDetails != null) {
                int errorCode = responseDetails.getClientErrorCode();
                // The client only returns a response after HTTP 200 or 201, so this test passes
                // whenever file details were parsed; success then depends on the error code in the
                // response body being 0.
                if (errorCode < 500 && responseDetails.getDetails() != null) {
                    FileDetails fileDetails =
                        (FileDetails)responseDetails.getDetails();
                    if (fileDetails.getErrorCode() == 0) {
                        request.setStatus(0);
                    } else {
                        request.setStatus(19);
                    }
                    // The message is set on both success and failure, for example "Status Code:0 -
                    // Status Message:" followed by the service's message.
                    request.setStatusMessage("Status Code:" +
                                             fileDetails.getErrorCode() +
                                             " - Status Message:" +
                                             fileDetails.getErrorMessage());
                } else {
                    request.setStatus(19);
                }
            } else {
                request.setStatus(19);
            }
            DeliveryUtil.log(this, "submitRequest(): Exiting submitRequest()", 1, request.getProperties());
        } catch (Exception ex) {
            // Every failure, including a DeliveryException from the client, sets status 19 and is
            // wrapped once more before it is thrown.
            request.setStatus(19);
            throw new DeliveryException(ex);
        }
    }

    public void updateRequestStatus(DeliveryRequest pRequest) throws DeliveryException {
      // no implementation
    }
}
