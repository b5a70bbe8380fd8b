/*
 * Click handler the adapter attaches to the row text, with the same logic as
 * UserInfoToggleClickListener, so tapping either the text or the label expands or collapses the
 * same row. A more-info label means the row is collapsed, so a click sets the less-info label and
 * the full text; otherwise both revert.
 */
package app.consent;

import android.view.View;
import android.widget.TextView;

import com.ixdevik.kernel.blockid.R;

public final class UserInfoToggleListener implements View.OnClickListener {

    public final UserInfoAdapter adapter;
    public final UserInfoAdapter.UserInfoViewHolder holder;
    public final int position;

    public UserInfoToggleListener(UserInfoAdapter adapter, UserInfoAdapter.UserInfoViewHolder holder, int position) {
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

        if (h.moreInfoText
          .getText()
          .equals(a
            .context
            .getString(R.string.label_more_info))) {
            h.moreInfoText.setText(a.context.getString(R.string.label_less_info));
            view = h.userInfoText;
            // position indexes userInfos as captured when the row was last bound.
            fullInfo = a.userInfos.get(i).getFullUserInfo();
        } else {
            h.moreInfoText.setText(a.context.getString(R.string.label_more_info));
            view = h.userInfoText;
            fullInfo = a.userInfos.get(i).getUserInfo();
        }
        view.setText(fullInfo);
    }
}
