/*
 * Shared constants for HTTP handling: header names, Accept media types, authentication scheme and
 * challenge parameter names, the session cookie name, request method names and default ports.
 * Request header names and method names are written in lowercase, while HEADER_WWW_AUTHENTICATE,
 * HEADER_EXPIRES and HEADER_CONTENT_TYPE keep mixed case.
 */
package oracle.portal.wcs.common;

public interface HttpHeaderConstants
{
  String HEADER_ACCEPT = "accept";
  /**
   * Separator between entries of an Accept header value, as in "text/html,image/gif".
   */
  String HEADER_ACCEPT_DELIMITER = ",";
  
                    // Accept types.
                    //
  String HEADER_ACCEPT_VAL_IMAGE_GIF = "image/gif";
  String HEADER_ACCEPT_VAL_IMAGE_X_XBITMAP = "image/x-xbitmap";
  String HEADER_ACCEPT_VAL_IMAGE_JPEG = "image/jpeg";
  String HEADER_ACCEPT_VAL_IMAGE_PJPEG = "image/pjpeg";
  String HEADER_ACCEPT_VAL_TEXT_HTML = "text/html";
  String HEADER_ACCEPT_VAL_APP_JS = "application/x-javascript";
  /**
   * Wildcard media type that matches any content type.
   */
  String HEADER_ACCEPT_VAL_ANY = "*/*";
  
                    // Resp field.
                    //
                    String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
  String HEADER_EXPIRES = "Expires";
  String HEADER_CONTENT_TYPE = "Content-Type";
  
  String HEADER_ACCEPT_CHARSET = "accept-charset";
  String HEADER_CHARSET_VAL_UTF8 = "UTF-8";
  
                    ////////////////////////////////////////////////
                    // Authentication & Cookie handling.
                    ////////////////////////////////////////////////
                    // Req field.
                    //
                    String HEADER_AUTHORIZATION = "authorization";
  String HEADER_COOKIE = "cookie";
  
                    // Resp field.
                    // Basic authentication field.
                    //
                    String HTTP_AUTH_SCHEME_VALUE_BASIC = "Basic";
  
                    // Digest authentication field.
                    //
                    String HTTP_AUTH_SCHEME_VALUE_DIGEST = "Digest";

  /**
   * Parameter names inside an authentication challenge or credentials; realm is used by both Basic
   * and Digest, the remaining names belong to Digest.
   */
  String HTTP_AUTH_NAME_REALM = "realm";
  String HTTP_AUTH_DIGEST_NAME_QOP = "qop";
  String HTTP_AUTH_DIGEST_NAME_NONCE = "nonce";
  String HTTP_AUTH_DIGEST_NAME_OPAQUE = "opaque";
  String HTTP_AUTH_DIGEST_NAME_USERNAME = "username";
  String HTTP_AUTH_DIGEST_NAME_RESPONSE = "response";
  
                    /**
                     * Name of the servlet session cookie.
                     */
                    String COOKIE_NAME_VAL_JSESSIONID = "JSESSIONID";
  
                    ////////////////////////////////////////////////
                    // Request handling.
                    ////////////////////////////////////////////////
                    //
                    String HEADER_IF_MODIFIED_SINCE = "if-modified-since";
  String HEADER_LAST_MODIFIED = "last-modified";
  
  String HEADER_IF_NONE_MATCH = "if-none-match";

  String HEADER_HOST = "host";
  String HEADER_REFERER = "referer";
  String HEADER_CONNECTION = "connection";
  String HEADER_X_ORACLE_PREFIX = "x-oracle";
  String HEADER_USER_AGENT = "user-agent";
  String HEADER_USER_AGENT_NOVERSION = "user-agent-noversion";

  String HEADER_ACCEPT_LANGUAGE = "accept-language";
  String HEADER_ACCEPT_ENCODING = "accept-encoding";
  String HEADER_KEEP_ALIVE = "keep-alive";

  ////////////////////////////////////////////////
  // Requests methods.
  ////////////////////////////////////////////////
                    // 
                    String HTTP_METHOD_GET = "get";
  /**
   * Lowercase like HTTP_METHOD_GET above, while HTTP sends method names in uppercase, so matching
   * against a request method needs a case-insensitive comparison.
   */
  String HTTP_METHOD_POST = "post";
  
  ////////////////////////////////////////////////
  // Miscellanous.
  ////////////////////////////////////////////////
                    // Http
                    //
                    String DEFAULT_PROXY_PORT = "80";
  /**
   * Integer form of the port held as text in DEFAULT_PROXY_PORT above; both are port 80.
   */
  int DEFAULT_HTTP_PORT = 80;
  
}
