package oracle.portal.wcs.handler.html;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.common.html.DefaultMutableUrl;
import oracle.portal.wcs.common.html.MutableUrl;
import oracle.portal.wcs.model.UrlNode;
import oracle.portal.wcs.request.DefaultRequestContext;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.parser.html.HtmlToken;

/**
 * Base of the tag handlers. Handlers are shared by all requests; request state stays in the
 * request context. A rewritten URL leads through the application (the request's application URL
 * with its output parameters and the target in _orawcs_url); without an application URL it is
 * only made absolute.
 */
public class HtmlTokenHandler
{
  /**
   * The attributes whose values are script; all other attributes are left alone.
   */
  private static final String[] ms_arrszEvents = {
    "onload", "onunload", "onclick", "ondblclick", "onmousedown", "onmouseup", "onmouseover",
    "onmousemove", "onmouseout", "onfocus", "onblur", "onkeypress", "onkeydown", "onkeyup",
    "onsubmit", "onreset", "onselect", "onchange"};

  public HtmlTokenHandler()
  {
  }

  /**
   * Runs the script of each event attribute of a start tag through handleScriptText, with
   * REQUEST_HTML_SCRIPT_EVENT set while it runs.
   */
  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) throws WcException
  {
    AttributeSet attrSet = t.getAttributeSet();
    if (t.getType() != HtmlToken.START_TAG || attrSet == null)
    {
      return t;
    }
    for (int i = 0; i < ms_arrszEvents.length; i++)
    {
      if (attrSet.isDefined(ms_arrszEvents[i]))
      {
        String szJs = (String)attrSet.getAttribute(ms_arrszEvents[i]);
        // Set only while an event attribute's script is rewritten; the finally block clears it
        // even if rewriting throws, since later tokens of the request must not see it.
        reqCtx.setAttribute("REQUEST_HTML_SCRIPT_EVENT", Boolean.TRUE);
        try
        {
          attrSet.addAttribute(ms_arrszEvents[i], handleScriptText(szJs, reqCtx));
        }
        finally
        {
          reqCtx.removeAttribute("REQUEST_HTML_SCRIPT_EVENT");
        }
      }
    }
    return t;
  }

  /**
   * Rewrites a piece of script (the text after "javascript:", an event attribute, a script body).
   */
  public String handleScriptText(String szJs, RequestContext reqCtx) throws WcException
  {
    return oracle.portal.wcs.handler.js.DefaultJsActionVisitor.rewriteScript(szJs, reqCtx);
  }

  /**
   * Only a new window keeps its target; a link to any other window (a frame of the clipped
   * page, the top or parent window) loads where the page shows.
   */
  public void handleTarget(RequestContext reqCtx, AttributeSet attrSet, String szTarget)
  {
    if (!"_blank".equals(szTarget))
    {
      attrSet.removeAttribute("target");
    }
  }

  public MutableUrl rewriteUrlWithTarget(RequestContext reqCtx, String szUrl, int iRelation,
                                         String szMethod, String szTarget) throws WcException
  {
    // The target travels in _orawcs_target.
    return rewrite(reqCtx, szUrl, szMethod, null, iRelation, reqCtx.getBaseUri(), szTarget);
  }

  public MutableUrl rewriteUrl(RequestContext reqCtx, String szUrl, int iRelation) throws WcException
  {
    return rewrite(reqCtx, szUrl, "get", null, iRelation, reqCtx.getBaseUri(), null);
  }

  public MutableUrl rewriteUrl(RequestContext reqCtx, String szUrl, String szMethod, int iRelation)
    throws WcException
  {
    return rewrite(reqCtx, szUrl, szMethod, null, iRelation, reqCtx.getBaseUri(), null);
  }

  /**
   * The frame form: the URL is resolved against szBaseUri and the node named.
   */
  public MutableUrl rewriteUrl(RequestContext reqCtx, String szNodeName, int iRelation,
                               String szBaseUri, String szUrl) throws WcException
  {
    return rewrite(reqCtx, szUrl, "get", szNodeName, iRelation, szBaseUri, null);
  }

  private DefaultMutableUrl rewrite(RequestContext reqCtx, String szUrl, String szMethod,
                                    String szNode, int iRelation, String szBaseUri,
                                    String szTarget) throws WcException
  {
    // The relation must be 1 to 3, as in updateModel; anything else fails with WCS-013 before any
    // URL is built.
    if (iRelation < 1 || iRelation > 3)
    {
      throw new WcException("WCS-013", new Integer(iRelation));
    }
    // Resolved first, so both kinds of result carry the absolute URL.
    String szAbsUrl = UrlUtil.resolveBaseUri(szBaseUri, szUrl);
    String szAppUrl = null;
    // Only a DefaultRequestContext has an application URL; other contexts get the absolute URL
    // alone.
    if (reqCtx instanceof DefaultRequestContext)
    {
      szAppUrl = ((DefaultRequestContext)reqCtx).getApplicationUrl();
    }
    if (szAppUrl == null)
    {
      return new DefaultMutableUrl(szAbsUrl);
    }
    DefaultMutableUrl url = new DefaultMutableUrl(szAppUrl);
    Hashtable htParams = ((DefaultRequestContext)reqCtx).getOutputParams();
    // Output parameters come first, in Hashtable order, which is not fixed.
    for (Enumeration e = htParams.keys(); e.hasMoreElements();)
    {
      String szName = (String)e.nextElement();
      url.addParameter(szName, (String)htParams.get(szName));
    }
    url.addParameter("_orawcs_url", szAbsUrl);
    // The method is lower-cased, and null becomes get.
    url.addParameter("_orawcs_method", szMethod == null ? "get" : szMethod.toLowerCase());
    if (szNode == null)
    {
      // Without a node name, the link belongs to the page being rendered: rendering node 4 gives
      // _orawcs_node=4, so updateModel attaches the target to it.
      UrlNode node = (UrlNode)reqCtx.getAttribute("REQUEST_URL_NODE");
      szNode = node == null ? null : node.getId();
    }
    if (szNode != null)
    {
      url.addParameter("_orawcs_node", szNode);
    }
    url.addParameter("_orawcs_rel", String.valueOf(iRelation));
    if (szTarget != null)
    {
      url.addParameter("_orawcs_target", szTarget);
    }
    return url;
  }
}
