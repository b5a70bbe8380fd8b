/*
 * Clickable span that opens the web view screen with the EULA content type in the K_WEBVIEW_FLOW
 * extra, and draws its text underlined in the hyperlink colour.
 */
package app.dialogs;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.WebViewActivity;
import com.ixdevik.kernel.ui.menu.MenuActivity;

public final class EulaLinkSpan extends ClickableSpan {

    public final UserNotRegisterActivity activity;

    public EulaLinkSpan(UserNotRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("K_WEBVIEW_FLOW", MenuActivity.WebViewContentType.EULA);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // The colour is resolved through the activity on each draw, overriding the link colour set
        // by the super call.
        paint.setColor(androidx.core.content.ContextCompat.getColor(activity, R.color.hyperlink));
        paint.setUnderlineText(true);
    }
}
