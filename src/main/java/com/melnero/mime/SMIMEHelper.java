/*
 * Wraps the Bouncy Castle S/MIME generators to turn a MimeMessage into a compressed, signed and/or
 * encrypted message, applying the steps in a fixed order where each step wraps the message
 * produced by the one before. The keystore and aliases stored by init are read when a signing or
 * encryption step builds its generator, so init must run before a build that signs or encrypts.
 * The same class computes a MIC header value by streaming a part's canonical bytes (CRLF line
 * endings) into a digest. A static initializer registers the "BC" provider and picks the package
 * prefix used to load CertStore classes by reflection when building the signer.
 */
package com.melnero.mime;

import com.melnero.security.DigestAlgorithm;
import com.melnero.security.EncryptionAlgorithm;
import com.melnero.security.KeyStoreUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMECompressedGenerator;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.util.encoders.Base64;

/**
 * This utility class serves as a helper/wrapper around Bouncy Castle API
 * for building S/MIME messages. It allows to generate encrypted, signed and 
 * compressed messages and also computes the Message-Integrity Check header.
 * 
 * <p>Uses the Bouncy Castle provider.
 *
 */
public class SMIMEHelper {

  /**
   * Keystore and key settings, all set only by init: publicKeyAlias names the recipient
   * certificate used by encrypt, and privateKeyAlias with privateKeyPasswd names the signer's key
   * and chain used by sign.
   */
  private KeyStore ks;
  private String publicKeyAlias;
  private String privateKeyAlias;
  private String privateKeyPasswd;

  /**
   * Bit flags combined with | into packagingFlag and tested by should; e.g. COMPRESS | SIGN = 6
   * compresses and signs but does not encrypt.
   */
  public static final int ENCRYPT = 1;
  public static final int SIGN = 2;
  public static final int COMPRESS = 4;

  static {
    try {
      // Registering the provider makes the "BC" name passed to MessageDigest.getInstance and the
      // generators resolvable; a failure is only printed, so later lookups by that name would then
      // throw.
      Security.addProvider(new BouncyCastleProvider());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // A version string containing "1.3" sets SSL_PROVIDER and the alternate CertStore package
    // prefix; any other version leaves SSL_PROVIDER null, which makes addSSLProvider do nothing.
    String vers = System.getProperty("java.version");
    if (vers.indexOf("1.3") != -1) {
      SSL_PROVIDER = "com.sun.net.ssl.internal.ssl.Provider";
      JCE_PROVIDER_PREFIX = "org.bouncycastle.jce.cert.";
    } else
      JCE_PROVIDER_PREFIX = "java.security.cert.";
  }

  /**
   * Only stores the references; nothing is checked until a generator is built, so a missing alias
   * or password surfaces as an exception from buildSMIMEMessage.
   */
  public void init(KeyStore keystore, String publicKeyAlias, String privateKeyAlias, String privateKeyPasswd) {
    this.publicKeyAlias = publicKeyAlias;
    this.privateKeyAlias = privateKeyAlias;
    this.privateKeyPasswd = privateKeyPasswd;
    this.ks = keystore;
  }

  /**
   * Applies compress, then sign, then encrypt, so the signature covers the compressed form and the
   * envelope covers the signed one. Inner steps use base64 only when useBase64 is true and ENCRYPT
   * is not requested; otherwise they use binary, and only the outer enveloped part follows
   * useBase64. Example: SIGN | ENCRYPT with useBase64 true signs with binary transfer encoding,
   * then encrypts with base64. With flag 0 the input message is returned as is.
   */
  public Message buildSMIMEMessage(MimeMessage msg, int packagingFlag, DigestAlgorithm digAlg, EncryptionAlgorithm encAlg, boolean useBase64) throws Exception {
    MimeMessage msg1;
    boolean useBase64_ = useBase64;
    if (useBase64) {
      useBase64_ = !should(ENCRYPT, packagingFlag);
    }
    if (should(COMPRESS, packagingFlag))
      msg1 = compress(msg, useBase64_);
    else
      msg1 = msg;
    if (should(SIGN, packagingFlag))
      msg1 = sign(msg1, digAlg, useBase64_);
    if (should(ENCRYPT, packagingFlag))
      msg1 = encrypt(msg1, encAlg, useBase64);
    return msg1;
  }


  /**
   * Hashes the part as written by writeMimeBodyPart (headers plus body), base64-encodes the digest
   * and appends ", SHA1" when the algorithm is SHA1 and ", MD5" for any other; null selects SHA1.
   */
  public String generateMICHeader(MimeBodyPart content, DigestAlgorithm micAlg) throws Exception {
    if (micAlg == null)
      micAlg = DigestAlgorithm.SHA1;
    MessageDigest dig = MessageDigest.getInstance(micAlg.getValue(), "BC");
    OutputStream digOut = new DigOutputStream(dig);
    writeMimeBodyPart(content, digOut);
    byte[] hash = dig.digest();
    byte[] base64MICValue = Base64.encode(hash);
    // Base64 output consists of ASCII characters only, so this decoding keeps every byte.
    String header = new String(base64MICValue, "ASCII");
    if (micAlg == DigestAlgorithm.SHA1)
      header += ", SHA1";
    else
      header += ", MD5";
    return header;
  }

  /**
   * Output sink that feeds each written byte into the digest and keeps nothing, so a part can be
   * hashed while streaming without buffering it.
   */
  private final static class DigOutputStream extends OutputStream {

    MessageDigest dig;

    public void write(byte[] b, int off, int len) throws IOException {
      dig.update(b, off, len);
    }

    public void write(int b) throws IOException {
      dig.update((byte) b);
    }

    public DigOutputStream(MessageDigest dig) {
      this.dig = dig;
    }
  }

  /**
   * Same pattern for a Signature; SignatureException is wrapped in IOException because
   * OutputStream.write may only throw IOException.
   */
  public static class SigOutputStream extends OutputStream {

    Signature sig;

    public void write(byte[] b, int off, int len) throws IOException {
      try {
        sig.update(b, off, len);
      }
      catch (SignatureException e) {
        throw new IOException("signature problem: " + e);
      }
    }

    public void write(int b) throws IOException {
      try {
        sig.update((byte) b);
      }
      catch (SignatureException e) {
        throw new IOException("signature problem: " + e);
      }
    }

    public SigOutputStream(Signature sig) {
      this.sig = sig;
    }
  }

  /**
   * Converts line endings to CRLF: a lone CR, a lone LF and a CR LF pair each become one CR LF.
   * lastb carries the previous byte across calls, so a pair split between two writes still yields
   * one newline.
   */
  private final static class CRLFOutputStream extends FilterOutputStream {

    public void write(int b) throws IOException {
      if (b == '\r')
        out.write(newline);
      else if (b == '\n') {
        // An LF right after a CR was already emitted as a newline by the CR branch, so it is
        // dropped.
        if (lastb != '\r')
          out.write(newline);
      } else
        out.write(b);
      lastb = b;
    }

    public void write(byte buf[]) throws IOException {
      write(buf, 0, buf.length);
    }

    /**
     * Copies runs of ordinary bytes in bulk and writes a newline in place of each break. Example:
     * "a\r\nb" writes "a", then CRLF, skips the LF because lastb is CR, then writes "b" from the
     * tail.
     */
    public void write(byte buf[], int offset, int len) throws IOException {
      int start = offset;
      // len now holds the exclusive end index instead of a count.
      len += offset;
      for (int i = start; i < len; i++) {
        if (buf[i] == '\r') {
          out.write(buf, start, i - start);
          out.write(newline);
          start = i + 1;
        } else if (buf[i] == '\n') {
          if (lastb != '\r') {
            out.write(buf, start, i - start);
            out.write(newline);
          }
          start = i + 1;
        }
        lastb = buf[i];
      }
      // Writes whatever follows the last line break.
      if (len - start > 0)
        out.write(buf, start, len - start);
    }

    public void writeln() throws IOException {
      out.write(newline);
    }

    public CRLFOutputStream(OutputStream os) {
      super(os);
    }

    private static byte newline[] = {
        '\r', '\n'
    };
    /**
     * -1 means no previous byte yet, so a leading LF is converted.
     */
    private int lastb = -1;
  }

  /**
   * Writes header strings, each terminated with CRLF; failures are rethrown as MessagingException.
   */
  private final static class LineOutputStream extends FilterOutputStream {

    public void writeln(String s) throws MessagingException {
      try {
        byte[] bytes = getBytes(s);
        out.write(bytes);
        out.write(newline);
      }
      catch (Exception ioex) {
        throw new MessagingException("IOException", ioex);
      }
    }

    public void writeln() throws MessagingException {
      try {
        out.write(newline);
      }
      catch (Exception ioex) {
        throw new MessagingException("IOException", ioex);
      }
    }

    /**
     * Keeps only the low 8 bits of each char, so characters above 0xFF lose their high bits.
     */
    private final static byte[] getBytes(String s) {
      char[] chars = s.toCharArray();
      int len = chars.length;
      byte[] bytes = new byte[len];

      int i = 0;
      while (i < len)
        bytes[i] = (byte)chars[i++];
      return bytes;
    }

    public LineOutputStream(OutputStream os) {
      super(os);
    }

    private static byte newline[] = {
        '\r', '\n'
    };
  }

  /**
   * For base64 or quoted-printable parts, writes every header line, a blank line, and the
   * still-encoded body with CRLF line endings. Any other part, including one with no
   * Content-Transfer-Encoding header, is written unchanged by MimeBodyPart.writeTo.
   * generateMICHeader digests this output.
   */
  public void writeMimeBodyPart(MimeBodyPart content, OutputStream out) throws IOException, MessagingException {
    String cte = null;
    // Only the first Content-Transfer-Encoding value is used, compared without regard to case.
    if (content.getHeader("Content-Transfer-Encoding") != null)
      cte = content.getHeader("Content-Transfer-Encoding")[0];

    if (cte == null || (
        !cte.equalsIgnoreCase("base64") &&
        !cte.equalsIgnoreCase("quoted-printable"))) {
      content.writeTo(out);
      out.flush();
      return;
    }

    // write out headers
    LineOutputStream outLine = new LineOutputStream(out);

    Enumeration e = content.getAllHeaderLines();
    while (e.hasMoreElements())
      outLine.writeln( (String) e.nextElement());
    // The empty line ends the header block, as MIME requires.
    outLine.writeln();
    outLine.flush();

    // write out body
    InputStream rawIn = content.getRawInputStream();

    // The body is read raw, still in its transfer encoding, and passed through CRLF conversion, so
    // the output has CRLF line endings whatever separators are stored.
    CRLFOutputStream outCRLF = new CRLFOutputStream(out);

    int c;
    byte[] buff = new byte[1024];
    // Copies in 1024-byte chunks until read returns -1.
    while ( (c = rawIn.read(buff, 0, buff.length)) != -1)
      outCRLF.write(buff, 0, c);
    outCRLF.flush();
  }

  /**
   * Same header format as the body-part overload, but hashes the bytes exactly as given, with no
   * line-ending conversion.
   */
  public String generateMICHeader(byte[] content, DigestAlgorithm micAlg) throws Exception {
    if (micAlg == null)
      micAlg = DigestAlgorithm.SHA1;
    MessageDigest dig = MessageDigest.getInstance(micAlg.getValue(), "BC");
    OutputStream out = new DigOutputStream(dig);
    out.write(content);
    byte[] hash = dig.digest();
    byte[] base64MICValue = Base64.encode(hash);
    String header = new String(base64MICValue, "ASCII");
    if (micAlg == DigestAlgorithm.SHA1)
      header += ", SHA1";
    else
      header += ", MD5";
    return header;
  }

  /**
   * Builds a multipart/signed from msg with the signer from getSignedGenerator and sets it as the
   * content of a new session-less message; saveChanges updates that message's headers to match the
   * new content.
   */
  private final MimeMessage sign(MimeMessage msg, DigestAlgorithm digAlg, boolean useBase64) throws Exception {
    MimeMessage msg1 = new MimeMessage( (Session) null);
    SMIMESignedGenerator signGen = getSignedGenerator(digAlg);
    if (!useBase64)
      signGen.setContentTransferEncoding("binary");
    // These headers are removed from the caller's message itself before it is wrapped; compress
    // and encrypt do the same.
    msg.removeHeader("Message-Id");
    msg.removeHeader("Mime-Version");
    MimeMultipart signedMP = signGen.generate(msg, "BC");
    msg1.setContent(signedMP, signedMP.getContentType());
    msg1.saveChanges();
    return msg1;
  }

  /**
   * Encrypts for the one recipient certificate under publicKeyAlias, with RC2 when no algorithm is
   * given; makeMessage turns the enveloped part into a message for the caller.
   */
  private final MimeMessage encrypt(MimeMessage msg, EncryptionAlgorithm encAlg, boolean useBase64) throws Exception {
    SMIMEEnvelopedGenerator envGen = getEnvelopedGenerator();
    if (encAlg == null)
      encAlg = EncryptionAlgorithm.RC2;
    msg.removeHeader("Message-Id");
    msg.removeHeader("Mime-Version");
    if (!useBase64)
      envGen.setContentTransferEncoding("binary");

    MimeBodyPart encryptBP = envGen.generate(msg, encAlg.getValue(), "BC");
    return makeMessage(encryptBP);
  }

  private final MimeMessage compress(MimeMessage msg, boolean useBase64) throws Exception {
    SMIMECompressedGenerator cmpGen = new SMIMECompressedGenerator();
    if (!useBase64)
      cmpGen.setContentTransferEncoding("binary");
    msg.removeHeader("Message-Id");
    msg.removeHeader("Mime-Version");
    // ZLIB is the only compression used.
    MimeBodyPart compressedBP = cmpGen.generate(msg, SMIMECompressedGenerator.ZLIB);
    return makeMessage(compressedBP);
  }

  /**
   * Turns an exception into a new Exception whose message is a stack trace; for an SMIMEException
   * the underlying exception's trace is used when there is one.
   */
  private final Exception makeXDException(Exception ex) {
    StringWriter buff = new StringWriter();
    PrintWriter pw = new PrintWriter(buff);
    if (ex instanceof SMIMEException) {
      SMIMEException smimeEx = (SMIMEException) ex;
      if (smimeEx.getUnderlyingException() != null)
        smimeEx.getUnderlyingException().printStackTrace(pw);
      else
        smimeEx.printStackTrace(pw);
    } else {
      ex.printStackTrace(pw);
    }
    pw.close();
    return new Exception(buff.toString());
  }

  /**
   * Throws a plain Exception naming the first missing item among keystore, alias and certificate;
   * the entry must be an X509Certificate for the cast to succeed.
   */
  private final SMIMEEnvelopedGenerator getEnvelopedGenerator() throws Exception {
    // todo: handle expired certs, CRLs, etc
    if (ks == null)
      throw new Exception("No keystore provided for encryption");
    if (publicKeyAlias == null)
      throw new Exception("No public key alias provided for encryption");
    Certificate pubCert = ks.getCertificate(publicKeyAlias);
    if (pubCert == null)
      throw new Exception("No certificate found for key alias \"" + publicKeyAlias + '"');

    SMIMEEnvelopedGenerator gen = new SMIMEEnvelopedGenerator();
    gen.addKeyTransRecipient( (X509Certificate) pubCert);
    return gen;
  }

  /**
   * Checks keystore, alias and password, then loads the chain and private key for privateKeyAlias
   * and adds a signer with chain[0] as its certificate and SHA1 when no digest is given. The chain
   * is also attached to the signature through a "Collection" CertStore created by reflection from
   * JCE_PROVIDER_PREFIX, so the class used follows the prefix chosen by the static initializer.
   */
  private final SMIMESignedGenerator getSignedGenerator(DigestAlgorithm digAlg) throws Exception {
    // todo: handle expired certs, CRLs, chain, etc

    if (ks == null)
      throw new Exception("No keystore provided for encryption");
    if (privateKeyAlias == null)
      throw new Exception("No private key alias provided for signing");
    if (privateKeyPasswd == null)
      throw new Exception("No password provided for accessing private key");
    Certificate[] chain = ks.getCertificateChain(privateKeyAlias);
    if (chain == null)
      throw new Exception("No certificate chain found for key alias \"" + privateKeyAlias + '"');

    PrivateKey privateKey = (PrivateKey) ks.getKey(privateKeyAlias, privateKeyPasswd.toCharArray());

    // array CertStore parameters
    ArrayList certList = new ArrayList();
    // Copied into a list because CollectionCertStoreParameters takes a Collection.
    for (int i = 0; i < chain.length; i++)
      certList.add(chain[i]);

    // using reflection to make sure we are JCE 1.0/1.2 independent
    Class clCollCertStoreParameters = Class.forName(JCE_PROVIDER_PREFIX + "CollectionCertStoreParameters");
    // classFor with false loads the array class and returns its element type, here
    // java.util.Collection; the result is cached in collectionClass for later calls.
    Class[] params = {
        collectionClass != null ? collectionClass : (collectionClass = classFor("[Ljava.util.Collection;", false))
    };

    Constructor certStoreParamsCtor = clCollCertStoreParameters.getConstructor(params);

    Object certStoreParameters = certStoreParamsCtor.newInstance(new Object[] {
        certList
    });

    //
    // boilerplate for signature...
    //
    DEREncodableVector     signedAttrs = new DEREncodableVector();
    SMIMECapabilityVector  caps = new SMIMECapabilityVector();

    caps.addCapability(SMIMECapability.dES_EDE3_CBC);
    caps.addCapability(SMIMECapability.rC2_CBC, 128);
    caps.addCapability(SMIMECapability.dES_CBC);

    signedAttrs.add(new SMIMECapabilitiesAttribute(caps));

    SMIMESignedGenerator gen = new SMIMESignedGenerator();
    if (digAlg == null)
      digAlg = DigestAlgorithm.SHA1;
    gen.addSigner(privateKey, (X509Certificate) chain[0],
                        digAlg.getValue());
    //
    // attach the certificate chain to the signature
    //

    Class clCertStore = Class.forName(JCE_PROVIDER_PREFIX + "CertStore");
    Class parcl = Class.forName(JCE_PROVIDER_PREFIX + "CertStoreParameters");
    // The array descriptor resolves to its element type, java.lang.String, cached in stringClass;
    // the three types match CertStore.getInstance(String, CertStoreParameters, String).
    Class[] getInstanceParamTypes = {
        stringClass != null ? stringClass : (stringClass = classFor("[Ljava.lang.String;", false)),
          parcl,
          stringClass != null ? stringClass : (stringClass = classFor("[Ljava.lang.String;", false))
    };
    Method getInstance = clCertStore.getMethod("getInstance", getInstanceParamTypes);
    // getInstance is static, so the receiver is null; the arguments are the store type, the
    // parameters and the provider name.
    Object certs = getInstance.invoke(null, new Object[] {
        "Collection", certStoreParameters, "BC"});

    Class cl = gen.getClass();
    // Looked up by reflection so the parameter type is whichever CertStore class was loaded above.
    Method add = cl.getMethod("addCertificatesAndCRLs", new Class[] {clCertStore});
    add.invoke(gen, new Object[] {certs});

    return gen;
  }

  static Class collectionClass;
  static Class stringClass;

  /**
   * True only when every bit of what is set in userFlag; e.g. what = SIGN (2) with userFlag 6
   * gives 2 & 6 = 2, true, while userFlag 5 gives 0, false.
   */
  private final boolean should(int what, int userFlag) {
    return (what & userFlag) == what;
  }

  /**
   * Moves a generated body part into a new session-less message that shares its data handler and
   * gets every header except Content-Description.
   */
  private final MimeMessage makeMessage(MimeBodyPart mbp) throws Exception {
    MimeMessage msg = new MimeMessage( (Session) null);
    Enumeration e = mbp.getAllHeaders();
    msg.setDataHandler(mbp.getDataHandler());
    while (e.hasMoreElements()) {
      Header hdr = (Header) e.nextElement();
      if (hdr.getName().equalsIgnoreCase("Content-Description"))
        continue;
      msg.setHeader(hdr.getName(), hdr.getValue());
    }
    msg.saveChanges();
    return msg;
  }

  /**
   * Set only by the static initializer when the version string contains "1.3"; null otherwise.
   */
  private static String SSL_PROVIDER;

  private static String JCE_PROVIDER_PREFIX;

  /**
   * Demonstration run: builds a binary application/EDIFACT attachment message, compresses and
   * signs it with a key from a PKCS12 keystore (no encryption, so no public alias is given), moves
   * the result onto a message with sender, recipient and subject, prints it and sends it over
   * SMTP.
   */
  public static void main(String[] argv) throws Exception {


    MimeMessage msg = new MimeMessage( (Session) null);

    msg.setContent("UNA:+.? 'UNB+UNOA:1+cyclone:ZZ+partnerAS1:ZZ+961007:2013+000000003+AAA:AA+1A+1++123456789+1'UNH+000050001+ORDERS:00D:94B:UN+23X232323232EC+1:C'BGM+105:161:136:PURCHASE ORDER+1A+9+NA'DTM+11:071096:2'PAI+2:44:11:107:11:5'ALI+UK+8+21+22+11'IMD+B+3+123-ABC:35'LIN+1+18+1:CV:110:108+1+67+I'LIN+2+18+1:CV:110:108+1+67+I'LIN+3+18+1:CV:110:108+1+67+I'LIN+4+18+1:CV:110:108+1+67+I'LIN+5+18+1:CV:110:108+1+67+I'LIN+6+18+1:CV:110:108+1+67+I'LIN+7+18+1:CV:110:108+1+67+I'LIN+8+18+1:CV:110:108+1+67+I'LIN+9+18+1:CV:110:108+1+67+I'LIN+10+18+1:CV:110:108+1+67+I'LIN+11+18+1:CV:110:108+1+67+I'LIN+12+18+1:CV:110:108+1+67+I'LIN+13+18+1:CV:110:108+1+67+I'LIN+14+18+1:CV:110:108+1+67+I'LIN+15+18+1:CV:110:108+1+67+I'LIN+16+18+1:CV:110:108+1+67+I'LIN+17+18+1:CV:110:108+1+67+I'LIN+18+18+1:CV:110:108+1+67+I'LIN+19+18+1:CV:110:108+1+67+I'LIN+20+18+1:CV:110:108+1+67+I'LIN+21+18+1:CV:110:108+1+67+I'LIN+22+18+1:CV:110:108+1+67+I'LIN+23+18+1:CV:110:108+1+67+I'LIN+24+18+1:CV:110:108+1+67+I'LIN+25+18+1:CV:110:108+1+67+I'PIA+2+123-EFG:CV:190:104'MEA+AAJ+CHN:7:8:JJHJHGJG+THG:2323.90:1122:767756+RR'QTY+164:4243234242:232'ALI+JA+8+20'UNS+S'MOA+109:23321:UK:6:2'UNT+38+000050001'UNZ+1+000000003'".getBytes(),
                 "application/EDIFACT; name=e2_sample_edifact.edi");

    msg.setHeader("Content-Transfer-Encoding", "binary");
    msg.setHeader("Content-Disposition", "attachment; filename=e2_sample_edifact.edi");
    msg.saveChanges();

    SMIMEHelper util = new SMIMEHelper();
    KeyStore store = KeyStoreUtil.getKeyStore(
        "d:\\temp\\thawte.pfx", "PKCS12", "KEYSTORE_PASSWORD");

    util.init(store, null, "b5f6f7c10f1f18516ba797f96c506eb9_2f9fa6d2-8702-49ff-9b2e-2f5d9965fced", "KEYSTORE_PASSWORD");
    Message msg1 = util.buildSMIMEMessage(msg, COMPRESS | SIGN,
                                          DigestAlgorithm.SHA1, null, true);
    // Obtain the default mail session
    Properties props = System.getProperties();

    props.put("mail.smtp.host", "smtp.example");
    Session session = Session.getDefaultInstance(props, null);

    // Create a message
    Address fromUser = new InternetAddress("sender@mail.example");
    Address toUser = new InternetAddress("recipient@mail.example");

    MimeMessage body = new MimeMessage(session);
    body.setFrom(fromUser);
    body.setRecipient(Message.RecipientType.TO, toUser);
    body.setSubject("example encrypted message");
    // setHeader replaces any existing header of the same name, so the Content-Type and other
    // headers produced by signing override those set by setContent.
    body.setContent(msg1.getContent(), msg1.getContentType());
    Enumeration e = msg1.getAllHeaders();
    while (e.hasMoreElements()) {
      Header hdr = (Header) e.nextElement();
      body.setHeader(hdr.getName(), hdr.getValue());
    }

    body.saveChanges();
    body.writeTo(System.out);
   Transport.send(body);
  }

/**
 * Replaces every character that is not a legal Java identifier
 * part with the '_' character (one replacement per character).
 *
 */
public static String canonicalizeString(String str) {
    // Example: "a-b.c" becomes "a_b_c".
    StringBuffer buff = new StringBuffer();
    for (int i = 0; i < str.length(); i++) {
        char c = str.charAt(i);
        if (!Character.isJavaIdentifierPart(c))
            buff.append('_');
        else
            buff.append(c);
    }
    return buff.toString();
  }

  /**
   * Registers the provider class named by SSL_PROVIDER; returns without effect when the static
   * initializer left it null.
   */
  public static void addSSLProvider() throws Exception {
    if (SSL_PROVIDER == null)
      return;
    Class cl = Class.forName(SSL_PROVIDER);
    Provider providerObj = (Provider) cl.newInstance();
    Security.addProvider(providerObj);
  }

  /**
   * With direct false, s must name an array class and its element type is returned, e.g.
   * "[Ljava.lang.String;" gives String. A missing class is rethrown as NoClassDefFoundError, an
   * unchecked error, so callers need no catch.
   */
  static Class classFor(String s, boolean direct) {
    try {
      Class c = Class.forName(s);
      if (!direct)
        c = c.getComponentType();
      return c;
    }
    catch (ClassNotFoundException e) {
      String message = e.getMessage();
      throw new NoClassDefFoundError(message);
    }
  }

}
