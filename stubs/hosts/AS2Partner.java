// Stand-in for an AS2 trading partner (RFC 4130), for the as2 delivery tests and trials. It takes
// a posted message, opens it (decrypts with its key, decompresses, checks a signature with the
// sender's certificate), stores the document as <dir>/<Message-Id> and answers an MDN with the
// MIC of what it got, signed with its key when a signed receipt is asked for. The MDN is the
// HTTP answer, or a mail (SMTP) to the mailto: address of Receipt-Delivery-Option.
// Start: java hosts.AS2Partner <port> <dir> <partner.p12> <password> <sender.cer> [<smtp host> <smtp port>]
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Properties;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

public class AS2Partner
{
  private static final BouncyCastleProvider BC = new BouncyCastleProvider();
  private final HttpServer mServer;
  private final File mDir;
  private final PrivateKey mKey;
  private final X509Certificate mCert, mSenderCert;
  private final String mSmtpHost;
  private final int mSmtpPort;

  public AS2Partner(int port, File dir, PrivateKey key, X509Certificate cert, X509Certificate senderCert,
                    String smtpHost, int smtpPort) throws IOException
  {
    mDir = dir;
    dir.mkdirs();
    mKey = key;
    mCert = cert;
    mSenderCert = senderCert;
    mSmtpHost = smtpHost;
    mSmtpPort = smtpPort;
    // This stub listens only on the loopback address, so only clients on the same machine reach
    // it, whereas a real AS2 partner is reached over the network.
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    mServer.createContext("/", this::receive);
  }

  public static void main(String[] a) throws Exception
  {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(a[2])) { ks.load(in, a[3].toCharArray()); }
    String alias = ks.aliases().nextElement();
    X509Certificate sender;
    try (InputStream in = new FileInputStream(a[4]))
    {
      sender = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
    new AS2Partner(Integer.parseInt(a[0]), new File(a[1]), (PrivateKey) ks.getKey(alias, a[3].toCharArray()),
      (X509Certificate) ks.getCertificate(alias), sender, a.length > 5 ? a[5] : null,
      a.length > 6 ? Integer.parseInt(a[6]) : 25).start();
  }

  public int getPort()
  {
    return mServer.getAddress().getPort();
  }

  public void start()
  {
    mServer.start();
  }

  public void stop()
  {
    mServer.stop(0);
  }

  private void receive(HttpExchange ex) throws IOException
  {
    String id = ex.getRequestHeaders().getFirst("Message-Id");
    String options = String.valueOf(ex.getRequestHeaders().getFirst("Disposition-Notification-Options"));
    String receiptTo = ex.getRequestHeaders().getFirst("Receipt-Delivery-Option");
    String alg = options.contains("md5") && !options.contains("sha1") ? "md5" : "sha1";
    String disposition = "processed", mic = "";
    try
    {
      byte[] data = read(ex.getRequestBody()), micData = data;
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      boolean signed = false;
      // open the layers from the outside; the MIC is of the signed part, else of the inner entity
      for (String t = type.toLowerCase(); t.contains("pkcs7-mime") || t.startsWith("multipart/signed"); t = type.toLowerCase())
      {
        MimeBodyPart entity;
        if (t.contains("enveloped-data"))
        {
          RecipientInformation r = new CMSEnvelopedData(data).getRecipientInfos()
            .getRecipients().iterator().next();
          entity = new MimeBodyPart(new ByteArrayInputStream(r.getContent(new JceKeyTransEnvelopedRecipient(mKey).setProvider(BC))));
        }
        else if (t.contains("compressed-data"))
          entity = new MimeBodyPart(new ByteArrayInputStream(new CMSCompressedData(data).getContent(new ZlibExpanderProvider())));
        else
        {
          SMIMESigned s = new SMIMESigned(new MimeMultipart(new ByteArrayDataSource(data, type)));
          SignerInformation si = s.getSignerInfos().getSigners().iterator().next();
          if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(mSenderCert)))
            disposition = "processed/error: authentication-failed";
          entity = s.getContent();
        }
        if (!signed)
        {
          ByteArrayOutputStream b = new ByteArrayOutputStream();
          entity.writeTo(b);
          micData = b.toByteArray();
          signed = t.startsWith("multipart/signed");
        }
        type = entity.getContentType();
        data = read(entity.getInputStream());
      }
      mic = Base64.getEncoder().encodeToString(MessageDigest.getInstance(alg.equals("md5") ? "MD5" : "SHA-1").digest(micData));
      try (FileOutputStream out = new FileOutputStream(new File(mDir, id.replaceAll("[^\\w.-]", "_"))))
      {
        out.write(data);
      }
    }
    catch (Exception e)
    {
      disposition = "processed/error: unexpected-processing-error";
    }
    try
    {
      MimeMultipart mdn = mdn(id, ex.getRequestHeaders().getFirst("AS2-To"), mic + ", " + alg, disposition,
                              options.contains("pkcs7-signature"));
      // Only a mailto: Receipt-Delivery-Option gets an asynchronous MDN here; for any other value,
      // an http(s) URL included, this stub returns the MDN in the HTTP response, whereas a real
      // AS2 partner sends it to that URL as a separate request.
      if (receiptTo != null && receiptTo.startsWith("mailto:"))
      {
        Properties p = new Properties();
        p.put("mail.smtp.host", mSmtpHost);
        p.put("mail.smtp.port", "" + mSmtpPort);
        MimeMessage m = new MimeMessage(Session.getInstance(p));
        m.setFrom(new InternetAddress(receiptTo.substring(7)));
        m.setRecipients(Message.RecipientType.TO, receiptTo.substring(7));
        m.setSubject("MDN for message " + id);
        m.setContent(mdn);
        Transport.send(m);
        ex.sendResponseHeaders(200, -1);
      }
      else
      {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        mdn.writeTo(b);
        ex.getResponseHeaders().set("Content-Type", mdn.getContentType().replaceAll("\\s+", " "));
        ex.sendResponseHeaders(200, b.size());
        ex.getResponseBody().write(b.toByteArray());
      }
    }
    catch (Exception e)
    {
      ex.sendResponseHeaders(500, -1);
    }
    ex.close();
  }

  /** The MDN: a multipart/report, signed when asked. */
  private MimeMultipart mdn(String id, String to, String mic, String disposition, boolean sign) throws Exception
  {
    MimeMultipart report = new MimeMultipart("report; report-type=disposition-notification");
    MimeBodyPart text = new MimeBodyPart();
    text.setText("The message " + id + " has been received: " + disposition);
    report.addBodyPart(text);
    InternetHeaders h = new InternetHeaders();
    h.addHeader("Content-Type", "message/disposition-notification");
    h.addHeader("Content-Transfer-Encoding", "7bit");
    report.addBodyPart(new MimeBodyPart(h, ("Reporting-UA: AS2 partner stand-in\r\nOriginal-Recipient: rfc822; " + to
      + "\r\nFinal-Recipient: rfc822; " + to + "\r\nOriginal-Message-ID: " + id + "\r\nReceived-Content-MIC: " + mic
      + "\r\nDisposition: automatic-action/MDN-sent-automatically; " + disposition + "\r\n").getBytes("US-ASCII")));
    if (!sign)
      return report;
    MimeBodyPart part = new MimeBodyPart();
    part.setContent(report);
    SMIMESignedGenerator gen = new SMIMESignedGenerator();
    gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(BC).build("SHA256withRSA", mKey, mCert));
    gen.addCertificates(new JcaCertStore(Collections.singletonList(mCert)));
    return gen.generate(part);
  }

  private static byte[] read(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; )
      out.write(buf, 0, n);
    return out.toByteArray();
  }
}
