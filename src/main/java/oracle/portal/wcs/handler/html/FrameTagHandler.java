/*
 * Rewrites the src of frame tags so each frame is fetched through the rewriting layer under a
 * frame name. The frame's target attribute is dropped. A frame with no name is given one built
 * from the current URL node's depth and a per-request counter kept under REQUEST_FRAME_COUNTER.
 * rewriteFrameSrcUrl then looks the name up from the node tree's top: a known frame is addressed
 * by its node id with relation 1, an unknown one by parent id plus name with relation 3. The
 * rewritten URL is then marked with _orawcs_isFrame=true.
 */
package oracle.portal.wcs.handler.html;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.client.TrackingConstants;
import oracle.portal.wcs.common.html.AttributeSet;
import oracle.portal.wcs.common.html.DefaultMutableUrl;
import oracle.portal.wcs.common.html.MutableUrl;
import oracle.portal.wcs.model.UrlNode;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.request.StudioRequestConstants;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.HtmlToken;

public class FrameTagHandler extends HtmlTokenHandler 
  implements StudioRequestConstants, TrackingConstants
{
  public HtmlToken handleToken(HtmlToken t, RequestContext reqCtx) 
    throws WcException
  {
    Logger.instance.log( "handle Frame tag ..");
    
    AttributeSet attrSet = t.getAttributeSet();
    
    // Tokens without attributes also leave the frame counter unchanged.
    if (attrSet == null)
    {
      return t;
    }

    // remove the target attribute
    attrSet.removeAttribute("target");
    
    String szName = (String)attrSet.getAttribute("name");
    String szSrc = (String)attrSet.getAttribute("src");

    /* we don't rewrite token if frame URL site is 'about:blank' */
    if ("about:blank".equals(szSrc))
    {
      return t;
    }
    
    if (szSrc != null)
    {
      // With no URL node either, szName stays null and rewriteFrameSrcUrl ends up naming the frame
      // null-node.null.
      if (szName == null)
      {
        UrlNode node = (UrlNode)reqCtx.getAttribute("REQUEST_URL_NODE");
        if (node != null)
        {
          // Example: the third counted frame under a node of depth 2 gets
          // _orawcs_undef_window_2_2, since the counter starts at 0.
          szName = new StringBuffer("_orawcs_undef_window_").append(node.getDepth())
            .append("_").append(getFrameCounter(reqCtx).toString()).toString();
        }
      }
      
      attrSet.addAttribute("src", 
                           (rewriteFrameSrcUrl (reqCtx, szSrc, szName)).toString());
    }

    // Counts every frame tag with attributes and a src other than about:blank, named or not and
    // with or without src, so a generated name depends on the frame's position among those tags.
    incrementCounter(reqCtx);

    return t;
  }

  private Integer getFrameCounter(RequestContext reqCtx)
  {
    Integer ret = (Integer) reqCtx.getAttribute("REQUEST_FRAME_COUNTER");
    if (ret == null)
    {
      // Stores 0 on first use so that later reads find the counter in the request context.
      ret = new Integer(0);
      reqCtx.setAttribute("REQUEST_FRAME_COUNTER", ret);
    }
    return ret;
  }

  private void incrementCounter(RequestContext reqCtx)
  {
    // Unboxes the stored Integer; the incremented value is stored as a new Integer object.
    int i = getFrameCounter(reqCtx);
    reqCtx.setAttribute("REQUEST_FRAME_COUNTER", new Integer(++i));
  }

  protected MutableUrl rewriteFrameSrcUrl (RequestContext reqCtx, 
                                           String szUrl,
                                           String szName) 
                                           throws WcException
  {
    String szBaseUri = reqCtx.getBaseUri();

    UrlNode node = (UrlNode)reqCtx.getAttribute("REQUEST_URL_NODE");
    
    UrlNode frameNode = (node == null ? null : node.getTop().getNode(szName));
    
    int iRelation = -1;
    
    if (frameNode == null)
    {
      // An unknown frame is named parentId.frameName, so node n1 with frame main gives n1.main.
      szName = new StringBuffer((node == null ? "null-node" : node.getId()))
        .append('.').append(szName).toString();
      iRelation = 3;
    } 
    else 
    {
      szName = frameNode.getId();
      iRelation = 1;
    }
    
    MutableUrl url = rewriteUrl(reqCtx, szName, iRelation, szBaseUri, szUrl);
    Logger.instance.log("writing current frame " + url);
    
    // after rewriting url, add parameter _orawcs_isFrame
    ((DefaultMutableUrl)url).addParameter("_orawcs_isFrame", String.valueOf(true));
    
    return url;
  }

}
