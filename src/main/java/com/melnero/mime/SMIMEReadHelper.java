/*
 * Unwraps the S/MIME layers of a received MIME body part: it decrypts enveloped data, inflates
 * compressed data and checks the signatures of multipart/signed parts, then examines each
 * unwrapped part again until one is neither pkcs7-mime nor multipart/signed. The constructor sets
 * the logger, the directory for untrusted certificates and the defaults. init must run before
 * process, because it supplies the keystore, the private key alias, the recipient id used to find
 * this key in enveloped data, and the trust tester built from the same keystore. While unwrapping,
 * the handlers store a digest header in the shared mic field, which getMIC returns afterwards.
 */
package com.melnero.mime;

import com.cydetia.common.ILogger;
import com.melnero.security.DigestAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.util.encoders.Base64;


/**
 * Holds per-instance state (keystore, key alias, recipient id, last MIC), so one instance serves
 * one keystore and its mic reflects only the most recent process call.
 */
public class SMIMEReadHelper
{
    /**
     * Failure categories carried by every SMIMEHelperException thrown here, so callers can tell
     * decryption, trust, signature, decompression and other errors apart.
     */
    public static final int DECRYPTION_FAILED        = 0;
    public static final int AUTHENTICATON_FAILED     = 1;
    public static final int INTEGRITY_CHECK_FAILED   = 2;
    public static final int DECOMPRESSION_FAILED     = 3;
    public static final int UNEXPECTED_PROCESSING_ERROR = 4;

    /**
     * Used to put the "trimmed" notice on its own line in the truncated debug dumps.
     */
    private static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Maps a signer's digest algorithm OID to the name appended to the received MIC and used to
     * detect MD5; only these two OIDs are mapped.
     */
    private static final Map code2Alg = new HashMap();

    /**
     * Package prefix from which CertStore, CertSelector and related classes are loaded by
     * reflection; the static block picks it from the running Java version.
     */
    private static String      JCE_PROVIDER_PREFIX;

    /**
     * Upper bound in bytes on how much decoded content is written to the debug log; 0 or less
     * turns the dumps off.
     */
    private int     dataDebugMaxSize;

    /**
     * Gates the MIC calculation in handleCompressed only; the enveloped and signed handlers do not
     * read it.
     */
    private boolean calculateMIC;

    private KeyStore       ks;
    private String         storePasswd;
    private String         publicKeyAlias;
    private String     privateKeyAlias;
    private String         privateKeyPasswd;
    private TrustTester    trustTester;
    private ILogger        logger;
    private String         certStore;
    /**
     * Issuer and serial number of the certificate for privateKeyAlias, set by init and used to
     * pick this key's entry out of the enveloped data's recipient list.
     */
    private RecipientId    recId;

    /**
     * Digest algorithm for every MIC this class computes on its own initiative; the fallback check
     * in handleSigned may compute with the sender's algorithm instead.
     */
    private DigestAlgorithm micAlg;
    /**
     * Overwritten by each layer that computes a MIC, so after nested layers it holds the value
     * from the last such layer.
     */
    private String mic;

    /**
     * Returns null until process has reached a layer that computes a MIC.
     */
    public String getMIC() { return mic; }

    /**
     * Lazily filled caches of the Collection and String classes used as reflective parameter types
     * in getCertFromKeyStore.
     */
    static Class cachedCollectionClass;
    static Class cachedStringClass;

    static
    {
        code2Alg.put("1.3.14.3.2.26", "SHA1");
        code2Alg.put("1.2.840.113549.2.5", "MD5");

        try {
            // Registering Bouncy Castle makes the "BC" provider name available to the decryption,
            // signature and certificate store calls below; a failure is only printed, and those
            // later calls would then fail.
            Security.addProvider(new BouncyCastleProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String vers = System.getProperty("java.version");
        // Runtimes whose version contains "1.3" take the CertStore classes from the Bouncy Castle
        // package; all others use the java.security.cert package.
        if (vers.indexOf("1.3") != -1) // if the current JRE is 1.3.x
        {
            JCE_PROVIDER_PREFIX = "org.bouncycastle.jce.cert.";
        } // if (vers.indexOf("1.3") != -1)
        else
        {
            JCE_PROVIDER_PREFIX = "java.security.cert.";
        } // else
    }

    /**
     * Must be called before process. The same keystore supplies the decryption key and, through
     * TrustTester, the trust anchors for signer chains. A failure inside the TrustTester
     * constructor surfaces as an IllegalStateException, not an SMIMEHelperException.
     */
    public void init(KeyStore   keystore,
                     String     storePasswd,
                     String     publicKeyAlias,
                     String     privateKeyAlias,
                     String privateKeyPasswd) throws SMIMEHelperException
    {
        this.storePasswd      = storePasswd;
        this.publicKeyAlias   = publicKeyAlias;
        this.privateKeyAlias  = privateKeyAlias;
        this.privateKeyPasswd = privateKeyPasswd;

        ks = keystore;

        trustTester = new TrustTester(ks);

        // A null key password falls back to the store password.
        if (privateKeyPasswd == null)
        {
            this.privateKeyPasswd = storePasswd;
        }

            // no alias given: use the first key entry in the keystore
            if (privateKeyAlias == null)
            {
                try
                {
                    // Takes the first key entry in the keystore's alias enumeration order;
                    // certificate-only entries are skipped.
                    for (Enumeration e = ks.aliases(); e.hasMoreElements(); )
                    {
                        String alias = (String) e.nextElement();
                        if (ks.isKeyEntry(alias))
                        {
                            this.privateKeyAlias = alias;
                            break;
                        }
                    }
                }
                catch (KeyStoreException kse)
                {
                    throw new SMIMEHelperException("Problem while reading the keystore:"+kse,UNEXPECTED_PROCESSING_ERROR);
                }
            }

        // Reached when no alias was given and the keystore holds no key entry.
        if (this.privateKeyAlias == null)
        {
            throw new SMIMEHelperException("Can't find a private key in keystore", UNEXPECTED_PROCESSING_ERROR);
        }

        logger.debug("SMIMEReadHelper prepared to decrypting message using key alias \"" + this.privateKeyAlias + '"');

        X509Certificate cert = null;
        try
        {
            // The recipient id is built from this certificate, so it must belong to the same alias
            // as the private key used in handleEnveloped.
            cert = (X509Certificate) ks.getCertificate(this.privateKeyAlias);
            if (cert == null)
            {
                throw new SMIMEHelperException("No certificate found for key alias " + this.privateKeyAlias, UNEXPECTED_PROCESSING_ERROR);
            }
            recId = new RecipientId();
            recId.setSerialNumber(cert.getSerialNumber());
            recId.setIssuer(cert.getIssuerX500Principal().getEncoded());
        }
        catch (Exception e)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Problem getting certificate: "+e,UNEXPECTED_PROCESSING_ERROR);
        }
    }

    /**
     * Recursive dispatcher: each handler returns the unwrapped inner part, which is processed
     * again. For example, an enveloped part that decrypts to multipart/signed goes through
     * handleEnveloped, then handleSigned, and the signed content (say text/plain) is returned by
     * the final else branch. Parts of any other type, including pkcs7-mime with an smime-type
     * other than the two handled, are returned unchanged.
     */
    public MimeBodyPart process( MimeBodyPart obj ) throws SMIMEHelperException
    {
        Object content = null;
        String type = null;
        ContentType contentType = null;
        try
        {
            content = obj.getContent();
            type = obj.getContentType();
            contentType = new ContentType(type);
        }
        catch (Exception e)
        {
            logger.error("SMIMEReadHelperError extracting content type out of MimeBodyPart +"+obj, e);
            throw new SMIMEHelperException("SMIMEReadHelper Error extracting content type out of MimeBodyPart +"+obj+": "+e,UNEXPECTED_PROCESSING_ERROR);
        }

        // Base type and smime-type are lowercased so the comparisons below are case-insensitive.
        String base = contentType.getBaseType().toLowerCase();
        String smimeType = contentType.getParameter("smime-type");
        if (smimeType != null)
        {
            smimeType = smimeType.toLowerCase();
        }

        // Rejecting a missing smime-type here also keeps the equals calls below from being made on
        // null.
        if (base.equals("application/pkcs7-mime") && smimeType == null)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Bad content-type: "+type+"; smime-type value missing", UNEXPECTED_PROCESSING_ERROR);
        }

        if (base.equals("application/pkcs7-mime") && smimeType.equals("enveloped-data"))
        {
            // The content object depends on the JavaMail data handler, so both a stream and a byte
            // array are accepted.
            if (content instanceof InputStream)
            {
                MimeBodyPart mbp = handleEnveloped((InputStream) content);
                return process(mbp);
            }
            else if (content instanceof byte[])
            {
                MimeBodyPart mbp = handleEnveloped(new ByteArrayInputStream((byte[]) content));
                return process(mbp);
            }
            else
            {
                throw new SMIMEHelperException("SMIMEReadHelper Content-type: application/pkcs7-mime; smime-type=enveloped-data; expecting InputStream; got "+content.getClass().getName(), UNEXPECTED_PROCESSING_ERROR);
            }
        }
        else if (base.equals("application/pkcs7-mime") && smimeType.equals("compressed-data"))
        {
            if (content instanceof InputStream)
            {
                MimeBodyPart mbp = handleCompressed((InputStream) content);
                return process(mbp);
            }
            else if (content instanceof byte[])
            {
                MimeBodyPart mbp = handleCompressed(new ByteArrayInputStream((byte[]) content));
                return process(mbp);
            }
            else
            {
                throw new SMIMEHelperException("SMIMEReadHelper Content-type: application/pkcs7-mime; smime-type=compressed-data; expecting InputStream; got "+content.getClass().getName(),UNEXPECTED_PROCESSING_ERROR);
            }
        }
        else if ( base.equals("multipart/signed"))
        {
            // Only a parsed MimeMultipart can be handed to SMIMESigned.
            if (content instanceof MimeMultipart)
            {
                MimeBodyPart mbp = handleSigned((MimeMultipart) content);
                return process(mbp);
            }
            else
            {
                throw new SMIMEHelperException("SMIMEReadHelper Content-type: multipart/signed; expecting multipart; got "+content,UNEXPECTED_PROCESSING_ERROR);
            }
        }
        else
        {
            return obj;
        }
    }

    /**
     * Parses the CMS enveloped data, finds this key's recipient entry, decrypts it with the Bouncy
     * Castle provider and parses the result as a MIME body part. Every failure here is reported as
     * DECRYPTION_FAILED.
     */
    private final MimeBodyPart handleEnveloped( InputStream content) throws SMIMEHelperException
    {
        logger.debug("SMIMEReadHelper Decrypting S/MIME enveloped mime-message...");

        CMSEnvelopedData envData = null;
        try
        {
            envData = new CMSEnvelopedData(content);
        }
        catch (CMSException ex)
        {
            // When the CMS exception wraps a cause, the cause is put in the message, as it usually
            // says more than the wrapper.
            if (ex.getUnderlyingException() != null)
            {
                throw new SMIMEHelperException("SMIMEReadHelper Problem decrypting message: "+ex.getUnderlyingException(), DECRYPTION_FAILED);
            }
            else
            {
                throw new SMIMEHelperException("SMIMEReadHelper Problem decrypting message: "+ex, DECRYPTION_FAILED);
            }
        }
        catch (Exception ex)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Problem decrypting message: "+ex,DECRYPTION_FAILED);
        }

        RecipientInformationStore  recipients = envData.getRecipientInfos();
        // A null result means the message was not encrypted for the certificate chosen in init.
        RecipientInformation       recipient  = recipients.get(recId);
        if (recipient == null)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Unable to decrypt the data using private keystore alias \"" + privateKeyAlias + '"', DECRYPTION_FAILED);
        }

        byte[] rawContent=null;
        MimeBodyPart decryptedBP=null;
        try
        {
            // The key is read with the key password, or the store password if init received none.
            Key key = ks.getKey(privateKeyAlias, privateKeyPasswd.toCharArray());
            rawContent = recipient.getContent(key, "BC");

            decryptedBP = SMIMEUtil.toMimeBodyPart(rawContent);
        }
        catch(Exception ex)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Problem decrypting message: "+ex, DECRYPTION_FAILED);
        }


        // writing out the decrypted data
        if (logger.isInfoEnabled() && dataDebugMaxSize > 0)
        {
            byte[] data = null;
            try
            {
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                decryptedBP.writeTo(buff);
                data = buff.toByteArray();
                // With the default limit, a 10000-byte part logs only its first 4096 bytes,
                // decoded in the platform charset, followed by the trimmed notice.
                if (dataDebugMaxSize < data.length)
                {
                    logger.debug("SMIMEReadHelper Decrypted data is: "+(new String(data, 0, dataDebugMaxSize))+NEWLINE+"....... trimmed; Data Debug Threshhold ("+dataDebugMaxSize+" bytes) exceeded ........");
                }
                else
                {
                    logger.debug("SMIMEReadHelper Decrypted data is: "+(buff.toString()));
                }
            } // try
            catch (Exception e)
            {
                // failures while dumping debug data are ignored
            } // catch(Exception e)
        }
        // The MIC is only computed here when the decrypted part is the innermost layer; a null or
        // unparsable Content-Type counts as innermost. If another pkcs7-mime or multipart/signed
        // layer follows, that layer's handler sets mic instead.
        String contType = getBaseContType(decryptedBP,"Content-Type");
        if(	contType==null ||
            ! (contType.equalsIgnoreCase("application/pkcs7-mime") ||
               contType.equalsIgnoreCase("multipart/signed")))
        {
            // innermost layer reached: calculate the MIC over the decrypted data
            SMIMEHelper util = new SMIMEHelper();
            try
            {
                // The digest covers the raw decrypted bytes, headers of the inner part included.
                mic = util.generateMICHeader(rawContent, micAlg);
            }
            catch (Exception e)
            {
                logger.error("SMIMEReadHelper error generating MIC over decrypted data",e);
                throw new SMIMEHelperException("SMIMEReadHelper Problem generating MIC over decrypted data: "+e, UNEXPECTED_PROCESSING_ERROR);
            }
            logger.debug("SMIMEReadHelper  MIC over decrypted data is " + mic);
        }

        return decryptedBP;
    }

    /**
     * Computes the MIC over the signed content, then checks every signer: it finds the signer's
     * certificate in the message (checking its chain against the trust store) or in the keystore,
     * and verifies the signature. Any signer that fails throws. If all pass, the content part is
     * returned for further processing.
     */
    private final MimeBodyPart handleSigned(MimeMultipart multipart) throws SMIMEHelperException
    {
        logger.debug("SMIMEReadHelper Reading S/MIME signed mime-message...");

        SMIMESigned s = null;

        try
        {
            s = new SMIMESigned(multipart);
        }
        catch (CMSException ex)
        {
            if (ex.getUnderlyingException() != null)
                throw new SMIMEHelperException("SMIMEReadHelper Problem reading signed message: "+ex.getUnderlyingException(), UNEXPECTED_PROCESSING_ERROR);
            else
                throw new SMIMEHelperException("SMIMEReadHelper Problem reading signed message: "+ex, UNEXPECTED_PROCESSING_ERROR);
        }
        catch (Exception ex)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Problem reading signed message: "+ex, UNEXPECTED_PROCESSING_ERROR);
        }

        //
        // extract the content
        //
        MimeBodyPart    content = s.getContent();

        MimeBodyPart   mPart = null;

        // The content part is the first part of the multipart/signed; both the MIC and the
        // fallback signature check work on it.
        mPart = content;

        logger.debug("SMIMEReadHelper Calculating MIC over the content part of multipart/signed");
        SMIMEHelper util = new SMIMEHelper();
        try
        {
            // This MIC is computed before any signature check and regardless of calculateMIC.
            mic = util.generateMICHeader(mPart, micAlg);
        }
        catch (Exception e)
        {
            logger.error("SMIMEReadHelper Problem Calculating MIC error",e);
            throw new SMIMEHelperException("SMIMEReadHelper Problem calculating MIC: "+e, UNEXPECTED_PROCESSING_ERROR);
        }
        logger.debug("SMIMEReadHelper Calculated MIC is: "+mic);

        if (logger.isInfoEnabled() && dataDebugMaxSize > 0)
        {
            byte[] data = null;
            try
            {
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                mPart.writeTo(buff);
                data = buff.toByteArray();
                if (dataDebugMaxSize < data.length)
                {
                    logger.debug("SMIMEReadHelper The content part of the multipart/signed is: "+(new String(data, 0, dataDebugMaxSize))+NEWLINE+"....... trimmed; Data Debug Threshhold ("+dataDebugMaxSize+" bytes) exceeded ........");
                }
                else
                {
                    logger.debug("SMIMEReadHelper The content part of the multipart/signed is: "+(buff.toString()));
                }
            } // try
            catch (Exception e)
            {
                // failures while dumping debug data are ignored
            } // catch(Exception e)
        }

        Object certs = null;
        Method method = null;
        try
        {
            // The CertStore method is found by reflection so the same code works with whichever
            // package JCE_PROVIDER_PREFIX names; certs is the store of certificates carried in the
            // message.
            Class clCertStore = Class.forName(JCE_PROVIDER_PREFIX+"CertStore");
            Class clCertSelector = Class.forName(JCE_PROVIDER_PREFIX+"CertSelector");
            method = clCertStore.getMethod("getCertificates", new Class[]{clCertSelector});
            certs = s.getCertificatesAndCRLs("Collection", "BC");
        }
        catch(Exception ex)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Problem reading the signature: "+ex, UNEXPECTED_PROCESSING_ERROR);
        }


        SignerInformationStore signers = s.getSignerInfos();
        Collection c = signers.getSigners();
        Iterator it = c.iterator();


        while (it.hasNext())
        {
            SignerInformation signer = (SignerInformation) it.next();
            String receivedMIC = null;
            // SHA1 is assumed unless the signer's digest OID maps to MD5.
            DigestAlgorithm receivedMICAlg = DigestAlgorithm.SHA1;
            // When the signer has a signed messageDigest attribute, the sender's digest is turned
            // into a MIC string for the fallback comparison after a failed verification.
            if ( signer.getSignedAttributes() != null && signer.getSignedAttributes().get(CMSAttributes.messageDigest) != null)
            {
                try {

                    Attribute dig = signer.getSignedAttributes().get(CMSAttributes.messageDigest);

                    byte[]                  signedHash = ((ASN1OctetString)dig.getAttrValues().getObjectAt(0)).getOctets();
                    byte[] base64MICValue = Base64.encode(signedHash);

                    // Formats the sender's digest as base64, then ", " and the algorithm name, the
                    // form the comparison with mic1 below relies on.
                    receivedMIC = new String(base64MICValue, "ASCII")+", "+code2Alg.get(signer.getDigestAlgOID());

                    if (((String)code2Alg.get(signer.getDigestAlgOID())).equalsIgnoreCase("MD5"))
                    {
                        receivedMICAlg = DigestAlgorithm.MD5;
                    }
                    logger.debug("SMIMEReadHelper Received MIC is: "+receivedMIC);
                }
                catch (Exception e)
                {
                }
            }

            logger.debug("SMIMEReadHelper Checking signer; Signer's SID is: "+signer.getSID());

            Collection certCollection = null;
            try
            {
                // The signer id is passed as the certificate selector, so the store returns the
                // certificates matching this signer.
                certCollection = (Collection) method.invoke(certs, new Object[]{signer.getSID()});
            }
            catch(Exception ex)
            {
                throw new SMIMEHelperException("SMIMEReadHelper Problem reading the signature: "+ex, UNEXPECTED_PROCESSING_ERROR);
            }

            X509Certificate cert;
            Iterator certIt = certCollection.iterator();
            cert = null;
            if (certIt.hasNext())
            {
                // The first certificate returned is used both as the start of the chain handed to
                // checkTrusted and as the key for verification.
                cert = (X509Certificate) certIt.next();

                logger.debug("SMIMEReadHelper About to verify trust for certificate chain received from client");
                logger.debug("SMIMEReadHelper The chain contains:");
                logger.debug("SMIMEReadHelper "+(cert.getSubjectDN()).toString());

                // The chain array takes the store's iteration order; certChain[0] is the same
                // certificate as cert.
                X509Certificate certChain[] = new X509Certificate[certCollection.size()];
                certChain[0] = cert;
                int i=1;
                while(certIt.hasNext())
                {
                    certChain[i++] = (X509Certificate) certIt.next();
                    logger.debug("SMIMEReadHelper "+(certChain[i-1].getSubjectDN()).toString());
                } // while(certIt.hasNext())
                // Throws AUTHENTICATON_FAILED if the chain is not trusted, so verification below
                // only runs for trusted chains.
                checkTrusted(certChain);
            } // if (certIt.hasNext())
            else
            {
                // here we should try to find the certificate in our keystore
                cert = getCertFromKeyStore(signer.getSID());
                // A certificate taken from the keystore is not passed through checkTrusted.
                if (cert == null)
                {
                    throw new SMIMEHelperException("SMIMEReadHelper Failed to verify the signature; signer unknown", INTEGRITY_CHECK_FAILED);
                }
            }


            try
            {
                // When the library's check returns false, the signature is checked again over the
                // content part as written by SMIMEHelper; only if that also fails is the signature
                // rejected.
                if ( ! signer.verify(cert, "BC") )
                {
                    // The algorithm name is assembled from the two OIDs, for example a digest OID
                    // followed by "with" and the encryption OID.
                    Signature signature = Signature.getInstance(signer.getDigestAlgOID()+"with"+signer.getEncryptionAlgOID(), "BC");
                    signature.initVerify(cert.getPublicKey());

                    util.writeMimeBodyPart(mPart,new SMIMEHelper.SigOutputStream(signature));

                    if(!  signature.verify(signer.getSignature()))
                    {
                        throw new SMIMEHelperException("SMIMEReadHelper Signature verification failed", INTEGRITY_CHECK_FAILED);
                    }
                }
            }
            catch (CMSException ex)
            {
                if (ex.getUnderlyingException() != null)
                {
                    Exception e = ex.getUnderlyingException();
                    // Fallback for a content digest mismatch: the signer is still accepted when a
                    // MIC computed locally over the content part equals the sender's MIC and the
                    // signature over the signed attributes verifies.
                    if (   (receivedMIC != null)
                           && e instanceof SignatureException
                           && e.toString().indexOf("content hash found in signed attributes different")!= -1 )
                    {
                        String mic1 = null;
                        // When the sender used the configured algorithm the MIC from above is
                        // reused; otherwise it is recomputed with the sender's algorithm.
                        if (micAlg == receivedMICAlg)
                        {
                            mic1 = mic;

                        }
                        else
                        {
                            try
                            {
                                mic1 = util.generateMICHeader(mPart, receivedMICAlg);
                            }
                            catch (Exception xdex)
                            {
                                // A failed recomputation leaves mic1 null, which the next check
                                // rejects.
                                logger.error("SMIMEReadHelper generating MIC error",xdex);
                            }
                        }
                        if (mic1 == null || !mic1.equals(receivedMIC))
                        {
                            throw new SMIMEHelperException("SMIMEReadHelper Problem verifying the signature: "+ex.getUnderlyingException(), INTEGRITY_CHECK_FAILED);
                        }
                        if (!verifySignedAttributes(signer, cert))
                        {
                            throw new SMIMEHelperException("SMIMEReadHelper Signature verification failed", INTEGRITY_CHECK_FAILED);
                        }
                        // the received MIC matches the calculated one and the signed attributes carry a valid signature; accept this signer
                    }
                    else
                    {
                        // Any other cause, or no received MIC, is a plain integrity failure.
                        throw new SMIMEHelperException("SMIMEReadHelper Problem verifying the signature: "+ex.getUnderlyingException(), INTEGRITY_CHECK_FAILED);
                    }
                }
                else
                {
                    throw new SMIMEHelperException("SMIMEReadHelper Problem verifying the signature: "+ex, INTEGRITY_CHECK_FAILED);
                }
            }
            catch (Exception ex)
            {
                throw new SMIMEHelperException("SMIMEReadHelper Problem verifying the signature: "+ex, INTEGRITY_CHECK_FAILED);
            }
        }

        return mPart;
    }

    /**
     * Checks the signer's signature against its DER-encoded signed attributes alone. It returns
     * false when there are no signed attributes or when any step throws, so the caller treats
     * every problem as a failed check.
     */
    private boolean verifySignedAttributes(SignerInformation signer, X509Certificate cert)
    {
        try
        {
            byte[] encodedAttrs = signer.getEncodedSignedAttributes();
            if (encodedAttrs == null)
            {
                return false;
            }
            Signature attrSig = Signature.getInstance(signer.getDigestAlgOID()+"with"+signer.getEncryptionAlgOID(), "BC");
            attrSig.initVerify(cert.getPublicKey());
            attrSig.update(encodedAttrs);
            return attrSig.verify(signer.getSignature());
        }
        catch (Exception e)
        {
            logger.debug("SMIMEReadHelper Unable to verify signature over signed attributes: "+e);
            return false;
        }
    }

    /**
     * Inflates CMS compressed data and parses the result as a MIME body part; failures of any kind
     * become DECOMPRESSION_FAILED.
     */
    private final MimeBodyPart handleCompressed(InputStream content) throws SMIMEHelperException
    {
        logger.debug("SMIMEReadHelper Inflating S/MIME compressed mime-message...");
        byte[] rawContent=null;
        MimeBodyPart decompressedBP=null;
        try
        {
            CMSCompressedData cmpData = new CMSCompressedData(content);
            rawContent = cmpData.getContent();
            decompressedBP = SMIMEUtil.toMimeBodyPart(rawContent);
        }
        catch(CMSException ex)
        {
            if (ex.getUnderlyingException() != null)
            {
                throw new SMIMEHelperException("SMIMEReadHelper Problem decompressing message: "+ex.getUnderlyingException(), DECOMPRESSION_FAILED);
            }
            else
            {
                throw new SMIMEHelperException("SMIMEReadHelper Problem decompressing message: "+ex,DECOMPRESSION_FAILED);
            }
        }
        catch(Exception ex)
        {
            throw new SMIMEHelperException("SMIMEReadHelper Problem decompressing message: "+ex, DECOMPRESSION_FAILED);
        }
        catch(Error err)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            err.printStackTrace(pw);
            pw.close();
            throw new SMIMEHelperException("SMIMEReadHelper Problem decompressing message: "+sw.toString(), DECOMPRESSION_FAILED);
        }

        // writing out the decompressed data
        if (logger.isDebugEnabled() && dataDebugMaxSize > 0)
        {
            byte[] data = null;
            try
            {
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                decompressedBP.writeTo(buff);
                data = buff.toByteArray();
                if (dataDebugMaxSize < data.length)
                {
                    logger.debug("SMIMEReadHelper The decompressed message is: "+(new String(data, 0, dataDebugMaxSize))+NEWLINE+"....... trimmed; Data Debug Threshhold ("+dataDebugMaxSize+" bytes) exceeded ........");
                }
                else
                {
                    logger.debug("SMIMEReadHelper The decompressed message is: "+(buff.toString()));
                }
            } // try
            catch (Exception e)
            {
                // failures while dumping debug data are ignored
            } // catch(Exception e)
        }

        // Unlike handleEnveloped, this does not check whether another S/MIME layer follows, so an
        // inner layer that computes a MIC later overwrites this value.
        if (calculateMIC)
        {
            SMIMEHelper util = new SMIMEHelper();
            try
            {
                mic = util.generateMICHeader(rawContent, micAlg);
            }
            catch (Exception e)
            {
                logger.error("SMIMEReadHelper Problem Calculating MIC error",e);
                throw new SMIMEHelperException("SMIMEReadHelper Problem calculating MIC: "+e, UNEXPECTED_PROCESSING_ERROR);
            }
            logger.debug("SMIMEReadHelper MIC over decompressed data is " + mic);
        }

        return decompressedBP;
    }

    /**
     * Returns normally only for a trusted chain, or when no trust tester exists. For an untrusted
     * chain it saves each certificate to the UNTRUSTED_CERTS subdirectory of certStore where it
     * can, then always throws AUTHENTICATON_FAILED. The bracketed numbers tell which step stopped
     * it: [1] no certStore configured, [2] the directory is missing, [3] the subdirectory could
     * not be created.
     */
    private final void checkTrusted(X509Certificate[] chain) throws SMIMEHelperException
    {
        //  is it trusted
        if (trustTester != null && !trustTester.isTrusted(chain))
        {
            logger.debug("MailSMIMEHelper Received untrusted certificate chain; saving the certificates to disk...");
            if (certStore == null)
            {
                throw new SMIMEHelperException("SMIMEReadHelper Received untrusted certificate chain [1]", AUTHENTICATON_FAILED);
            }

            File f = new File(certStore);
            if (! f.exists())
            {
                throw new SMIMEHelperException("SMIMEReadHelper Received untrusted certificate chain [2]", AUTHENTICATON_FAILED);
            }

            f = new File(f,"UNTRUSTED_CERTS");

            if (! f.exists())
            {
                if (! f.mkdir())
                {
                    throw new SMIMEHelperException("SMIMEReadHelper Received untrusted certificate chain [3]", AUTHENTICATON_FAILED);
                }
            }

            for (int i = 0; i < chain.length; i++)
            {
                X509Certificate cert = chain[i];
                // Each file is named after the certificate's subject DN as canonicalized by
                // SMIMEHelper, so a certificate whose file already exists is not written again.
                String fName = SMIMEHelper.canonicalizeString(cert.getSubjectDN().toString())+".cer";

                File certFile = new File(f,fName);
                if (! certFile.exists() )
                {
                    logger.debug("SMIMEReadHelper Saving certificate \""+cert.getSubjectDN()+"\" to "+certFile.getAbsolutePath());
                    FileOutputStream os = null;
                    try
                    {
                        byte[] buf = cert.getEncoded();
                        os = new FileOutputStream(certFile);
                        os.write(buf);
                    }
                    catch (Exception e)
                    {
                        // we got problems when writing to file, too bad
                    }
                    finally
                    {
                        if (os != null)
                        {
                            try
                            {
                                os.close();
                            }
                            catch(IOException ioe)
                            {
                            }
                        }
                    }
                } // if(! certFile.exist())
            } // for(int i=0; i < chain.length; i++)
            throw new SMIMEHelperException("SMIMEReadHelper Received untrusted certificate chain", AUTHENTICATON_FAILED);
        }
    } // checkTrusted(X509Certificate[] chain)


    /**
     * Looks up the signer's certificate among the certificates of every keystore alias by building
     * a Collection CertStore through reflection and selecting with the signer id. It returns the
     * first match, or null when there is no match or any step throws.
     */
    private final X509Certificate getCertFromKeyStore(SignerId sid)
    {
        try
        {
            // TODO: does the list contain unique certificates?
            List list = new ArrayList();
            for (Enumeration e = ks.aliases(); e.hasMoreElements();)
            {
                String alias = (String)e.nextElement();

                list.add(ks.getCertificate(alias));
            }

            Class clCollCertStoreParameters = Class.forName(JCE_PROVIDER_PREFIX+"CollectionCertStoreParameters");
            Class[] ctorParamTypes = new Class[1];
            // classForLiteral with false yields the component type of the array class, here
            // Collection, the constructor's parameter type.
            Class c = (cachedCollectionClass == null)
                ? (cachedCollectionClass = classForLiteral("[Ljava.util.Collection;", false))
                : cachedCollectionClass;

            ctorParamTypes[ 0 ] = c;
            Constructor ctor = clCollCertStoreParameters.getConstructor(ctorParamTypes);
            Object ccsp = ctor.newInstance(new Object[]{list});

            Class clCertStore = Class.forName(JCE_PROVIDER_PREFIX+"CertStore");
            Class clCertSelector = Class.forName(JCE_PROVIDER_PREFIX+"CertSelector");
            Class paramsClass = Class.forName(JCE_PROVIDER_PREFIX+"CertStoreParameters");


            Class[] getInstanceParamTypes = new Class[2];
            c = (cachedStringClass == null)
                ? (cachedStringClass = classForLiteral("[Ljava.lang.String;", false))
                : cachedStringClass;

            getInstanceParamTypes[ 0 ] = c;
            getInstanceParamTypes[ 1 ] = paramsClass;
            Method getInstance = clCertStore.getMethod("getInstance", getInstanceParamTypes);
            // Equivalent to calling CertStore.getInstance("Collection", params) on the class
            // loaded from JCE_PROVIDER_PREFIX.
            Object store = getInstance.invoke(null, new Object[]{"Collection", ccsp});

            Method m = clCertStore.getMethod("getCertificates", new Class[]{clCertSelector});
            Collection certCollection = (Collection) m.invoke(store, new Object[]{sid});
            Iterator certIt = certCollection.iterator();
            X509Certificate cert = null;
            if(certIt.hasNext())
            {
                return (X509Certificate) certIt.next();
            }
            return null;
        }
        catch(Exception e)
        {
            logger.debug("SMIMEReadHelper Unable to find signer certificate: "+e);
            return null;
        }
    }

    /**
     * Returns the base type of the first value of the named header, or null when the header is
     * absent or cannot be parsed.
     */
    private final String getBaseContType( BodyPart bp, String headerName)
    {
        String contType = null;
        try
        {
            if(bp.getHeader(headerName) == null)
                return null;
            contType = bp.getHeader(headerName)[0];
            ContentType ct = new ContentType(contType);
            return ct.getBaseType();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    // package private
    class TrustTester
    {
        /**
         * The first trust manager of a PKIX factory initialised with the keystore, so the
         * keystore's trusted certificate entries act as trust anchors.
         */
        X509TrustManager trustManager;

        /**
         * The chain is checked as a client chain with the first certificate's key algorithm, for
         * example "RSA", as the auth type. Any failure, including an empty chain where jdkChain[0]
         * does not exist, prints the stack trace and returns false.
         */
        boolean isTrusted(X509Certificate[] chain)
        {
            try
            {
                // the chain is read again as the JDK's own certificates, which its trust checks need
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate[] jdkChain = new X509Certificate[chain.length];
                for (int i = 0; i < chain.length; i++)
                {
                    jdkChain[i] = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(chain[i].getEncoded()));
                }
                trustManager.checkClientTrusted(jdkChain, jdkChain[0].getPublicKey().getAlgorithm());
                return true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * A factory or keystore problem becomes an unchecked IllegalStateException, which
         * propagates out of init.
         */
        TrustTester(KeyStore ks)
        {
            try
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
                tmf.init(ks);
                trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            }
            catch (Exception ex)
            {
                throw new IllegalStateException("Problem loading truststore: "+ex);
            }
        }
    }

    // loads the array class; returns its component type unless isComponent is set
    static Class classForLiteral( String className, boolean isComponent)
    {
        try
        {
            Class c = Class.forName(className);
            if( ! isComponent ) c = c.getComponentType();

            return c;
        }
        catch( ClassNotFoundException e )
        {
            // The checked ClassNotFoundException is rethrown as NoClassDefFoundError, so callers
            // need not declare it.
            String message = e.getMessage();

            throw new NoClassDefFoundError(message);
        }
    }
    private final void initDefaults()
    {
        // Defaults: debug dumps capped at 4096 bytes, MIC calculation on, SHA1 as MIC digest.
        dataDebugMaxSize = 4096;
        calculateMIC = true;
        micAlg = DigestAlgorithm.SHA1;
    }

    /**
     * certStore may be null; untrusted chains are then rejected without being saved. The keystore
     * is only set later, by init.
     */
    public SMIMEReadHelper( ILogger logger, String certStore)
    {
        initDefaults();
        this.logger = logger;
        this.certStore = certStore;
    }
}
