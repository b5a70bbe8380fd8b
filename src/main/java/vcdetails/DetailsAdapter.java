/*
 * Shows a credential's fields as a RecyclerView list. The constructor snapshots the map's entries
 * into a list so rows can be addressed by position. onCreateViewHolder inflates one row layout,
 * and onBindViewHolder fills its label and value and shows a divider under every row except the
 * last.
 */
package vcdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Label/value rows of a verifiable credential's fields, in the map's order.
 */
public final class DetailsAdapter extends RecyclerView.Adapter<DetailsAdapter.DetailViewHolder> {
    public final Context context;
    public final List<Map.Entry<String, String>> details;

    public DetailsAdapter(Context context, LinkedHashMap<String, String> details) {
        this.context = context;
        // Copying the entry set fixes the order and count at construction, so later changes to the
        // map are not shown; a null map throws NullPointerException.
        this.details = new ArrayList<>(details.entrySet());
    }

    @NonNull
    @Override
    public final DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new DetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_document_details, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        holder.labelView.setText(details.get(position).getKey());
        holder.valueView.setText(details.get(position).getValue());
        // Dividers appear only between rows: with 3 entries, positions 0 and 1 show one and
        // position 2 hides it.
        holder.dividerView.setVisibility(position < details.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final int getItemCount() {
        return details.size();
    }

    public static final class DetailViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView labelView;
        public final AppCompatTextView valueView;
        public final View dividerView;

        /**
         * The three views are looked up once per row, so binding does not search the hierarchy
         * again.
         */
        public DetailViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.txt_detail_item_label);
            valueView = view.findViewById(R.id.txt_detail_item_value);
            dividerView = view.findViewById(R.id.detail_item_divider);
        }
    }
}
