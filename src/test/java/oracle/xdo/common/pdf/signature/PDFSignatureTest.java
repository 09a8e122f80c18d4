/*
 * Signs PDFs with a PKCS#12 key generated into a JUnit temporary folder, then reopens the output
 * with PDFSignature and checks its single signature field. The checks cover the signed byte range,
 * the signer certificate against trusted and untrusted certificate lists, and the effect of one
 * changed byte. Signing goes through PDFSignatureUtil with properties, or through PDFSignature on
 * streams. One signature made with PDFBox and Bouncy Castle checks that detached CMS signatures
 * from elsewhere verify too. Each test calls the key helper, which leaves signer.p12 next to the
 * certificate file it returns.
 */
package oracle.xdo.common.pdf.signature;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import oracle.xdo.common.pdf.util.TestPDFs;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFSignatureTest {
  @TempDir File dir;

  /**
   * Creates name.p12 under the password secret and writes the DER-encoded certificate to name.cer,
   * returning the .cer file; tests pass that file as a trusted root and the .p12 path as the
   * signing key.
   */
  private File key(String name, String cn) throws Exception {
    PKCS12Util u = new PKCS12Util("secret", new File(dir, name + ".p12").getPath());
    assertTrue(u.generatePKCS12(cn, "QA", "Example", "qa@example.com", "US"));
    File cer = new File(dir, name + ".cer");
    Files.write(cer.toPath(), u.getCertificate().getJCACertificate().getEncoded());
    return cer;
  }

  /**
   * Requires exactly one signature field whose range covers the whole file, so a signature that
   * leaves bytes out fails here before any verification.
   */
  private SignatureField field(File pdf) throws Exception {
    PDFSignature v = new PDFSignature(pdf.getPath());
    v.init();
    SignatureFields fs = v.getSignatureFields();
    assertEquals(1, fs.getSignatureFieldNames().size());
    String name = (String)fs.getSignatureFieldNames().get(0);
    assertTrue(fs.coverWholeDocument(name));
    return fs.getSignatureField(name);
  }

  @Test
  void signsAndVerifies() throws Exception {
    File cert = key("signer", "Test Signer");
    File other = key("other", "Someone Else");
    Properties p = new Properties();
    p.setProperty("signature-pkcs12-password", "secret");
    p.setProperty("signature-pkcs12-path", new File(dir, "signer.p12").getPath());
    p.setProperty("signature-field-location", "top-left");
    File signed = new File(dir, "signed.pdf");
    PDFSignatureUtil.applySignature(TestPDFs.make(new File(dir, "in.pdf"), "Contract").getPath(),
        signed.getPath(), p);
    // ISO-8859-1 maps each byte to one char, so an index found in this string is a byte offset in
    // the file, which the tampering step below relies on.
    String pdf = new String(Files.readAllBytes(signed.toPath()), "ISO-8859-1");
    assertTrue(pdf.contains("/SubFilter /adbe.x509.rsa_sha1"));
    assertEquals("Contract", TestPDFs.text(signed, ""));

    SignatureField f = field(signed);
    assertTrue(f.verifyDocument());
    Vector trusted = new Vector();
    trusted.add(cert);
    // verifyCertificates takes a Vector of certificate files; the signer's own self-signed
    // certificate serves as the trusted root.
    assertTrue(f.verifyCertificates(trusted, null));
    Vector untrusted = new Vector();
    untrusted.add(other);
    // Only the other key's certificate is trusted, so the check throws rather than returning
    // false.
    assertThrows(NotVerifiedAgainstTrustedRoot.class, () -> field(signed).verifyCertificates(untrusted, null));

    // a changed byte in the signed range breaks the signature
    try (RandomAccessFile raf = new RandomAccessFile(signed, "rw")) {
      // Points at the character after the opening bracket, so the first letter inside (test)
      // becomes X and the file length stays the same.
      raf.seek(pdf.indexOf("(test)") + 1);
      raf.write('X');
    }
    assertFalse(field(signed).verifyDocument());
  }

  @Test
  void signsDocumentWithoutInfo() throws Exception {
    key("signer", "Test Signer");
    Properties p = new Properties();
    p.setProperty("signature-pkcs12-password", "secret");
    p.setProperty("signature-pkcs12-path", new File(dir, "signer.p12").getPath());
    File in = new File(dir, "in.pdf");
    try (PDDocument d = new PDDocument()) { // no document information dictionary
      d.addPage(new org.apache.pdfbox.pdmodel.PDPage());
      d.save(in);
    }
    File signed = new File(dir, "signed.pdf");
    PDFSignatureUtil.applySignature(in.getPath(), signed.getPath(), p);
    // verifyDocument takes no trust list; only the signed range and its digest are checked.
    assertTrue(field(signed).verifyDocument());
  }

  @Test
  void signsStreamToOutputStream() throws Exception {
    key("signer", "Test Signer");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    PDFSignature s;
    try (InputStream in = new FileInputStream(TestPDFs.make(new File(dir, "in.pdf"), "Contract"))) {
      s = new PDFSignature(in, out);
      // Scratch files go to the JUnit folder; this is set before init.
      s.setConfig("system-temp-dir", dir.getPath());
      s.init("secret", new File(dir, "signer.p12").getPath());
    }
    // sign below refers to the field by the same name, Sig, added on page 1 at the upper-left
    // position.
    assertTrue(s.addSignatureField(1, PDFSignature.PDF_SIGNFIELD_UPPER_LEFT, "Sig", -1, -1));
    assertTrue(s.sign("Sig"));
    // cleanup runs after sign and before the bytes collected in out are written to signed.pdf.
    s.cleanup();
    File signed = new File(dir, "signed.pdf");
    Files.write(signed.toPath(), out.toByteArray());
    assertEquals("Contract", TestPDFs.text(signed, ""));
    assertTrue(field(signed).verifyDocument());
  }

  @Test
  void verifiesDocumentAfterCertificates() throws Exception {
    File cert = key("signer", "Test Signer");
    Properties p = new Properties();
    p.setProperty("signature-pkcs12-password", "secret");
    p.setProperty("signature-pkcs12-path", new File(dir, "signer.p12").getPath());
    p.setProperty("signature-field-location", "top-left");
    File signed = new File(dir, "signed.pdf");
    PDFSignatureUtil.applySignature(TestPDFs.make(new File(dir, "in.pdf"), "Contract").getPath(),
        signed.getPath(), p);
    SignatureField f = field(signed);
    Vector trusted = new Vector();
    trusted.add(cert);
    assertTrue(f.verifyCertificates(trusted, null));
    // the same field, checked the other way round
    assertTrue(f.verifyDocument());
  }

  @Test
  void verifiesDetachedPKCS7Signature() throws Exception {
    File cert = key("signer", "Test Signer");
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(dir, "signer.p12"))) {
      ks.load(in, "secret".toCharArray());
    }
    // The first alias supplies both the private key and its certificate.
    String alias = ks.aliases().nextElement();
    PrivateKey pk = (PrivateKey)ks.getKey(alias, "secret".toCharArray());
    X509Certificate x = (X509Certificate)ks.getCertificate(alias);
    File signed = new File(dir, "pkcs7.pdf");
    // signed by another program: SHA-1 CMS signed data with the certificate
    try (PDDocument d = Loader.loadPDF(TestPDFs.make(new File(dir, "in.pdf"), "Contract"));
         FileOutputStream out = new FileOutputStream(signed)) {
      PDSignature s = new PDSignature();
      s.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
      s.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
      // PDFBox calls this with the bytes of the signed byte range and places the returned DER
      // bytes in the signature's contents.
      d.addSignature(s, content -> {
        try {
          CMSSignedDataGenerator g = new CMSSignedDataGenerator();
          g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
              .build(new JcaContentSignerBuilder("SHA1withRSA").build(pk), x));
          g.addCertificates(new JcaCertStore(Collections.singletonList(x)));
          // false asks for detached signed data: the content is not encapsulated, only its digest
          // is signed.
          return g.generate(new CMSProcessableByteArray(content.readAllBytes()), false).toASN1Structure().getEncoded("DER");
        } catch (Exception e) {
          throw new IOException(e);
        }
      });
      // saveIncremental appends the signed revision after the original bytes, and this is when the
      // lambda above runs.
      d.saveIncremental(out);
    }
    SignatureField f = field(signed);
    assertTrue(f.verifyDocument());
    Vector trusted = new Vector();
    trusted.add(cert);
    assertTrue(f.verifyCertificates(trusted, null));
  }
}
