/*
 * Supplies localized help text for the studio toolbar buttons and the link back to the provider's
 * edit page. getButtonHelp builds name and function pairs for one toolbar mode, and
 * getProviderLink resolves a relative path against the edit page URL carried in the request.
 */
package oracle.portal.wcs.client;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import oracle.portal.wcs.util.UrlUtil;

public class StudioHelpJsp extends HelpJsp implements BridgeConstants {
	/**
	 * Each row is {button name, button function}. The shared cancel row is looked up without the
	 * action key and the other rows with it. "clip" yields three rows, "browse" and "section"
	 * four, and any other action yields null. A null szAction throws NullPointerException.
	 */
	public static String[][] getButtonHelp(Locale locale, String szAction) {
		if (szAction.equals("browse")) {
			return new String[][] { { getString(locale, "BUTTON_CANCEL_NAME"), getString(locale, "BUTTON_CANCEL_FUNC") },
									{ getString(locale, szAction, "BUTTON_BACK_NAME"), getString(locale, szAction, "BUTTON_BACK_FUNC") },
									{ getString(locale, szAction, "BUTTON_FORWARD_NAME"), getString(locale, szAction, "BUTTON_FORWARD_FUNC") },
									{ getString(locale, szAction, "BUTTON_SECTION_NAME"), getString(locale, szAction, "BUTTON_SECTION_FUNC") } };
		} else if (szAction.equals("section")) {
			return new String[][] { { getString(locale, "BUTTON_CANCEL_NAME"), getString(locale, "BUTTON_CANCEL_FUNC") },
									{ getString(locale, szAction, "BUTTON_ZOOMIN_NAME"), getString(locale, szAction, "BUTTON_ZOOMIN_FUNC") },
									{ getString(locale, szAction, "BUTTON_ZOOMOUT_NAME"), getString(locale, szAction, "BUTTON_ZOOMOUT_FUNC") },
									{ getString(locale, szAction, "BUTTON_UNSECTION_NAME"), getString(locale, szAction, "BUTTON_UNSECTION_FUNC") } };
		} else if (szAction.equals("clip")) {
			return new String[][] { { getString(locale, "BUTTON_CANCEL_NAME"), getString(locale, "BUTTON_CANCEL_FUNC") },
									{ getString(locale, szAction, "BUTTON_UNSELECT_NAME"), getString(locale, szAction, "BUTTON_UNSELECT_FUNC") },
									{ getString(locale, szAction, "BUTTON_SELECT_NAME"), getString(locale, szAction, "BUTTON_SELECT_FUNC") } };
		}
		return null;

	}

	public static String providerLink(HttpServletRequest request) {
		return request.getParameter("_orawcs_editPageUrl");
	}

	/**
	 * If _orawcs_editPageUrl is absent from the request, the base passed to resolveBaseUri is
	 * null.
	 */
	public static String getProviderLink(HttpServletRequest request, String szRelative) {
		return UrlUtil.resolveBaseUri(providerLink(request), szRelative);
	}
}
