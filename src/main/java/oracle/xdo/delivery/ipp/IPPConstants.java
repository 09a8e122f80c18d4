/*
 * Collects the numbers and strings used to build and read IPP messages: protocol versions,
 * operation ids, status codes, attribute names, common attribute values, group delimiter tags,
 * value tags and length limits. The fields of an interface are implicitly static and final. A
 * class that implements it can use the names without qualification.
 */
package oracle.xdo.delivery.ipp;

public interface IPPConstants {

    /**
     * IPP version, request and response status constants
     */
    public static final int VERSION_1_0 = 0x0100;
    /**
     * The high byte is the major version and the low byte the minor, so 0x0101 is 1.1 and 0x0100
     * is 1.0.
     */
    public static final int VERSION_1_1 = 0x0101;

    /**
     * Operation ids fill the two-byte operation field of a request; they are listed out of numeric
     * order, so check values rather than position.
     */
    public static final int REQUEST_PRINT_JOB = 0x02;
    public static final int REQUEST_VALIDATE_JOB = 0x04;
    public static final int REQUEST_GET_PRINTER_ATTRIBUTES = 0x0B;
    public static final int REQUEST_CANCEL_JOB = 0x08;
    public static final int REQUEST_GET_JOB_ATTRIBUTES = 0x09;
    public static final int REQUEST_GET_JOBS = 0x0A;
    
    //CUPS specific
    public static final int REQUEST_CUPS_GET_PRINTERS = 0x4002;
    
    /**
     * The high byte gives the class of a status code: 0x00 means success, 0x04 a client error and
     * 0x05 a server error. For example, 0x0406 >> 8 is 4, a client error.
     */
    public static final int RESPONSE_SUCCESSFUL_OK = 0x0000;
    public static final int RESPONSE_SUCCESSFUL_OK_IGNORED_ATTRIBUTES = 0x0001;
    public static final int RESPONSE_SUCCESSFUL_OK_CONFLICTING_ATTRIBUTES= 0x0002;
    
    public static final int RESPONSE_CLIENT_ERROR_BAD_REQUEST = 0x0400;
    public static final int RESPONSE_CLIENT_ERROR_FORBIDDEN = 0x0401;
    public static final int RESPONSE_CLIENT_ERROR_NOT_AUTHENTICATED = 0x0402;
    public static final int RESPONSE_CLIENT_ERROR_NOT_AUTHORIZED = 0x0403;
    public static final int RESPONSE_CLIENT_ERROR_NOT_POSSIBLE = 0x0404;
    public static final int RESPONSE_CLIENT_ERROR_TIMEOUT = 0x0405;
    public static final int RESPONSE_CLIENT_ERROR_NOT_FOUND = 0x0406;
    public static final int RESPONSE_CLIENT_ERROR_GONE = 0x0407;
    public static final int RESPONSE_CLIENT_ERROR_ENTITY_TOO_LARGE = 0x0408;
    public static final int RESPONSE_CLIENT_ERROR_REQUEST_VALUE_TOO_LONG = 0x0409;
    public static final int RESPONSE_CLIENT_ERROR_DOCUMENT_FORMAT_NOT_SUPPORTED = 0x040A;
    public static final int RESPONSE_CLIENT_ERROR_ATTRIBUTES_NOT_SUPPORTED = 0x040B;
    public static final int RESPONSE_CLIENT_ERROR_UIR_SCHEME_NOT_SUPPORTED = 0x040C;
    public static final int RESPONSE_CLIENT_ERROR_CHARSET_NOT_SUPPORTED = 0x040D;
    public static final int RESPONSE_CLIENT_ERROR_CONFLICTING_ATTRIBUTES = 0x040E;
    public static final int RESPONSE_CLIENT_ERROR_COMPRESSION_NOT_SUPPORTED = 0x040F;
    public static final int RESPONSE_CLIENT_ERROR_COMPRESSION_ERROR = 0x0410;
    public static final int RESPONSE_CLIENT_ERROR_DOCUMENT_FORMAT_ERROR = 0x0411;
    public static final int RESPONSE_CLIENT_ERROR_DOCUMENT_ACCESS_ERROR = 0x0412;

    public static final int RESPONSE_SERVER_ERROR_INTERNAL_ERROR = 0x0500;
    public static final int RESPONSE_SERVER_ERROR_OPERATION_NOT_SUPPORTED = 0x0501;
    public static final int RESPONSE_SERVER_ERROR_SERVICE_UNAVAILABLE = 0x0502;
    public static final int RESPONSE_SERVER_ERROR_VERSION_NOT_SUPPORTED = 0x0503;
    public static final int RESPONSE_SERVER_ERROR_DEVICE_ERROR = 0x0504;
    public static final int RESPONSE_SERVER_ERROR_TEMPORARY_ERROR = 0x0505;
    public static final int RESPONSE_SERVER_ERROR_NOT_ACCEPTING_JOBS = 0x0506;
    public static final int RESPONSE_SERVER_ERROR_BUSY = 0x0507;
    public static final int RESPONSE_SERVER_ERROR_JOB_CANCELED = 0x0508;
    public static final int RESPONSE_SERVER_ERROR_MULTIPLE_DOCUMENT_JOBS_NOT_SUPPORTED = 0x0509;
    
    
    

    /**
     * IPP Attribute name constants
     */
    public static final String NAME_ATTRIBUTES_CHARSET = "attributes-charset";
    /**
     * Each name is the exact keyword written on the wire, so the strings must match the IPP
     * spelling character for character. In an IPP request, attributes-charset and
     * attributes-natural-language come first in the operation group.
     */
    public static final String NAME_ATTRIBUTES_NATURAL_LANGUAGE = "attributes-natural-language";
    public static final String NAME_PRINTER_URI = "printer-uri";
    public static final String NAME_JOB_NAME = "job-name";
    public static final String NAME_JOB_ORIGINATING_USER_NAME = "job-originating-user-name";
    public static final String NAME_DOCUMENT_NAME = "document-name";
    public static final String NAME_DOCUMENT_FORMAT = "document-format";
    public static final String NAME_COMPRESSION = "compression";
    public static final String NAME_IPP_ATTRIBUTE_FIDELITY = "ipp-attribute-fidelity";
    public static final String NAME_JOB_K_OCTETS = "job-k-octets";
    public static final String NAME_JOB_IMPRESSIONS = "job-impressions";
    public static final String NAME_JOB_MEDIA_SHEETS = "job-media-sheets";
    public static final String NAME_REQUEST_USER_NAME = "requesting-user-name";
    public static final String NAME_JOB_STATE = "job-state";
    /**
     * The constant's name differs from its keyword; IPPDeliveryHelper maps "copies" to the
     * COPIES:Integer property.
     */
    public static final String NAME_NUMBER_OF_COPIES = "copies";
    public static final String NAME_SIDES = "sides";
    /**
     * This attribute takes the integer enums VALUE_ORIENTATION_PORTRAIT and
     * VALUE_ORIENTATION_LANDSCAPE, not strings.
     */
    public static final String NAME_ORIENTATION="orientation-requested";
    public static final String NAME_JOB_ID = "job-id";
    public static final String NAME_JOB_URI = "job-uri";
    public static final String NAME_MEDIA = "media";
    public static final String NAME_PAGE_RANGES = "page-ranges";
    public static final String NAME_PHONE="phone";


    /**
     * IPP Attribute value constants
     */

    //DOCUMENT_FORMAT
    public static final String VALUE_DOCUMENT_FORMAT_POSTSCRIPT = "application/postscript";
    /**
     * MIME types sent as document-format; IPPDeliveryHelper maps that attribute to the
     * CONTENT_TYPE property.
     */
    public static final String VALUE_DOCUMENT_FORMAT_PLAINTEXT = "text/plain";
    public static final String VALUE_DOCUMENT_FORMAT_PDF = "application/pdf";
    public static final String VALUE_DOCUMENT_FORMAT_OCTETSTREAM = "application/octet-stream";

    //COMPRESSION
    public static final String VALUE_COMPRESSION_NONE="none";
    /**
     * Keywords for the compression attribute; "none" means the document is sent as is.
     */
    public static final String VALUE_COMPRESSION_GZIP="gzip";
    public static final String VALUE_COMPRESSION_COMPRESS="compress";
    public static final String VALUE_COMPRESSION_DEFLATE="deflate";

    //ORIENTATION
    public static final int VALUE_ORIENTATION_PORTRAIT = 3;
    /**
     * Enum values sent with TAG_ENUM: 3 is portrait and 4 is landscape.
     */
    public static final int VALUE_ORIENTATION_LANDSCAPE = 4;

    //MEDIA
    public static final String VALUE_MEDIA_TRAY1="Tray1";
    /**
     * Media names are compared as strings, so keep their case as written.
     */
    public static final String VALUE_MEDIA_TRAY2="Tray2";
    public static final String VALUE_MEDIA_TRAY3="Tray3";
    public static final String VALUE_MEDIA_LETTER="Letter";
    public static final String VALUE_MEDIA_LEGAL="Legal";
    public static final String VALUE_MEDIA_A3="A3";
    public static final String VALUE_MEDIA_A4="A4";
    public static final String VALUE_MEDIA_A5="A5";
    public static final String VALUE_MEDIA_B4="B4";
    public static final String VALUE_MEDIA_B5="B5";

    //JOB STATE
    public static final int VALUE_JOB_STATE_PENDING = 0x03;
    /**
     * The job-state enums run from 3 to 9.
     */
    public static final int VALUE_JOB_STATE_PENDING_HELD = 0x04;
    public static final int VALUE_JOB_STATE_PROCESSING = 0x05;
    public static final int VALUE_JOB_STATE_PROCESSING_STOPPED = 0x06;
    public static final int VALUE_JOB_STATE_CANCELED = 0x07;
    public static final int VALUE_JOB_STATE_ABORTED = 0x08;
    public static final int VALUE_JOB_STATE_COMPLETED = 0x09;

    //PRINTER STATE
    public static final int VALUE_PRINTER_STATE_IDLE = 0x03;
    /**
     * Printer-state numbers overlap the job-state ones, so the attribute name decides the meaning:
     * 0x04 is pending-held for job-state but processing for printer-state.
     */
    public static final int VALUE_PRINTER_STATE_PROCESSING = 0x04;
    public static final int VALUE_PRINTER_STATE_STOPPED = 0x05;

    //SIDES
    public static final String VALUE_SIDE_ONE_SIDED = "one-sided";
    public static final String VALUE_SIDE_TWO_SIDED_LONG_EDGE = "two-sided-long-edge";
    public static final String VALUE_SIDE_TWO_SIDED_SHORT_EDGE = "two-sided-short-edge";

    /**
     * Delimiter tags of Attribute Groups
     */
    public static final int TAG_OPERATION_ATTRIBUTES = 0x01;
    /**
     * Each delimiter tag opens a group of attributes, except 0x03, which ends the attribute
     * section before any document data.
     */
    public static final int TAG_JOB_ATTRIBUTES = 0x02;
    public static final int TAG_END_OF_ATTRIBUTES = 0x03;
    public static final int TAG_PRINTER_ATTRIBUTES = 0x04;
    public static final int TAG_UNSUPPORTED_ATTRIBUTES = 0x05;

    /**
     * Value tags of IPP Attributes
     */
    public static final int TAG_NO_VALUE = 0x13;
    /**
     * Value tags fall into bands: 0x13 is an out-of-band "no value", 0x2x are integer types, 0x3x
     * octet-string types and 0x4x character-string types. The list is not sorted; TAG_KEYWORD at
     * 0x44 comes before 0x41.
     */
    public static final int TAG_INTEGER = 0x21;
    public static final int TAG_BOOLEAN = 0x22;
    public static final int TAG_ENUM = 0x23;
    public static final int TAG_OCTET_STRING = 0x30;
    public static final int TAG_DATE_TIME = 0x31;
    public static final int TAG_RESOLUTION = 0x32;
    public static final int TAG_RANGE_OF_INTEGER = 0x33;
    public static final int TAG_TEXT_WITH_LANGUAGE = 0x35;
    public static final int TAG_NAME_WITH_LANGUAGE = 0x36;
    public static final int TAG_KEYWORD = 0x44;
    public static final int TAG_TEXT_WITHOUT_LANGUAGE = 0x41;
    public static final int TAG_NAME_WITHOUT_LANGUAGE = 0x42;
    public static final int TAG_URI = 0x45;
    public static final int TAG_URI_SCHEMA = 0x46;
    public static final int TAG_CHARSET = 0x47;
    public static final int TAG_NATURAL_LANGUAGE = 0x48;
    public static final int TAG_MIME_MEDIA_TYPE = 0x49;

    
    /**
     * Maximum value lengths in octets: 1023 for text and URIs, 255 for names and keywords.
     */
    public static final int MAX_TEXT_SIZE=1023;
    public static final int MAX_NAME_SIZE=255;
    public static final int MAX_KEYWORD_SIZE=255;
    public static final int MAX_URI_SIZE=1023;
}
