package oracle.apps.xdo.delivery.rightfax;

/**
 * The fax request properties. Their keys (RIGHTFAX_SENDER_RFUSER:String,
 * RIGHTFAX_FAX_TO_NUMBER:String, ...) are written out where RightFaxSubmitRequest reads them.
 */
public interface RightFaxPropertyDefinitions
{
}
