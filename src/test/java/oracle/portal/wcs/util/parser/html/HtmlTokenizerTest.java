/*
 * Tests HtmlTokenizer and HtmlTagStack by running sample HTML through them and comparing a compact
 * text form of the results. The tokenizer tests check comments, declarations, attribute parsing
 * and quoting, implied end tags, and raw script and style bodies. The tag-stack test feeds start
 * tags and text to push, and end tags to pop. It then checks the sibling-indexed path and the
 * collapsed-text signature of each table and text entry.
 */
package oracle.portal.wcs.util.parser.html;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Tokenizer edge cases, and the paths and signatures the tag stack builds from the tokens.
 */
public class HtmlTokenizerTest
{
  /**
   * The tokens as type:tag:text, implied ones marked with a leading "~".
   */
  private static String tokens(String szHtml)
  {
    // Tokens are read until nextToken returns null, which ends the stream.
    StringBuffer sb = new StringBuffer();
    HtmlTokenizer tz = new HtmlTokenizer(szHtml);
    for (HtmlToken t = tz.nextToken(); t != null; t = tz.nextToken())
    {
      // Types 1 and 2, the start and end tags in the expectations below, print only their tag
      // name. Every other type prints its full text through toString.
      sb.append(t.isImplied() ? "~" : "").append(t.getType()).append(':')
        .append(t.getType() == 1 || t.getType() == 2 ? t.getTag() : t.toString()).append(' ');
    }
    // The trim drops the space after the last token, so input with no tokens gives an empty
    // string.
    return sb.toString().trim();
  }

  @Test
  public void commentsAndDeclarationsAreSingleTokensAndHideTags()
  {
    // The comment stays a single type-8 token, so the <b> inside it gives no tags. The "<"
    // followed by a space is kept as text.
    assertEquals("16:<!DOCTYPE html> 8:<!-- <b>x</b> --> 1:p 4:a < b 2:p",
                 tokens("<!DOCTYPE html><!-- <b>x</b> --><p>a < b</p>"));
    // An unterminated comment runs to the end of the input as one token.
    assertEquals("8:<!-- open", tokens("<!-- open"));
  }

  @Test
  public void attributesQuotedUnquotedAndBareAreReadAndWrittenQuoted()
  {
    // The tag and attribute names come back lowercased. Spaces around "=" are allowed, and an
    // unquoted value keeps its "/", "?" and "=".
    HtmlToken t = new HtmlTokenizer("<A HREF=/x/y.html?a=1 title='say \"hi\"' checked target = _top>").nextToken();
    assertEquals("a", t.getTag());
    assertEquals("/x/y.html?a=1", t.getAttributeSet().getAttribute("href"));
    assertEquals("say \"hi\"", t.getAttributeSet().getAttribute("title"));
    // A bare attribute reads as an empty string.
    assertEquals("", t.getAttributeSet().getAttribute("checked"));
    assertEquals("_top", t.getAttributeSet().getAttribute("target"));
    // Every value is written in double quotes, with an embedded double quote escaped as &quot;.
    assertEquals("<a href=\"/x/y.html?a=1\" title=\"say &quot;hi&quot;\" checked=\"\" target=\"_top\">", t.toString());
  }

  @Test
  public void elementsLeftOpenAreClosedByImpliedEndTags()
  {
    // Each new td closes the open td, and a new tr closes the open td and tr. These closes are the
    // implied ("~") end tokens. The final </table> closes the open td and tr before itself.
    assertEquals("1:table 1:tr 1:td 4:a ~2:td 1:td 4:b ~2:td ~2:tr 1:tr 1:td ~2:td ~2:tr 2:table",
                 tokens("<table><tr><td>a<td>b<tr><td></table>"));
    // The div closes the open p before it opens. Both br and the self-closed img get an implied
    // end right away, and the div left open at the end of input is closed as implied.
    assertEquals("1:p 4:x ~2:p 1:div 1:br ~2:br 1:img ~2:img ~2:div", tokens("<p>x<div><br><img/>"));
    // A stray </b> with no open b is still emitted as a plain end token, and the li stays open
    // until </ul>.
    assertEquals("1:ul 1:li 4:1 ~2:li 1:li 4:2 2:b ~2:li 2:ul", tokens("<ul><li>1<li>2</b></ul>"));
  }

  @Test
  public void scriptAndStyleBodiesAreRawText()
  {
    // Everything up to </SCRIPT> is a single type-32 raw token, even with "<b" and "<p>" inside
    // it. The end tag is matched regardless of case and comes back lowercase.
    assertEquals("1:script 32:if (a<b) document.write('<p>') 2:script 4:x",
                 tokens("<script>if (a<b) document.write('<p>')</SCRIPT>x"));
    HtmlToken t = new HtmlTokenizer("<style media=print>td > p { color: red }</style>").nextToken();
    assertEquals(HtmlToken.STYLE, t.getType());
    // The ">" in the CSS selector does not end anything, because the style body is read as raw
    // text.
    assertEquals("td > p { color: red }", ((HtmlStyleToken)t).getTextToken().toString());
    assertEquals("<style media=\"print\">td > p { color: red }</style>", t.toString());
  }

  @Test
  public void pathsCountSiblingsOfTheSameTagAndSignaturesAreTheCollapsedText()
  {
    // The third signature expected in the second table is the first 64 characters of its
    // 70-character text: six copies of the ten letters give 60 characters, and the closing "abcd"
    // makes 64.
    String SIG64 = "abcdefghijabcdefghijabcdefghijabcdefghijabcdefghijabcdefghijabcd";
    HtmlTagStack stack = new HtmlTagStack();
    HtmlTokenizer tz = new HtmlTokenizer("<html><body><p>one</p><table><tr><td> A\n b </td><td>c</td></tr></table>"
                                         + "<table><tr><td>" + new String(new char[7]).replace("\0", "abcdefghij") + "</td></table>");
    StringBuffer sb = new StringBuffer();
    for (HtmlToken t = tz.nextToken(); t != null; t = tz.nextToken())
    {
      // End tags pop and start tags and text push. Other token types leave the stack alone.
      StackToken stk = t.getType() == 2 ? stack.pop(t) : t.getType() == 1 || t.getType() == 4 ? stack.push(t) : null;
      // Text entries are printed when pushed. Tables are printed only when popped, since at their
      // start tag push their signature is still empty.
      if (stk != null && ("table".equals(stk.getTag()) || "text".equals(stk.getTag())) && t.getType() != 1)
        sb.append(stk.getPath()).append('=').append(stk.getSignature()).append('\n');
    }
    // Siblings with the same tag are numbered from 1, so the second td is td[2]. The text " A\n b
    // " collapses to "A b". The first table's signature joins its texts with single spaces, giving
    // "A b c".
    assertEquals("/html[1]/body[1]/p[1]/text[1]=one\n"
      + "/html[1]/body[1]/table[1]/tr[1]/td[1]/text[1]=A b\n"
      + "/html[1]/body[1]/table[1]/tr[1]/td[2]/text[1]=c\n"
      + "/html[1]/body[1]/table[1]=A b c\n"
      + "/html[1]/body[1]/table[2]/tr[1]/td[1]/text[1]=" + SIG64 + "\n"
      + "/html[1]/body[1]/table[2]=" + SIG64 + "\n", sb.toString());
  }
}
