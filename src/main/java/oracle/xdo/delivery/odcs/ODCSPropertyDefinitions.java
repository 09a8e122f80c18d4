package oracle.xdo.delivery.odcs;

import oracle.xdo.delivery.CommonPropertyDefinitions;

/**
 * Property definitions for ODCS
 */
public interface ODCSPropertyDefinitions
extends CommonPropertyDefinitions {

    /**
     * Required property for the Base FQDN of the server to be connected
     */
    public static final String ODCS_SERVICE_URI =
        "URI:String"; // required

    /**
     * Optional property for connection time out for the socket.
     */
    public static final String ODCS_SERVICE_CONN_TIMEOUT =
        "TIMEOUT:Integer"; // optional

    /**
     * Optional property for socket read time out.
     */
    public static final String ODCS_SERVICE_SO_TIMEOUT =
        "TIMEOUT:Integer"; // optional

    /**
     * Required property for user name for basic auth
     */
    public static final String ODCS_SERVICE_AUTH_USERNAME =
        "USERNAME:String"; // required

    /**
     * Property name for the password for basic authentication
     */
    public static final String ODCS_SERVICE_AUTH_PWD =
        "PASSWORD:String"; // required

    /**
     * Property for default directory
     */
    public static final String ODCS_SERVICE_DEFAULT_DIRECTORY =
        "defaultFolder:String"; // optional

    /**
     * Property for parent id of the doc cloud service
     */
    public static final String ODCS_SERVICE_TARGET_PARENT_ID =
        "ODCSparentid:String";

    /**
     * Property for folder name for type as directory to be deposited 
     */
    public static final String ODCS_SERVICE_TARGET_FOLDER_NAME =
        "ODCSfoldername:String";

    /**
     * Property for folder description for type as directory to be deposited 
     */
    public static final String ODCS_SERVICE_TARGET_FOLDER_DESC =
        "ODCSfolderdesc:String";


    /**
     * Remote file name property for the output to be deposited
     */
    public static final String ODCS_REMOTE_FILENAME =
        "ODCSfilename:String";

    /**
     * Remote file type name property for the deposit file
     */
    public static final String ODCS_REMOTE_FILETYPE =
        "ODCSfiletype:String";

}
