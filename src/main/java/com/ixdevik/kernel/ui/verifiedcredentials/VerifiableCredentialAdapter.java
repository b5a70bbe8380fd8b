/*
 * Shows each entry of a JSON array of stored credentials as a card in a RecyclerView list.
 * onCreateViewHolder inflates item_vc_card, and the CardViewHolder constructor finds the card's
 * views and gives them the branding font and white text. onBindViewHolder then reads the entry at
 * that position and parses its "vc" field, a JSON string, a second time to fill the issuer logo,
 * issuance date and company name. In presentation mode, selectedPosition decides which card shows
 * the two selection icons.
 */
package com.ixdevik.kernel.ui.verifiedcredentials;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.ixdevik.kernel.blockid.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cards.CardClickListener;

import branding.BrandingConfig;

public final class VerifiableCredentialAdapter extends RecyclerView.Adapter {
    public final Context context;

    public final JSONArray credentials;

    /**
     * Only when this is true does binding touch the selection icons; otherwise they keep the
     * visibility the layout gives them.
     */
    public final boolean isForPresentation;

    public VerifiableCredentialAdapter.CardSelectListener listener;

    /**
     * -1 matches no position, since positions start at 0, so no card shows the selection icons
     * until this is set to a real index.
     */
    public int selectedPosition = -1;

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Holders are recycled, so the texts and any Glide request for the logo are cleared first;
        // otherwise a card with missing fields would show the previous card's values, or a late
        // image load could land on it.
        VerifiableCredentialAdapter.CardViewHolder holder = (VerifiableCredentialAdapter.CardViewHolder) viewHolder;
        holder.credTypeText.setText(null);
        holder.issuedNameText.setText(null);
        holder.issuedDateText.setText(null);
        Glide.with(this.context).clear(holder.vcLogo);

        // A new listener is made on each bind with the current position, so a recycled holder
        // reports the position it now shows.
        holder.itemView.setOnClickListener(new CardClickListener(this, position));
        if (this.isForPresentation) {
            int visibility;
            // Both icons share one visibility; INVISIBLE rather than GONE keeps their space, so
            // cards don't change size when selected.
            if (this.selectedPosition == position) {
                holder.selectedCardIcon.setVisibility(View.VISIBLE);
                visibility = View.VISIBLE;
            } else {
                holder.selectedCardIcon.setVisibility(View.INVISIBLE);
                visibility = View.INVISIBLE;
            }

            holder.selectedCardWhiteIcon.setVisibility(visibility);
        }

        try {
            JSONObject item = this.credentials.getJSONObject(position);
            if (item.has("vcType")) {
                holder.credTypeText.setText(item.getString("vcType"));
            }

            // Returning here, or at the credentialSubject check, skips the remaining fields; the
            // click listener and selection icons are already set above.
            if (!item.has("vc")) {
                return;
            }

            // A "vc" value that is not valid JSON throws JSONException here, which skips to the
            // catch and leaves the logo, date and company name empty.
            JSONObject vc = new JSONObject(item.getString("vc"));
            if (vc.has("issuer")) {
                JSONObject issuer = vc.getJSONObject("issuer");
                // The logo loads only when the URL string is non-empty; otherwise the image stays
                // cleared as set above.
                if (issuer.has("logo") && !TextUtils.isEmpty(issuer.getString("logo"))) {
                    RequestBuilder request = Glide.with(this.context).load(issuer.getString("logo"));
                    ((RequestBuilder) request.centerCrop()).into(holder.vcLogo);
                }
            }

            if (vc.has("issuanceDate")) {
                AppCompatTextView issuedDateText = holder.issuedDateText;
                String issuanceDate = vc.getString("issuanceDate");
                String formattedDate = null;

                try {
                    // The input must have milliseconds and a literal Z, for example
                    // "yyyy-MM-ddTHH:mm:ss.SSSZ", and only its date part is kept. A value without
                    // milliseconds fails to parse and is caught below. Because Z is matched as a
                    // literal and both formats use the default time zone, the day shown is the day
                    // written in the string, with no UTC shift.
                    Date date = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())).parse(issuanceDate);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // A null date would throw here and be caught below, like a failed parse.
                    Objects.requireNonNull(date);
                    formattedDate = outputFormat.format(date.getTime());
                } catch (Exception ex) {
                    // An unparsable date leaves the text empty
                }

                // A null formattedDate clears the text, so a bad date shows nothing rather than
                // the raw string.
                issuedDateText.setText(formattedDate);
            }

            if (!vc.has("credentialSubject")) {
                return;
            }

            JSONObject subject = vc.getJSONObject("credentialSubject");
            if (subject.has("companyName")) {
                holder.issuedNameText.setText(subject.getString("companyName"));
            }
        } catch (JSONException ex) {
            // Malformed JSON leaves the remaining fields unset; the card stays clickable
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = android.support.v4.media.a_2.b(parent, R.layout.item_vc_card, parent, false);
        return new VerifiableCredentialAdapter.CardViewHolder(view, this.context);
    }

    public VerifiableCredentialAdapter(Context context, JSONArray credentials, boolean isForPresentation) {
        this.context = context;
        this.credentials = credentials;
        this.isForPresentation = isForPresentation;
    }

    @Override
    public final int getItemCount() {
        return this.credentials.length();
    }

    public interface CardSelectListener { }

    public static final class CardViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView vcLogo;

        public AppCompatImageView selectedCardIcon;

        public AppCompatImageView selectedCardWhiteIcon;

        public final AppCompatTextView credTypeText;

        public final AppCompatTextView issuedNameText;

        public final AppCompatTextView issuedDateText;

        public CardViewHolder(@NonNull View view, Context context) {
            super(view);
            this.selectedCardIcon = view.findViewById(R.id.img_selected_card);
            this.selectedCardWhiteIcon = view.findViewById(R.id.img_selected_card_white);
            this.vcLogo = view.findViewById(R.id.img_vc_logo);
            this.credTypeText = view.findViewById(R.id.txt_cred_type);
            // Each card text gets the branding font through x0_2.h and the branding white color.
            // The two labels get their fixed strings once here, and the three data texts are
            // filled on bind. Color.parseColor throws IllegalArgumentException if the configured
            // white is not a valid color string.
            AssetManager typeAssets = context.getAssets();
            x0_2.h(BrandingConfig.config.fonts, typeAssets, this.credTypeText);
            this.credTypeText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getWhite()));
            AppCompatTextView label = view.findViewById(R.id.txt_issued_by);
            label.setText(context.getString(R.string.label_issued_by));
            AssetManager issuedByAssets = context.getAssets();
            x0_2.h(BrandingConfig.config.fonts, issuedByAssets, label);
            label.setTextColor(Color.parseColor(BrandingConfig.config.colors.getWhite()));
            this.issuedNameText = view.findViewById(R.id.txt_issued_name);
            AssetManager nameAssets = context.getAssets();
            x0_2.h(BrandingConfig.config.fonts, nameAssets, this.issuedNameText);
            this.issuedNameText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getWhite()));
            label = view.findViewById(R.id.txt_issued_on);
            label.setText(context.getString(R.string.label_issued_on));
            AssetManager issuedOnAssets = context.getAssets();
            x0_2.h(BrandingConfig.config.fonts, issuedOnAssets, label);
            label.setTextColor(Color.parseColor(BrandingConfig.config.colors.getWhite()));
            this.issuedDateText = view.findViewById(R.id.txt_issued_date);
            AssetManager dateAssets = context.getAssets();
            x0_2.h(BrandingConfig.config.fonts, dateAssets, this.issuedDateText);
            this.issuedDateText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getWhite()));
        }
    }
}
