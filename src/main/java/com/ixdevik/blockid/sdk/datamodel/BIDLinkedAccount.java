/*
 * Combines the BIDAccount with its BIDOrigin, password policy, SCEP, smart card and FIDO values,
 * each read and written through plain accessors. ifOfflineAuthSupported checks a given account's
 * workstation origin for offline use. equals matches links by user id and origin.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

/**
 * Linked account is the object which holds the details of the account that was registered.
 */
@Keep
public class BIDLinkedAccount {

    private BIDAccount account;
    private BIDOrigin origin;
    private BIDPasswordPolicy passwordPolicy;
    private String userId;
    private String authPage;
    private String smartcardhash;
    private String sceptoken;
    /**
     * Stored under a snake_case field name but reached through getScepExpiry and setScepExpiry.
     */
    private String scep_expiry;
    private boolean isExternalKeyRegistered;
    private String fidoKeyId;
    /**
     * Optional. When it is present, its five values decide the result of ifOfflineAuthSupported.
     */
    private WorkstationAuthOrigin workstationAuthOrigin;

    public BIDAccount getAccount() {
        return account;
    }

    public String getAuthPage() {
        return authPage;
    }

    public String getFidoKeyId() {
        return fidoKeyId;
    }

    public BIDOrigin getOrigin() {
        return origin;
    }

    public BIDPasswordPolicy getPasswordPolicy() {
        return passwordPolicy;
    }

    public String getScepExpiry() {
        return scep_expiry;
    }

    public String getSceptoken() {
        return sceptoken;
    }

    public String getSmartcardhash() {
        return smartcardhash;
    }

    public String getUserId() {
        return userId;
    }

    public WorkstationAuthOrigin getWorkstationAuthOrigin() {
        return workstationAuthOrigin;
    }

    /**
     * Inspects the argument, not this instance. Returns true only when the workstation origin
     * exists and its api, tag, community, publicKey and scopes are all non-empty; a single empty
     * scopes string makes the result false.
     */
    public boolean ifOfflineAuthSupported(BIDLinkedAccount linkedAccount) {
        return linkedAccount.getWorkstationAuthOrigin() != null && !linkedAccount.getWorkstationAuthOrigin().getApi().isEmpty() && !linkedAccount.getWorkstationAuthOrigin().getTag().isEmpty() && !linkedAccount.getWorkstationAuthOrigin().getCommunity().isEmpty() && !linkedAccount.getWorkstationAuthOrigin().getPublicKey().isEmpty() && !linkedAccount.getWorkstationAuthOrigin().getScopes().isEmpty();
    }

    public boolean isExternalKeyRegistered() {
        return isExternalKeyRegistered;
    }

    public void setAccount(BIDAccount account) {
        this.account = account;
    }

    public void setAuthPage(String authPage) {
        this.authPage = authPage;
    }

    public void setExternalKeyRegistered(boolean externalKeyRegistered) {
        isExternalKeyRegistered = externalKeyRegistered;
    }

    public void setFidoKeyId(String fidoKeyId) {
        this.fidoKeyId = fidoKeyId;
    }

    public void setOrigin(BIDOrigin origin) {
        this.origin = origin;
    }

    public void setPasswordPolicy(BIDPasswordPolicy passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    public void setScepExpiry(String scep_expiry) {
        this.scep_expiry = scep_expiry;
    }

    public void setSceptoken(String sceptoken) {
        this.sceptoken = sceptoken;
    }

    public void setSmartcardhash(String smartcardhash) {
        this.smartcardhash = smartcardhash;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWorkstationAuthOrigin(WorkstationAuthOrigin workstationAuthOrigin) {
        this.workstationAuthOrigin = workstationAuthOrigin;
    }

    /**
     * Two links are equal when their user ids match ignoring case, as with Alice and alice, and
     * their origins match under BIDOrigin.equals on api, community and tag. Any other object type
     * falls back to identity comparison.
     */
    @Override
    @Deprecated
    public boolean equals(Object o) {
        if (o instanceof BIDLinkedAccount) {
            BIDLinkedAccount linkedAccount = (BIDLinkedAccount) o;
            return (userId.equalsIgnoreCase(
                    linkedAccount.getUserId()) && origin.equals(linkedAccount.getOrigin()));
        }
        return super.equals(o);
    }
}
