/*
 * Sends requests to a document cloud REST API through the HttpClient that AbstractRestClient sets
 * up. The constructor passes the connection parameters to the base class, which sets the timeouts,
 * the base URL and the basic-auth credentials. Both uploadFile variants build the same two-part
 * multipart POST: a jsonInputParameters part naming the parent folder and a primaryFile part
 * carrying the content. Each sends it through _POST and accepts only status 200 or 201.
 * getItemDetailsByUser sends a GET through _GET and reduces the listed items to folders. JSON
 * responses are mapped into response beans by one Gson-based converter per client instance.
 */
package oracle.xdo.delivery.odcs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.xdo.common.log.Logger;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.FileDetails;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.ItemList;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.ResourceDetails;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.StatusResponse;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * This interacts with ODCS REST API.
 *
 */
public class ODCSClientImpl extends AbstractRestClient implements ODCSClient {

    //Upload
    private static final String UPLOAD_FILE_API = "/documents/api/1.1/files/data";
    //get file
    private static final String GET_FILE_API =
        "documents/api/1.1/files/#fileid#/data";
    //get folder
    private static final String GET_FOLDERS_API =
        "/documents/api/1.1/folders/items?orderby=name:asc&limit=50&offset=0";

    /**
     * One converter per client, created with message logging off; converttoObject hands the JSON
     * straight to Gson.
     */
    private ODCSJsonConverter responseConverter =
        new ODCSJsonConverter(false);

    /**
     *
     * @param params connection parameters
     */
    public ODCSClientImpl(ODCSConnParams params) {
        // The base constructor applies the connection and socket timeouts to the connection
        // manager and copies the service URI, user name and password used by every later request.
        super(params);
    }

    /**
     * Fetch all folder names and ids for the authenticated user.
     * @return map of folder name to folder id
     */
    public Map<String, String> getItemDetailsByUser() throws DeliveryException {
        // The folder URL is the base FQDN plus a query that orders items by name and asks for at
        // most 50 from offset 0, so only that first page is examined.
        GetMethod getRequest =
            new GetMethod(getAPIBaseFqdn() + GET_FOLDERS_API);
        int status = -32;
        String response = null;
        try {
            status = _GET(getRequest);
            // A non-200 status is raised inside the try so that it takes the same log-and-rethrow
            // path as a connection or read failure.
            if (status != 200)
                throw new Exception();
            response = getRequest.getResponseBodyAsString();
        } catch (Exception e) {
            Logger.log("Exception in Document Cloud Services while fetching folders information",
                       e, 4);
            throw new DeliveryException("Exception in Document Cloud Services while establishing connection");
        }
        // A null body yields a null map rather than an empty one, so callers must tell that apart
        // from a user with no folders.
        if (response != null) {
            StatusResponse statusResponse = new StatusResponse();
            ItemList resDetails =
                responseConverter.converttoObject(response, ItemList.class);
            statusResponse.setItemlist(resDetails);
            statusResponse.setClientErrorCode(status);
            // Only items whose type is "folder", in any case, are kept; two folders with the same
            // name leave only the id of the later one in the map.
            Map<String, String> foldermap = new HashMap<String, String>();
            for (ResourceDetails details : resDetails.getItems()) {
                if ("folder".equalsIgnoreCase(details.getType())) {
                    foldermap.put(details.getName(), details.getId());
                }
            }
            return foldermap;
        }
        return null;
    }

    /**
     * Upload file to Cloud.
     * @param dataStream
     * @param fileType
     * @param fileName
     * @param parentId
     * @return
     */
    public StatusResponse uploadFile(InputStream dataStream, String fileType,
                                     String fileName,
                                     String parentId) throws DeliveryException {

        byte[] data = null;
        // The whole stream is buffered in memory first, because ByteArrayPartSource needs the
        // complete byte array before the multipart entity is built.
        PostMethod postMethod = new PostMethod(getAPIBaseFqdn() + UPLOAD_FILE_API);
        //create string part with the parent ID jsonparam
        StringPart stringPart = createStringPartToUpload(parentId);
        try {
            data = convertTobyteArray(dataStream);
        } catch (IOException IoX) {
            throw new DeliveryException(IoX);
        }
        ByteArrayPartSource byteSource = new ByteArrayPartSource(fileName, data);
        //Create a File part as required by the request
        FilePartODCS filePart =
            new FilePartODCS("primaryFile", byteSource, "application/octet-stream",
                             "UTF-8");
        // Part order is fixed: the JSON parameters part comes first and the file content second.
        Part[] parts = { stringPart, filePart };
        postMethod.setRequestEntity(new MultipartRequestEntity(parts,
                                                               postMethod.getParams()));
        int status = -32;
        String response = null;
        try {
            status = _POST(postMethod);
            // Both 200 and 201 count as success; any other status is turned into an exception and
            // reported with the same message as a transport error.
            if (status != 200 && status != 201)
                throw new Exception();
            response = postMethod.getResponseBodyAsString();
        } catch (Exception e) {
            Logger.log("Exception in Document Cloud Services during upload file",
                       e, 4);
            throw new DeliveryException("Exception in Document Cloud Services during upload file");
        } finally {
            // The connection is released only after the body has been read into a string, so the
            // response can still be parsed below.
            postMethod.releaseConnection();
        }
        if (response != null) {
            StatusResponse statusResponse = new StatusResponse();
            FileDetails resDetails =
                responseConverter.converttoObject(response, FileDetails.class);
            statusResponse.setDetails(resDetails);
            // The client error code carries the HTTP status, 200 or 201 here, which the request
            // handler tests against 500.
            statusResponse.setClientErrorCode(status);
            return statusResponse;
        }
        return null;
    }

    /**
     * create a string part with parent id
     * @param parentId
     * @return string part
     */
    private StringPart createStringPartToUpload(String parentId){
        // escape the id so it stays a single JSON string value
        String escapedId = parentId.replace("\\", "\\\\").replace("\"", "\\\"");
        // The id is escaped with backslashes first and quotes second, so the backslashes added
        // before quotes are not doubled again; for an id a"b the part value becomes {"parentID":
        // "a\"b" }.
        StringPart stringPart =
        new StringPart("jsonInputParameters", "{\"parentID\": \"#folderid#\" }".replace("#folderid#",
                                                                                        escapedId));
        return stringPart;
    }
    
    /**
     * Reads the stream to its end in chunks of up to 65535 bytes and returns every byte read; an
     * empty stream gives a zero-length array, and the stream is left open for the caller.
     */
    private byte[] convertTobyteArray(InputStream dataStream) throws IOException{
        byte[] data=null;
        ByteArrayOutputStream bis = new ByteArrayOutputStream();
        byte[] buffer = new byte[65535];
        int len;
        while ((len = dataStream.read(buffer)) != -1)
            bis.write(buffer, 0, len);
        bis.flush();
        data = bis.toByteArray();
        return data;
    }    
    
    public StatusResponse uploadFile(File data, String fileType,
                                     String fileName,
                                     String parentId)  throws DeliveryException {

        // Same request as the stream variant, but FilePart reads the content from the file when
        // the entity is written, so it is not buffered here.
        PostMethod postMethod = new PostMethod(getAPIBaseFqdn()  + UPLOAD_FILE_API);
        //create string part with the parent ID jsonparam
        StringPart stringPart =createStringPartToUpload(parentId);
        FilePart filePart=null;
        try {
            filePart = new FilePart("primaryFile",
                                                data,"application/octet-stream",
                                                "ISO-8059-1");
        } catch (FileNotFoundException e1) {
          e1.printStackTrace();
        }
        Part[] parts = { stringPart, filePart };
        postMethod.setRequestEntity(new MultipartRequestEntity(parts,
                                                               postMethod.getParams()));
        int status = -32;
        String response = null;
        try {
            status= _POST(postMethod);
            if( status != 200 && status != 201 ) {
              throw new Exception();
            }
            response = postMethod.getResponseBodyAsString();
        } catch (Exception e) {
            Logger.log("Exception in Document Cloud Services during upload file", e, 4);
            // Unlike the stream variant, the thrown message appends the caught exception's own
            // message.
            throw new DeliveryException("Error occurred during ODCS Processing." + e.getMessage());
        }

        if (response != null) {
            StatusResponse statusResponse = new StatusResponse();
            FileDetails resDetails =
                responseConverter.converttoObject(response, FileDetails.class);
            statusResponse.setDetails(resDetails);
            statusResponse.setClientErrorCode(status);
            return statusResponse;
        }
        return null;
    }

}
