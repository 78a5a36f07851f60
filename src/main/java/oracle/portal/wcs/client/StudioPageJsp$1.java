package oracle.portal.wcs.client;

/*synthetic*/ class StudioPageJsp$1 {
}
