package oracle.portal.wcs.engine;

import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import oracle.portal.provider.v2.security.AuthenticationException;
import oracle.portal.wcs.ClippingKey;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.client.BridgeDataObject;
import oracle.portal.wcs.client.TrackingConstants;
import oracle.portal.wcs.client.WcStudioRequestContext;
import oracle.portal.wcs.common.ApplicationContext;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.handler.HandlerFactory;
import oracle.portal.wcs.handler.html.HtmlOutputHandler;
import oracle.portal.wcs.handler.html.clipper.HtmlClipHandler;
import oracle.portal.wcs.handler.html.clipper.HtmlSectionHandler;
import oracle.portal.wcs.handler.html.js.JsHtmlTokenBrowseHandlerMap;
import oracle.portal.wcs.model.StudioUrlNode;
import oracle.portal.wcs.model.UrlNode;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.request.StudioRequestConstants;
import oracle.portal.wcs.session.SessionConstants;
import oracle.portal.wcs.session.SessionContext;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.http.HttpInputContext;
import oracle.portal.wcs.util.log.Logger;

/**
 * The studio's engine. It keeps the page model of the studio session (UrlNodes: the first page,
 * a followed link as next, a frame as child), renders the current page browsing, sectioned or
 * as the chosen clip, and saves or removes the key's clipping.
 */
public class WcStudioEngine extends WcEngine implements SessionConstants, StudioRequestConstants, TrackingConstants
{
  /** the page shown in the studio's page frame */
  static final String SESSION_URL_NODE = "SESSION_URL_NODE";
  /**
   * The last node id given out; init leaves it alone, so ids stay unique across studio sessions in
   * the same session context.
   */
  static final String SESSION_NODE_COUNT = "SESSION_NODE_COUNT";
  /**
   * The section depth last used; null until the first section call, which then starts from
   * wcs.section.depth.
   */
  static final String SESSION_SECTION_DEPTH = "SESSION_SECTION_DEPTH";
  /** HTTP session attribute (with the key) of the key's clipping from before the studio session */
  static final String PREVIOUS_CLIPPING_DEF = "SESSION_PREVIOUS_CLIPPING_DEF:";

  /**
   * The one engine instance; the studio's state lives in the session and request contexts, not in
   * fields of this class.
   */
  private static WcStudioEngine ms_self = new WcStudioEngine();

  public static WcStudioEngine getInstance()
  {
    return ms_self;
  }

  /**
   * Starts a studio session: an empty model, the bridge data's external principal logged in and
   * passed to the transport session, the key's clipping kept for the portal's cancel.
   */
  public void init(WcStudioRequestContext reqCtx) throws WcException
  {
    SessionContext sc = reqCtx.getSessionContext();
    // Cleared so a new studio session starts without the old page model, clip or section depth.
    sc.setAttribute(SESSION_URL_NODE, null);
    sc.setAttribute(SESSION_CLIPPING_DEF, null);
    sc.setAttribute(SESSION_SECTION_DEPTH, null);

    BridgeDataObject data = (BridgeDataObject)sc.getAttribute(SESSION_BRIDGE_DATA_OBJECT);
    WcExternalPrincipal ep = (data == null) ? null : data.getExternalPrincipal();
    if (ep != null)
    {
      try
      {
        ep.login();
        // A failed login is only logged and the studio goes on without the principal; close runs
        // in either case.
        sc.getTransportSessionContext().pass(ep);
      }
      catch (AuthenticationException ae)
      {
        Logger.instance.log("WARNING", "external application login failed: " + ae.getMessage());
      }
      finally
      {
        ep.close();
      }
    }

    ClippingKey key = reqCtx.getClippingKey();
    HttpSession session = reqCtx.getRequest().getSession();
    try
    {
      // Keyed by the clipping key, so several keys in one HTTP session each keep their own
      // previous clipping.
      session.setAttribute(PREVIOUS_CLIPPING_DEF + key, getRepository().findClippingDef(key));
    }
    catch (NoClipDefFoundException e)
    {
      // With no clipping now, a value left from an earlier start of the same key is dropped.
      session.removeAttribute(PREVIOUS_CLIPPING_DEF + key);
    }
    catch (SQLException e)
    {
      throw new WcException("WCS-300", e);
    }
  }

  /**
   * The key's clipping from before this studio session, if it had one.
   */
  public ClippingDef getPreviousClippingDef(WcStudioRequestContext reqCtx)
  {
    return (ClippingDef)reqCtx.getRequest().getSession().getAttribute(PREVIOUS_CLIPPING_DEF + reqCtx.getClippingKey());
  }

  /**
   * Puts the request's input context into the model as the parameters _orawcs_node and
   * _orawcs_rel tell: a new first page without them, else next (2) of the node, the node itself
   * or its next for an existing frame (1), a new frame "parentId.name" (3). Without an input
   * context the current page stays, given the request's Authorization header. The node becomes
   * the request's REQUEST_URL_NODE and input.
   */
  public UrlNode updateModel(WcStudioRequestContext reqCtx) throws WcException
  {
    SessionContext sc = reqCtx.getSessionContext();
    StudioUrlNode cur = (StudioUrlNode)sc.getAttribute(SESSION_URL_NODE);
    InputContext inCtx = reqCtx.getInputContext();
    String szRel = reqCtx.getRequest().getParameter(RELATION_PARAM);
    String szNode = reqCtx.getRequest().getParameter(NODE_PARAM);
    StudioUrlNode node;
    // A relation without a model means the link came from a studio session that ended;
    // getCurrentNode then fails with WCS-102 instead of starting a new model.
    if (inCtx == null || (cur == null && szRel != null))
    {
      node = getCurrentNode(reqCtx);
      // the browser's answer to the site's challenge goes with the page drawn again
      String szAuthorization = (String)reqCtx.getInputHeaders().get("authorization");
      // The cast assumes the node was made from an HTTP input context.
      if (szAuthorization != null)
        ((HttpInputContext)node.getInputContext()).getHeaders().put("authorization", szAuthorization);
    }
    else if (cur == null || szRel == null)
    {
      node = createNode(sc, inCtx);
    }
    else
    {
      StudioUrlNode root = (StudioUrlNode)cur.getRoot();
      // For relation 3 the base is the id before the first dot: "4.main" looks up node "4" and
      // names the frame "main".
      StudioUrlNode base = root.findNode(szRel.equals("3") && szNode != null && szNode.indexOf('.') > 0
                                         ? szNode.substring(0, szNode.indexOf('.')) : szNode);
      if (base == null)
      {
        throw new WcException("WCS-012", szNode);
      }
      if (szRel.equals("2"))
      {
        node = createNode(sc, inCtx);
        base.addNext(node);
      }
      else if (szRel.equals("1"))
      {
        // The same URL again reuses the node; any other page is added as its next.
        node = sameUrl(base, inCtx) ? base : createNode(sc, inCtx);
        if (node != base)
          base.addNext(node);
      }
      else if (szRel.equals("3"))
      {
        node = createNode(sc, inCtx);
        node.setName(szNode.substring(szNode.indexOf('.') + 1));
        base.addChild(node);
      }
      else
      {
        throw new WcException("WCS-013", szRel);
      }
    }
    // Only a node of depth 0 becomes the page frame's page; a frame node leaves the current page
    // as it is.
    if (node.getDepth() == 0)
    {
      sc.setAttribute(SESSION_URL_NODE, node);
    }
    showNode(reqCtx, node);
    return node;
  }

  /**
   * Moves the page frame's page back or forward along its chain; it stays at either end.
   */
  public void move(WcStudioRequestContext reqCtx, boolean bForward) throws WcException
  {
    UrlNode cur = getCurrentNode(reqCtx);
    UrlNode to = bForward ? cur.getNext() : cur.getPrevious();
    if (to != null)
    {
      reqCtx.getSessionContext().setAttribute(SESSION_URL_NODE, to);
      cur = to;
    }
    showNode(reqCtx, cur);
  }

  /**
   * Handlers read REQUEST_URL_NODE to put _orawcs_node into the links they rewrite.
   */
  private static void showNode(WcStudioRequestContext reqCtx, UrlNode node)
  {
    reqCtx.setAttribute(REQUEST_URL_NODE, node);
    reqCtx.setInputContext(node.getInputContext());
  }

  /**
   * Renders the request's page (REQUEST_URL_NODE) for browsing.
   */
  public void browse(WcStudioRequestContext reqCtx) throws WcException
  {
    reqCtx.setHandlerFactory(new HandlerFactory(new HtmlClipHandler(JsHtmlTokenBrowseHandlerMap.getInstance()),
                                                HtmlOutputHandler.getInstance()));
    render(reqCtx);
  }

  /**
   * Renders the current page with its sections marked, the section depth changed by iZoom
   * (1 in, -1 out, 0 as it is) within wcs.section.depth.min and .max.
   */
  public void section(WcStudioRequestContext reqCtx, int iZoom) throws WcException
  {
    SessionContext sc = reqCtx.getSessionContext();
    Integer IDepth = (Integer)sc.getAttribute(SESSION_SECTION_DEPTH);
    // The first call ignores iZoom and starts at wcs.section.depth; later calls add iZoom to the
    // kept depth.
    int iDepth = getSectionDepth(IDepth == null ? getProperty(ApplicationContext.WC_SECTION_DEPTH, 1) : IDepth.intValue() + iZoom);
    sc.setAttribute(SESSION_SECTION_DEPTH, new Integer(iDepth));
    showNode(reqCtx, getCurrentNode(reqCtx));
    reqCtx.setAttribute(HtmlSectionHandler.REQUEST_SECTION_DEPTH, new Integer(iDepth));
    reqCtx.setHandlerFactory(new HandlerFactory(new HtmlSectionHandler(JsHtmlTokenBrowseHandlerMap.getInstance()),
                                                HtmlOutputHandler.getInstance()));
    render(reqCtx);
  }

  /**
   * The section depth kept within wcs.section.depth.min (default 1) and .max (default 8).
   */
  public static int getSectionDepth(int iDepth)
  {
    int iMin = getProperty(ApplicationContext.WC_SECTION_MIN_DEPTH, 1);
    int iMax = getProperty(ApplicationContext.WC_SECTION_MAX_DEPTH, 8);
    // Clamped: with min 1 and max 8, 10 gives 8 and 0 gives 1; if min is above max, min wins.
    return Math.max(iMin, Math.min(iMax, iDepth));
  }

  /**
   * Renders the chosen section of the current page alone and keeps it as the clipping to save.
   * Without a path the section chosen before is shown again.
   */
  public void clip(WcStudioRequestContext reqCtx, String szPath, String szSignature) throws WcException
  {
    SessionContext sc = reqCtx.getSessionContext();
    UrlNode node = getCurrentNode(reqCtx);
    ClippingDef cdef = (ClippingDef)sc.getAttribute(SESSION_CLIPPING_DEF);
    if (szPath != null)
    {
      Vector vctInCtxs = new Vector();
      // Inserting at 0 while walking back orders the input contexts from the first page to the
      // current one.
      for (UrlNode n = node; n != null; n = n.getPrevious())
      {
        vctInCtxs.insertElementAt(n.getInputContext(), 0);
      }
      BridgeDataObject data = (BridgeDataObject)sc.getAttribute(SESSION_BRIDGE_DATA_OBJECT);
      // The larger of the two wins: a bridge timeout of 0 and a minimum of 30 give 30.
      int iTimeout = Math.max(data == null ? 0 : data.getTimeout(), getProperty(ApplicationContext.WC_MIN_CLIP_TIMEOUT, 0));
      cdef = new ClippingDef(szPath, szSignature, node.getInputContext().getUrl(),
                             iTimeout, 0, vctInCtxs);
      sc.setAttribute(SESSION_CLIPPING_DEF, cdef);
    }
    if (cdef == null)
    {
      // Neither this request nor an earlier clip call gave a path.
      throw new WcException("WCS-012", "_orawcs_clip_path");
    }
    showNode(reqCtx, getCurrentNode(reqCtx));
    reqCtx.setAttribute("REQUEST_CLIP_PATH", cdef.getPath());
    reqCtx.setAttribute("REQUEST_CLIP_SIGNATURE", cdef.getSignature());
    reqCtx.setHandlerFactory(new HandlerFactory(new HtmlClipHandler(JsHtmlTokenBrowseHandlerMap.getInstance()),
                                                HtmlOutputHandler.getInstance()));
    render(reqCtx);
  }

  /**
   * Saves the session's clipping as the key's and returns its id.
   */
  public int saveClipping(WcStudioRequestContext reqCtx) throws WcException
  {
    ClippingDef cdef = (ClippingDef)reqCtx.getSessionContext().getAttribute(SESSION_CLIPPING_DEF);
    if (cdef == null)
    {
      throw new WcException("WCS-012", SESSION_CLIPPING_DEF);
    }
    try
    {
      return getRepository().saveClippingDef(reqCtx.getClippingKey(), cdef);
    }
    catch (SQLException e)
    {
      throw new WcException("WCS-300", e);
    }
  }

  public void removeClipping(SessionContext sessCtx, ClippingKey key) throws NoClipDefFoundException, WcException
  {
    // The session's clip is cleared before removal, so it is gone even if the repository has no
    // clipping for the key.
    sessCtx.setAttribute(SESSION_CLIPPING_DEF, null);
    getRepository().removeClippingDef(key);
  }

  /**
   * The page frame's page; WCS-102 when the studio session has none (it was cleaned up).
   */
  private static StudioUrlNode getCurrentNode(WcStudioRequestContext reqCtx) throws WcException
  {
    StudioUrlNode cur = (StudioUrlNode)reqCtx.getSessionContext().getAttribute(SESSION_URL_NODE);
    if (cur == null)
    {
      throw new WcException("WCS-102");
    }
    return cur;
  }

  private static StudioUrlNode createNode(SessionContext sc, InputContext inCtx)
  {
    Integer ICount = (Integer)sc.getAttribute(SESSION_NODE_COUNT);
    // Ids run 0, 1, 2, and so on.
    int iId = (ICount == null) ? 0 : ICount.intValue() + 1;
    sc.setAttribute(SESSION_NODE_COUNT, new Integer(iId));
    return new StudioUrlNode(inCtx, String.valueOf(iId));
  }

  private static boolean sameUrl(UrlNode node, InputContext inCtx)
  {
    // String.valueOf keeps a node with a null URL from throwing here.
    return String.valueOf(node.getInputContext().getUrl()).equals(inCtx.getUrl());
  }

  private static int getProperty(String szName, int iDefault)
  {
    ApplicationContext appCtx = ApplicationContext.getInstance();
    try
    {
      // A negative result counts as unset, as does a value that is not a number.
      int i = (appCtx == null) ? -1 : appCtx.getPositiveIntProperty(szName);
      return (i < 0) ? iDefault : i;
    }
    catch (NumberFormatException nfe)
    {
      return iDefault;
    }
  }
}
