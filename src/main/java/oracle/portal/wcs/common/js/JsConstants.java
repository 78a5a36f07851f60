/*
 * String pieces for reading and writing JavaScript and the HTML around it: object and property
 * names, quotes, and tag fragments built by concatenating smaller constants. Most values are
 * compile-time constants; TAG_SCRIPT_UCASE and END_TAG_SCRIPT_UCASE call toUpperCase, so they are
 * set when the interface is initialized and are not inlined into callers.
 */
package oracle.portal.wcs.common.js;

import oracle.portal.wcs.common.WindowNameConstants;

/**
 * Defines constants related to Javascript syntax
 */

public interface JsConstants extends WindowNameConstants {
    /**
     * Commonly used characters
     */
    public static final String DOT = ".";

    /**
     * Javascript objects, properties, methods, function names, etc.
     */
    public static final String DOCUMENT = "document";
    public static final String URL = "URL";

    public static final String TOP = "top";
    public static final String PARENT = "parent";
    public static final String SELF = "self";
    public static final String WINDOW = "window";
    public static final String OPENER = "opener";

    public static final String COOKIE = "cookie";
    public static final String LOCATION = "location";
    public static final String LOCATION_DOT = LOCATION + DOT;
    public static final String DOT_LOCATION = DOT + LOCATION;
    public static final String DOT_LOCATION_DOT = DOT_LOCATION + DOT;
    /**
     * WINDOW_LOCATION_DOT evaluates to "window.location." and SELF_LOCATION_DOT to
     * "self.location.", ready to be followed by a property name such as HREF.
     */
    public static final String WINDOW_LOCATION_DOT = WINDOW + DOT_LOCATION_DOT;
    public static final String SELF_LOCATION_DOT = SELF + DOT_LOCATION_DOT;

    public static final String HASH = "hash";
    public static final String HOST = "host";
    public static final String HOSTNAME = "hostname";
    public static final String HREF = "href";
    public static final String PATHNAME = "pathname";
    public static final String PORT = "port";
    public static final String PROTOCOL = "protocol";
    public static final String SEARCH = "search";

    public static final String ASSIGN = "assign";
    public static final String RELOAD = "reload";
    public static final String REPLACE = "replace";

    public static final String ACTION = "action";
    public static final String NAME = "name";

    public static final String EQUAL = "=";
    public static final String PLUS = "+";

    public static final String NAVIGATE = "navigate";
    // document.open or windows.open
    public static final String OPEN = "open";
    public static final String WRITE = "write";
    public static final String HISTORY = "history";    

    /**
     * Javascript string representation
     */

    public static final String SINGLE_QUOTE = "'"; 
    public static final String DOUBLE_QUOTE = "\""; 
    public static final String EMPTY_STRING = "";
    /**
     * Text placed between SLASH_STAR and STAR_SLASH becomes a JavaScript block comment; both
     * delimiters carry the WCS_Commented word and are padded with spaces.
     */
    public static final String SLASH_STAR = " /* WCS_Commented ";
    public static final String STAR_SLASH = " WCS_Commented */ ";
    public static final String NO_QUOTE = "";    
    public static final String SPACE = " ";
    public static final String A = "a";
    public static final String AREA = "area";
    public static final String SRC = "src";
    public static final String TARGET = "target";

    public static final String FORM   = "form";
    public static final String FRAME  = "frame";
    public static final String IFRAME = "iframe";
    public static final String SCRIPT = "script";

    /**
     * Various tokens 
     */
    public static final String LT = "<";
    public static final String RT = ">";
    public static final String SLASH = "/";
    /**
     * TAG_A is "<a " with a trailing space and ATTR_HREF is " href" with a leading space, unlike
     * HtmlConstants' "a" and "href"; END_TAG_A is "</a>".
     */
    public static final String TAG_A = LT+A+SPACE;
    public static final String ATTR_HREF = SPACE + HREF;
    public static final String END_TAG_A = LT+SLASH+A+RT;

    /**
     * The same pattern gives "<form ", " action" and "</form>".
     */
    public static final String TAG_FORM = LT+FORM+SPACE;
    public static final String ATTR_ACTION = SPACE + ACTION;
    public static final String END_TAG_FORM = LT+SLASH+FORM+RT;

    public static final String TAG_FRAME = LT+FRAME+SPACE;
    public static final String ATTR_SRC  = SPACE + SRC;

    public static final String TAG_IFRAME = LT+IFRAME+SPACE;
    public static final String END_TAG_IFRAME = LT+SLASH+IFRAME+RT;

    public static final String TAG_AREA = LT+AREA+SPACE;

    /**
     * TAG_SCRIPT is "<script", with no space or ">", so it is a prefix of both "<script>" and
     * "<script type=...>"; END_TAG_SCRIPT is "</script" in the same way.
     */
    public static final String TAG_SCRIPT = LT+SCRIPT;
    /**
     * Upper-case forms for markup written in capitals, since matching against the lower-case forms
     * is case-sensitive.
     */
    public static final String TAG_SCRIPT_UCASE = TAG_SCRIPT.toUpperCase();
    public static final String END_TAG_SCRIPT = LT+SLASH+SCRIPT;
    public static final String END_TAG_SCRIPT_UCASE = END_TAG_SCRIPT.toUpperCase();

    /**
     * Evaluate to "document.write" and "document.cookie".
     */
    public static final String DOCUMENT_DOT_WRITE = DOCUMENT + DOT + WRITE;
    public static final String DOCUMENT_DOT_COOKIE = DOCUMENT + DOT + COOKIE;
    /**
     * A call expression with its parentheses, so it is written as code to be run and not as a
     * property name.
     */
    public static final String ORAWCS_TOP = "getOraWcsTop()";
}
