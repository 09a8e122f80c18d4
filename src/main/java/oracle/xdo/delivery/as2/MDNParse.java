/*
 * Parses the text of an AS2 MDN with plain string searches, all inside the constructor; the
 * getters only return what it stored. It takes the MIME boundary from the first line and the first
 * Content-Type anywhere. It then cuts the part running from the disposition-notification type to
 * the next boundary line and reads the original message ID, disposition and received MIC from it.
 * Disposition text is reduced to a status of error, fail, warning or processed. Fields not found
 * stay null; if the notification type is absent, all of them do and isMDNAvailable stays false.
 */
package oracle.xdo.delivery.as2;

import oracle.xdo.delivery.DeliveryUtil;

/**
 * This class is in charge of parsing the received MDN,
 * a as a pre-requisite to execute the validation of AS2
 * delivery. The validation may encompass any of the following
 * areas:
 * <ul>
 * <li>A. Verify the MIC received inside the MDN against the
 * calculated one by the AS2 sender
 * <li>B. Verify EDI-Date and/or Recipient-Address fields
 * inside the MDN
 * <li>C. Verify the proper algorithm is implemented, and
 * that it can be executed properly. Also, the required
 * parameters must be passed to the verification procedure,
 * that is, parameters defined in the AS2 specification
 * document.
 * </ul>
 *
 * In addition to doing the verification, the instances
 * of objects of this class represent the parsed MDN.
 *
 */


public final class MDNParse 
{
    public static final String RCS_ID =
            "$Header: xdo/src/oracle/xdo/delivery/as2/MDNParse.java /main/5 2014/06/24 17:04:57 userone Exp $";

    private static final String MDN_HEADER =
        "message/disposition-notification";
    private static final String MIC = "Received-Content-MIC: ";
    private static final String MDN_DISPOSITION = "Disposition: ";
    private static final String MESSAGE_ID = "Original-Message-ID: ";
    private static final String CONTENT_TYPE = "Content-Type:";

    private String messageID;
    private String micValue;
    private String micalg;
    private String disposition;
    private String mStatus;
    private String mContentType;
    private String mMimeBoundary;
    
    private boolean isMDNAvailable = false;

    /**
     * Expects the whole body decoded one byte per char, beginning with "--" and the boundary.
     * Several cuts below assume CRLF line ends and a following "\n--" line, and they throw
     * StringIndexOutOfBoundsException when these are missing.
     */
    public MDNParse(String response, boolean isAsync)
    {
        int index = -1;

        if ((index = response.indexOf(MDN_HEADER)) == -1)
        {
            DeliveryUtil.log(this, "This is an async receipt", 4, null);
            return;
        }
        else
        {
            isMDNAvailable = true;

            int i = -1;
            // Takes the first line past its first two characters, up to the first '\n'; for
            // example, "--b123\n" gives "b123".
            mMimeBoundary = response.substring(2); // remove the -- 
            mMimeBoundary = mMimeBoundary.substring(0, mMimeBoundary.indexOf('\n'));
            DeliveryUtil.log(this, "MIME boundary is >>" + mMimeBoundary + "<<", 3, null);
            
            // Searches the whole response, so the first Content-Type header found wins wherever it
            // sits.
            if ((i = response.indexOf(CONTENT_TYPE)) == -1)
            {
                DeliveryUtil.log(this, "Content-type not specified", 4, null);
            }
            else
            {
                mContentType = response.substring(i);
                // Ending one character before '\n' drops the '\r' of a CRLF line; for example,
                // "Content-Type: text/plain\r\n" gives "text/plain" after trim.
                mContentType = mContentType.substring(CONTENT_TYPE.length(), mContentType.indexOf('\n') - 1);
                mContentType = mContentType.trim();
                DeliveryUtil.log(this, "Content-type is " + mContentType, 3, null);
            }

            String mdnString = response.substring(index);

            // Cuts at the first line starting with "--" after the notification type; without one,
            // indexOf returns -1 and substring throws.
            mdnString = mdnString.substring(0, mdnString.indexOf("\n--"));

            // take out fields: String mdnString
            //searching for Message ID field
            if ((index = mdnString.indexOf(MESSAGE_ID)) == -1)
            {
                DeliveryUtil.log(this, "Mesage ID not specified", 4, null);
            }
            else
            {
                messageID = mdnString.substring(index);
                // Same cut as for Content-Type: skip the label and stop before the "\r\n".
                messageID = messageID.substring(MESSAGE_ID.length(), messageID.indexOf('\n') - 1);

                DeliveryUtil.log(this, "Message ID is " + messageID, 3, null);
            }

            //searching for disposition field
            if ((index = mdnString.indexOf(MDN_DISPOSITION)) == -1)
            {
                DeliveryUtil.log(this, "Disposition not specified", 4, null);
            }
            else
            {
                disposition = mdnString.substring(index);
                disposition = disposition.substring(MDN_DISPOSITION.length(),
            disposition.indexOf('\n'));

                // Searches are case-insensitive and checked in the order error, fail, warning,
                // processed, so "error" anywhere wins over the others.
                int eString = disposition.toLowerCase().indexOf("error");
                int fString = disposition.toLowerCase().indexOf("fail");
                int wString = disposition.toLowerCase().indexOf("warning");
                int pString = disposition.toLowerCase().indexOf("processed");

                if (eString >= 0)
                {
                    char[] dispChars = disposition.toCharArray();
                    mStatus = "error";

                    // Skips "error" plus the character after it, and one more if that character is
                    // a space. In "processed/error: authentication-failed", error is at 10 and
                    // position 16 is a space, so the disposition becomes "authentication-failed".
                    if (dispChars[eString + 6] == ' ')
                        disposition = disposition.substring(eString + 7);
                    else
                        disposition = disposition.substring(eString + 6);

                }
                else if (fString >= 0)
                {
                    mStatus = "fail";
                    disposition = disposition.substring(fString);
                }
                else if (wString >= 0)
                {
                    mStatus = "warning";
                    disposition = "warning";
                }
                else
                {
                    mStatus = "processed";
                    // Keeps only the text before "processed"; for example,
                    // "automatic-action/MDN-sent-automatically; processed" gives
                    // "automatic-action/MDN-sent-automatically; ". If none of the four words
                    // appears, pString is -1 and substring throws.
                    disposition = disposition.substring(0, pString);
                }
                DeliveryUtil.log(this, "AS2 delivery status found in the Disposition : " +
                        mStatus, 3, null);
                DeliveryUtil.log(this, "Disposition is " + disposition, 3, null);
            }

            //searching for MIC value
            if ((index = mdnString.indexOf(MIC)) == -1)
            {
                DeliveryUtil.log(this, "Received-Content-MIC not specified", 4, null);
            }
            else
            {
                micValue = mdnString.substring(index);
                // The value is split at its first comma: "Received-Content-MIC: abc=, sha1\r\n"
                // gives micValue "abc=" and micalg "sha1". Without a comma, the second substring
                // throws.
                micValue = micValue.substring(MIC.length(), micValue.indexOf('\n') - 1);
                micalg = micValue.substring(micValue.indexOf(',') + 1).trim();
                micValue = micValue.substring(0, micValue.indexOf(','));

                DeliveryUtil.log(this, "MIC value : >>" + micValue + "<<", 3,
                                 null);
                DeliveryUtil.log(this, "MIC algorithm : >>" + micalg + "<<", 3,
                                 null);
            }

            // extract signature
            if (isAsync)
            {
                index = -1;

                //try to get a second occurrence
                index = response.indexOf("application/pkcs7-signature");

                // The second search starts one past the first match, so only a second occurrence
                // counts. With no occurrence at all, the first search gives -1 and the second
                // starts at 0, finding none either.
                if ((index = response.indexOf("application/pkcs7-signature", index + 1)) == -1)
                {
                    DeliveryUtil.log(this, "No signature found", 3, null);
                    return;
                }

                int bufferLength = response.length();
                char[] charArray = new char[bufferLength - index];
                response.getChars(index, response.length(), charArray, 0);

                //scan for beginnng of new line
                index = 0;
                char lastChar = ' ';
                String tmpString = null;

                // Looks for a '\r' right after a '\n', which is the blank line "\n\r\n" that ends
                // the part headers. lastChar starts as a space, so position 0 cannot match.
                while (index < charArray.length - 1)
                {
                    if (charArray[index] == '\r' && lastChar == '\n')
                    {
                        // Starts two characters past the '\r' to skip "\r\n", and the text runs to
                        // the end of the response.
                        tmpString =
                                new String(charArray, index + 2, charArray.length - index -
                        2);

                        break;
                    }

                    lastChar = charArray[index++];
                }

                //reached the end without finding the signature body
                if (index == charArray.length - 1)
                {
                    // A match breaks out earlier, so index reaches the last position only when no
                    // blank line was found.
                    DeliveryUtil.log(this, "Error in Msg", 4, null);
                    return;
                }

                // The signature body ends at the next boundary line and throws if there is none;
                // it is only logged and kept in no field.
                String sig =
                        tmpString.substring(0, tmpString.indexOf("\n--"));

                DeliveryUtil.log(this, "MDNParse Sig is ::" + sig + "::", 3,
                                 null);
            }
        }
    }

    public String getMessageID()
    {
        return messageID;
    }

    public String getMICValue()
    {
        return micValue;
    }

    public String getDisposition()
    {
        return disposition;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public String getMICAlg()
    {
        return micalg;
    }

    public String getContentType()
    {
        return mContentType;
    }

    public String getMimeBoundary()
    {
        return mMimeBoundary;
    }

    public boolean isMDNAvailable()
    {
        return isMDNAvailable;
    }
}
