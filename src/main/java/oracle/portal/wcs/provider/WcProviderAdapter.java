package oracle.portal.wcs.provider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.log.LogManager;
import oracle.portal.provider.v2.ProviderLoader;
import oracle.portal.provider.v2.utils.ValidationError;
import oracle.webdb.provider.v2.adapter.soapV1.ProviderAdapter;
import oracle.webdb.provider.v2.utils.http.ProviderRequestWrapper;
import oracle.webdb.provider.v2.utils.soap.SOAPContext;

/**
 * Provider adapter that adds an edit portlet action to the SOAP provider
 * adapter. The URI of the edit portlet page is taken from the servlet init
 * param _edit_portlet_uri.
 */
public class WcProviderAdapter extends ProviderAdapter {
    /** Action code for editPortlet. */
    protected static final int ACTION_EDIT_PORTLET = 16;
    /** Action name for editPortlet. */
    public static final String ACTIONNAME_EDIT_PORTLET = "editPortlet";
    /** Portlet Id. */
    public static final String PORTLET_ID = "_portlet_id";
    /** Name of the edit portlet URI init parameter and request attribute. */
    public static final String EDIT_PORTLET_URI = "_edit_portlet_uri";

    /**
     * Handle Http request.
     * 
     * @param soapContext soap context
     * @param dummyArg dummy argument
     * @throws IOException if an I/O error occurs
     */
    public void handleHttp(SOAPContext soapContext, String dummyArg)
            throws IOException {
        // Only IOException propagates to the caller; any other Throwable, including those from the
        // superclass handler, is printed and handed on wrapped in an IOException.
        LogManager.debug("Entering WcProviderAdapter.handleHttp");
        HttpServlet servlet = soapContext.getServlet();
        ProviderRequestWrapper wReq = (ProviderRequestWrapper) soapContext
                .getServletRequest();
        HttpServletResponse response = soapContext.getServletResponse();
        try {
            String actionName = wReq.getParameter("_action");
            // The raw action name may carry a prefix before a colon; extractActionParam strips it
            // before matching.
            int action = extractActionParam(actionName);
            // Only editPortlet is handled here; every other action, including unknown ones, goes
            // to the SOAP adapter unchanged.
            if (action == ACTION_EDIT_PORTLET) {
                editPortlet(servlet, wReq, response);
            } else {
                super.handleHttp(soapContext, dummyArg);
            }
        } catch (Throwable t) {
            if (t instanceof IOException) {
                throw (IOException) t;
            } else {
                t.printStackTrace();
                throw new IOException(t);
            }
        }
    }

    /**
     * Display the edit portlet page.
     * 
     * @param servlet servlet
     * @param request servlet request
     * @param response servlet response
     * @throws IOException if an I/O error occurs 
     */
    protected void editPortlet(HttpServlet servlet, final HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        LogManager.debug("Entering WcProviderAdapter.editPortlet");
        // Set the MIME Type.
        response.setContentType("text/html;charset=UTF-8");
        // Keys are display labels; a component whose package is not loaded, or whose manifest has
        // no specification version, is left out rather than stored with a null value.
        Map compVers = new HashMap();
        // Package for the pdkjava component
        Package pdkjava = Package.getPackage("oracle.portal.provider.v2");
        String specVer = (pdkjava != null) ? pdkjava.getSpecificationVersion() : null;
        if ((pdkjava != null) && (specVer != null)) {
            compVers.put("pdkjava.jar version: ", specVer);
        }
        // Package for the ptlshare component     
        Package ptlshare = Package.getPackage("oracle.webdb.utils");
        specVer = (ptlshare != null) ? ptlshare.getSpecificationVersion() : null;
        if ((ptlshare != null) && (specVer != null)) {
            compVers.put("ptlshare.jar version: ", specVer);
        }
        // Package for the wce component
        Package wce = Package.getPackage("oracle.portal.wcs");
        specVer = (wce != null) ? wce.getSpecificationVersion() : null;
        if ((wce != null) && (specVer != null)) {
            compVers.put("wce.jar version: ", specVer);
        }
        ValidationError errors = new ValidationError();
        // The errors object is filled by the inherited validation with no target object and handed
        // to the page as a request attribute.
        validate(null, errors);
        // Custom services jsp:
        ServletConfig servletConfig = servlet.getServletConfig();
        String editPortletURI = servletConfig
                .getInitParameter(EDIT_PORTLET_URI);
        // Falls back to the bundled JSP when the servlet has no _edit_portlet_uri init parameter.
        if (editPortletURI == null) {
            editPortletURI = "/htdocs/wcprovider/jsp/urlservices_mig_editPortlet.jsp";
        }
        // parameters:
        String portletId = request.getParameter(PORTLET_ID);
        ProviderLoader providerLoader = getProviderLoader();
        // Set these as attributes in the request
        request.setAttribute("oracle.portal.provider.v2.ProviderLoader",
                providerLoader);
        request.setAttribute("oracle.portal.ServletConfig", servletConfig);
        request.setAttribute("oracle.portal.provider.v2.ValidationErrors",
                errors);
        request.setAttribute("oracle.portal.provider.v2.ComponentVersions",
                compVers);
        request.setAttribute(PORTLET_ID, portletId);
        request.setAttribute(EDIT_PORTLET_URI, editPortletURI);
        // This replaces the UTF-8 content type set at the top, so the charset is no longer
        // declared unless the included page sets one.
        response.setContentType("text/html");
        // Send the request.
        ServletContext sc = servlet.getServletContext();
        RequestDispatcher dispatcher = sc.getRequestDispatcher(editPortletURI);
        try {
            // The wrapper resolves attributes first from the wrapped chain and then from the
            // original request, so the included page sees the attributes set above.
            dispatcher.include(new HttpServletRequestWrapper(request) {
                // Delegates attribute lookups to the original request.
                protected Hashtable ph_attributes = null;

                public Object getAttribute(String name) {
                    // Names containing javax.servlet.include always come from the original
                    // request, not from the wrapper chain.
                    if (name.indexOf("javax.servlet.include") != -1) {
                        // Fall through.
                    } else if (ph_attributes == null) {
                        // The first lookup of a non-include name only builds the table and then
                        // reads from the original request; later lookups use the table.
                        ph_attributes = new Hashtable();
                        ph_attributes.put("attributes", "attributes");
                        ph_attributes.put("parameters", "parameters");
                        ph_attributes.put("opaque", "opaque");
                        ph_attributes.put("form", "form");
                        ph_attributes.put("content", "content");
                        ph_attributes.put("encoding", "encoding");
                        ph_attributes.put("local", "local");
                        ph_attributes.put("secure", "secure");
                    } else if (ph_attributes.containsKey(name)) {
                        // Fall through.
                    } else if (super.getAttribute(name) != null) {
                        return super.getAttribute(name);
                    }
                    // Default path: the original request, which holds the provider loader, config,
                    // errors and versions set above.
                    return request.getAttribute(name);
                }
            }, response);
        } catch (ServletException se) {
            // ServletException from the include is logged and rethrown as IOException, the only
            // checked exception this method declares.
            LogManager.severe("ProviderAdapter.editPortletURI Servlet Exception", se);
            throw new IOException(se.toString());
        }
    }

    /**
     * Extract action param.
     * 
     * @param action action
     * @return action
     */
    protected int extractActionParam(String action) {
        if (action == null) {
            return 0;
        }
        String actionName = action;
        // A colon in last position is kept, so "x:" is compared whole; "a:b:editPortlet" keeps
        // "b:editPortlet" and does not match.
        int iColon = actionName.indexOf(":");
        if ((iColon != -1) && (iColon < actionName.length() - 1)) {
            actionName = actionName.substring(iColon + 1);
        }
        if (actionName.equalsIgnoreCase(ACTIONNAME_EDIT_PORTLET)) {
            return ACTION_EDIT_PORTLET;
        }
        // The superclass gets the stripped name, not the original.
        return super.extractActionParam(actionName);
    }
}
