/*
 * Builds a MIME email from an SMTP delivery request, then either sends it over SMTP or writes it
 * to a stream. submitRequest and writeEmailMessage each take or build an Attachment multipart and
 * add the request's main content as an inline part when the request still carries a document. Each
 * then picks a header charset and encoding and sets recipients and reply-to through addRecipients
 * and encodeAddress. submitRequest sets up a JavaMail session with host, port and optional
 * password authentication, sends, and records the outcome in the request's status and status
 * message. writeEmailMessage serializes the same structure without a server, and generateMHTML
 * uses it to package an HTML file and its images into one MIME document.
 */
package oracle.apps.xdo.delivery.smtp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.lang.StringUtil;
import oracle.apps.xdo.delivery.DeliveryException;
import oracle.apps.xdo.delivery.DeliveryManager;
import oracle.apps.xdo.delivery.DeliveryRequest;
import oracle.apps.xdo.delivery.DeliveryRequestHandler;
import oracle.apps.xdo.delivery.DeliveryUtil;

/**
 * This handler is used to send an email message to one or more recipients.
 */
public class SMTPDeliveryRequestHandler implements DeliveryRequestHandler,
		SMTPPropertyDefinitions {
	/**
	 * Version header string passed to the version registry below.
	 */
	public static final String RCS_ID = "$Header: SMTPDeliveryRequestHandler.java 115.0 2003/08/26 00:00:00 jdoe noship $";

	/**
	 * Evaluated during class initialization, so the version is recorded once, when the class is
	 * first loaded; the boolean only keeps the call's result.
	 */
	public static final boolean RCS_ID_RECORDED = VersionInfo
			.recordClassVersion(RCS_ID, "oracle.apps.xdo.delivery.smtp");

	/**
	 * Adds email addresses to a message.
	 */
	private static void addRecipients(MimeMessage msg,
			Message.RecipientType recipientType, Object emails,
			String charset, String encoding) throws DeliveryException,
			AddressException, UnsupportedEncodingException, MessagingException {
		// Accepts either a String[] or a single comma-separated String. A null argument would fail
		// here, so callers check for null first. An array of any other element type fails the
		// String[] cast below with ClassCastException rather than reaching the DeliveryException
		// branch.
		if (emails.getClass().isArray()) {
			String[] emailArray = (String[]) emails;

			for (int i = 0; i < emailArray.length; i++) {
				// Null and empty entries are skipped, so a blank piece from the String branch,
				// such as the one after a trailing comma, adds no recipient. InternetAddress
				// parses each kept entry after its display name is encoded, and throws
				// AddressException on a malformed address.
				if (emailArray[i] != null && emailArray[i].length() > 0) {
					msg.addRecipient(recipientType, new InternetAddress(
							encodeAddress(emailArray[i], charset, encoding)));
				}
			}
		} else if (emails instanceof String) {
			String str = (String) emails;
			Vector emailVector = new Vector();

			StringBuffer strBuf = new StringBuffer();
			// Tracks whether the scan is inside a double-quoted display name, so commas inside
			// quotes do not split addresses; for input "X, Y" <p>, q the pieces are "X, Y" <p> and
			// q.
			boolean bInQuote = false;

			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == '"') {
					// The quote characters themselves stay in the piece, so the display name
					// remains quoted when InternetAddress parses it.
					bInQuote = (bInQuote ? false : true);
					strBuf.append(str.charAt(i));
				} else if (bInQuote == false && str.charAt(i) == ',') {
					// A comma outside quotes ends the current piece, which is trimmed of spaces
					// and stored before the buffer restarts for the next piece.
					emailVector.addElement(StringUtil.trim(strBuf.toString(),
							' '));
					strBuf = new StringBuffer();
				} else {
					strBuf.append(str.charAt(i));
				}
			}

			// The text after the last comma, or the whole string when there is no comma, becomes
			// the final piece.
			emailVector.addElement(StringUtil.trim(strBuf.toString(), ' '));

			String[] emailArray = new String[emailVector.size()];

			for (int i = 0; i < emailVector.size(); i++) {
				emailArray[i] = (String) emailVector.elementAt(i);
			}

			// Recursing with the array reuses the first branch's filtering of empty entries and
			// its per-entry encoding.
			addRecipients(msg, recipientType, emailArray, charset, encoding);
		} else {
			// Reached for any non-null value that is neither an array nor a String.
			throw new DeliveryException(
					"Email address should be either String or String[]");
		}
	}

	/**
	 * submitRequest sets the request status directly, so there is nothing to refresh here.
	 */
	public void updateRequestStatus() throws DeliveryException {
		// nothing to do.
	}

	/**
	 * Only the display name before the first '<' is encoded, using encoding as the charset and
	 * encode as the RFC 2047 method; the bracketed part is appended untouched. Text without '<' is
	 * returned unchanged, so a bare name is never encoded. MimeUtility.encodeText returns
	 * all-ASCII text as is, so a plain ASCII name passes through unchanged.
	 */
	private static String encodeAddress(String address, String encoding,
			String encode) {
		try {
			int aPos = address.indexOf('<');

			if (aPos == -1) {
				return address;
			} else {
				return MimeUtility.encodeText(address.substring(0, aPos),
						encoding, encode) + address.substring(aPos);
			}
		} catch (UnsupportedEncodingException uee) {
			// An unknown charset, or an encode value other than "B" or "Q", makes encodeText
			// throw; the raw address is then used instead of failing the message.
			return address;
		}
	}

	/**
	 * When a request is given, this handler will send an email message based on
	 * information in the given delivery request.
	 */
	public void submitRequest(DeliveryRequest deliverRequest)
			throws DeliveryException {

		// The cast happens before the try block, so a request of another type raises
		// ClassCastException directly, with no status change.
		SMTPDeliveryRequest smtpRequest = (SMTPDeliveryRequest) deliverRequest;
		InputStream is = null;
		OutputStream os = null;
		Transport transport = null;

		DeliveryUtil.log(this, "submitRequest(): called", 1,
				smtpRequest.getProperties());

		// Status 15 is set first; every path that completes or reaches a catch block overwrites it
		// with 0, 12 or 19.
		smtpRequest.setStatus(15);

		try {

			Attachment attachment = null;

			// A caller-supplied Attachment is reused, so parts added to it beforehand are kept;
			// otherwise one is built from the request's properties.
			if (smtpRequest.getProperty("SMTP_ATTACHMENT:Attachment") != null) {
				attachment = (Attachment) smtpRequest
						.getProperty("SMTP_ATTACHMENT:Attachment");
			} else {
				attachment = new Attachment(smtpRequest.getProperties());
			}

			// --------------------------------------------------------------------
			// Defines when to re-generate a Mime body part.
			// A request without a document has been submitted before, so its
			// Mime body part is not generated again.
			// -------------------------------------------------------------------
			if (smtpRequest.getDocument() == null) {
				// do nothing
				DeliveryUtil
						.log(
								this,
								"submitRequest(): This request has been submitted at least once before. ",
								1, smtpRequest
										.getProperties());
			} else {
				DeliveryUtil.log(this,
						"submitRequest(): This request has never been submitted before. ",
						1, smtpRequest.getProperties());

				MimeBodyPart mbp = new MimeBodyPart();

				// The order value handed to Attachment is 0 unless SMTP_ATTACHMENT_FIRST is
				// present and true, in which case it is -1; presence is checked before
				// getBooleanProperty is called.
				int order = 0;

				if (smtpRequest.getProperty("SMTP_ATTACHMENT_FIRST:Boolean") != null
						&& smtpRequest
								.getBooleanProperty("SMTP_ATTACHMENT_FIRST:Boolean")) {
					order = -1;
				}
				is = (InputStream) smtpRequest.getProperty("CONTENT:InputStream");
				
				// if the content type is HTML
				if (smtpRequest.getStringProperty("SMTP_CONTENT_TYPE:String")
						.toLowerCase().startsWith("text/html")) {
					// The content type must be set because toLowerCase is called on it; the match
					// is a case-insensitive prefix, so "text/HTML; charset=UTF-8" takes this
					// branch.
					Object doc = smtpRequest.getDocument();
					String filePath = null;

					// The base folder passed with the HTML starts as the document file's parent
					// folder; a document that is not a File leaves it null.
					if (doc instanceof File) {
						filePath = ((File) doc).getParent();
					}

					// HTMLPATH. This is the path to look for attachments
					if (smtpRequest
							.getStringProperty("SMTP_CURRENT_DIRECTORY:String") != null) {
						// SMTP_CURRENT_DIRECTORY, when present, overrides the document's folder.
						filePath = smtpRequest
								.getStringProperty("SMTP_CURRENT_DIRECTORY:String");
					}

					// The filename pattern is passed to StringUtil.format together with the
					// current date, and the optional directory-mapping table goes to Attachment
					// unchanged.
					attachment
							.addHtmlAttachment(
									is,
									StringUtil.format(
											smtpRequest
													.getStringProperty("SMTP_CONTENT_FILENAME:String"),
											new Date()),
									smtpRequest
											.getStringProperty("SMTP_CONTENT_TYPE:String"),
									filePath,
									mbp,
									(Hashtable) smtpRequest
											.getProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable"),
									order, "inline");
				} else if (smtpRequest.getStringProperty("SMTP_CONTENT_TYPE:String")
						.toLowerCase().startsWith("text/plain")) {
					// Plain text is added as one inline part read from the content stream.
					attachment.addAttachment(StringUtil.format(smtpRequest
							.getStringProperty("SMTP_CONTENT_FILENAME:String"),
							new Date()), smtpRequest
							.getStringProperty("SMTP_CONTENT_TYPE:String"), mbp, is,
							order, "inline");
				} else {
					// Any other content type is added the same way, as an inline part under the
					// formatted filename.
					attachment.addAttachment(StringUtil.format(smtpRequest
							.getStringProperty("SMTP_CONTENT_FILENAME:String"),
							new Date()), smtpRequest
							.getStringProperty("SMTP_CONTENT_TYPE:String"), mbp, is,
							order, "inline");
				}
			}

			// Get a Properties object
			Properties prps = new Properties();
			// Stays null without credentials, so Session.getInstance receives no authenticator.
			PasswordAuthenticator auth = null;

			// mail.host : used everywhere except for smtpsend (JAF and JDBC
			// mail provider)
			// mail.smtp.host : used only for smtpsend (SMTP provider)
			// mail.smtp.port : used only by smtpsend - specific mail provider
			// properties
			// mail.smtp.auth
			prps.put("mail.host", smtpRequest
					.getProperty("HOST:String"));
			// Both host keys receive the same HOST value.
			prps.put("mail.smtp.host", smtpRequest
					.getProperty("HOST:String"));

			// Authentication is switched on only when both username and password are present;
			// either one alone leads to an unauthenticated connect.
			if ((smtpRequest.getProperty("USERNAME:String") != null)
					&& (smtpRequest.getProperty("PASSWORD:String") != null)) {
				prps.put("mail.smtp.auth", "true");

				auth = new PasswordAuthenticator(smtpRequest
						.getStringProperty("USERNAME:String"), smtpRequest
						.getStringProperty("PASSWORD:String"));
				// The password is masked in the log line.
				DeliveryUtil.log(this, "submitRequest(): "
						+ "Use SMTP authentication with "
						+ smtpRequest.getStringProperty("USERNAME:String") + "/*******",
						1, smtpRequest.getProperties());
			}

			// 25 is the standard SMTP port. The authenticated connect call uses it even when PORT
			// is absent, while mail.smtp.port is set only when PORT is given.
			int port = 25;

			if (smtpRequest.getProperty("PORT:Integer") != null) {
				port = smtpRequest.getIntegerProperty("PORT:Integer");
				// The port is stored as a String because Properties.getProperty ignores values
				// that are not Strings.
				prps.put("mail.smtp.port", port + "");
			}

			// Get a Session object
			Session session = Session.getInstance(prps, auth);

			// create a message
			MimeMessage msg = new MimeMessage(session);

			// set the Attachment as the content
			msg.setContent(attachment);

			// The one-argument setContent above takes a Multipart, so Attachment holds the message
			// parts. Header charset priority is SMTP_CHARSET, then SMTP_CHARACTER_ENCODING, each
			// only if DeliveryUtil.isEncodingAvailable accepts it, else UTF-8. For example, an
			// unknown SMTP_CHARSET with SMTP_CHARACTER_ENCODING set to ISO-8859-1 yields
			// ISO-8859-1.
			String charset = null;
			String encoding = null;

			if (smtpRequest.getProperty("SMTP_CHARSET:String") != null
					&& DeliveryUtil.isEncodingAvailable(smtpRequest
							.getStringProperty("SMTP_CHARSET:String"))) {
				charset = smtpRequest
						.getStringProperty("SMTP_CHARSET:String");
			} else if (smtpRequest
					.getProperty("SMTP_CHARACTER_ENCODING:String") != null
					&& DeliveryUtil
							.isEncodingAvailable(smtpRequest
									.getStringProperty("SMTP_CHARACTER_ENCODING:String"))) {
				charset = smtpRequest
						.getStringProperty("SMTP_CHARACTER_ENCODING:String");
			} else {
				charset = "UTF-8"; // defaults to UTF-8
			}

			DeliveryUtil.log(this,
					"submitRequest(): Character set for MIME headers : "
							+ charset, 1, smtpRequest
							.getProperties());

			// The encoding goes unchecked to MimeUtility.encodeText, where "B" means Base64 and
			// "Q" quoted-printable; any other value leaves display names unencoded through
			// encodeAddress's fallback.
			if (smtpRequest
					.getProperty("SMTP_ENCODING:String") != null) {
				encoding = smtpRequest
						.getStringProperty("SMTP_ENCODING:String");
			} else {
				encoding = "B"; // defaults to "B" enconding used for Base64
			}

			DeliveryUtil.log(this,
					"submitRequest(): Character encoding for MIME headers : "
							+ encoding, 1, smtpRequest
							.getProperties());

			// A null SMTP_FROM fails inside encodeAddress and ends as status 19 through the
			// generic catch.
			msg.setFrom(new InternetAddress(encodeAddress((String) smtpRequest
					.getProperty("SMTP_FROM:String"), charset, encoding)));

			// Each recipient list is optional, and despite the key suffix it may hold a String or
			// a String[].
			if (smtpRequest.getProperty("SMTP_TO_RECIPIENTS:String") != null) {
				addRecipients(msg, Message.RecipientType.TO, smtpRequest
						.getProperty("SMTP_TO_RECIPIENTS:String"), charset, encoding);
			}

			if (smtpRequest.getProperty("SMTP_CC_RECIPIENTS:String") != null) {
				addRecipients(msg, Message.RecipientType.CC, smtpRequest
						.getProperty("SMTP_CC_RECIPIENTS:String"), charset, encoding);
			}

			if (smtpRequest.getProperty("SMTP_BCC_RECIPIENTS:String") != null) {
				addRecipients(msg, Message.RecipientType.BCC, smtpRequest
						.getProperty("SMTP_BCC_RECIPIENTS:String"), charset, encoding);
			}

			if (smtpRequest.getProperty("SMTP_REPLY_TO:String") != null) {
				String[] addresses1 = null;
				InternetAddress[] addresses2 = null;

				// Reply-To takes a String[] or a single value; unlike the recipient lists, a
				// single String is not split on commas.
				if (smtpRequest.getProperty("SMTP_REPLY_TO:String").getClass().isArray()) {
					addresses1 = (String[]) smtpRequest.getProperty("SMTP_REPLY_TO:String");
					addresses2 = new InternetAddress[addresses1.length];
				} else {
					addresses1 = new String[] { smtpRequest
							.getStringProperty("SMTP_REPLY_TO:String") };
					addresses2 = new InternetAddress[addresses1.length];
				}

				for (int i = 0; i < addresses1.length; i++) {
					addresses2[i] = new InternetAddress(encodeAddress(
							addresses1[i], charset, encoding));
				}

				msg.setReplyTo(addresses2);
			}

			// The subject is encoded in the chosen charset; a null subject removes the header.
			msg.setSubject(smtpRequest.getStringProperty("SMTP_SUBJECT:String"), charset);

			// Get a Transport object to send the message with
			transport = session.getTransport("smtp");

			// With credentials, host and port are passed to connect explicitly; otherwise
			// connect() reads them from the session properties.
			if (smtpRequest.getProperty("USERNAME:String") != null
					&& smtpRequest.getProperty("PASSWORD:String") != null) {
				transport.connect(smtpRequest.getStringProperty("HOST:String"), port,
						smtpRequest.getStringProperty("USERNAME:String"), smtpRequest
								.getStringProperty("PASSWORD:String"));
			} else {
				transport.connect();
			}

			// This is important. We need to re-generate the Content-type
			// with boundary string
			msg.saveChanges();

			// getAllRecipients joins To, Cc and Bcc; a partial or total failure raises
			// SendFailedException, handled below.
			transport.sendMessage(msg, msg.getAllRecipients());

			// Closed here on success; the finally block closes it again and ignores any error.
			transport.close();

			// Status 0 and the success message are reached only when sendMessage returned without
			// throwing.
			smtpRequest.setStatus(0);
			smtpRequest.setStatusMessage("Message has been successfully sent"
					+ " to all addresses.");

			DeliveryUtil.log(this, "submitRequest(): exiting",
					1, smtpRequest.getProperties());

		} catch (SendFailedException sfe) {
			// SendFailedException is caught before its superclass MessagingException, so send
			// failures get a per-address report instead of a generic error.
			StringBuffer sb = new StringBuffer();
			// Each of the three address groups may be null; only present groups add a line, so one
			// invalid address plus two sent ones gives two lines.
			if (sfe.getInvalidAddresses() != null) {
				sb
						.append("Message has not been sent for following invalid addresses: ");

				Address[] vArray = sfe.getInvalidAddresses();

				for (int i = 0; i < vArray.length; i++) {
					sb.append(vArray[i].toString()).append(" ");
				}

				sb.append("\n");
			}

			if (sfe.getValidUnsentAddresses() != null) {
				smtpRequest.setStatus(12);

				sb
						.append("Message has not been sent for following addresses by some reason: ");

				Address[] vArray = sfe.getValidUnsentAddresses();

				for (int i = 0; i < vArray.length; i++) {
					sb.append(vArray[i].toString()).append(" ");
				}

				sb.append("\n");
			}

			if (sfe.getValidSentAddresses() != null) {
				sb
						.append("Message has been sent for following addresses: ");

				Address[] vArray = sfe.getValidSentAddresses();

				for (int i = 0; i < vArray.length; i++) {
					sb.append(vArray[i].toString()).append(" ");
				}

				sb.append("\n");
			}

			DeliveryUtil.log(this, sb.toString(), 1,
					smtpRequest.getProperties());

			// This exception is not rethrown, so submitRequest returns normally with status 12 and
			// the report as its message; callers must check the status.
			smtpRequest.setStatus(12);
			smtpRequest.setStatusMessage(sb.toString());
		} catch (MessagingException me) {
			// Other failures record status 19 and are rethrown wrapped, so the caller gets both
			// the status and the exception.
			smtpRequest.setStatus(19);
			smtpRequest.setStatusMessage("Failed : " + "Internal error : "
					+ me.getMessage());
			throw new DeliveryException(me);
		} catch (IOException ie) {
			smtpRequest.setStatus(19);
			smtpRequest.setStatusMessage("Failed : " + "Internal error : "
					+ ie.getMessage());
			throw new DeliveryException(ie);
		} catch (Exception e) {
			smtpRequest.setStatus(19);
			smtpRequest.setStatusMessage("Failed : " + "Internal error : "
					+ e.getMessage());
			throw new DeliveryException(e);
		} finally {
			// Close errors are swallowed so they cannot replace the recorded outcome or an
			// exception already in flight.
			try {
				// close the transport
				if (transport != null)
					transport.close();
			} catch (Exception e){
				// ignore
			}

			try {
				// close the stream
				if (os != null)
					os.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	// Writes the MIME message to the given stream instead of sending it
	public void writeEmailMessage(DeliveryRequest deliverRequest,
			OutputStream out) throws XDOException {
		// Builds the same structure as submitRequest but serializes it to out instead of
		// connecting to a server; out is written but not closed here.
		SMTPDeliveryRequest smtpRequest = (SMTPDeliveryRequest) deliverRequest;

		InputStream is = null;		

		DeliveryUtil.log(this, "writeEmailMessage(): called",
				1, smtpRequest.getProperties());

		try {

			Attachment attachment = null;

			// Attachment selection and the document check follow the same rules as in
			// submitRequest.
			if (smtpRequest.getProperty("SMTP_ATTACHMENT:Attachment") != null) {
				attachment = (Attachment) smtpRequest
						.getProperty("SMTP_ATTACHMENT:Attachment");
			} else {
				attachment = new Attachment(smtpRequest.getProperties());
			}

			// --------------------------------------------------------------------
			// Defines when to re-generate a Mime body part.
			// A request without a document has been submitted before, so its
			// Mime body part is not generated again.
			// -------------------------------------------------------------------
			if (smtpRequest.getDocument() == null) {
				// do nothing
				DeliveryUtil
						.log(
								this,
								"writeEmailMessage(): This request has been submitted at least once before. ",
								1, smtpRequest
										.getProperties());
			} else {
				DeliveryUtil
						.log(
								this,
								"writeEmailMessage(): This request has never been submitted before. ",
								1, smtpRequest
										.getProperties());

				MimeBodyPart mbp = new MimeBodyPart();

				int order = 0;

				if (smtpRequest.getProperty("SMTP_ATTACHMENT_FIRST:Boolean") != null
						&& smtpRequest
								.getBooleanProperty("SMTP_ATTACHMENT_FIRST:Boolean")) {
					// As in submitRequest, order becomes -1 only when SMTP_ATTACHMENT_FIRST is
					// true.
					order = -1;
				}
				is = (InputStream) smtpRequest.getProperty("CONTENT:InputStream");
				
				// if the content type is HTML
				if (smtpRequest.getStringProperty("SMTP_CONTENT_TYPE:String")
						.toLowerCase().startsWith("text/html")) {
					Object doc = smtpRequest.getDocument();
					String filePath = null;

					if (doc instanceof File) {
						filePath = ((File) doc).getParent();
					}

					// HTMLPATH. This is the path to look for attachments
					if (smtpRequest
							.getStringProperty("SMTP_CURRENT_DIRECTORY:String") != null) {
						filePath = smtpRequest
								.getStringProperty("SMTP_CURRENT_DIRECTORY:String");
					}

					attachment
							.addHtmlAttachment(
									is,
									StringUtil.format(
											smtpRequest
													.getStringProperty("SMTP_CONTENT_FILENAME:String"),
											new Date()),
									smtpRequest
											.getStringProperty("SMTP_CONTENT_TYPE:String"),
									filePath,
									mbp,
									(Hashtable) smtpRequest
											.getProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable"),
									order, "inline");
				} else if (smtpRequest.getStringProperty("SMTP_CONTENT_TYPE:String")
						.toLowerCase().startsWith("text/plain")) {
					attachment.addAttachment(StringUtil.format(smtpRequest
							.getStringProperty("SMTP_CONTENT_FILENAME:String"),
							new Date()), smtpRequest
							.getStringProperty("SMTP_CONTENT_TYPE:String"), mbp, is,
							order, "inline");
				} else {
					attachment.addAttachment(StringUtil.format(smtpRequest
							.getStringProperty("SMTP_CONTENT_FILENAME:String"),
							new Date()), smtpRequest
							.getStringProperty("SMTP_CONTENT_TYPE:String"), mbp, is,
							order, "inline");
				}
			}

			// Get a Properties object
			Properties prps = new Properties();

			// mail.host : used everywhere except for smtpsend (JAF and JDBC
			// mail provider)
			// mail.smtp.host : used only for smtpsend (SMTP provider)

			// the message is only written, never sent, so a dummy host is used
			prps.put("mail.host", "anonymous.anonymous.com");
			// The session is never connected and gets no authenticator, because the message is
			// only written.
			prps.put("mail.smtp.host", "anonymous.anonymous.com");

			int port = 25;

			// Get a Session object
			Session session = Session.getInstance(prps, null);

			// create a message
			MimeMessage msg = new MimeMessage(session);

			// set the Attachment as the content
			msg.setContent(attachment);

			String charset = null;
			String encoding = null;

			// Same charset priority as submitRequest, falling back to UTF-8.
			if (smtpRequest.getProperty("SMTP_CHARSET:String") != null
					&& DeliveryUtil.isEncodingAvailable(smtpRequest
							.getStringProperty("SMTP_CHARSET:String"))) {
				charset = smtpRequest
						.getStringProperty("SMTP_CHARSET:String");
			} else if (smtpRequest
					.getProperty("SMTP_CHARACTER_ENCODING:String") != null
					&& DeliveryUtil
							.isEncodingAvailable(smtpRequest
									.getStringProperty("SMTP_CHARACTER_ENCODING:String"))) {
				charset = smtpRequest
						.getStringProperty("SMTP_CHARACTER_ENCODING:String");
			} else {
				charset = "UTF-8"; // defaults to UTF-8
			}

			DeliveryUtil.log(this,
					"submitRequest(): Character set for MIME headers : "
							+ charset, 1, smtpRequest
							.getProperties());

			if (smtpRequest
					.getProperty("SMTP_ENCODING:String") != null) {
				encoding = smtpRequest
						.getStringProperty("SMTP_ENCODING:String");
			} else {
				encoding = "B"; // defaults to "B" enconding used for Base64
			}

			DeliveryUtil.log(this,
					"submitRequest(): Character encoding for MIME headers : "
							+ encoding, 1, smtpRequest
							.getProperties());

			// This fixed creator text is used both as the From display name and, below, as the
			// Subject, so SMTP_FROM and SMTP_SUBJECT do not reach this message.
			StringBuffer personal = new StringBuffer();
			personal.append("Created by ").append(
					"Oracle BI Publisher 10.1.3.4.2");

			// Uses an empty address with a personal name; the three-argument constructor encodes
			// that name in charset and can throw UnsupportedEncodingException, which ends as
			// status 19.
			msg.setFrom(new InternetAddress("", personal.toString(), charset));

			if (smtpRequest.getProperty("SMTP_TO_RECIPIENTS:String") != null) {
				addRecipients(msg, Message.RecipientType.TO, smtpRequest
						.getProperty("SMTP_TO_RECIPIENTS:String"), charset, encoding);
			}

			if (smtpRequest.getProperty("SMTP_CC_RECIPIENTS:String") != null) {
				addRecipients(msg, Message.RecipientType.CC, smtpRequest
						.getProperty("SMTP_CC_RECIPIENTS:String"), charset, encoding);
			}

			if (smtpRequest.getProperty("SMTP_BCC_RECIPIENTS:String") != null) {
				addRecipients(msg, Message.RecipientType.BCC, smtpRequest
						.getProperty("SMTP_BCC_RECIPIENTS:String"), charset, encoding);
			}

			if (smtpRequest.getProperty("SMTP_REPLY_TO:String") != null) {
				String[] addresses1 = null;
				InternetAddress[] addresses2 = null;

				if (smtpRequest.getProperty("SMTP_REPLY_TO:String").getClass().isArray()) {
					addresses1 = (String[]) smtpRequest.getProperty("SMTP_REPLY_TO:String");
					addresses2 = new InternetAddress[addresses1.length];
				} else {
					addresses1 = new String[] { smtpRequest
							.getStringProperty("SMTP_REPLY_TO:String") };
					addresses2 = new InternetAddress[addresses1.length];
				}

				for (int i = 0; i < addresses1.length; i++) {
					addresses2[i] = new InternetAddress(encodeAddress(
							addresses1[i], charset, encoding));
				}

				msg.setReplyTo(addresses2);
			}

			// The subject is the creator text, not the request's subject.
			msg.setSubject(personal.toString(), charset);

			// This is important. We need to re-generate the Content-type
			// with boundary string
			msg.saveChanges();

			// Writes the headers and all parts, using the boundary that saveChanges has just
			// regenerated.
			msg.writeTo(out);

		} catch (IOException ie) {
			smtpRequest.setStatus(19);
			smtpRequest.setStatusMessage("Failed : " + "Internal error : "
					+ ie.getMessage());
			throw new XDOException(ie);
		} catch (Throwable e) {
			// Catching Throwable also wraps Errors, setting status 19 before rethrowing as
			// XDOException.
			smtpRequest.setStatus(19);
			smtpRequest.setStatusMessage("Failed : " + "Internal error : "
					+ e.getMessage());
			throw new XDOException(e);
		}
	}

	// no-op
	public void updateRequestStatus(DeliveryRequest dr) throws DeliveryException {
		// Deliberately does nothing.
		return;
	}

	// Utility method to convert HTML to MHTML
	public static void generateMHTML(Properties bipConfigDE, OutputStream output) throws XDOException {
		InputStream uis = null;
		
		try {
			// The temp directory comes from system-temp-dir, else from the JVM's java.io.tmpdir.
			String tempDirPath = bipConfigDE.getProperty("system-temp-dir");
			if (tempDirPath == null) {
				tempDirPath = System.getProperty("java.io.tmpdir");
			}
			
			// HTML_FILE is required: a null name makes new File throw, and the error surfaces
			// wrapped in XDOException.
			String htmlFileName = bipConfigDE.getProperty("HTML_FILE");
			String imageDir = bipConfigDE.getProperty("html-image-dir");
			String imageBaseURI = bipConfigDE.getProperty("html-image-base-uri");
			// Make a request
			SMTPDeliveryRequestHandler handler = new SMTPDeliveryRequestHandler();
			
			DeliveryManager deliveryMgr = new DeliveryManager();
			// The manager only creates the request of type "smtp_email"; the handler above writes
			// it directly, so nothing is sent.
			DeliveryRequest mr = deliveryMgr.createRequest("smtp_email");
			mr.addProperty("SMTP_FROM:String", "nobody@nobody.com");
			mr.addProperty("SMTP_SUBJECT:String", "");
			
			Attachment attachment = new Attachment();
			
			// Add a HTML file as attachment
			File file = new File(htmlFileName);
			FileInputStream fis = new FileInputStream(file);
			
		    Hashtable dirHash = null;
		    // The mapping from image base URI to image directory is built only for a non-empty URI
		    // and is passed to addHtmlAttachment along with the HTML file's folder.
		    if(imageBaseURI != null && !"".equals(imageBaseURI)){
		    	dirHash = new Hashtable(1);
		    	dirHash.put(imageBaseURI, imageDir);
		    }
			
			attachment.addHtmlAttachment(fis, file.getName(), "text/html", file.getParent(), new MimeBodyPart(), dirHash, -1, "inline", true);
			// The file stream is closed right after addHtmlAttachment returns, so that call must
			// finish reading it first.
			fis.close();
						
			// Supplying the prepared Attachment makes writeEmailMessage reuse it instead of
			// building one from properties.
			mr.addProperty("SMTP_ATTACHMENT:Attachment", attachment);
			mr.addProperty("SMTP_CONTENT_TYPE:String", "text/plain;charset=UTF-8");
			mr.addProperty("SMTP_CONTENT_FILENAME:String", "messageBody.txt");
			
			// The declared body is UTF-8 plain text holding a single space, so the HTML and its
			// images travel in the attachment part.
			uis = new ByteArrayInputStream(" ".getBytes());
			mr.addProperty("CONTENT:InputStream", uis);
			
			String tempDirectory = tempDirPath;
			// Buffering and temp-dir properties are added only when the directory exists, with
			// "true" given as a String under the Boolean key.
			if(tempDirectory != null && new File(tempDirectory).exists()){
				mr.addProperty("BUFFERING_MODE:Boolean", "true");
				mr.addProperty("TEMP_DIR:String", tempDirectory);	
			}
			// The MIME document goes to output; any failure, including ones inside
			// writeEmailMessage, is wrapped in XDOException.
			handler.writeEmailMessage(mr, output);
		} catch (Throwable e) {
			throw new XDOException(e);
		}
	}

}
