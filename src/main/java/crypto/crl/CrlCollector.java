package crypto.crl;

import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.PKIXParameters;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.util.StoreException;
import org.bouncycastle.x509.X509CRLStoreSelector;
import org.bouncycastle.x509.X509Store;

/**
 * Gathers CRLs from lists mixing X509Store and CertStore entries.
 */
public final class CrlCollector {
    /**
     * Collects matching CRLs from all stores; fails only if no store could be searched.
     */
    @SuppressWarnings("unchecked")
    public final Collection collectCrls(
        X509CRLStoreSelector   crlselect,
        List                   stores) throws AnnotatedException {
        // CRLs found in several stores are kept once, by equals.
        Set             crls = new HashSet();
        Iterator        iter = stores.iterator();
        // Only the most recent store failure is kept. Earlier ones are overwritten.
        AnnotatedException    lastException = null;
        boolean         foundValidStore = false;

        while (iter.hasNext())
        {
            Object obj = iter.next();

            if (obj instanceof X509Store)
            {
                X509Store           store = (X509Store)obj;
                try
                {
                    crls.addAll(store.getMatches(crlselect));
                    foundValidStore = true;
                }
                catch (StoreException e)
                {
                    lastException = new AnnotatedException(
                        "Exception searching in X.509 CRL store.", e);
                }
            }
            else
            {
                // Any entry that is not an X509Store is cast to CertStore. Other types throw
                // ClassCastException.
                CertStore           store = (CertStore)obj;

                try
                {
                    crls.addAll(store.getCRLs(crlselect));
                    foundValidStore = true;
                }
                catch (CertStoreException e)
                {
                    lastException = new AnnotatedException(
                        "Exception searching in X.509 CRL store.", e);
                }
            }
        }
        // This throws only when no store succeeded and at least one failed. An empty store list
        // returns an empty set.
        if (!foundValidStore && lastException != null)
        {
            throw lastException;
        }

        return crls;
    }

    /**
     * Return a Collection of all CRLs found in the cert stores that are
     * matching the crlSelect criteriums.
     *
     * @param crlSelect a {@link X509CRLStoreSelector} object that will be used
     *        to select the CRLs
     * @param paramsPKIX a {@link PKIXParameters} object whose cert stores
     *        ({@link X509Store}s and {@link CertStore}s) are used to find the CRLs
     * @return a Collection of all found CRL objects. May be
     *         empty but never <code>null</code>.
     * 
     */
    @SuppressWarnings("unchecked")
    public final Set getCompleteCrls(
        X509CRLStoreSelector crlSelect, 
        PKIXParameters       paramsPKIX)
        throws AnnotatedException
    {
        // Looks only at the cert stores of paramsPKIX.
        Set completeSet = new HashSet();

        try
        {
            // get complete CRL(s)
            completeSet.addAll(collectCrls(crlSelect, paramsPKIX.getCertStores()));
        }
        catch (AnnotatedException e)
        {
            // The collector's exception is wrapped, so callers see this message with it as the
            // cause.
            throw new AnnotatedException("Exception obtaining complete CRLs.", e);
        }
        return completeSet;
    }
}
