/*
 * Shared lower-case string names for HTML tag names, attribute names, attribute values and URL
 * punctuation. Classes get them by implementing this interface, and with them every constant of
 * WindowNameConstants. Each value is a compile-time constant, so callers compile the literal into
 * their own class files and must be recompiled when a value here changes.
 */
package oracle.portal.wcs.common.html;

import oracle.portal.wcs.common.WindowNameConstants;

/**
 * Defines constants related to Html syntax
 */

public interface HtmlConstants extends WindowNameConstants {

    /**
     * Attribute names are lower case; for example ATTR_HREF is "href", so equals against "HREF"
     * from mixed-case markup is false unless the comparison ignores case or the input is
     * lower-cased first.
     */
    public static final String ATTR_TARGET  =   "target";
    public static final String ATTR_HREF    =   "href";
    public static final String ATTR_REL     =   "rel";
    public static final String ATTR_SRC     =   "src";
    public static final String ATTR_ACTION  =   "action";
    public static final String ATTR_NAME    =   "name";
    public static final String ATTR_HTTP_EQUIV =   "http-equiv";
    public static final String ATTR_CONTENT =   "content";
    public static final String ATTR_BACKGROUND =   "background";
    public static final String ATTR_BGCOLOR =   "bgcolor";
    /**
     * ATTR_TEXT has the same value as TAG_TEXT, so from the string alone code cannot tell whether
     * the attribute or the tag name was meant.
     */
    public static final String ATTR_TEXT=       "text";
    public static final String ATTR_TYPE =      "type";
    /**
     * ATTR_LINK and TAG_LINK are both "link": one names an attribute, the other an element, with
     * the same string.
     */
    public static final String ATTR_LINK =      "link";
    public static final String ATTR_VLINK=      "vlink";
    public static final String ATTR_ID   =      "id";
    public static final String ATTR_CLASS=      "class";
    public static final String ATTR_LANGUAGE=    "language";
    public static final String ATTR_VALUE   =     "value";
    /**
     * ATTR_STYLE and TAG_STYLE share the value "style" in the same way.
     */
    public static final String ATTR_STYLE    =    "style";
    public static final String ATTR_METHOD     =  "method";
    public static final String ATTR_DIR        =  "dir";
    /**
     * Values for ATTR_METHOD, in lower case; a form whose method reads "POST" does not equal
     * ATTR_METHOD_VAL_POST under a case-sensitive comparison.
     */
    public static final String ATTR_METHOD_VAL_POST  = "post";
    public static final String ATTR_METHOD_VAL_GET   = "get";
    

    /**
     * Tag names carry no angle brackets; TAG_A here is "a", while JsConstants.TAG_A is "<a ". A
     * class implementing both interfaces must qualify such names, because an unqualified reference
     * to a field inherited from both is ambiguous and does not compile.
     */
    public static final String TAG_A      =    "a";
    public static final String TAG_APPLET =    "applet";
    public static final String TAG_AREA   =    "area";
    public static final String TAG_B      =    "b";
    public static final String TAG_BODY   =    "body";
    public static final String TAG_BASE    =   "base";
    public static final String TAG_BASEFONT =  "basefont";
    public static final String TAG_BR       =  "br";
    public static final String TAG_COL      =  "col";
    public static final String TAG_CENTER   =  "center";
    public static final String TAG_DIV      =  "div";
    public static final String TAG_DOC      =  "doc";
    public static final String TAG_EMBED    =  "embed";
    public static final String TAG_FRAME  =    "frame";
    public static final String TAG_IFRAME   =    "iframe";
    public static final String TAG_FRAMESET  = "frameset";
    public static final String TAG_FORM  =     "form";
    public static final String TAG_FONT  =     "font";
    public static final String TAG_HEAD  =     "head";
    public static final String TAG_HTML  =     "html";
    public static final String TAG_HR    =     "hr";
    public static final String TAG_IMG   =     "img";
    public static final String TAG_INPUT  =     "input";
    public static final String TAG_ISINDEX  =   "isindex";
    public static final String TAG_LINK  =     "link";
    public static final String TAG_MAP   =     "map";
    public static final String TAG_META  =     "meta";
    public static final String TAG_OBJECT  =   "object";
    public static final String TAG_OL     =    "ol";
    public static final String TAG_OPTION =    "option";
    public static final String TAG_P      =    "p";
    public static final String TAG_PARAM  =     "param";
    public static final String TAG_SCRIPT  =     "script";
    public static final String TAG_SELECT  =     "select";
    public static final String TAG_SPAN    =     "span";
    public static final String TAG_STYLE   =     "style";
    public static final String TAG_TABLE   =     "table";
    public static final String TAG_TEXT   =     "text";
    public static final String TAG_TD      =    "td";
    public static final String TAG_TR      =    "tr";
    public static final String TAG_TITLE   =    "title";
    public static final String TAG_UL      =    "ul";
    public static final String TAG_ENTIREPAGE = "/";

    /**
     * Values for the ATTR_DIR attribute, giving left-to-right or right-to-left text direction.
     */
    public static final String ATTR_VAL_LTR   =   "ltr";
    public static final String ATTR_VAL_RTL   =   "rtl";
    
    /**
     * Value of ATTR_TYPE that marks an input element as hidden.
     */
    public static final String ATTR_VAL_TYPE_HIDDEN   =   "hidden";    
    /**
     * Values used with ATTR_HTTP_EQUIV on a meta tag; "url" is the key inside a refresh tag's
     * content attribute.
     */
    public static final String ATTR_VAL_CONTENT_TYPE   =   "content-type";
    public static final String ATTR_VAL_REFRESH       =  "refresh";
    public static final String ATTR_VAL_URL           =  "url";    
    /**
     * Values for a stylesheet link: "stylesheet" goes in ATTR_REL and "text/css" in ATTR_TYPE.
     */
    public static final String ATTR_VAL_STYLESHEET    =   "stylesheet";
    public static final String ATTR_VAL_CSS_TYPE      =   "text/css";

    /**
     * The same "text/javascript" text is written literally inside JAVASCRIPT_START_TAG below.
     */
    public static final String ATTR_VAL_JAVASCRIPT_TYPE = "text/javascript";
    /**
     * Values for ATTR_LANGUAGE; the 1.1 and 1.2 forms differ from the plain one only by their
     * version suffix.
     */
    public static final String ATTR_VAL_JAVASCRIPT_LANG = "javascript";
    public static final String ATTR_VAL_JAVASCRIPT11_LANG = "javascript1.1";
    public static final String ATTR_VAL_JAVASCRIPT12_LANG = "javascript1.2";

    /**
     * Query-string pieces: "page" + QUESTION + "a" + EQUAL + "1" + AND + "b" + EQUAL + "2" builds
     * "page?a=1&b=2".
     */
    public static final String QUESTION = "?";
    public static final String EQUAL    = "=";
    public static final String AND      = "&";
    public static final String SPACE    = " ";

    /**
     * JAVASCRIPT has the same text as ATTR_VAL_JAVASCRIPT_LANG, and JAVASCRIPT_PREFIX builds
     * "javascript:" from it.
     */
    public static final String JAVASCRIPT = "javascript";
    // Lower case please
    public static final String JAVASCRIPT_PREFIX = JAVASCRIPT + ":";
    /**
     * Unlike the bare tag names above, these are complete tags, ready to write around a script
     * body.
     */
    public static final String JAVASCRIPT_START_TAG = "<script type=\"text/javascript\">";
    public static final String JAVASCRIPT_END_TAG = "</script>";

    /**
     * Event-handler attribute names, lower case like the other attribute names.
     */
    public static final String ATTR_ONLOAD = "onload";
    public static final String ATTR_ONUNLOAD = "onunload";
    public static final String ATTR_ONCLICK = "onclick";
    public static final String ATTR_ONDBLCLICK = "ondblclick";
    public static final String ATTR_ONMOUSEDOWN = "onmousedown";
    public static final String ATTR_ONMOUSEUP = "onmouseup";
    public static final String ATTR_ONMOUSEOVER = "onmouseover";
    public static final String ATTR_ONMOUSEMOVE = "onmousemove";
    public static final String ATTR_ONMOUSEOUT = "onmouseout";
    public static final String ATTR_ONFOCUS = "onfocus";
    public static final String ATTR_ONBLUR = "onblur";
    public static final String ATTR_ONKEYPRESS = "onkeypress";
    public static final String ATTR_ONKEYDOWN = "onkeydown";
    public static final String ATTR_ONKEYUP = "onkeyup";
    public static final String ATTR_ONSUBMIT = "onsubmit";
    public static final String ATTR_ONRESET = "onreset";
    public static final String ATTR_ONSELECT = "onselect";
    public static final String ATTR_ONCHANGE = "onchange";
    
    public static final String ATTR_HEIGHT = "height";
    public static final String ATTR_WIDTH = "width";
    public static final String ATTR_ALIGN = "align";
    /**
     * Attributes of frame and iframe elements for margins, border and scrolling.
     */
    public static final String ATTR_MARGIN_HEIGHT = "marginheight";
    public static final String ATTR_MARGIN_WIDTH  = "marginwidth";
    public static final String ATTR_FRAME_BORDER  = "frameborder";    
    public static final String ATTR_SCROLLING  = "scrolling";
    
    public static final String ATTR_HSPACE = "hspace";
    public static final String ATTR_VSPACE = "vspace";
    
    /**
     * MAILTO includes the colon, so a prefix test with it matches the scheme only and not a bare
     * word "mailto".
     */
    public static final String MAILTO="mailto:";
    /**
     * PARAM_VALUE_DELIMITER has the same "&" value as AND.
     */
    public static final String PARAM_VALUE_DELIMITER = "&";
    /**
     * The standard URL of an empty browser page.
     */
    public static final String ABOUT_BLANK = "about:blank";
}
