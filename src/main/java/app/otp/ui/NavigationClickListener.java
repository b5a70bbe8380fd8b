/*
 * Handles taps for two adapters, chosen by kind. For AssetAdapter it forwards a status-icon tap to
 * MyIdentityActivity. For MenuItemAdapter it opens the screen that matches the tapped item's title
 * resource, starting the intent from the MenuActivity, marking that activity for refresh and
 * running its forward transition. Titles with no match do nothing.
 */
package app.otp.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccountOTPActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.MyIdentityActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.NotificationActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.WebViewActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ZeroTrustSecCheckActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.ui.menu.MenuActivity;
import com.ixdevik.kernel.ui.menu.MenuItemAdapter;
import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreInfoPartOneActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VerifiableCredentialsActivity;

import java.util.Objects;

public final class NavigationClickListener implements android.view.View.OnClickListener {
    // 0 for an AssetAdapter row, any other value for a MenuItemAdapter row
    public final int kind;
    /**
     * Declared as a plain adapter and cast in onClick according to kind, so kind must match the
     * adapter type passed in.
     */
    public final RecyclerView.Adapter owner;
    public final int position;

    /**
     * The argument order is adapter, position, kind; AssetAdapter passes 0 for kind.
     */
    public NavigationClickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // This is the same call IdentityClickListener makes, except the flag is true,
                // marking a tap on the status icon.
                AssetAdapter assetAdapter = (AssetAdapter) this.owner;
                int assetPosition = this.position;
                ((MyIdentityActivity) assetAdapter.listener).onAssetClicked(assetAdapter.assets, assetPosition, true);
                return;
            default:
                MenuItemAdapter menuItemAdapter = (MenuItemAdapter) this.owner;
                int itemPosition = this.position;
                // The menu listener must be a MenuActivity; it serves as the intent's context and
                // receives the refresh flag.
                MenuActivity menuActivity = (MenuActivity) menuItemAdapter.listener;
                Objects.requireNonNull(menuActivity);
                Intent intent = null;
                // Dispatch is on the item's title string resource id, so each menu item is
                // identified by its label.
                switch (menuItemAdapter.items.get(itemPosition).itemTitle) {
                    // About and EULA both open WebViewActivity and differ only in the
                    // K_WEBVIEW_FLOW extra.
                    case R.string.label_about :
                        intent = new Intent(menuActivity, WebViewActivity.class);
                        intent.putExtra("K_WEBVIEW_FLOW", MenuActivity.WebViewContentType.ABOUT);
                        break;
                    case R.string.label_account_otp :
                        intent = new Intent(menuActivity, AccountOTPActivity.class);
                        break;
                    case R.string.label_eula_full :
                        intent = new Intent(menuActivity, WebViewActivity.class);
                        intent.putExtra("K_WEBVIEW_FLOW", MenuActivity.WebViewContentType.EULA);
                        break;
                    case R.string.label_my_identity :
                        intent = new Intent(menuActivity, MyIdentityActivity.class);
                        break;
                    case R.string.label_need_help :
                        intent = new Intent(menuActivity, NeedHelpActivity.class);
                        break;
                    case R.string.label_notifications :
                        intent = new Intent(menuActivity, NotificationActivity.class);
                        break;
                    // Recovery mnemonic opens LoginActivity, switched into that flow by the
                    // K_MNEMONIC_FLOW extra.
                    case R.string.label_recovery_mnemonic :
                        intent = new Intent(menuActivity, LoginActivity.class);
                        intent.putExtra("K_MNEMONIC_FLOW", true);
                        break;
                    case R.string.label_restore_on_new_device :
                        intent = new Intent(menuActivity, RestoreInfoPartOneActivity.class);
                        break;
                    case R.string.label_verifiable_credentials :
                        intent = new Intent(menuActivity, VerifiableCredentialsActivity.class);
                        break;
                    case R.string.label_zero_trust_security_check :
                        intent = new Intent(menuActivity, ZeroTrustSecCheckActivity.class);
                        break;
                    // An unlisted title leaves intent null, so the tap is ignored.
                    default:
                        break;
                }
                if (intent != null) {
                    // refreshPending is set only when a screen is actually opened.
                    menuActivity.refreshPending = true;
                    menuActivity.startActivity(intent);
                    // animateForward runs after startActivity, once the launch has been requested.
                    menuActivity.animateForward();
                    return;
                }
                return;
        }
    }
}
