/*
 * Shows documents in a RecyclerView, one row each. RecyclerView inflates a row into a
 * DocumentViewHolder, which finds its icon and name views once. onBindViewHolder then sets the
 * bitmap and title of the document at that position.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.restore.restoresuccess.DocumentRestored;

import java.util.ArrayList;

/**
 * Rows of the restored documents: each document's icon and name.
 */
public final class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.DocumentViewHolder> {
    /**
     * Every element must be a DocumentRestored, or the cast in onBindViewHolder throws
     * ClassCastException; the list is kept by reference.
     */
    public final ArrayList documents;

    public DocumentsAdapter(ArrayList documents) {
        this.documents = documents;
    }

    @NonNull
    @Override
    public final DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        return new DocumentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restored_document, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        DocumentRestored document = (DocumentRestored) documents.get(position);
        // A null mAssetIcon clears the image, so a recycled row does not keep the previous
        // document's icon.
        holder.iconView.setImageBitmap(document.mAssetIcon);
        holder.nameText.setText(document.mAssetTitle);
    }

    @Override
    public final int getItemCount() {
        // An empty list gives no rows.
        return documents.size();
    }

    public static final class DocumentViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView iconView;
        public final AppCompatTextView nameText;

        public DocumentViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.img_restored_document_icon);
            nameText = view.findViewById(R.id.txt_restored_document_name);
        }
    }
}
