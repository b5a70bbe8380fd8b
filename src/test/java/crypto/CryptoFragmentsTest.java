/*
 * Checks three crypto helpers against properties they must satisfy. The first builds a small
 * safe-prime group with SafePrimes, picks a generator and derives two private values with DhUtil,
 * then checks that both sides reach the same shared value. The second runs DigestStreamCore's two
 * block functions on fixed 64-byte inputs and compares the hex output with expected vectors. The
 * third signs a one-entry CRL, puts it in collection stores beside a store that always fails, and
 * checks what CrlCollector gathers in the mixed, empty and all-failing cases.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import crypto.crl.CrlCollector;
import crypto.dh.DhUtil;
import crypto.dh.SafePrimes;

import keystream.DigestStreamCore;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.jce.provider.AnnotatedException;
import org.bouncycastle.x509.X509CRLStoreSelector;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.Test;
import org.spongycastle.crypto.Digest;
import org.spongycastle.util.encoders.Hex;

/** Crypto fragments kept in the build: DH safe primes and values, SPHINCS-256 hashing, CRL
 * collection. */
public class CryptoFragmentsTest {

    @Test
    public void safePrimeGroupGivesMatchingDhSecrets() {
        SecureRandom random = new SecureRandom(new byte[]{42});
        BigInteger[] pq = SafePrimes.generateSafePrimes(128, 20, random);
        BigInteger p = pq[0];
        BigInteger q = pq[1];
        // This is the safe prime shape p = 2q + 1; for example, q = 11 gives p = 23.
        assertEquals(p, q.shiftLeft(1).add(BigInteger.ONE));
        assertEquals(128, p.bitLength());
        // The 40 rounds here are the test's own check and do not depend on the certainty used
        // while searching.
        assertTrue(p.isProbablePrime(40) && q.isProbablePrime(40));
        BigInteger g = SafePrimes.randomGenerator(p, random);
        assertNotEquals(BigInteger.ONE, g);
        // Because q is prime and g is not 1, g^q mod p = 1 means g has order exactly q. For
        // example, with p = 23, q = 11 and g = 4, 4^11 = 2^22, which is 1 mod 23.
        assertEquals("g lies in the order-q subgroup", BigInteger.ONE, g.modPow(q, p));

        // a private value length L (needed by so small a p) fixes the bit length exactly
        DHParameters params = new DHParameters(p, g, q, 0, 100);
        // a and b are drawn one after the other from the same parameters and random source.
        BigInteger a = DhUtil.generatePrivateValue(params, random);
        BigInteger b = DhUtil.generatePrivateValue(params, random);
        // The bit length must equal exactly the L of 100 given to DHParameters.
        assertEquals(100, a.bitLength());
        // Each side raises the other side's public value to its own private value, and the two
        // results must agree.
        assertEquals(DhUtil.computePublicValue(params, a).modPow(b, p), DhUtil.computePublicValue(params, b).modPow(a, p));
    }

    /** SPHINCS-256 hashing (ChaCha12 permutation); expected values from the reference implementation. */
    @Test
    public void digestStreamCoreMatchesSphincs256Hashing() {
        // state1 holds 0 to 63, while state2 holds 3i+1, from 1 to 190; values above 127 are
        // stored as negative Java bytes.
        byte[] state1 = new byte[64];
        byte[] state2 = new byte[64];
        for (int i = 0; i < 64; i++) {
            state1[i] = (byte) i;
            state2[i] = (byte) (3 * i + 1);
        }
        // No digest is supplied; the cast fixes which constructor the null argument goes to.
        DigestStreamCore core = new DigestStreamCore((Digest) null);
        byte[] out = new byte[34];
        // The result is written from offset 2, so only bytes 2 to 33 of the 34-byte buffer are
        // compared.
        core.deriveBlock(out, 2, state1, 0, state2, 0);
        assertEquals("0442a2af3a5fa8918a75e632a7e2e3c7070d8d656538a9633ce0d1eebfe850d6",
                Hex.toHexString(out, 2, 32));
        // The same buffer is reused from offset 0, and bytes 0 to 31 are compared against the
        // second vector.
        core.expandBlock(out, 0, state1, 0);
        assertEquals("d4bfc38daf98c35b535351d228120869da2093b6aa43d7984fc1ee2822d0277f",
                Hex.toHexString(out, 0, 32));
    }

    /** A certificate store whose searches always fail. */
    public static class FailingStore extends CertStoreSpi {
        /**
         * The JCA builds a CertStoreSpi registered by class name through a public constructor
         * taking CertStoreParameters, so this constructor must stay.
         */
        public FailingStore(CertStoreParameters params) throws InvalidAlgorithmParameterException {
            super(params);
        }

        @Override
        public Collection<? extends Certificate> engineGetCertificates(CertSelector selector) throws CertStoreException {
            // CertStoreException is the checked failure that CrlCollector receives from a store
            // that cannot answer.
            throw new CertStoreException("offline");
        }

        @Override
        public Collection<? extends CRL> engineGetCRLs(CRLSelector selector) throws CertStoreException {
            throw new CertStoreException("offline");
        }
    }

    @Test
    public void crlsAreCollectedOnceFromEveryStoreThatAnswers() throws Exception {
        // A throwaway 256-bit EC key pair, used only to sign the CRL.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair issuer = generator.generateKeyPair();
        X509V2CRLGenerator crlGenerator = new X509V2CRLGenerator();
        crlGenerator.setIssuerDN(new X500Principal("CN=Test CA"));
        crlGenerator.setThisUpdate(new Date());
        crlGenerator.setSignatureAlgorithm("SHA256withECDSA");
        // One revoked serial number, 10, with reason code 1, which is keyCompromise.
        crlGenerator.addCRLEntry(BigInteger.TEN, new Date(), 1);
        X509CRL crl = crlGenerator.generate(issuer.getPrivate());

        CertStore withCrl = CertStore.getInstance("Collection", new CollectionCertStoreParameters(Collections.singleton(crl)));
        // An anonymous Provider maps the type Failing to FailingStore, so CertStore.getInstance
        // can build the store without the provider being installed globally.
        Provider provider = new Provider("FailingStores", "1", "test") {
            {
                put("CertStore.Failing", FailingStore.class.getName());
            }
        };
        CertStore failing = CertStore.getInstance("Failing", new CollectionCertStoreParameters(), provider);
        CrlCollector collector = new CrlCollector();
        X509CRLStoreSelector selector = new X509CRLStoreSelector();

        // The result equals a one-element set, so the CRL found in both copies of withCrl is kept
        // once, and the failing store between them does not stop the search.
        assertEquals(Collections.singleton(crl), collector.collectCrls(selector, Arrays.asList(withCrl, failing, withCrl)));
        // No stores at all gives an empty result, not an exception.
        assertTrue(collector.collectCrls(selector, Collections.emptyList()).isEmpty());
        // When the only store fails, its failure surfaces as AnnotatedException, unlike the mixed
        // case above where another store answered.
        assertThrows(AnnotatedException.class, () -> collector.collectCrls(selector, Collections.singletonList(failing)));
    }
}
