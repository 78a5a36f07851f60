// Functions the studio's pages and the pages shown in the studio call.
var oraWcsDisabledMsg = 'This action is not available in the clipping studio.';
var oraWcsPageUrl = null;

// Stands in for links and calls the studio does not follow (mail links, document.open, ...).
function oraWcsDisableByAlert()
{
  alert(oraWcsDisabledMsg);
  return false;
}

// Hands a cookie of the remote page to the browser.
function setOraWcCookie(szName, szValue, iMinutes)
{
  var d = new Date();
  d.setTime(d.getTime() + iMinutes * 60000);
  document.cookie = szName + '=' + escape(szValue) + '; expires=' + d.toGMTString() + '; path=/';
}

// The window that holds the remote page: the studio's page frame, or the top window outside the studio.
function getOraWcsTop()
{
  var w = window;
  while (w != w.parent && w.name != '_orawcs_page')
  {
    w = w.parent;
  }
  return w;
}

// A toolbar button: select and cancel leave the studio, the other actions redraw the page frame.
function oraWcsToolbar(szAction)
{
  var szUrl = oraWcsPageUrl + szAction;
  if (szAction == 'select' || szAction == 'cancel')
  {
    top.location.href = szUrl;
  }
  else
  {
    top.frames['_orawcs_page'].location.href = szUrl;
  }
}
