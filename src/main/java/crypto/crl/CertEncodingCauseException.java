package crypto.crl;

import java.security.cert.CertificateEncodingException;

/**
 * Certificate encoding exception that carries an underlying cause.
 */
public final class CertEncodingCauseException extends CertificateEncodingException {
    /**
     * super(message) sets no cause. getCause returns this public, mutable field instead.
     */
    public Throwable cause;

    public CertEncodingCauseException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    /**
     * Returns the cause of this throwable or {@code null} if the
     * cause is nonexistent or unknown.  (The cause is the throwable that
     * caused this throwable to get thrown.)
     *
     * @return the cause of this throwable or {@code null} if the
     * cause is nonexistent or unknown.
     */
    @Override
    public final Throwable getCause() {
        return cause;
    }
}
