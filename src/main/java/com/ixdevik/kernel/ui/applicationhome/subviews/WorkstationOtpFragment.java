/*
 * Shows a rotating one-time passcode for workstation sign-in on the selected linked account, and
 * watches connectivity to keep its certificate current. onCreateView styles the views from
 * BrandingConfig. When offline authentication is available and a public key can be read, it calls
 * startOtpTimer, which shows the TOTP, plays a timer animation whose end listener starts the next
 * round, and posts a delayed task after 30 seconds. The connectivity receiver is registered in
 * onResume and unregistered in onPause; connection changes either request a SCEP certificate check
 * or show an expiry dialog that hides the passcode views.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.view.Gravity;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.x0_2;

import com.airbnb.lottie.RenderMode;
import branding.BrandingConfig;
import app.callbacks.MultiCallbackHandler;
import app.dialogs.ResultDismissListener;
import resources.ResourceHelper;
import app.capture.ConsentScreenTask;
import theme.ThemeApplier;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.totp.TOTP;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.NetworkStateReceiver;
import com.ixdevik.kernel.utils.ToastManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WorkstationOtpFragment extends Fragment implements NetworkStateReceiver.NetworkStateListener {
   public static final int DEFAULT_FLAG = 0;
   public ErrorDialog alertDialog;
   public NetworkStateReceiver connectivityReceiver = null;
   public AppCompatTextView passcodeText;
   public ProgressBar progressBar;
   public View rootView;
   public LottieAnimationView timerAnimation;
   public AppCompatTextView totpText;
   public AppCompatTextView workstationText;

   public final void showErrorDialog(Drawable icon, String title, String message) {
      if (this.alertDialog == null) {
         this.alertDialog = new ErrorDialog(this.requireActivity());
      }

      // A dialog already on screen is not shown again, so repeated offline events do not stack
      // dialogs; the passcode views are hidden either way.
      if (!this.alertDialog.isShowing()) {
         this.alertDialog.showErrorWithButton(icon, title, message, this.getString(R.string.label_ok), new ResultDismissListener(this, 2));
      }

      this.totpText.setVisibility(View.GONE);
      this.passcodeText.setVisibility(View.GONE);
      this.timerAnimation.setVisibility(View.GONE);
   }

   // Also reports true when the expiry cannot be parsed or falls within the next 30 days.
   public final boolean isScepExpired(String expiry) {
      // The pattern matches millisecond timestamps ending in a literal Z; the Z is not read as a
      // zone, so setTimeZone is what makes the value UTC.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DAY_OF_MONTH, 30);
      // limit is now plus 30 calendar days: an expiry 10 days ahead is before limit and counts as
      // expired, while one 40 days ahead returns false.
      Date limit = calendar.getTime();

      Date expiryDate;
      try {
         expiryDate = format.parse(expiry);
      } catch (ParseException e) {
         return true;
      }

      if (expiryDate == null) {
         return true;
      } else {
         return limit.after(expiryDate);
      }
   }

   public static boolean isOfflineAuthAvailable() {
      List accounts = (List)x0_2.g();
      BIDLinkedAccount account = (BIDLinkedAccount)BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
      boolean hasAccounts;
      // Only a non-null empty list counts as having no accounts; a null list leaves hasAccounts
      // true, and the decision then rests on the selected account.
      if (accounts != null && accounts.size() == 0) {
         hasAccounts = false;
      } else {
         hasAccounts = true;
      }

      // A null selected account short-circuits to false before ifOfflineAuthSupported is called
      // with the account as its own argument.
      return hasAccounts && account != null && account.ifOfflineAuthSupported(account);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_workstation_otp, container, false);
      this.rootView = view;
      this.connectivityReceiver = new NetworkStateReceiver(this);
      ((ConstraintLayout)view.findViewById(R.id.constraint_workstation_otp_parent)).setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
      this.workstationText = (AppCompatTextView)view.findViewById(R.id.txt_workstation_otp);
      ThemeApplier.applyColors(BrandingConfig.instance.colors, this.workstationText);
      this.workstationText.setTypeface(Typeface.createFromAsset(this.requireActivity().getAssets(), BrandingConfig.instance.fonts.getBold()));
      this.timerAnimation = (LottieAnimationView)view.findViewById(R.id.timer_bg_workstation_otp);
      this.passcodeText = (AppCompatTextView)view.findViewById(R.id.txt_passcode_workstation_otp);
      x0_2.h(BrandingConfig.instance.fonts, this.requireActivity().getAssets(), this.passcodeText);
      this.passcodeText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
      this.totpText = (AppCompatTextView)view.findViewById(R.id.txt_totp_workstation_otp);
      x0_2.h(BrandingConfig.instance.fonts, this.requireActivity().getAssets(), this.totpText);
      this.totpText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary1()));
      this.totpText.setTypeface(Typeface.createFromAsset(this.requireActivity().getAssets(), BrandingConfig.instance.fonts.getBold()));
      this.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar_workstation_otp);
      this.progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));
      // The timer starts only when offline auth is available and a non-empty key is read;
      // otherwise the passcode views keep their inflated state.
      if (isOfflineAuthAvailable()) {
         if (!TextUtils.isEmpty(this.getOfflinePublicKey())) {
            this.startOtpTimer(this.getOfflinePublicKey());
         }
      }

      return this.rootView;
   }

   @Override
   public final void onNetworkChanged(boolean connected) {
      BIDLinkedAccount account;
      if (connected) {
         account = (BIDLinkedAccount)BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
         boolean needsCheck = false;
         // A certificate check is needed only for an account that holds both a SCEP token and a
         // smartcard hash and whose expiry is missing or within the next 30 days.
         if (account != null && !TextUtils.isEmpty(account.getSceptoken()) && !TextUtils.isEmpty(account.getSmartcardhash())) {
            if (TextUtils.isEmpty(account.getScepExpiry())) {
               needsCheck = true;
            } else {
               needsCheck = this.isScepExpired(account.getScepExpiry());
            }
         }

         if (needsCheck) {
            // While the check runs, the progress bar replaces the passcode views; showOtpViews is
            // the matching method that switches them back.
            this.progressBar.setVisibility(View.VISIBLE);
            this.totpText.setVisibility(View.GONE);
            this.passcodeText.setVisibility(View.GONE);
            this.timerAnimation.setVisibility(View.GONE);
            BIDLinkedAccount selectedAccount = (BIDLinkedAccount)BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
            BlockIDSDK.getInstance().checkSCEPCertificate(selectedAccount, new MultiCallbackHandler(this, 13));
         }
      } else {
         account = (BIDLinkedAccount)BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
         // Offline, nothing happens without a selected account or a recorded expiry.
         if (account == null || TextUtils.isEmpty(account.getScepExpiry())) {
            return;
         }

         if (this.isScepExpired(account.getScepExpiry())) {
            this.showErrorDialog(ResourceHelper.getDrawable(this.requireActivity(), 2131231019), this.getString(R.string.label_account_expired), this.getString(R.string.label_connect_to_internet_to_renew));
         }
      }

   }

   @Override
   public final void onPause() {
      super.onPause();
      // Must mirror onResume, because unregistering a receiver that is not registered throws
      // IllegalArgumentException.
      this.requireActivity().unregisterReceiver(this.connectivityReceiver);
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.requireActivity().registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
   }

   public final void showOtpViews() {
      this.progressBar.setVisibility(View.GONE);
      this.totpText.setVisibility(View.VISIBLE);
      this.passcodeText.setVisibility(View.VISIBLE);
      this.timerAnimation.setVisibility(View.VISIBLE);
   }

   public final void startOtpTimer(String publicKey) {
      BIDGenericResponse response;
      // If getTOTP reports failure or yields no TOTP, the text and animation are left unchanged,
      // but the delayed task is still posted.
      if ((response = BlockIDSDK.getInstance().getTOTP(publicKey)).getStatus()) {
         TOTP totp = (TOTP)response.getDataObject();
         if (totp != null) {
            this.totpText.setText(totp.getOTP());
            long remainingSecs = totp.getRemainingSecs();
            this.timerAnimation.setRenderMode(RenderMode.AUTOMATIC);
            // Start the timer animation at the point already elapsed in the 30-second window.
            if ((int)remainingSecs < 30) {
               // For example, remainingSecs 12 gives (30 - 12) * 10 / 300 = 0.6, so the animation
               // starts 18 of 30 seconds in; 30 or more starts it at 0.
               this.timerAnimation.setProgress((float)((30L - remainingSecs) * 10L) / 300.0F);
            } else {
               this.timerAnimation.setProgress(0.0F);
            }

            // A new OtpAnimationListener is added on each round; it removes all listeners when it
            // fires, which keeps one attached at a time.
            this.timerAnimation.addAnimatorListener(new OtpAnimationListener(this));
            this.timerAnimation.playAnimation();
         }
      }

      (new Handler()).postDelayed(new ConsentScreenTask(this, publicKey, 5), 30000L);
   }

   public final String getOfflinePublicKey() {
      BIDLinkedAccount account = (BIDLinkedAccount)BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
      // The empty string is the not-available result: no selected account, a null payload or an
      // error response all return it, and an error also shows its message as a toast.
      String publicKey = "";
      if (account != null) {
         BIDGenericResponse payload = BlockIDSDK.getInstance().getOfflineAuthPayload(account);
         if (payload != null) {
            if (payload.getErrorResponse() != null) {
               ToastManager.getInstance().show(this.requireActivity(), payload.getErrorResponse().getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            } else {
               // The payload is only checked for an error; the key itself is read from the
               // account's workstation auth origin.
               publicKey = account.getWorkstationAuthOrigin().getPublicKey();
            }
         }
      }

      return publicKey;
   }
}
