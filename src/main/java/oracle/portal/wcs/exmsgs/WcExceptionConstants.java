/*
 * Holds the string ids passed to WcException, each WCS- followed by three digits. The hundreds
 * digit groups the ids by the layer that raised the error. Within the 500 range, the tens digit
 * splits general resource errors (50x) from HTTP errors (51x). Because the codes are constants on
 * an interface, a class that implements it can use the names unqualified. HtmlOutputHandler throws
 * with the literal WCS-600, which is the value of IO_OP_FAILED.
 */
package oracle.portal.wcs.exmsgs;

/**
 * This interface defines the WC error ids.
 */
public interface WcExceptionConstants
{
  // WC error ids
  
  // general request error
  public static final String INVALID_ACTION        = "WCS-010"; 
  /**
   * General request ids run on from WCS-010 without gaps; hundreds digits 1 to 6 mark the groups
   * below in the same way.
   */
  public static final String NO_ACTION_DEFINED     = "WCS-011";
  public static final String ILLEGAL_REQUEST       = "WCS-012";
  public static final String UNDEFINED_NODE_RELATION = "WCS-013";
  public static final String INVALID_MODE = "WCS-014";
  public static final String INVALID_CLIPPING_KEY = "WCS-015";
  
  // wc client request error
  public static final String SESSION_TIMEOUT       = "WCS-100"; 
  public static final String PORTAL_EDIT_URL_MISSING       = "WCS-101"; 
  public static final String SESSION_CLEANED       = "WCS-102"; 
  
  // provider error
  public static final String CLIP_NOT_FOUND             = "WCS-200"; 
  public static final String CLIP_CHECK_FAILED          = "WCS-201"; 

  // repository error
  public static final String REPOSITORY_OP_FAILED             = "WCS-300"; 
  public static final String CLIP_DEF_NOT_FOUND               = "WCS-301"; 
  public static final String RAA_SCHEMA_NOT_EXIST             = "WCS-302"; 
  public static final String RAA_SCHEMA_INIT_FAILED           = "WCS-303";
  public static final String CLIP_DEF_LOOKUP_FAILURE_UTF8_CONV = "WCS-304";
  public static final String REPOSITORY_NOT_INSTALLED          = "WCS-305";
  
  
  // html parser error
  public static final String HTML_PARSE_FAILED             = "WCS-400"; 
  public static final String JS_PARSE_FAILED               = "WCS-401"; 

  // resource error
  public static final String GENERIC_TRANSPORT_ERROR       = "WCS-500"; 
  public static final String UNSUPPORTED_ENCODING          = "WCS-501"; 
  public static final String SET_ENCODING_TWICE_ERROR      = "WCS-502"; 
  public static final String UNSUPPORTED_RSRC_CONTENT_TYPE = "WCS-503";
  public static final String UNDEFINED_CONTENT_TYPE        = "WCS-504"; 
  public static final String UNSUPPORTED_MIME_CHARSET      = "WCS-505";
  /**
   * This is a separate id from SET_ENCODING_TWICE_ERROR (WCS-502) despite the near-identical name,
   * so code that checks for one value will not match the other.
   */
  public static final String ENCODING_SET_TWICE_ERROR      = "WCS-506"; 
  public static final String TRANSPORT_TIMEOUT_ERROR       = "WCS-507";
  public static final String UNSUPPORTED_REQ_CONTENT_TYPE  = "WCS-508";  
  
  // http error
  public static final String HTTP_TRANSPORT_ERROR          = "WCS-510"; 
  public static final String UNSUPPORTED_HTTP_OP           = "WCS-511"; 
  public static final String UNSUPPORTED_HTTP_AUTH         = "WCS-512"; 
  public static final String AUTH_DECODING_FAILED          = "WCS-513"; 
  public static final String HTTP_TRANSPORT_STATUS_ERROR   = "WCS-514"; 
  public static final String HTTP_INVALID_URI_ERROR        = "WCS-515"; 
  public static final String HTTP_AUTH_FAILED              = "WCS-516"; 

  // https error
  public static final String HTTPS_TRANSPORT_ERROR         = "WCS-517"; 
  /**
   * HTTPS ids continue the 51x HTTP run instead of opening a tens range of their own.
   */
  public static final String HTTPS_NOT_SUPPORTED           = "WCS-518"; 
  
  // io error
  public static final String IO_OP_FAILED                  = "WCS-600"; 
}
