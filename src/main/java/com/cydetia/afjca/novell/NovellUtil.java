package com.cydetia.afjca.novell;

import com.cydetia.common.ILogger;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

public class NovellUtil
{
  /**
   * Builds a PasswordCredential from the ConnectionRequestInfo and, if the application server supplied a
   * Subject, looks for a matching PasswordCredential among the Subject's private credentials.
   *
   * @param mcf ManagedConnectionFactory for the ManagedConnection service being requested.
   * @param subject Subject supplied by the application server; may be <code>null</code>.
   * @param cri Application-supplied ConnectionRequestInfo; may be <code>null</code>.
   * @return PasswordCredential - the credential built from <code>cri</code> if there is no Subject, the Subject holds no
   *     PasswordCredential or one of them matches; otherwise the first PasswordCredential of the Subject
   * @throws ResourceException
   * @see javax.resource.spi.ManagedConnectionFactory#createManagedConnection
   * @see javax.resource.spi.ManagedConnectionFactory#matchManagedConnections
   */
  public static PasswordCredential getPasswordCredential(ManagedConnectionFactory mcf, final Subject subject, ConnectionRequestInfo cri) throws ResourceException
  {
    // The factory must be an ExtendManagedConnectionFactory; any other type fails here with a
    // ClassCastException before any credential is built.
    ILogger logger = ((ExtendManagedConnectionFactory)mcf).getLogger();
    PasswordCredential returnPC = null;

    // With no request info the credential carries an empty user name and an empty password, so it
    // matches only a Subject credential with those same values.
    if (cri == null)
    {
      returnPC = new PasswordCredential("", "".toCharArray());
      returnPC.setManagedConnectionFactory(mcf);
    }
    else
    {
      // A non-null cri must be an IWAFConnectionSpec. A null password becomes an empty char array,
      // and the user name is passed through unchanged.
      IWAFConnectionSpec connSpec = (IWAFConnectionSpec)cri;
      returnPC = new PasswordCredential( connSpec.getUserName(), ((connSpec.getPassword() == null) ? "".toCharArray() : connSpec.getPassword().toCharArray()) );
      returnPC.setManagedConnectionFactory(mcf);
    }

    if (subject == null)
    {
      logger.debug("No Subject provided by AS.");
      return returnPC;
    }
    logger.debug(new StringBuffer("Subject provided by AS:\n").append(subject).toString());

    // The array class is loaded once and cached in passwordCredentialArrayClass; loadClass with
    // false returns its component type, PasswordCredential, so only credentials of that type are
    // returned.
    Set passwordCredentialSet = (Set)AccessController.doPrivileged(new PrivilegedAction()
    {
      public final Object run()
      {
        return subject.getPrivateCredentials((passwordCredentialArrayClass ==
            null) ? (passwordCredentialArrayClass =
            loadClass("[Ljavax.resource.spi.security.PasswordCredential;", false)) :
            passwordCredentialArrayClass);
      }
    });

    // An empty set means the Subject holds no PasswordCredential, so the credential built from cri
    // is used unchanged.
    if (passwordCredentialSet.size() == 0)
      return returnPC;

    Iterator pci = passwordCredentialSet.iterator();
    PasswordCredential temp, pcForSingleContext = null;
    while (pci.hasNext())
    {
      temp = (PasswordCredential) pci.next(); // Take the system set pc
      // The first credential the iterator yields is kept as the fallback. Which one that is
      // depends on the Set's iteration order.
      if (pcForSingleContext == null)
        pcForSingleContext = temp;

      logger.debug(new StringBuffer("InLoop: User-").append(temp.getUserName()).append(":Password-").append("****").toString());
      // Credentials bound to a different factory are skipped even when user name and password
      // agree.
      if (!temp.getManagedConnectionFactory().equals(mcf))
        continue;
      if (!isPasswordCredentialEqual(returnPC, temp))
        continue;
      else // Here returned pc have got matched with system pc
      {
        logger.info("Found the Matched PasswordCredential.");
        return returnPC;
      }
    }
    // No match found: the first system PasswordCredential is used instead
    returnPC = pcForSingleContext;

    logger.debug(new StringBuffer("Use the system PasswordCredential: User-").append(returnPC.getUserName()).append(":Password-").append("****").toString());

    return returnPC;
  }

  /**
   * Two nulls count as equal; a null and a non-null never do.
   */
  private static final boolean isEqual(String first, String second)
  {
    return ((first == null) ? (second == null) : first.equals(second));
  }

  public static boolean isPasswordCredentialEqual(PasswordCredential pc1, PasswordCredential pc2)
  {
    // Same reference or both null counts as equal; the next two checks handle exactly one null.
    if (pc1 == pc2)
      return true;
    if ((pc1 == null) && (pc2 != null))
      return false;
    if ((pc1 != null) && (pc2 == null))
      return false;
    // Only user name and password are compared; the bound factory is not part of this test.
    if (!isEqual(pc1.getUserName(), pc2.getUserName()))
      return false;
    String pw1 = null;
    String pw2 = null;
    if (pc1.getPassword() != null)
      pw1 = new String(pc1.getPassword());
    if (pc2.getPassword() != null)
      pw2 = new String(pc2.getPassword());
    return isEqual(pw1, pw2);
  }

  /**
   * With isArray false the component type is returned, so className must name an array class or
   * the result is null.
   */
  static Class loadClass(String className, boolean isArray)
  {
    try
    {
      Class c = Class.forName(className);
      if (!isArray)
        c = c.getComponentType();
      return c;
    }
    catch (ClassNotFoundException exc)
    {
      String msg = exc.getMessage();
      // A missing class becomes an Error, which callers do not catch as a ResourceException.
      throw new NoClassDefFoundError(msg);
    }
  }

  static Class passwordCredentialArrayClass = null;
}
