/*
 * Click handler for the more-info label that switches one row between its short and full text,
 * using the label itself as the state. If the label reads the more-info string, it becomes the
 * less-info string and the text shows getFullUserInfo. Otherwise it reverts to the more-info
 * string and getUserInfo.
 */
package app.consent;

import android.view.View;
import android.widget.TextView;

import com.ixdevik.kernel.blockid.R;

public final class UserInfoToggleClickListener implements View.OnClickListener {

    public final UserInfoAdapter adapter;
    public final UserInfoAdapter.UserInfoViewHolder holder;
    public final int position;

    public UserInfoToggleClickListener(UserInfoAdapter adapter, UserInfoAdapter.UserInfoViewHolder holder, int position) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        UserInfoAdapter a = adapter;
        UserInfoAdapter.UserInfoViewHolder h = holder;
        int i = position;
        TextView view;
        String fullInfo;

        // Example: a label reading more info switches to less info and shows the full text; a
        // second click restores both.
        if (h.moreInfoText
          .getText()
          .equals(a
            .context
            .getString(R.string.label_more_info))) {
            h.moreInfoText.setText(a.context.getString(R.string.label_less_info));
            view = h.userInfoText;
            fullInfo = a.userInfos.get(i).getFullUserInfo();
        } else {
            h.moreInfoText.setText(a.context.getString(R.string.label_more_info));
            view = h.userInfoText;
            fullInfo = a.userInfos.get(i).getUserInfo();
        }
        view.setText(fullInfo);
    }
}
