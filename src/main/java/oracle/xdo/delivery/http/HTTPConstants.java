/*
 * Method names, auth modes and header names shared by the HTTP delivery classes; HTTPClient
 * implements this interface to use them unqualified.
 */
package oracle.xdo.delivery.http;

/**
 * Constants for HTTP
 */
public interface HTTPConstants {    
    /**
     * HTTPClient compares methods with ==, so a request's method must be these same interned
     * strings.
     */
    String HTTP_REQUEST_OPTIONS = "OPTIONS";
    String HTTP_REQUEST_GET = "GET";
    String HTTP_REQUEST_HEAD = "HEAD";
    String HTTP_REQUEST_POST = "POST";
    String HTTP_REQUEST_PUT = "PUT";
    String HTTP_REQUEST_DELETE = "DELETE";
    String HTTP_REQUEST_TRACE = "TRACE";    
    String HTTP_REQUEST_CONNECT = "CONNECT";   
    

    // http auth type
    int HTTP_AUTH_NONE = 0;
    int HTTP_AUTH_BASIC = 1;
    int HTTP_AUTH_DIGEST = 2;

    // headers
    String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";
    String HTTP_HEADER_CONNECTION = "Connection";
    String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Lowercase, used to look up challenges in responses.
     */
    String HTTP_HEADER_AUTHENTICATE = "www-authenticate";
    String HTTP_HEADER_AUTHORIZATION = "Authorization";
    String HTTP_HEADER_PROXY_AUTHORIZATION = "Proxy-Authorization";
}
