/*
 * Runs the signed-in home screen. On creation it attaches one UserHomeFragment, then picks which
 * prompts to show: a transfer-success dialog, a biometric-setup dialog, or notification and
 * battery-optimization alerts. It then requests fine location before starting a background account
 * update. Prompt pacing lives in SharedPrefsHelper: each alert stores its last-shown time and is
 * due again only after 24 whole hours, and the K_BIOMETRIC_FLOW_SEEN flag gates the biometric
 * dialog. onResume finishes a deferred biometric enrollment, relaunches a referrer app, sends a
 * locked session to login and can open the QR scanner.
 */
package com.ixdevik.kernel.ui.applicationhome;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.push.BaseActivity;
import app.util.CodecUtils;
import app.callbacks.ActionTask;
import callbacks.DismissDialogTask;
import callbacks.HomeResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dialogs.ActivityDismissListener;
import account.AccountUpdateTask;
import account.AccountUpdater;
import eventlog.EventLogger;
import actions.CancelDialogListener;
import actions.DialogDismissListener;
import actions.EnableBiometricListener;
import androidx.core.content.ContextCompat;
import resources.ResourceHelper;
import branding.BrandingConfig;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.LocationService;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.SetupIdentityDialog;
import com.ixdevik.kernel.utils.SharedPrefsHelper;
import com.ixdevik.kernel.utils.SuccessDialog;

import java.util.HashMap;
import java.util.Objects;

/**
 * Implements the setup-dialog dismiss callback so that closing the biometric dialog continues into
 * the notification and battery prompts.
 */
public class HomeActivity extends BaseActivity implements SetupIdentityDialog.SetupIdentityDismissListener {

	/**
	 * Holds the fragment added in onCreate, so a later swap can remove it in the same transaction.
	 */
	public Fragment currentFragment;
	/**
	 * True only for a launch whose is_for_vid_transfer extra is true; onStop clears it.
	 */
	public boolean isVidTransfer;
	public static final String[]	locationPermissions = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION};
	public LocationService locationHelper;
	/**
	 * Stay 0.0 unless a location was available when startScheduler ran, and are passed as they are
	 * into the device info.
	 */
	public double latitude = 0.0, longitude = 0.0;
	public SetupIdentityDialog biometricDialog;
	/**
	 * onResume consumes this flag only once the SDK is unlocked, then either enrolls at once or
	 * relabels the dialog button to point at settings.
	 */
	public boolean pendingBiometricEnroll;
	/**
	 * Set once the notification alert is shown, so onResume does not stack the battery alert on
	 * top of it for this activity instance.
	 */
	public boolean notificationPromptShown;
	/**
	 * Registered as a field initializer because result launchers must be registered before the
	 * activity reaches the started state.
	 */
	public final ActivityResultLauncher<Intent> activityResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new HomeResultCallback(this, 10));

	@Override
	public final void onBackPressed () {
		FragmentManager fm = getSupportFragmentManager();
		// With nothing on the activity back stack, the home fragment's onResume is called directly
		// so it refreshes even though nothing is popped.
		if (fm.getBackStackEntryCount() == 0) {
			Fragment userHomeFragment = getSupportFragmentManager().findFragmentByTag("USERHOME_FRAGMENT_TAG");
			if (userHomeFragment instanceof UserHomeFragment) {
				userHomeFragment.onResume();
			}
		}

		// Only a fragment that is added, not hidden, attached to a window and visible counts. The
		// first such fragment with child entries is popped, and the return keeps the activity
		// stack untouched.
		for (Fragment fragment : fm.getFragments()) {
			if (fragment.isAdded() && !fragment.isHidden() &&
					(fragment.getView() != null && fragment.getView().getWindowToken() != null
							&& fragment.getView().getVisibility() == View.VISIBLE)) {
				FragmentManager childChildFM = fragment.getChildFragmentManager();
				if (childChildFM.getBackStackEntryCount() > 0) {
					// pop the top entry of the visible fragment's child back stack
					childChildFM.popBackStack();
					return;
				}
			}
		}
		// The bottom entry is never popped. With 0 or 1 entries the activity finishes and the
		// process exits instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			FragmentManager supportFragmentManager = getSupportFragmentManager();
			supportFragmentManager.popBackStack();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public final void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		locationHelper = new LocationService(this);
		getWindow().setStatusBarColor(ContextCompat.getColor(this, com.ixdevik.blockid.sdk.R.color.black));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		if (getIntent().hasExtra("is_for_vid_transfer") &&
				getIntent().getBooleanExtra("is_for_vid_transfer", false))
			isVidTransfer = true;
		Fragment nextFragment = new UserHomeFragment();
		// The tag lookup stops a second home fragment from being added when the activity is
		// recreated and the fragment manager has already restored the old one.
		if (nextFragment != currentFragment && getSupportFragmentManager().findFragmentByTag("USERHOME_FRAGMENT_TAG") == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				fragmentTransaction.remove(currentFragment);
			}
			fragmentTransaction.add(R.id.fragment_home, nextFragment, "USERHOME_FRAGMENT_TAG");
			Bundle bundle = new Bundle();
			// The home fragment learns through the "complete" argument whether this launch follows
			// a transfer.
			bundle.putBoolean("complete", isVidTransfer);
			nextFragment.setArguments(bundle);
			fragmentTransaction.commit();
			currentFragment = nextFragment;
		}
		((ConstraintLayout) findViewById(R.id.constraint_parent_home)).setBackgroundColor(Color.parseColor(BrandingConfig.config.colors.getSecondary4()));
		// The transfer path returns early, skipping the biometric and notification prompts, the
		// location request and the account update scheduler.
		if (isVidTransfer) {
			Dialog successDialog = new SuccessDialog(HomeActivity.this, ResourceHelper.getDrawable(this, 2131231013), getString(R.string.label_transfer_successful), getString(R.string.label_blockid_is_now_ready_to_be_used_for_authentication));
			successDialog.show();
			new Handler().postDelayed(new ActionTask(HomeActivity.this, successDialog, 5), 2000);
			return;
		}
		// The setup dialog appears only when device auth is not enrolled, branding enables the
		// flow and the flow was never marked seen. Otherwise the notification and battery checks
		// run straight away.
		if (!BlockIDSDK.getInstance().isDeviceAuthEnrolled() && BrandingConfig.config.appConstants.isBiometricFlowEnabled()
				&& !SharedPrefsHelper.instance.getBoolean("K_BIOMETRIC_FLOW_SEEN")) {
			biometricDialog = new SetupIdentityDialog(HomeActivity.this, HomeActivity.this);
			biometricDialog.showWithAction(canUseBiometrics() ?
					getString(R.string.label_enable) : getString(R.string.label_settings), new EnableBiometricListener(HomeActivity.this));
			biometricDialog.show();
		} else {
			checkPromptsOnResume();
		}

		// Request code 1043 is matched in onRequestPermissionsResult, which starts the scheduler
		// whether or not the permission was granted.
		if (!PermissionUtils.hasPermissions(locationPermissions, this)) {
			requestPermissions(locationPermissions,
					1043);
		} else {
			startScheduler();
		}
	}

	@Override
	public final void onResume () {
		super.onResume();
		// pendingBiometricEnroll is only consumed once the SDK is unlocked, so a resume while
		// locked leaves it set for a later resume.
		if (BIDAuthProvider.getInstance().isSDKUnLocked() && pendingBiometricEnroll) {
			pendingBiometricEnroll = false;
			if (canUseBiometrics()) {
				biometricDialog.setButtonText(getString(R.string.label_enable));
				enrollBiometric();
			} else
				biometricDialog.setButtonText(getString(R.string.label_settings));
		}

		// The battery alert here needs the pushy provider, the alert setting, and notifications
		// enabled or their prompt not yet due. It also needs the biometric flow seen, the battery
		// prompt due and no notification alert shown in this instance.
		if (BrandingConfig.config.appConstants.isPushyRequired() && CodecUtils.getPushProvider().equals("pushy")
				&& BrandingConfig.config.appConstants.isPushNotificationAlertRequired()
				&& ((NotificationManagerCompat.from(this).areNotificationsEnabled() ||
				!isNotificationPromptDue())
				&& SharedPrefsHelper.instance.getBoolean("K_BIOMETRIC_FLOW_SEEN") && isBatteryPromptDue())
				&& !notificationPromptShown) {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			boolean ignoringOptimizations =
					powerManager.isIgnoringBatteryOptimizations(getPackageName());
			// The timestamp is written before the dialog shows, which suppresses it for 24 hours.
			// When optimizations are already ignored the key is removed, so the prompt counts as
			// due at once if they are turned back on.
			if (!ignoringOptimizations) {
				SharedPrefsHelper.instance.putLong("PREFS_KEY_LAST_BATTERY_OPTIMIZATION_DIALOG_TIMESTAMP",
						System.currentTimeMillis());
				showBatteryOptimizationDialog();

			} else {
				SharedPrefsHelper.instance.remove("PREFS_KEY_LAST_BATTERY_OPTIMIZATION_DIALOG_TIMESTAMP");
			}
		}
		if (getIntent().hasExtra("K_REFERRER_URI") && getIntent().getStringExtra("K_REFERRER_URI") != null) {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(Objects.requireNonNull(getIntent().getStringExtra("K_REFERRER_URI")));
			if (launchIntent != null) {
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(launchIntent);
			}
			// The extra is removed so a later resume does not relaunch the referrer app again.
			getIntent().removeExtra("K_REFERRER_URI");
		}

		// A locked SDK while login is on top or the app is active finishes this screen and goes to
		// login. The return skips the QR scanner launch.
		if ((MainApplication.isLoginOnTop || MainApplication.isAppActive) && !BIDAuthProvider.getInstance().isSDKUnLocked()) {
			finish();
			redirectToLogin(this);
			return;
		}
		boolean hideQr = SharedPrefsHelper.instance.getBoolean("PREFS_KEY_HIDE_QR_SCREEN");
		if (BrandingConfig.config.appConstants.showQRScannerOnLaunch() && !hideQr){
			Intent scannerIntent = new Intent(this, AuthenticatorActivity.class);
			scannerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(scannerIntent);
		}
	}

	/**
	 * The notification alert needs notifications disabled and the battery alert needs them
	 * enabled, so one call never shows both.
	 */
	public final void checkPromptsOnResume(){
		if (BrandingConfig.config.appConstants.isPushNotificationAlertRequired()) {
		boolean notificationsEnabledByDevice = NotificationManagerCompat.from(this).areNotificationsEnabled();
		if (isNotificationPromptDue() && !notificationsEnabledByDevice) {
			notificationPromptShown = true;
			SharedPrefsHelper.instance.putLong("PREFS_KEY_LAST_NOTIFICATIONS_DIALOG_TIMESTAMP", System.currentTimeMillis());
			ErrorDialog errorDialog = new ErrorDialog(this);
			errorDialog.showErrorWithButton(ResourceHelper.getDrawable(this, 2131231019),
					getString(R.string.label_push_notification_disabled_title),
					getString(R.string.label_push_notification_disabled_message), getString(R.string.label_enable_push_notification),
					new ActivityDismissListener(this, errorDialog, 1));
		}
		// Clearing the notification timestamp once notifications are on makes the alert due at
		// once if the user later turns them off.
		if (notificationsEnabledByDevice) {
			SharedPrefsHelper.instance.remove("PREFS_KEY_LAST_NOTIFICATIONS_DIALOG_TIMESTAMP");
			if (BrandingConfig.config.appConstants.isPushyRequired() && CodecUtils.getPushProvider().equals("pushy") && isBatteryPromptDue()) {
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				boolean ignoringOptimizations =
						powerManager.isIgnoringBatteryOptimizations(getPackageName());
				if (!ignoringOptimizations) {
					SharedPrefsHelper.instance.putLong("PREFS_KEY_LAST_BATTERY_OPTIMIZATION_DIALOG_TIMESTAMP",
							System.currentTimeMillis());
					showBatteryOptimizationDialog();
				} else {
					SharedPrefsHelper.instance.remove("PREFS_KEY_LAST_BATTERY_OPTIMIZATION_DIALOG_TIMESTAMP");
				}
			}
			}
		}
	}

	/**
	 * A missing key or null prefs gives 0, so the difference is the whole epoch time and the
	 * prompt is due. Integer division truncates: shown 23 h 59 min ago gives 23, so false, and
	 * exactly 24 h gives true. A stored time in the future gives a negative difference, so false.
	 */
	public final boolean isNotificationPromptDue() {
		SharedPreferences preferences = SharedPrefsHelper.prefs;
		long lastDialogTimestamp = preferences != null
				? preferences.getLong("PREFS_KEY_LAST_NOTIFICATIONS_DIALOG_TIMESTAMP", 0L) : 0L;
		long currentTimestamp = System.currentTimeMillis();
		long timeDifferenceMillis = currentTimestamp - lastDialogTimestamp;
		long timeDifferenceHours = timeDifferenceMillis / (60 * 60 * 1000);
		return timeDifferenceHours >= 24;
	}

	/**
	 * Same 24-whole-hour rule as isNotificationPromptDue, applied to the battery-optimization
	 * timestamp.
	 */
	public final boolean isBatteryPromptDue() {
		SharedPreferences preferences = SharedPrefsHelper.prefs;
		long lastBatteryDialogTimestamp = preferences != null
				? preferences.getLong("PREFS_KEY_LAST_BATTERY_OPTIMIZATION_DIALOG_TIMESTAMP", 0L) : 0L;
		long currentTimestamp = System.currentTimeMillis();
		long timeDifferenceMillis = currentTimestamp - lastBatteryDialogTimestamp;
		long timeDifferenceHours = timeDifferenceMillis / (60 * 60 * 1000);
		return timeDifferenceHours >= 24;
	}

	/**
	 * Reads one location fix if one is available, builds device info from it on the calling
	 * thread, then hands that data to a task on a new background thread.
	 */
	public final void startScheduler(){
		if (locationHelper != null){
			locationHelper.checkProviders();
			if (locationHelper.locationAvailable) {
				latitude = locationHelper.getLatitude();
				longitude = locationHelper.getLongitude();
			}
		}
		// The shared updater is created on first use and reused by later calls.
		if (AccountUpdater.instance == null) {
			AccountUpdater.instance = new AccountUpdater();
		}
		AccountUpdater updater = AccountUpdater.instance;
		HashMap<String, Object> params = updater.buildDeviceInfo(HomeActivity.this, latitude, longitude);
		// runs the account update on a dedicated background looper
		HandlerThread schedulerThread = new HandlerThread("SchedulerThread");
		schedulerThread.start();
		Handler schedulerHandler = new Handler(schedulerThread.getLooper());
		schedulerHandler.post(new AccountUpdateTask(updater, params, schedulerHandler));
		// Location updates stop right after the single read, because only one coordinate pair is
		// needed for the device info.
		locationHelper.stopLocationUpdates();
	}

	/**
	 * Closing the setup dialog leads into the same notification and battery checks that onCreate
	 * runs when no setup dialog is needed.
	 */
	@Override
	public final void onDismiss () {
		checkPromptsOnResume();
	}

	@Override
	public final void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1043) {
			startScheduler();
		}
	}

	@Override
	public final void onStop () {
		super.onStop();
		// Clearing the flag keeps a later onStart/onResume cycle from treating the screen as a
		// fresh transfer.
		isVidTransfer = false;
		if (locationHelper != null)
			locationHelper.stopLocationUpdates();
	}

	/**
	 * Starts device-auth enrollment through the SDK. Both the biometric result and the
	 * non-biometric fallback continue into checkPromptsOnResume, except a failed biometric
	 * attempt.
	 */
	public final void enrollBiometric() {
		BIDAuthProvider.getInstance().enrollDeviceAuth(HomeActivity.this, getResources().getString(
				R.string.label_biometric_auth),
				getResources().getString(R.string.label_biometric_auth_enroll), false, new IBiometricResponseListener() {
					@Override
					public final void onBiometricAuthResult(boolean b, ErrorManager.ErrorResponse errorResponse) {
						// On success the flow is marked seen, a success dialog shows and is
						// dismissed by a task posted 2000 ms later, and the setup dialog closes.
						// On failure the setup dialog stays open for another try.
						if (b) {
							EventLogger.getInstance(HomeActivity.this).logEvent("Biometric Enrolment From Home Screen",
									"Success");
							markBiometricFlowSeen();
							Dialog successDialog = new SuccessDialog(HomeActivity.this,
									getResources().getString(R.string.label_touch_id_face_id_enabled));
							successDialog.show();
							new Handler().postDelayed(new DismissDialogTask(successDialog, 6), 2000);
							biometricDialog.dismiss();
							checkPromptsOnResume();
						} else {
							// Code and message are logged as null when the SDK gives no error
							// response.
							EventLogger.getInstance(HomeActivity.this).logEvent("Biometric Enrolment From Home Screen",
									"Fail (Code: " + (errorResponse != null ? errorResponse.getCode() : null)
											+ ", Message: " + (errorResponse != null ? errorResponse.getMessage() : null)
											+ ")");
						}
					}

					@Override
					public final void onNonBiometricAuth(boolean isAuthenticated) {
						// The non-biometric result is stored in a process-wide flag before the
						// prompt checks continue.
						MainApplication.isLoginRedirectSuppressed = isAuthenticated;
						checkPromptsOnResume();
					}
				});
	}

	/**
	 * Persists the flag that stops onCreate from showing the setup dialog again and that the
	 * onResume battery check needs.
	 */
	public static void markBiometricFlowSeen() {
		SharedPrefsHelper.instance.putBoolean("K_BIOMETRIC_FLOW_SEEN", true);
	}

	/**
	 * Callers store the battery timestamp before calling this, so the dialog itself does no
	 * pacing. The first listener handles the yes button and the second the no button.
	 */
	public final void showBatteryOptimizationDialog() {
		ErrorDialog dialog = new ErrorDialog(this);
		dialog.showFullError(
				ResourceHelper.getDrawable(this, 2131230969),
				getString(R.string.label_disable_battery_optimization),
				getString(R.string.label_disable_battery_optimization_msg),
				getString(R.string.label_yes),
				getString(R.string.label_no),
				new DialogDismissListener(dialog, 0),
				new CancelDialogListener(this, dialog, 0));
	}

}
