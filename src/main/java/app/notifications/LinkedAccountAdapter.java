/*
 * Shows one RecyclerView row per LinkedAccountGroup in groups: the origin's display name above the
 * user ids linked to it. Rows are inflated from the linked-account layout with the activity's
 * inflater and bound by position. The row count is the size of groups.
 */
package app.notifications;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;

import java.util.ArrayList;

/**
 * Rows of the notification details: each origin with the user ids linked under it.
 */
public final class LinkedAccountAdapter extends RecyclerView.Adapter<LinkedAccountAdapter.GroupViewHolder> {
    public final ArrayList groups;
    public final Activity activity;

    public LinkedAccountAdapter(ArrayList groups, Activity activity) {
        this.groups = groups;
        this.activity = activity;
    }

    @Override
    public final GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_notification_linked_account, parent, false));
    }

    @Override
    public final void onBindViewHolder(GroupViewHolder holder, int position) {
        LinkedAccountGroup group = (LinkedAccountGroup) groups.get(position);
        // The community name is shown when it is non-empty, else the tag; a null origin leaves the
        // text null. Example: communityName "" and tag "t1" shows "t1".
        String originName = group.origin == null ? null
                : !TextUtils.isEmpty(group.origin.communityName) ? group.origin.communityName : group.origin.tag;
        holder.originText.setText(originName);
        // User ids are joined one per line, so ["a","b"] shows as two lines; an empty list shows
        // empty text.
        holder.userIdsText.setText(TextUtils.join("\n", group.userIds));
    }

    @Override
    public final int getItemCount() {
        return groups.size();
    }

    public static final class GroupViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView originText;
        public final AppCompatTextView userIdsText;

        public GroupViewHolder(View view) {
            super(view);
            originText = view.findViewById(R.id.txt_linked_origin);
            userIdsText = view.findViewById(R.id.txt_linked_user_ids);
        }
    }
}
