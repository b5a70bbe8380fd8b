package consent;

/**
 * A task run after the consent screen; LookupUtil.serviceIterator lists the providers.
 */
public interface ConsentScreenPostTask {
}
