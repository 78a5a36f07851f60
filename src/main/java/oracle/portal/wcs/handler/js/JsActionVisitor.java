/*
 * Walks a parsed JavaScript tree and rewrites selected expressions in place: the original text is
 * wrapped in a block comment and replacement source is put in front of it. Most visit overloads
 * only pass the visitor on to the children through recurse. Three overloads act on the tree:
 * references whose text mentions location, window.open or document.open, bare location
 * identifiers, and assignments to window.name. The data argument is cast to RequestContext
 * wherever a rewrite needs it. The abstract getBaseUri supplies the URI whose parts replace reads
 * of location, inserted as quoted string literals.
 */
package oracle.portal.wcs.handler.js;

import java.util.ArrayList;
import java.util.Vector;

import oracle.portal.wcs.WcException;
import oracle.portal.wcs.common.js.JsConstants;
import oracle.portal.wcs.request.RequestConstants;
import oracle.portal.wcs.request.RequestContext;
import oracle.portal.wcs.util.UrlUtil;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.js.JsParserVisitor;
import oracle.portal.wcs.util.parser.js.JsTokenAllocationExpression;
import oracle.portal.wcs.util.parser.js.JsTokenAndExpressionSequence;
import oracle.portal.wcs.util.parser.js.JsTokenArrayAssignmentExpression;
import oracle.portal.wcs.util.parser.js.JsTokenAssignmentExpression;
import oracle.portal.wcs.util.parser.js.JsTokenBinaryExpressionSequence;
import oracle.portal.wcs.util.parser.js.JsTokenBlock;
import oracle.portal.wcs.util.parser.js.JsTokenBreakStatement;
import oracle.portal.wcs.util.parser.js.JsTokenCompositeReference;
import oracle.portal.wcs.util.parser.js.JsTokenConditionalExpression;
import oracle.portal.wcs.util.parser.js.JsTokenContinueStatement;
import oracle.portal.wcs.util.parser.js.JsTokenDoStatement;
import oracle.portal.wcs.util.parser.js.JsTokenEmptyExpression;
import oracle.portal.wcs.util.parser.js.JsTokenEndOfFile;
import oracle.portal.wcs.util.parser.js.JsTokenExpressionList;
import oracle.portal.wcs.util.parser.js.JsTokenForInStatement;
import oracle.portal.wcs.util.parser.js.JsTokenForStatement;
import oracle.portal.wcs.util.parser.js.JsTokenForVarInStatement;
import oracle.portal.wcs.util.parser.js.JsTokenForVarStatement;
import oracle.portal.wcs.util.parser.js.JsTokenFormalParameterList;
import oracle.portal.wcs.util.parser.js.JsTokenFunctionCallParameters;
import oracle.portal.wcs.util.parser.js.JsTokenFunctionDeclaration;
import oracle.portal.wcs.util.parser.js.JsTokenIdentifier;
import oracle.portal.wcs.util.parser.js.JsTokenIfStatement;
import oracle.portal.wcs.util.parser.js.JsTokenInitializer;
import oracle.portal.wcs.util.parser.js.JsTokenLabeledStatement;
import oracle.portal.wcs.util.parser.js.JsTokenLiteral;
import oracle.portal.wcs.util.parser.js.JsTokenOperator;
import oracle.portal.wcs.util.parser.js.JsTokenOrExpressionSequence;
import oracle.portal.wcs.util.parser.js.JsTokenParen;
import oracle.portal.wcs.util.parser.js.JsTokenPostfixExpression;
import oracle.portal.wcs.util.parser.js.JsTokenPropertyIdentifierReference;
import oracle.portal.wcs.util.parser.js.JsTokenPropertyValueReference;
import oracle.portal.wcs.util.parser.js.JsTokenRegularExpression;
import oracle.portal.wcs.util.parser.js.JsTokenReturnStatement;
import oracle.portal.wcs.util.parser.js.JsTokenSc;
import oracle.portal.wcs.util.parser.js.JsTokenSkipStatement;
import oracle.portal.wcs.util.parser.js.JsTokenStatement;
import oracle.portal.wcs.util.parser.js.JsTokenStatementList;
import oracle.portal.wcs.util.parser.js.JsTokenSwitchLabel;
import oracle.portal.wcs.util.parser.js.JsTokenSwitchStatement;
import oracle.portal.wcs.util.parser.js.JsTokenSwitchStatementBlock;
import oracle.portal.wcs.util.parser.js.JsTokenThisReference;
import oracle.portal.wcs.util.parser.js.JsTokenUnaryExpression;
import oracle.portal.wcs.util.parser.js.JsTokenVariableDeclaration;
import oracle.portal.wcs.util.parser.js.JsTokenVariableDeclarationList;
import oracle.portal.wcs.util.parser.js.JsTokenVariableStatement;
import oracle.portal.wcs.util.parser.js.JsTokenWhileStatement;
import oracle.portal.wcs.util.parser.js.JsTokenWithStatement;
import oracle.portal.wcs.util.parser.js.Node;
import oracle.portal.wcs.util.parser.js.SimpleNode;

public abstract class JsActionVisitor implements JsParserVisitor, JsConstants, RequestConstants {

	/**
	 * Compared with the exact, case-sensitive text of an assignment's left-hand side, so variants
	 * such as top.window.name or extra spaces do not match.
	 */
	private static final String WINDOW_DOT_NAME = "window.name";
	private static final String TOP_DOT = TOP + DOT;
	/**
	 * Location property names that handleLocationProperties may rewrite; any other property, for
	 * example location.reload, is left untouched. Lookup goes through ArrayList.contains, so case
	 * must match exactly.
	 */
	private static ArrayList ms_alLocationProperties = new ArrayList();
	static {
		ms_alLocationProperties.add("hash");
		ms_alLocationProperties.add("host");
		ms_alLocationProperties.add("hostname");
		ms_alLocationProperties.add("href");
		ms_alLocationProperties.add("pathname");
		ms_alLocationProperties.add("port");
		ms_alLocationProperties.add("protocol");
		ms_alLocationProperties.add("search");
	}
	
	/**
	 * Each visit overload whose body is only a recurse call hands the same data to the node's
	 * children; a subclass can override any of them to act on that node type.
	 */
	public Object visit(SimpleNode node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenSkipStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenLiteral node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenRegularExpression node, Object data) {
		return recurse(node, data);
	}

	/*
	 * @see oracle.portal.wcs.util.parser.js.JsParserVisitor#visit(oracle.portal.wcs.util.parser.js.JsTokenThisReference, java.lang.Object)
	 */
	public Object visit(JsTokenThisReference node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenFunctionCallParameters node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenPropertyValueReference node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenPropertyIdentifierReference node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenAllocationExpression node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenOperator node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenParen node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenPostfixExpression node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenUnaryExpression node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenBinaryExpressionSequence node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenAndExpressionSequence node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenOrExpressionSequence node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenConditionalExpression node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenArrayAssignmentExpression node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenExpressionList node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenLabeledStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenBlock node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenStatementList node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenVariableStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenVariableDeclarationList node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenVariableDeclaration node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenInitializer node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenSc node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenSwitchStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenSwitchStatementBlock node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenSwitchLabel node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenIfStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenWhileStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenDoStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenForStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenEmptyExpression node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenForVarStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenForInStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenForVarInStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenContinueStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenBreakStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenReturnStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenWithStatement node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenFunctionDeclaration node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenFormalParameterList node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenEndOfFile node, Object data) {
		return recurse(node, data);
	}

	public Object visit(JsTokenCompositeReference node, Object data) {

		// A node already wrapped in a comment is not examined again, so it is never rewritten
		// twice.
		if (node.isCommented()) {
			return recurse(node, data);
		}
		String szNode = node.getString();
		// The test is case-insensitive. ".location" must not start the text, so
		// "document.location" qualifies, while a bare "location" is left to the identifier visit.
		if (szNode.toLowerCase().indexOf("location.") >= 0 || (szNode.toLowerCase().indexOf(".location") > 0)) {
			Logger.instance.log("Before handleLocationProperties : " + node.getString());
			handleLocationProperties(node, data);
			Logger.instance.log("After  handleLocationProperties : " + node.getString());
		}

		try {
			// szNode was read before the location rewrite, so the open-call test sees the original
			// text. If data is not a RequestContext the cast fails outside this try, which catches
			// only WcException.
			RequestContext rc = (RequestContext) data;
			// Because of operator precedence, window.open is disabled only when the render mode is
			// not 1, while document.open is disabled in every render mode.
			if ((rc.getRenderMode() != 1 && szNode.startsWith("window.open(")) || szNode.startsWith("document.open(")) {
				disableGlobalOpenCalls(node, rc);
			}
		}
		catch (WcException wce) {
			Logger.instance.log(wce);
		}

		// Recursion still runs after a rewrite; whether it reaches the children depends on the
		// node's isCommentable state.
		return recurse(node, data);
	}

	public Object visit(JsTokenIdentifier node, Object data) {
		String szNode = node.getString();
		// Matching is case-insensitive, but handleLocation changes the node only when it is the
		// right-hand side of an assignment.
		if (szNode.equalsIgnoreCase("location")) {
			Logger.instance.log("Before handleLocation : " + node.getString());
			handleLocation(node, data);
			Logger.instance.log("After  handleLocation : " + node.getString());
		}
		return recurse(node, data);
	}

	public Object visit(JsTokenAssignmentExpression node, Object data) {

		// An assignment is expected to have three children: the target, the operator and the
		// value. Any other count falls through to the empty default and nothing is changed.
		switch (node.jjtGetNumChildren()) {
			case 3 : {

				SimpleNode nLvalue = (SimpleNode) node.jjtGetChild(0);
				SimpleNode nOp = (SimpleNode) node.jjtGetChild(1);
				// Only a plain "=" into exactly "window.name" comments out the whole assignment;
				// compound operators such as "+=" are kept.
				if (nLvalue.getString().equals(WINDOW_DOT_NAME) && nOp.getString().equals("=")) {
					commentSimpleNode(node);
				}
			}
			default :
		}

		return recurse(node, data);
	}

	/**
	 * Returns the node itself when it reports it cannot be commented, otherwise whatever
	 * childrenAccept returns. Every default visit passes its result back through here.
	 */
	public Object recurse(SimpleNode node, Object data) {
		if (!node.isCommentable()) {
			Logger.instance.log("This node is commented. No need to recurse to the children.");
			Logger.instance.log("node = " + node.toString());
			return node;
		}
		return node.childrenAccept(this, data);
	}

	protected final static void commentSimpleNode(SimpleNode node) {
		if (node == null) {
			return;
		}
		Node parent = node.jjtGetParent();
		boolean bAddBlock = false;
		// When the node is the body of an if, the braces make the if keep an empty block as its
		// body, so the following statement is not pulled in as the new body.
		if (parent != null && parent instanceof JsTokenIfStatement) {
			bAddBlock = true;
		}

		node.clearMultiLineComments();
		node.setImage(new StringBuffer().append((bAddBlock ? "{ " : "")).append(" /* WCS_Commented ").append(node.getImage()).toString());
		node.setEndImage(new StringBuffer().append(node.getEndImage()).append(" WCS_Commented */ ").append((bAddBlock ? "} " : "")).toString());
		node.setCommented();

	}

	/**
	 * Returns true after commenting out the statement that directly holds the call. getTop returns
	 * the root of the whole tree, not the nearest enclosing function, so only a root that is a
	 * function declaration protects the call.
	 */
	protected boolean disableGlobalFunctionCalls(JsTokenCompositeReference node, Object data) {
		if (isFunctionCall(node)) {
			SimpleNode nParent = (SimpleNode) node.jjtGetParent();
			SimpleNode nTop = getTop(node);
			if ((nParent instanceof JsTokenStatement) && !(nTop instanceof JsTokenFunctionDeclaration)) {
				Logger.instance.log("==== disable global function ====");
				Logger.instance.log(node.toString());
				Logger.instance.log("==== disable global function ====");
				commentSimpleNode(nParent);
				return true;
			}
		}
		return false;
	}

	protected boolean disableGlobalOpenCalls(JsTokenCompositeReference node, RequestContext rc) {
		// Nothing is disabled while the request carries the REQUEST_HTML_SCRIPT_EVENT attribute.
		if (rc.getAttribute("REQUEST_HTML_SCRIPT_EVENT") != null) {
			return false;
		}
		// Same shape test as isFunctionCall: at least two children, an identifier first and a
		// parameter list last.
		int idxFunction = node.jjtGetNumChildren() - 1;
		if (idxFunction >= 1) {
			if ((node.jjtGetChild(0) instanceof JsTokenIdentifier) && (node.jjtGetChild(idxFunction) instanceof JsTokenFunctionCallParameters)) {

				SimpleNode nTop = getTop(node);
				// The tree root is commented, not the call itself, and only when that root is a
				// statement; otherwise the call stays and false is returned.
				if (nTop instanceof JsTokenStatement) {
					commentSimpleNode(nTop);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Comments the node out, then places a call to oraWcsDisableByAlert() in front of the opening
	 * comment marker, so the script runs that call where the original code stood.
	 */
	protected void disableByAlert(SimpleNode node, RequestContext rc) {
		Logger.instance.log("JsActionVisitor.disableByAlert old image = <" + node.getString() + ">");
		commentSimpleNode(node);
		node.setImage(new StringBuffer("oraWcsDisableByAlert()").append(node.getImage()).toString());
		Logger.instance.log("JsActionVisitor.disableByAlert new image = <" + node.getString() + ">");
	}

	protected void handleLocationProperties(JsTokenCompositeReference node, Object data) {

		// Arguments of a call are handled first, so location reads inside arguments are rewritten
		// even when the call itself is not a location property.
		if (isFunctionCall(node)) {
			JsTokenFunctionCallParameters nParams = (JsTokenFunctionCallParameters) node.jjtGetChild(node.jjtGetNumChildren() - 1);
			handleLocationProperties(nParams, data);
		}

		// The parameter text is removed before the checks below, so text inside the argument list
		// cannot decide the property name.
		String szNode = getMethodName(node);
		if (szNode.toLowerCase().indexOf("location.") < 0 && (szNode.toLowerCase().indexOf(".location") <= 0)) {
			return;
		}

		RequestContext rc = (RequestContext) data;
		SimpleNode parent = (SimpleNode) node.jjtGetParent();
		// A location reference on the left side of an assignment is a write, not a read, and is
		// passed through unchanged.
		if (parent != null && parent instanceof JsTokenAssignmentExpression) {
			if (parent.jjtGetChild(0).equals(node)) {
				return;
			}
		}

		String szPath = "";
		String szPropName = "href"; //default;

		// Finds the object path in front of location. For "parent.location.href", szPath becomes
		// "parent"; for "location.href" it stays "".
		if (!szNode.startsWith("location")) {
			int iIndLocation = szNode.indexOf("location");
			// the lower-case match above may not be found case-sensitively
			if (iIndLocation < 0) {
				return;
			}
			szPath = szNode.substring(0, iIndLocation);
			// Guards against names such as "mylocation", where the text before "location" does not
			// end in a dot.
			if (szPath.charAt(szPath.length() - 1 ) != '.') {
				return;
			}
			szPath = szPath.substring(0, szPath.length() - 1);
		}

		if (szNode.indexOf("location.") >= 0) {
			// The search starts one character into "location.", so it finds the dot that ends
			// "location". For "parent.location.search.length" the dot at 15 is found, the next dot
			// is at 22, and szPropName becomes "search". Without "location." (as in
			// "document.location"), the default "href" is kept.
			int index = szNode.indexOf(".", szNode.indexOf("location.") + 1);
			if (index > 0) {
				int iNextDot = szNode.indexOf(".", index + 1);
				if (iNextDot < 0) {
					szPropName = szNode.substring(index + 1);
				}
				else {
					szPropName = szNode.substring(index + 1, iNextDot);
				}
			}
		}

		if (!isLocationProperty(szPropName)) {
			return;
		}
		try {
			// getBaseUri and the UrlUtil parsers can throw; any exception is logged and the node
			// keeps its original text.
			String szBaseUri = getBaseUri(szPath, rc);
			if (szPropName.equals("hash")) {
				rewriteLocationProperties(node, UrlUtil.getHash(szBaseUri));
			}
			else if (szPropName.equals("href")) {
				rewriteLocationProperties(node, szBaseUri);
			}

			else if (szPropName.equals("hostname")) {
				rewriteLocationProperties(node, UrlUtil.getHostname(szBaseUri));
			}

			else if (szPropName.equals("host")) {
				rewriteLocationProperties(node, UrlUtil.getHost(szBaseUri));
			}

			else if (szPropName.equals("pathname")) {
				rewriteLocationProperties(node, UrlUtil.getPathname(szBaseUri));
			}

			else if (szPropName.equals("port")) {
				rewriteLocationProperties(node, String.valueOf(UrlUtil.getPort(szBaseUri)));
			}

			else if (szPropName.equals("protocol")) {
				rewriteLocationProperties(node, UrlUtil.getJsProtocol(szBaseUri));
			}

			else if (szPropName.equals("search")) {
				rewriteLocationProperties(node, UrlUtil.getSearch(szBaseUri));
			}
		}
		catch (Exception e) {
			Logger.instance.log("WARNING", "Get Exception in handleLocationProperties, ignored");
		}
	}

	/**
	 * Only the direct children of the parameter list are visited; a location reference nested
	 * deeper inside an argument expression is not reached here.
	 */
	protected void handleLocationProperties(JsTokenFunctionCallParameters node, Object data) {
		int iNumChildren = node.jjtGetNumChildren();
		for (int i = 0; i < iNumChildren; i++) {
			SimpleNode nChild = (SimpleNode) node.jjtGetChild(i);
			if (nChild instanceof JsTokenCompositeReference) {

				handleLocationProperties((JsTokenCompositeReference) nChild, data);
			}
			else if (nChild instanceof JsTokenIdentifier) {
				handleLocation((JsTokenIdentifier) nChild, data);
			}
		}
	}

	protected void handleLocation(JsTokenIdentifier node, Object data) {

		String szNode = node.getString().toLowerCase();

		SimpleNode parent = (SimpleNode) node.jjtGetParent();
		if (parent != null && parent instanceof JsTokenAssignmentExpression) {
			// Child 2 is the right-hand side of the assignment, so "x = location" becomes the
			// quoted base URI followed by the commented original identifier.
			if (parent.jjtGetChild(2).equals(node)) {
				commentSimpleNode(node);
				try {
					node.setImage(new StringBuffer(100).append("'").append(((RequestContext) data).getBaseUri()).append("'").append(node.getImage()).toString());
				}
				catch (WcException e) {
					Logger.instance.log(e);
				}
			}
		}
	}

	/**
	 * A null property value becomes the empty literal ''. The replacement text is computed from
	 * the node's text before commentSimpleNode changes the image, then placed in front of it.
	 */
	private void rewriteLocationProperties(JsTokenCompositeReference node, String szProp) {
		if (szProp == null) {
			szProp = "";
		}
		String szNodeImage = replaceLocationProperties(node.getString().trim(), szProp);
		commentSimpleNode(node);
		node.setImage(new StringBuffer(szNodeImage).append(node.getImage()).toString());
	}

	/**
	 * Builds the quoted value and keeps whatever follows the property. For
	 * "location.search.length" with value "?a=1", the search for a dot starts at 10, finds 15, and
	 * returns "'?a=1'.length". For "parent.location.href" no dot follows, so only "'value'" is
	 * returned.
	 */
	private String replaceLocationProperties(String szNodeImage, String szProp) {
		StringBuffer sbRet = new StringBuffer("'").append(szProp).append("'");
		int iIndLocationDot = szNodeImage.indexOf("location.");
		if (iIndLocationDot < 0) {
			return sbRet.toString();
		}
		int index = szNodeImage.indexOf(".", iIndLocationDot + ".location.".length());
		if (index < 0) {
			return sbRet.toString();
		}

		String szTail = szNodeImage.substring(index);
		return sbRet.append(szTail).toString();
	}

	/**
	 * Recursive climb along parent links; returns the root of the tree, or the node itself when it
	 * has no parent.
	 */
	public SimpleNode getTop(SimpleNode node) {
		if (node.jjtGetParent() != null) {
			return getTop((SimpleNode) node.jjtGetParent());
		}
		return node;
	}
	/**
	 * szPath is the object text before ".location", for example "" for location.href or "parent"
	 * for parent.location.href. Exceptions thrown here are caught by handleLocationProperties.
	 */
	public abstract String getBaseUri(String szPath, RequestContext rc) throws WcException;

	private boolean isLocationProperty(String szPropName) {
		return ms_alLocationProperties.contains(szPropName);
	}

	/**
	 * Shape test only: "foo(x)" parses as an identifier followed by a parameter list; a reference
	 * with a single child is never treated as a call.
	 */
	protected boolean isFunctionCall(JsTokenCompositeReference node) {
		int idxFunction = node.jjtGetNumChildren() - 1;
		if (idxFunction >= 1) {
			if ((node.jjtGetChild(0) instanceof JsTokenIdentifier) && (node.jjtGetChild(idxFunction) instanceof JsTokenFunctionCallParameters))
				{
				return true;
			}
		}
		return false;
	}

	/**
	 * Cuts the full text at the first occurrence of the parameter node's toString. If that text
	 * does not occur, the whole reference text is returned unchanged.
	 */
	protected String getMethodName(JsTokenCompositeReference node) {
		String szNode = node.getString();

		if (!isFunctionCall(node)) {
			return szNode;
		}

		JsTokenFunctionCallParameters nParams = (JsTokenFunctionCallParameters) node.jjtGetChild(node.jjtGetNumChildren() - 1);
		String szParams = nParams.toString();
		int idx = szNode.indexOf(szParams);
		if (idx < 0) {
			return szNode;
		}
		else {
			return szNode.substring(0, idx);
		}
	}

	/**
	 * Collects the child-index path of the match and logs it at ERROR level on every call, whether
	 * or not a match was found.
	 */
	protected final static boolean containsNodeWithImage(SimpleNode node, String image) {
		Vector path = new Vector();
		boolean bRet = containsNodeWithImage(node, image, path);
		Logger.instance.log("ERROR", "Descendent of " + node + " with path " + path + " matched image " + image);
		return bRet;
	}

	/**
	 * Depth-first search with a case-insensitive comparison of images that stops at the first
	 * match. Indices are appended while the recursion unwinds, so a match at child 2 of child 0
	 * yields the path [2, 0].
	 */
	protected final static boolean containsNodeWithImage(SimpleNode node, String image, Vector path) {
		if (node == null || image == null) {
			return false;
		}
		if (image.equalsIgnoreCase(node.getImage())) {
			return true;
		}
		int iNumChildren = node.jjtGetNumChildren();
		for (int i = 0; i < iNumChildren; i++) {
			SimpleNode nChild = (SimpleNode) node.jjtGetChild(i);
			if (containsNodeWithImage(nChild, image, path)) {
				path.add(new Integer(i));
				return true;
			}
		}
		return false;
	}

}
