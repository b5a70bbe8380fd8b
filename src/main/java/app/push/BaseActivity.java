/*
 * Base activity that other screens extend for shared lifecycle behavior. onCreate paints the
 * system bars in the brand color. onResume registers two local broadcast receivers: one shows an
 * error toast on an SDK reset notification, and one routes push notifications to the
 * authenticator, launcher or login screen. onResume then sends the user to
 * DeviceAuthSettingActivity, guarded by a MainApplication flag, when the device lacks the required
 * security. onPause removes the push receiver unless isSuspended is set, and onDestroy removes
 * both receivers. Static helpers read an MDM-managed IPD URL and redirect to login.
 */
package app.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.apis.fetchTenantInfo.helper.FetchTenantInfoHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.DeviceAuthSettingActivity;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.DataHelper;
import com.ixdevik.kernel.utils.ToastManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import branding.BrandingConfig;

/**
 * Implementing FetchTenantInfoHelper.Callback lets any subclass be handed to the tenant info
 * fetch; onResult here only clears consentPending.
 */
public class BaseActivity extends AppCompatActivity implements FetchTenantInfoHelper.Callback {
    /**
     * Static and shared by every activity; the code here only resets it to false, in onResult.
     */
    public static boolean consentPending = false;
    /**
     * Static; while it is true, onPause leaves pushReceiver registered, so pushes still open a
     * screen while the activity is paused.
     */
    public static boolean isSuspended;
    /*****************************************************************************************************************
     **** broadcast receiver used to show an error when the SDK reset notification is received                    ****
     ****************************************************************************************************************/

    @SuppressLint("StringFormatMatches")
    public final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any non-null intent with the reset action shows the toast; the intent's contents are
            // not read.
            if (intent != null) {
                ToastManager.getInstance().show(BaseActivity.this,
                        BaseActivity.this.getString(R.string.label_reset_sdk_error),
                        ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            }
        }
    };

    /*****************************************************************************************************************
     **** Callback when Fetch Tenant Info API success/failed                                                      ****
     ****************************************************************************************************************/
  
    @Override
    public final void onResult(boolean tenantInfoResult) {
        // Cleared before the result is examined, so both a successful and a failed fetch end the
        // pending state.
        consentPending = false;
        if (!tenantInfoResult) {
            return;
        }
    }

    /*****************************************************************************************************************
     **** Get IPD URL from MDM                                                                                    ****
     ****************************************************************************************************************/

    public static String getManagedIpdUrl(Context context) {
        // When branding turns managed configuration off, null is returned without querying
        // RestrictionsManager.
        if (!BrandingConfig.instance.appConstants.fetchManagedConfiguration()) {
            return null;

        } else {
            RestrictionsManager restrictionsManager =
              (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle applicationRestrictions = restrictionsManager.getApplicationRestrictions();

            // No restrictions bundle means there is no managed URL.
            if (applicationRestrictions == null) return null;

            // The restriction keys come from string resources, so the keys the MDM supplies must
            // equal those resource values.
            String s_mode_Id_scanner = context.getString(R.string.label_mode_id_scanner);
            String s_ipd_url = context.getString(R.string.label_ipd_url);

            // The URL is returned only when both keys exist, the scanner mode flag is true and the
            // URL is non-empty. For example, a true flag with an empty URL, or a URL with the flag
            // false, yields null.
            if (applicationRestrictions.containsKey(s_mode_Id_scanner) &&
              applicationRestrictions.containsKey(s_ipd_url)) {
                boolean is_mode_id_scanner_enabled = applicationRestrictions.getBoolean(s_mode_Id_scanner);
                String manage_ipd_url = applicationRestrictions.getString(s_ipd_url);

                if (is_mode_id_scanner_enabled && !TextUtils.isEmpty(manage_ipd_url)) {
                    return manage_ipd_url;
                }
            }
        }
        return null;
    }

    /*****************************************************************************************************************
     **** broadcast receiver used to open the matching screen when a push notification is received                ****
     ****************************************************************************************************************/

    public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Intent intentA = null;
                // An unlocked SDK opens AuthenticatorActivity, clearing any activities above an
                // existing instance. A locked SDK with the app active opens the launcher as a main
                // entry. Otherwise LoginActivity starts in a fresh, cleared task without
                // animation.
                if (BIDAuthProvider
                        .getInstance()
                        .isSDKUnLocked()) {
                    intentA = new Intent(BaseActivity.this, AuthenticatorActivity.class);
                    intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                } else {
                    if (MainApplication.isAppActive) {
                        intentA = new Intent(BaseActivity.this, LauncherActivity.class);
                        intentA.addCategory(Intent.CATEGORY_LAUNCHER);
                        intentA.setAction(Intent.ACTION_MAIN);


                    } else {
                        intentA = new Intent(BaseActivity.this, LoginActivity.class);
                        intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


                        intentA.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                }

                // Every branch assigns intentA, so all three extras are always copied; an extra
                // missing from the broadcast is passed on as null.
                intentA.putExtra("user_id", intent.getStringExtra("user_id"));
                intentA.putExtra("notification_data", intent.getStringExtra("notification_data"));
                intentA.putExtra("app_state", intent.getStringExtra("app_state"));
                BaseActivity.this.startActivity(intentA);
            }

        }
    };

    /*****************************************************************************************************************
     **** This method is used to redirect to login screen                                                          ****
     ****************************************************************************************************************/

    public static void redirectToLogin(Context context) {
        // Nothing happens unless MainApplication.isLoginOnTop is true. FLAG_ACTIVITY_NEW_TASK is
        // needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires that flag.
        if (MainApplication.isLoginOnTop) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both bars take BrandingConfig's secondary4 color; Color.parseColor throws
        // IllegalArgumentException if that value is not a valid color string.
        super.onCreate(savedInstanceState);
        /***************************************************************************************************************
         **** This piece of code sets the status bar and navigation bar colors                                     ****
         ***************************************************************************************************************/
        getWindow().setNavigationBarColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        // below code for change top and bottom display color

        getWindow().setStatusBarColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        // light status bar icons, and light navigation bar icons from API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The light flags ask the system to draw dark icons over the light bar colors. The
            // navigation flag is left out below API 26 because that flag was added at that level.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View
                    .SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /*****************************************************************************************************************
     **** The onResume registers receivers and checks whether the device is secured.                               ****
     ****************************************************************************************************************/

    @Override
    public void onResume() {
        super.onResume();

        // Each receiver is unregistered before it is registered. That way repeated resumes,
        // including those where onPause kept pushReceiver registered, never add a second
        // registration that would deliver a broadcast twice.
        LocalBroadcastManager.getInstance(this)
          .unregisterReceiver(resetReceiver);
        LocalBroadcastManager.getInstance(this)
          .registerReceiver(resetReceiver,
            new IntentFilter("BlockIDSDKResetNotification"));

        LocalBroadcastManager.getInstance(this)
          .unregisterReceiver(pushReceiver);
        LocalBroadcastManager.getInstance(this)
          .registerReceiver(pushReceiver,
            new IntentFilter("PushNotification"));

        /*** Device biometric state    ****/
        BIDGenericResponse fingerPrintResponse = BlockIDSDK.getInstance().checkDeviceFingerPrintEnabled();
        BIDGenericResponse phoneSecurityResponse = BlockIDSDK.getInstance().checkIfDeviceIsSecured();

        /***********************************************************************************
         * Alert user if their devie is not secured with pin/pattern/fingerprint - Android *
         * 1. Alert User: Device pin/pattern required.                                     *
         * 2. Alert User: Device secure with biometric, but no biometric is set on device. *
         ***********************************************************************************/

        boolean primaryAuth = BrandingConfig.instance
          .appConstants
          .getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name());
        // A non-empty managed IPD URL suppresses the security alert entirely.
        String managedIpdUrl = BaseActivity.getManagedIpdUrl(this);

        // The alert is triggered when the device-secured check fails, or when primary auth is
        // AUTH_DEVICE and the fingerprint check fails. Example: a secured device with AUTH_DEVICE
        // as primary auth and a false fingerprint status still triggers it.
        if (TextUtils.isEmpty(managedIpdUrl) && // Alert Controlled by IPD restrictions
          (!phoneSecurityResponse.getStatus() || (primaryAuth&&!fingerPrintResponse.getStatus()))) {
            // Show activity once per App launch, not when every activity is in stack revisited
            if (!MainApplication.isDeviceAuthSettingShown) {
                // The flag is set before starting, so any BaseActivity resumed afterwards skips
                // this block. CLEAR_TASK replaces the current task with the settings screen.
                MainApplication.isDeviceAuthSettingShown = true;
                startActivity(new Intent(this, DeviceAuthSettingActivity.class)
                  .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                  .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        }
    }

    /*****************************************************************************************************************
     **** The onDestroy is used to remove receivers                                                                ****
     ****************************************************************************************************************/

    @Override
    public void onDestroy() {
        // Unregistering a receiver that onPause already removed has no effect in
        // LocalBroadcastManager, so both calls are made unconditionally.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this)
          .unregisterReceiver(resetReceiver);

        LocalBroadcastManager.getInstance(this)
          .unregisterReceiver(pushReceiver);
    }

    /*****************************************************************************************************************
     **** The canUseBiometrics method is used to check weather device has an error to initiate fingerprint         ****
     ****************************************************************************************************************/

    public final boolean canUseBiometrics() {
        int canAuthenticate = BiometricManager.from(this).canAuthenticate();

        // Returns false only for BIOMETRIC_ERROR_NONE_ENROLLED and BIOMETRIC_STATUS_UNKNOWN; every
        // other code, including BIOMETRIC_SUCCESS, gives true.
        return (canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED &&
          canAuthenticate != BiometricManager.BIOMETRIC_STATUS_UNKNOWN);
    }

    /*****************************************************************************************************************
     **** To start activity with slide animation to left                                                           ****
     ****************************************************************************************************************/

    public final void animateForward() {
        // overridePendingTransition only changes a transition when called right after
        // startActivity or finish, so this must follow one of those calls directly.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /*****************************************************************************************************************
     **** To finish activity with slide animation to right                                                         ****
     ****************************************************************************************************************/

    public final void animateBack() {
        // The counterpart of animateForward: the current screen slides out to the right while the
        // previous one slides in from the left. Like animateForward, it must be called straight
        // after finish.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /*****************************************************************************************************************
     **** The resetAndShowUnregistered method is used to reset SDK Data and redirect to Unregistered User Activity ****
     ****************************************************************************************************************/

    public final void resetAndShowUnregistered(String resetData) {
        /***********************************************************************************************************
         **** DataHelper Reset                                                                                  ****
         ************************************************************************************************************/

        DataHelper.getInstance()
          .clearData();

        /***********************************************************************************************************
         **** Reset SDK Data                                                                                    ****
         **** 1. Reset Restoration Data using SDK API                                                           ****
         **** 2. Reset SDK Data                                                                                 ****
         ************************************************************************************************************/
        BlockIDSDK.getInstance().resetRestorationData();
        // Order matters here: app data is cleared first, then the SDK's restoration data, then the
        // SDK itself with resetData, and only after that does navigation happen.
        MainApplication.resetSdk(resetData);

        /***********************************************************************************************************
         **** REDIRECT TO USER NOT REGISTERED ACTIVITY                                                          ****
         ************************************************************************************************************/

        Intent unregisterIntent = new Intent(this, UserNotRegisterActivity.class);
        unregisterIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(unregisterIntent);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so back cannot return to screens from before the reset.
        finishAffinity();
    }

    /*****************************************************************************************************************
     **** The onPause is used to remove the push receiver unless suspended                                         ****
     ****************************************************************************************************************/

    @Override
    public void onPause() {
        super.onPause();
        // resetReceiver stays registered through the pause either way; it is removed only in
        // onDestroy or re-registered in the next onResume.
        if (pushReceiver != null && !isSuspended) {
            LocalBroadcastManager.getInstance(this)
              .unregisterReceiver(pushReceiver);
        }
    }

}
