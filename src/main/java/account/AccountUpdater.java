/*
 * Gathers device details and sends them to linked accounts through the SDK, throttled by cache
 * entries. uniqueByOrigin narrows accounts to one per origin, buildDeviceInfo assembles the field
 * map, and updateAccounts sends that map per account unless a cached value blocks it;
 * AccountUpdateTask repeats the first and last with one prebuilt map.
 */
package account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.fragment.app.x0_2;

import app.util.CodecUtils;

import com.ixdevik.blockid.sdk.BIDAPIs.publicip.IPProvider;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.DefaultUpdateCallback;

public final class AccountUpdater{
    @SuppressLint("StaticFieldLeak")
    public static AccountUpdater instance;
    // Delay between repeated account update runs.
    public static final long REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    /**
     * Appended as the final key segment (60000), so changing it leaves earlier cache entries
     * unmatched.
     */
    public static final long UPDATE_WINDOW = TimeUnit.SECONDS.toMillis(60);


    /**
     * Keeps the first account for each origin, compared with equals, and drops later ones from a
     * copy, leaving the source list untouched; origins [o1, o2, o1] yield the first two accounts.
     * No accounts gives null, which updateAccounts treats as nothing to do.
     */
    public List<BIDLinkedAccount> uniqueByOrigin() {
        List<BIDLinkedAccount> accountList = (List<BIDLinkedAccount>) x0_2.g();
        if (accountList == null || accountList.size() == 0) {
            return null;
        }
        List<BIDLinkedAccount> nonDuplicateList = new ArrayList<>(accountList);
        for (int i = 0; i < accountList.size(); ++i) {
            for (int j = i +1; j < accountList.size(); ++j) {
                if (accountList.get(i).getOrigin().equals(accountList.get(j).getOrigin())){
                    // The loops index the unmodified original, so removing from the copy never
                    // shifts i or j.
                    nonDuplicateList.remove(accountList.get(j));
                }
            }
        }

        return nonDuplicateList;
    }

    /**
     * Build the shared device information object
     * @param context ApplicationContext
     * @return Device information
     */
    @SuppressLint("HardwareIds")
    public HashMap<String,Object> buildDeviceInfo(Context context, double locLat, double locLon) {
        HashMap<String, Object> info = new HashMap<>();
        try {
            // A failed lookup still stores the key with a null value, so clientIp is always
            // present; userAgent below follows the same rule.
            info.put("clientIp", IPProvider.getInstance().getIPAddress());
        }catch (Exception e){
            info.put("clientIp", null);
        }

        info.put("uid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("os", "Android");
        info.put("deviceName", BIDUtil.getDeviceName(context));

        info.put("authenticatorId", context.getPackageName());
        info.put("authenticatorVersion", "1.20.20.67E68772");
        info.put("authenticatorName", context.getString(R.string.app_name));

        try {
            info.put("userAgent", WebSettings.getDefaultUserAgent(context));
        }catch (Exception e){
            info.put("userAgent", null);
        }

        info.put("locLat", locLat);
        info.put("locLon", locLon);
        return info;
    }

    /**
     * Sends the device information to every linked account. Unless ignoreCache is set, an
     * account is skipped while its cache key still holds a value.
     */
    public void updateAccounts(List<BIDLinkedAccount> poolAccts, HashMap<String,Object> deviceInfo, boolean ignoreCache){
        if (poolAccts == null || poolAccts.size() ==0){
            return;
        }
        for (BIDLinkedAccount acct : poolAccts) {
            BIDOrigin origin = acct.getOrigin();
            BIDAccount account = acct.getAccount();
            String did = BlockIDSDK.getInstance().getDID();
            // A null account contributes empty segments, giving keys such as
            // A/api/r2/devices/did/D/update///60000.
            String tenantId = account == null ? "": account.getTenantId();
            String communityId = account == null ? "": account.getCommunityId();

            // This path sends unconditionally and neither builds nor reads a cache key.
            if (ignoreCache){
                BlockIDSDK.getInstance().updateAccountInfo(acct,deviceInfo, CodecUtils.getPushId(), CodecUtils.getPushProvider(), DefaultUpdateCallback.INSTANCE);
            }else{
                // For api A, did D, tenant T and community C the key is
                // A/api/r2/devices/did/D/update/T/C/60000.
                StringBuilder cacheKey = new StringBuilder();
                cacheKey.append(origin.api);
                cacheKey.append("/api/r2/devices/did/");
                cacheKey.append(did);
                cacheKey.append("/update/");
                cacheKey.append(tenantId);
                cacheKey.append("/");
                cacheKey.append(communityId);
                cacheKey.append("/");
                cacheKey.append(UPDATE_WINDOW);

                BIDCacheManager instance = BIDCacheManager.getInstance();
                String oldCache = instance.get(cacheKey.toString());
                // A null or empty value allows the update, and the callback gets the cache manager
                // and this same key; otherwise the account is skipped silently.
                if (TextUtils.isEmpty(oldCache)) {
                    BlockIDSDK.getInstance().updateAccountInfo(acct,deviceInfo, CodecUtils.getPushId(), CodecUtils.getPushProvider(), new androidx.camera.lifecycle.b_2(instance, cacheKey.toString(), 4));
                }
            }
        }
    }
}
