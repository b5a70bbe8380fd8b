package consentimpl;

import consent.ConsentScreenPostTask;

/**
 * The one ConsentScreenPostTask provider; it adds nothing after the consent screen.
 */
public final class DefaultConsentScreenPostTask implements ConsentScreenPostTask {
}
