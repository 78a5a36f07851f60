package oracle.portal.wcs.repository;

/*synthetic*/ class ClippingDef$1 {
}
