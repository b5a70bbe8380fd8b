/*
 * RecyclerView adapter that shows a list of UserInfo rows, each with an icon and a short text.
 * Rows with more info enabled also get a label that expands and collapses the text. Binding
 * attaches a UserInfoToggleListener to the text and a UserInfoToggleClickListener to the label.
 * Both flip the same row by comparing the label with the more-info string. Holders take fonts and
 * colors from BrandingConfig and strings from the adapter's context.
 */
package app.consent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.userconsent.UserInfo;

import branding.BrandingConfig;

import java.util.List;

public final class UserInfoAdapter
        extends RecyclerView.Adapter {

    public final Context context;
    public final List<UserInfo> userInfos;

    public UserInfoAdapter(Context context, List<UserInfo> userInfos) {
        this.context = context;
        this.userInfos = userInfos;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view returned for the row layout is wrapped in a new UserInfoViewHolder, whose
        // constructor applies the styling once per holder rather than on every bind.
        View view = android.support.v4.media.a_2.b(parent, R.layout.item_consent_scr_user_info, parent, false);
        return new UserInfoViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        UserInfoViewHolder viewHolder = (UserInfoViewHolder) holder;

        // Each bind resets the text to the short form, so a recycled holder does not carry an
        // expanded text over from another row.
        viewHolder.userInfoText.setText(userInfos.get(position).getUserInfo());
        viewHolder.icon.setImageResource(userInfos.get(position).getUserInfoIcon());

        // Rows with more info enabled show the label and toggle; other rows hide the label and drop listeners.
        if (userInfos.get(position).isEnableMoreInfo()) {
            // Putting the label back to more info marks the row as collapsed, since the toggle
            // listeners derive the state from this text.
            viewHolder.moreInfoText.setText(context.getString(R.string.label_more_info));
            viewHolder.moreInfoText.setVisibility(View.VISIBLE);
            // The listeners capture the bind-time position and are replaced on every bind.
            viewHolder.userInfoText.setOnClickListener(new UserInfoToggleListener(this, viewHolder, position));
            viewHolder.moreInfoText.setOnClickListener(new UserInfoToggleClickListener(this, viewHolder, position));
        } else {
            viewHolder.moreInfoText.setVisibility(View.GONE);
            // Clearing the listeners matters because holders are reused; without it, a row without
            // more info could keep a toggle installed for an earlier row.
            viewHolder.userInfoText.setOnClickListener(null);
            viewHolder.moreInfoText.setOnClickListener(null);
        }
    }

    @Override
    public final int getItemCount() {
        List<UserInfo> userInfos = this.userInfos;
        int size;
        // A null list counts as empty, so onBindViewHolder is not called and no get on the list
        // runs.
        if (userInfos != null) {
            size = userInfos.size();
            return size;
        } else {
            return 0;
        }
    }

    /*****************************************************************************************************************
     **** View holder used for user info view visible in screen                                                    ****
     ****************************************************************************************************************/

    public final class UserInfoViewHolder
            extends RecyclerView.ViewHolder {

        /*****************************************************************************************************************
         **** to show user info icon in screen                                                                         ****
         ****************************************************************************************************************/

        public final AppCompatImageView icon;

        /*****************************************************************************************************************
         **** to show user info content in screen                                                                      ****
         ****************************************************************************************************************/

        public final AppCompatTextView userInfoText;

        /*****************************************************************************************************************
         **** to show more info text to get more info                                                                  ****
         ****************************************************************************************************************/

        public final AppCompatTextView moreInfoText;

        /**
         * Runs once per created holder; as an inner class, it uses the adapter's context for
         * assets and strings.
         */
        public UserInfoViewHolder(View view) {
            super(view);

            /*** to show user info icon in screen     ****/
            icon = view.findViewById(R.id.iv_user_info);

            /*** to show user info content in screen  ****/
            userInfoText = view.findViewById(R.id.txt_user_info);

            /*** Set Font Family to user info content in screen   ****/
            AssetManager assetManger = context.getAssets();
            s0_2.g(BrandingConfig.instance.fonts, assetManger, userInfoText);
            // Color.parseColor throws IllegalArgumentException if the branding value is not a
            // parseable color string, which would make holder creation fail.
            userInfoText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));

            /*** to show more info text to get more info in screen     ****/
            moreInfoText = view.findViewById(R.id.txt_more_info);
            // The label text set here is written again in onBindViewHolder for rows with more info
            // enabled.
            moreInfoText.setText(context.getString(R.string.label_more_info));


            /*** Set Font Family to more info text to get more info in screen   ****/
            x0_2.h(BrandingConfig.instance.fonts, assetManger, moreInfoText);
            moreInfoText
              .setTextColor(Color.parseColor(BrandingConfig.instance.colors.getMisc10()));
        }
    }

}
