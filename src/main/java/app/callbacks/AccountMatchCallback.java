/*
 * Adapts two unrelated callback shapes onto four untyped fields, and the method that gets called
 * decides how those fields are read. onMatch treats them as the SDK, a SCEP certificate callback,
 * a linked account and an account list, and passes them all to a static SDK handler. test treats
 * them as four expected strings and checks a stored credential JSON against them. Each instance is
 * therefore only usable through the interface that matches what its creator stored.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.utils.LinkedAccountResolver;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;

import java.util.List;

import org.json.JSONObject;

import java.util.function.Predicate;

public final class AccountMatchCallback implements LinkedAccountResolver.MatchCallback, Predicate<Object> {


    /**
     * These hold a BlockIDSDK, callback, account and List for onMatch, or the expected issuer id,
     * tenant id, community id and type strings for test; the casts throw ClassCastException if the
     * other kind was stored.
     */
    public final Object sdk;
    public final Object callback;
    public final Object account;
    public final Object accounts;


    public AccountMatchCallback(Object sdk, Object callback, Object account, Object accounts) {
        this.sdk = sdk;
        this.callback = callback;
        this.account = account;
        this.accounts = accounts;
    }

    @Override
    public final void onMatch(boolean z, BIDLinkedAccount bIDLinkedAccount, int i2) {
        // The captured values come first, followed by the match result, the matched account and
        // the int from the resolver.
        BlockIDSDK.onScepCertificateResult((BlockIDSDK) this.sdk, (BlockIDSDK.SCEPCertificateCallback) this.callback, (BIDLinkedAccount) this.account, (List) this.accounts, z, bIDLinkedAccount, i2);
    }

    // matches a stored credential by issuer id, tenant, community and type
    @Override
    public final boolean test(Object obj) {
        String str = (String) this.sdk;
        String str2 = (String) this.callback;
        String str3 = (String) this.account;
        String str4 = (String) this.accounts;
        JSONObject jSONObject = (JSONObject) obj;
        int i2 = AddVCActivity.DEFAULT_VALUE;
        boolean z = false;
        try {
            // The "vc" value is itself a JSON string, so it is parsed a second time before the
            // issuer object is read.
            JSONObject jSONObject2 = new JSONObject(jSONObject.getString("vc")).getJSONObject("issuer");
            // Missing issuer keys become "", so such a credential matches only when the expected
            // value is also empty.
            String string = jSONObject2.has("id") ? jSONObject2.getString("id") : "";
            String string2 = jSONObject2.has("tenantId") ? jSONObject2.getString("tenantId") : "";
            String string3 = jSONObject2.has("communityId") ? jSONObject2.getString("communityId") : "";
            // All four comparisons ignore case, so "Tenant1" matches "tenant1".
            if (string.equalsIgnoreCase(str) && string2.equalsIgnoreCase(str2) && string3.equalsIgnoreCase(str3) && jSONObject.getString("vcType").equalsIgnoreCase(str4)) {
                z = true;
            }
        } catch (Exception e2) {
        }
        // Any parse failure, such as a missing "vc", "issuer" or "vcType", is swallowed and
        // reported as no match.
        return z;
    }
}
