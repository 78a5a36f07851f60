/*
 * Drives the server side of a clipping studio session: a singleton StudioJsp turns servlet
 * requests into WcStudioRequestContext objects and hands them to the WcStudioEngine singleton.
 * initWcs seeds the session from portal bridge parameters and loads the page named by _orawcs_url.
 * handleStudioAction wires HTTP input and output contexts and dispatches the named action to the
 * overridable handlePrivateAction. performActions saves, restores or removes the clipping when the
 * studio closes. Bridge data (back URL, locale, timeout, external principal) moves between the
 * session attribute SESSION_BRIDGE_DATA_OBJECT and SessionContextManager's per-clipping-key store,
 * and exitWcs and redirect send the user back to the portal.
 */
package oracle.portal.wcs.client;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import oracle.portal.wcs.InvalidClippingKeyException;
import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.ClientPropertiesConstants;
import oracle.portal.wcs.common.WcExternalPrincipal;
import oracle.portal.wcs.common.WindowNameConstants;
import oracle.portal.wcs.engine.WcStudioEngine;
import oracle.portal.wcs.model.UrlNodeConstants;
import oracle.portal.wcs.repository.ClippingDef;
import oracle.portal.wcs.repository.NoClipDefFoundException;
import oracle.portal.wcs.request.DefaultStudioRequestContext;
import oracle.portal.wcs.session.InvalidSessionException;
import oracle.portal.wcs.session.SessionConstants;
import oracle.portal.wcs.session.SessionContext;
import oracle.portal.wcs.session.SessionContextManager;
import oracle.portal.wcs.session.StudioClippingKey;
import oracle.portal.wcs.session.TransportSessionContext;
import oracle.portal.wcs.transport.AbstractInputContextFactory;
import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.InputContextFactory;
import oracle.portal.wcs.transport.OutputContext;
import oracle.portal.wcs.transport.http.DefaultHttpOutputContext;
import oracle.portal.wcs.transport.http.HttpInputContextFactory;
import oracle.portal.wcs.util.HttpServletRequestUtil;
import oracle.portal.wcs.util.LocaleUtil;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.Logger;

public class StudioJsp extends BaseJsp implements UrlNodeConstants, ClientPropertiesConstants, TrackingConstants, BridgeConstants, SessionConstants, WindowNameConstants {
	static final String PAGE_JSP = "page.jsp";
	static final String JS_JSP = "js.jsp";
	static final String TOOLBAR_JSP = "toolbar.jsp";
	static final String PROPS_FILE = "wcstudio.properties";

	/**
	 * Returns the single instance created when the class loads; the protected constructor lets
	 * only subclasses and package code make others.
	 */
	public static StudioJsp getStudioInstance()  {
		return ms_self;
	}

	private static StudioJsp ms_self = new StudioJsp();

	protected static final String WEBAPP_STUDIO_DIRNAME = "wcstudio";

	protected StudioJsp() {
	}

	public void initWcs(HttpServletRequest request) throws InvalidSessionException, WcException {
		WcStudioRequestContext reqCtx = createRequestContext(request);
		// Skipping init keeps the existing bridge data and engine state, while handleRequest still
		// runs on both paths.
		if (!"_WebPage".equals(request.getParameter("_orawcs_from"))) { // no init when coming from the web page
			init(reqCtx, request);
		}
		handleRequest(reqCtx, request);
	}
	
	private void init(WcStudioRequestContext reqCtx, HttpServletRequest request) throws InvalidSessionException, WcException {
		Logger.instance.log("TRACE", "initWcs <" + reqCtx.getClippingKey() + ">");
		// Remove any bridge data object left over from a previous clipping
		SessionContextManager.removeBridgeDataObject(reqCtx.getClippingKey());  
		
		SessionContext sessCtx = reqCtx.getSessionContext();
		// Bridge data from the request parameters reaches the session only when
		// _orawcs_editPageUrl is present (see retrieveBridgeData).
		initFromPortal(HttpServletRequestUtil.getRequestParameters(request), sessCtx);
		
		WcStudioEngine.getInstance().init(reqCtx);
	}

	/**
	 * Builds a GET input context for the page at _orawcs_url resolved against _orawcs_base,
	 * carrying the incoming request headers, then has the engine update its model from it.
	 */
	private void handleRequest(WcStudioRequestContext reqCtx, HttpServletRequest request) throws InvalidSessionException, WcException {
		setAppAndJsUrl(reqCtx, request);
		// input context for complete Open
		SessionContext sessCtx = reqCtx.getSessionContext();
		InputContextFactory inCtxFact = HttpInputContextFactory.getInstance();
		TransportSessionContext xSessCtx = sessCtx.getTransportSessionContext();
		String szUrl = request.getParameter("_orawcs_url");
		String szBase = request.getParameter("_orawcs_base");
		Hashtable htHdrs = HttpServletRequestUtil.getHttpRequestHeaders(request);
		InputContext inCtx = inCtxFact.createInputContext(xSessCtx, UrlUtil.resolveBaseUri(szBase, szUrl), "get", null, htHdrs);
		reqCtx.setInputContext(inCtx);
		WcStudioEngine.getInstance().updateModel(reqCtx);
	}
	
	/**
	 * Returns whatever handlePrivateAction returns, which in this class is always null, so
	 * subclasses supply the real handling. Input and output contexts and the clipping key values
	 * are set on reqCtx before dispatch. A missing or blank _orawcs_action raises WCS-011.
	 */
	public String handleStudioAction(HttpServletRequest request, HttpServletResponse response, String szOutContentType, JspWriter out) throws WcException {
		// get the SessionContext
		WcStudioRequestContext reqCtx = createRequestContext(request);

		SessionContext sessCtx = reqCtx.getSessionContext();
		InputContextFactory inCtxFct = AbstractInputContextFactory.getInputContextFactory(InputContextFactory.HTTP_INPUT_CONTEXT);
		TransportSessionContext xSessCtx = sessCtx.getTransportSessionContext();
		InputContext inCtx = inCtxFct.createInputContext(reqCtx, xSessCtx);
		OutputContext outCtx = new DefaultHttpOutputContext(szOutContentType, out, response);
		// prepareContexts runs before the contexts are attached to reqCtx and is a subclass hook;
		// here it does nothing.
		prepareContexts(inCtx, outCtx);
		reqCtx.setInputContext(inCtx);
		reqCtx.setOutputContext(outCtx);
		setAppAndJsUrl(reqCtx, request);
		Hashtable htCdk = getClippingKeyValues(reqCtx);
		reqCtx.addOutputParam(htCdk);
		String szAction = request.getParameter("_orawcs_action");
		Logger.instance.log("Action in Studio = " + szAction);
		if (szAction != null && szAction.trim().length() != 0) {
			String szPopup = request.getParameter("_orawcs_wind_popup");
			// A "popno" popup flag replaces whatever action was sent with popupcancel.
			if ("popno".equals(szPopup)) {
				szAction = "popupcancel";
			}
			return handlePrivateAction(request, reqCtx, sessCtx, szAction, out);
		} else {
			throw new WcException("WCS-011");
		}
	}

	public WcStudioRequestContext createRequestContext(HttpServletRequest req) throws InvalidClippingKeyException {
		return new WcStudioRequestContext(req);
	}

	protected WcStudioEngine getEngine() {
		return WcStudioEngine.getInstance();
	}

	protected void prepareContexts(InputContext inCtx, OutputContext outCtx) {
	}

	

	protected String handlePrivateAction(HttpServletRequest request, WcStudioRequestContext reqCtx, SessionContext sessCtx, String szAction, JspWriter out) throws InvalidSessionException, WcException {
		return null;
	}

	
	protected void setAppAndJsUrl(DefaultStudioRequestContext reqCtx, HttpServletRequest request) {
		String szReqJspUrl = request.getRequestURL().toString();
		String szAppJspUrl = PAGE_JSP;
		int index = szReqJspUrl.lastIndexOf('/');
		if (index >= 0) {
			szAppJspUrl = new StringBuffer().append(szReqJspUrl.substring(0, index + 1)).append(szAppJspUrl).toString();
		}
		reqCtx.setApplicationUrl(szAppJspUrl);
		BaseJsp.setJsUrl(reqCtx, request, StudioJsp.JS_JSP);
	}

	/**
	 * Collects request parameter names to ignore: fixed portal parameters, the JPDK_ACTION_ name
	 * built from _referencepath, and the parametrization fields. String concatenation turns an
	 * absent _referencepath into JPDK_ACTION_null.
	 */
	public final HashSet getUnusedParams(HttpServletRequest request) {
		HashSet hsUnusedParams = new HashSet();
		hsUnusedParams.add("_mode");
		hsUnusedParams.add("_backurl");
		hsUnusedParams.add("_type");
		hsUnusedParams.add("_pref");
		hsUnusedParams.add("_schema");
		hsUnusedParams.add("_dad");
		hsUnusedParams.add("_title");
		hsUnusedParams.add("_referencepath");
		hsUnusedParams.add("_providerid");
		hsUnusedParams.add("_portletid");
		hsUnusedParams.add("JPDK_ACTION_" + request.getParameter("_referencepath"));
		fillParametrizingParameters(request, hsUnusedParams);
		return hsUnusedParams;
	}

	private void fillParametrizingParameters(HttpServletRequest request, HashSet hsUnusedParams) {
		hsUnusedParams.add("parametrizeme");
		Enumeration enumParams = request.getParameterNames();
		while (enumParams.hasMoreElements()) {
			String szParamName = (String)enumParams.nextElement();
			// Matches names such as Customizable-x, URLSubmit..., URLString-x, UserFriendlyName-x
			// and DefaultValue-x, plus any name that starts with URL and ends with Param, e.g.
			// URL1Param.
			if (szParamName.startsWith("Customizable-") || 
				szParamName.startsWith("URLSubmit") || 
				szParamName.startsWith("URLString-") || 
				szParamName.startsWith("UserFriendlyName-") || 
				szParamName.startsWith("DefaultValue-") || 
				(szParamName.startsWith("URL") && szParamName.endsWith("Param"))) {
				hsUnusedParams.add(szParamName);
			}
		}
	}

	/**
	 * True for the cancel and select actions, or when _orawcs_cancelAction parses as true.
	 * Boolean.valueOf ignores case, so "TRUE" counts and any other text is false.
	 */
	public boolean isRedirectNeeded(Hashtable htParams) {
		String szAction = (String)htParams.get("_orawcs_action");
		String szPortalCancel = (String)htParams.get("_orawcs_cancelAction");
		Logger.instance.log("TRACE", "##### Action = "+szAction+", portal cancel = "+szPortalCancel);
		return "cancel".equals(szAction) || "select".equals(szAction) || (szPortalCancel != null && Boolean.valueOf(szPortalCancel).booleanValue());
	}

	/**
	 * Return codes of performActions; any other value is a clip ID from saveClipping. redirect
	 * appends a clip ID only when the value differs from both codes.
	 */
	public static final int PERFORM_ACTION_ELSE = 0;
	public static final int PERFORM_ACTION_PORTAL_CANCEL = -1;
	
	
	/**
	 * Takes the bridge data stored for this clipping key out of SessionContextManager and puts it
	 * back only for select. The session is updated before any branch. Cancel is checked before a
	 * portal cancel. A portal cancel removes the clipping, or re-saves cdPrevious when the current
	 * portal user created it, and returns -1. Select saves and returns the new clip ID, and every
	 * other case returns 0.
	 */
	public int performActions(WcStudioRequestContext rc, ClippingDef cdPrevious, Hashtable htParams) throws InvalidSessionException, WcException {
		String szAction = (String)htParams.get("_orawcs_action");
		String szPortalCancel = (String)htParams.get("_orawcs_cancelAction");
		StudioClippingKey key = (StudioClippingKey) rc.getClippingKey();
		BridgeDataObject data = SessionContextManager.removeBridgeDataObject(key);
		Logger.instance.log("performActions: bridge data = "+data);
		if ("select".equals(szAction) && data != null) {
			SessionContextManager.setBridgeData(key, data);
		}
		updateSession(htParams, data, rc.getSessionContext());
		if ("cancel".equals(szAction)) {
			return PERFORM_ACTION_ELSE;
		}
		if (szPortalCancel != null && Boolean.valueOf(szPortalCancel).booleanValue()) {
			Logger.instance.log("Perform cancel action from provider edit page to remove the clip ...");
			// Remove the newly created clipping
			if (cdPrevious == null) {
				Logger.instance.log("TRACE", "#####: cdPrevious is null");
				removeClipping(rc);
			} else {
			    // A previous definition created by a different user is not restored; the clipping
			    // is removed instead.
			    if (cdPrevious.isCreatedBy(rc.getClippingKey().getPortalUserId())) {
					Logger.instance.log("TRACE", "#####: Overriding action with old Clipping Def:"+cdPrevious);
					// Save the previous clipping definition again
					SessionContext sc = rc.getSessionContext();
					// The session attribute is replaced before saveClipping is called, so the save
					// runs against the restored definition in the session.
					sc.setAttribute("SESSION_CLIPPING_DEF", cdPrevious);
					saveClipping(rc);
				} else {
				    removeClipping(rc);		
				}
			}
			return PERFORM_ACTION_PORTAL_CANCEL;
		}
		if (isSaveNeeded(szAction)) {
			int iClipId = saveClipping(rc);
			Logger.instance.log("===> Create a new Clip ID = " + iClipId);
			return iClipId;
		} else {
			return PERFORM_ACTION_ELSE;
		}
	}

	/**
	 * Stores any bridge data parsed from the parameters first, then overwrites it with the data
	 * taken from SessionContextManager when that is non-null, so the stored data wins.
	 */
	protected void updateSession(Hashtable htParams, BridgeDataObject data, SessionContext sessCtx) {
		initFromPortal(htParams, sessCtx);
		if (data != null) {
			sessCtx.setAttribute("SESSION_BRIDGE_DATA_OBJECT", data);
		}
	}

	/**
	 * Only select triggers a save; subclasses can override this.
	 */
	protected boolean isSaveNeeded(String szAction) {
		return "select".equals(szAction);
	}

	/**
	 * A missing clipping definition is logged and swallowed, so a portal cancel still completes;
	 * other WcException types propagate.
	 */
	private void removeClipping(WcStudioRequestContext rc) throws WcException {
		Logger.instance.log("TRACE", "##### Removing clipping");
		try {
			WcStudioEngine.getInstance().removeClipping(rc.getSessionContext(), rc.getClippingKey());
			Logger.instance.log("TRACE", "##### Done removing clipping");
		} catch (NoClipDefFoundException e) {
			Logger.instance.log("ERROR", "##### Failed removing clipping");
			Logger.instance.log(e);
		}
	}
	
	protected int saveClipping(WcStudioRequestContext reqCtx) throws InvalidSessionException, WcException {
		return WcStudioEngine.getInstance().saveClipping(reqCtx);
	}

	/**
	 * When no bridge data is found the session attribute is left alone, so earlier data survives.
	 */
	private void initFromPortal(Hashtable htParams, SessionContext sc) {
		BridgeDataObject data = retrieveBridgeData(htParams);
		if (data != null) {
			sc.setAttribute("SESSION_BRIDGE_DATA_OBJECT", data);
		}
    }

	/**
	 * Retrieve data from the given set of HTTP parameters
	 * 
	 * @param htParams a hash table containing HTTP parameters
	 * @return BridgeDataObject an instance of BridgeDataObject containing all data from portal bridge
	 */
	private BridgeDataObject retrieveBridgeData(Hashtable htParams) {

		BridgeDataObject data = null;
		
		String szUrl = (String) htParams.get("_orawcs_editPageUrl");
		Logger.instance.log("##### Bridge Edit Page Url is "+szUrl);
		// A BridgeDataObject exists only if _orawcs_editPageUrl is present; otherwise locale,
		// edit-default flag, external principal and timeout are all dropped.
		if (szUrl != null) {
			data = new BridgeDataObject();
			data.setBackUrl(szUrl);
		}
		
		String szLocale = (String) htParams.get("_orawcs_locale");
		Logger.instance.log("##### Bridge Locale is "+szLocale);
		if (szLocale != null && data != null) {
			data.setLocale(LocaleUtil.parseLocale(szLocale));
		}
		
		String szIsEditDefault = (String) htParams.get("_orawcs_isEditDefault");
		Logger.instance.log("##### Bridge is Edit Default is "+szIsEditDefault);
		if (szIsEditDefault != null && data != null) {
			data.setIsEditDefault(Boolean.valueOf(szIsEditDefault));
		}
		
		String szExtApp = (String) htParams.get("_orawcs_extapp");
		if (szExtApp != null) {
			// The external principal is deserialized and logged even when there is no data object
			// to hold it.
			WcExternalPrincipal wcep = WcExternalPrincipal.deserialize(szExtApp);
			Logger.instance.log("deserialized ExternalPrincipal:" + wcep);
			if (data != null)
				data.setExternalPrincipal(wcep);
		}
		
		String szTimeout = (String) htParams.get("_orawcs_portletTimeout");
		Logger.instance.log("##### Bridge timeout is "+szTimeout);
		if (szTimeout != null) {
			try {
				// A non-numeric timeout such as "30s" is logged as a warning and left unset rather
				// than failing the request.
				int iTimeout = Integer.parseInt(szTimeout);
				if (data != null) {
					data.setTimeout(iTimeout);
				}
			} catch (NumberFormatException e) {
				Logger.instance.log("WARNING", "Timeout value from editPage " + szTimeout + " is not valid");
			}
		}
		return data;
	}

	/**
	 * Removes the session context, then returns the back URL stored under the clipping key. A
	 * timed-out session skips the removal but still looks up the URL. Throws WCS-102 if no bridge
	 * data is stored and WCS-101 if its back URL is blank.
	 */
	public String exitWcs(WcStudioRequestContext reqCtx) throws WcException {
		StudioClippingKey skey = (StudioClippingKey)reqCtx.getClippingKey();
		Logger.instance.log("TRACE", "exitWcs <" + skey + ">");
		SessionContext sc;
		try {
			sc = reqCtx.getSessionContext();
		} catch (InvalidSessionException ise) {
			Logger.instance.log("TRACE", "exitWcs : session already timedout for clip <"+skey+">");
			return getBackUrl(skey);
		}
		SessionContextManager.removeSessionContext(sc);
		return getBackUrl(skey);
	}
	
	private String getBackUrl(StudioClippingKey skey) throws WcException {
		BridgeDataObject bdo = SessionContextManager.getBridgeDataObject(skey);	
		if (bdo == null) throw new WcException("WCS-102");
		String szBackUrl = bdo.getBackUrl();
		if (szBackUrl == null || szBackUrl.trim().length() == 0) {
			throw new WcException("WCS-101");
		}
		// The bridge data is removed only after a usable back URL is found, so a failed lookup
		// leaves it in place.
		SessionContextManager.removeBridgeDataObject(skey);
		return szBackUrl;
	}

	public StudioClippingKey createClippingKey(HttpServletRequest request) throws InvalidClippingKeyException {
		return HttpServletRequestUtil.createStudioClippingKey(request);
	}
	
	/**
	 * Writes a script that reloads the top window's first frame with toolbar.jsp plus the given
	 * parameters, only if that frame exists. An IOException is printed and otherwise ignored.
	 */
	protected void refreshToolbar(Hashtable htParams, JspWriter out) {
		try {
			out.println("<script type=\"text/javascript\">");
			out.println("<!--");
			out.println("if ((typeof top.frames[0]) != 'undefined') {");
			out.write("top.frames[0].location.replace('" + TOOLBAR_JSP + "?");
			out.write(UrlUtil.paramsToString(htParams));
			out.println("');");
			out.println("}");
			out.println("//-->");
			out.println("</script>");
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	protected Hashtable generateToolbarParameters(HttpServletRequest request) throws InvalidClippingKeyException {
		WcStudioRequestContext reqCtx = createRequestContext(request);
		Hashtable htCdk = getClippingKeyValues(reqCtx);
		// Copying the clipping key values keeps the added action out of the table that
		// getClippingKeyValues returned.
		Hashtable htParams = new Hashtable(htCdk);
		String szAction = request.getParameter("_orawcs_action");
		htParams.put("_orawcs_action", convertActionToToolbar(szAction));
		return htParams;
	}

	// Maps an action to the toolbar action it belongs to
	protected String convertActionToToolbar(String szAction) {
		// For example, back becomes browse and zoomin becomes section; unlisted actions such as
		// clip pass through unchanged.
		if (szAction == null) return null;
		if (szAction.equals("back") || szAction.equals("forward") || szAction.equals("unsection")) {
			return "browse";
		} else if (szAction.equals("unselect") || szAction.equals("zoomin") || szAction.equals("zoomout")) {
			return "section";
		} else {
			return szAction;
		}
	}
	
	/**
	 * Builds an absolute studio.js URL from scheme, host, port, context path and the servlet path
	 * cut at its last wcstudio; for /x/wcstudio/jsp/page.jsp the kept root is /x/. A servlet path
	 * without wcstudio gives index -1, and substring throws StringIndexOutOfBoundsException.
	 */
	public String javascriptLink(HttpServletRequest request) {
		String szServletPathRoot = request.getServletPath();
		szServletPathRoot = szServletPathRoot.substring(0, szServletPathRoot.lastIndexOf(WEBAPP_STUDIO_DIRNAME));
		StringBuffer sb = new StringBuffer().append(request.getScheme()).append("://")
		                                    .append(request.getServerName()).append(':')
					                        .append(request.getServerPort()).append(request.getContextPath())
					                        .append(szServletPathRoot)
					                        .append("wcstudio/jsp/studio.js");
		return sb.toString();
	}
	
	/**
	 * Get back URL
	 * 
	 * @param reqCtx instance of {@link WcStudioRequestContext}
	 * 
	 * @return String the URL to return back
	 *
	 * @throws WcException
	 */
	public String getBackUrl(WcStudioRequestContext reqCtx) throws WcException{
		// Stays empty rather than null when no data is found, though a null back URL inside the
		// data is returned as null.
		String szBackUrl = "";	
		BridgeDataObject data = null;
		try {
			data = (BridgeDataObject) reqCtx.getSessionContext().getAttribute("SESSION_BRIDGE_DATA_OBJECT");
			if (data != null) {
				szBackUrl = data.getBackUrl();
			}
		} catch (InvalidSessionException ise) {
			// With an expired session the URL comes from SessionContextManager's store, which this
			// overload reads without removing the entry.
			data = SessionContextManager.getBridgeDataObject(reqCtx.getClippingKey());
			if (data != null) {
				szBackUrl = data.getBackUrl();
			}
			
		}	
		return szBackUrl;
	}
	
	
	/**
	 * Parameters for reloading the page in browse mode. They carry _orawcs_from forward, which
	 * initWcs checks to decide whether to skip init. The action is put straight into the table
	 * from getClippingKeyValues.
	 */
	public Hashtable generatePageParameters(HttpServletRequest request) throws WcException {
		WcStudioRequestContext rc = createRequestContext(request);
		Hashtable htParams = getClippingKeyValues(rc);
		htParams.put("_orawcs_action", "browse");
		String szFromPage = request.getParameter("_orawcs_from");
		if (szFromPage != null) {
			htParams.put("_orawcs_from", szFromPage);
		}
		return htParams;
	}
	
	/**
	 * Emits an HTML page whose meta refresh sends the browser to the URL at once. A clip ID such
	 * as 42 appends _orawcs_clipId=42, 0 adds nothing, and -1 instead strips _orawcs_urlLocation.
	 */
	public void redirect(String szRedirectUrl, Locale loc, JspWriter out, int iClippingDefId) throws IOException {
		if (iClippingDefId != PERFORM_ACTION_ELSE && iClippingDefId != PERFORM_ACTION_PORTAL_CANCEL) {
			szRedirectUrl = UrlUtil.appendParam(szRedirectUrl, "_orawcs_clipId", String.valueOf(iClippingDefId));
		}
		if (iClippingDefId == PERFORM_ACTION_PORTAL_CANCEL) {
			// Drop the URL location parameter after a portal cancel
			szRedirectUrl = UrlUtil.removeParam(szRedirectUrl, "_orawcs_urlLocation");
			Logger.instance.log("Redirect Portal Page URL after cancel : " + szRedirectUrl);
		}
		out.print("<html lang=\"");
		out.print(LocaleUtil.parseLocale(loc));
		out.println("\">");
		out.println("<head>");
		out.print("<meta http-equiv=\"Refresh\" content=\"0; URL=");
		// The URL is entity-escaped because it sits inside a double-quoted attribute value.
		out.print(escapeAttribute(szRedirectUrl));
		out.println("\">");
		out.println("</head>");
		out.println("<body>");
		out.println(ClientMessagesUtil.getMessage(loc, "STUDIO_REDIRECT_ALERT_MSG"));
		out.println("</body>");
		out.println("</html>");
	}
	
	/**
	 * Escapes the five HTML-special characters, and a null value becomes an empty string. For
	 * a&b"c the result is a&amp;b&quot;c.
	 */
	private static String escapeAttribute(String szValue) {
		if (szValue == null) return "";
		StringBuffer sb = new StringBuffer(szValue.length());
		for (int i = 0; i < szValue.length(); i++) {
			char c = szValue.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Uses the same root computation as javascriptLink but returns the open buffer, ending at the
	 * slash before wcstudio, so callers can append a path.
	 */
	protected final StringBuffer getBaseLink(HttpServletRequest request) {
		String szServletPathRoot = request.getServletPath();
		int iEnd = szServletPathRoot.lastIndexOf(WEBAPP_STUDIO_DIRNAME);
		szServletPathRoot = szServletPathRoot.substring(0, iEnd);
		StringBuffer sb = new StringBuffer().append(request.getScheme()).append("://")
		                                    .append(request.getServerName()).append(':')
					                        .append(request.getServerPort()).append(request.getContextPath())
					                        .append(szServletPathRoot);
		return sb;
	}
}
