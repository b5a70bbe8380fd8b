/*
 * Shows at most one branded tooltip at a time next to an anchor view and remembers which tooltips
 * have been shown. getInstance lazily builds the singleton, parsing tooltip.json into a shared
 * TooltipModel and restoring the shown-map from a preference stored as JSON. showTooltip looks up
 * the entry for the enum's name and fills a TooltipPopup.Builder with asset colors, the branding
 * font and fallback defaults. It then starts the popup and writes the whole map back.
 * showTooltipIfNotShown checks that map first, so a tooltip shown once is skipped on later runs
 * too.
 */
package com.ixdevik.kernel.utils.tooltipmanager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.a1_2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdevik.blockid.sdk.R;
import com.ixdevik.kernel.ui.acr.ACRFido2Callback;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import java.util.HashMap;

import branding.BrandingConfig;
import tooltip.ArrowDrawable;
import tooltip.TooltipPopup;

public final class TooltipManager {

    public static TooltipManager instance;
    /**
     * Static and assigned together with instance in getInstance, so every caller shares the same
     * parsed asset.
     */
    public static TooltipModel tooltipModel;
    /**
     * Maps enum names to true; it stays null until getInstance loads it.
     */
    public HashMap<String, Boolean> shownTooltips = null;
    /**
     * While non-null, showTooltip returns without building anything; it is set as soon as a popup
     * is created.
     */
    public TooltipPopup currentTooltip = null;

    public static TooltipManager getInstance() {

        if (instance == null) {

            // Assigned before the nested getInstance calls below, so those calls return this
            // object instead of recursing into another first-time setup.
            instance = new TooltipManager();
            tooltipModel = new Gson().fromJson(AssetReader.instance.readAssetFile("tooltip.json"), TooltipModel.class);

            if (getInstance().shownTooltips == null) {

                String shownFlag = SharedPrefsHelper.instance.getString("K_BRAND_TOOLTIP");

                // A null or empty preference gives a fresh map; otherwise the stored JSON is
                // parsed back into name-to-flag entries.
                getInstance().shownTooltips = TextUtils.isEmpty(shownFlag) ? new HashMap<>() : new Gson().fromJson(shownFlag, new TypeToken<HashMap<String, Boolean>>() {}.getType());
            }
        }

        return instance;
    }

    public final void showTooltip(Context context, View view, int gravity, TooltipEnum tooltipEnum, String description, DismissListener dismissListener) {

        // Read from the asset on every call, including calls that the busy check below then ends
        // early.
        TooltipModel.Tooltip tooltipDetails = tooltipModel.getTooltipDetails(tooltipEnum.name());

        if (currentTooltip != null) {
            return;
        }

        TooltipPopup.Builder builder = new TooltipPopup.Builder(context);

        builder.onDismissListener = new ACRFido2Callback(this, dismissListener);

        builder.anchorView = view;

        // Color.parseColor throws IllegalArgumentException for a malformed asset color; a parsed
        // value of 0 (fully transparent) is replaced by the theme fallbacks below.
        builder.textColor = Color.parseColor(tooltipModel.getTextColor());

        builder.arrowColor = Color.parseColor(tooltipModel.getTooltipTipColor());

        builder.backgroundColor = Color.parseColor(tooltipModel.getBackgroundColor());

        builder.typeface = Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getRegular());

        // A null or empty description falls back to the asset text; showTooltipIfNotShown always
        // passes null.
        builder.text = TextUtils.isEmpty(description) ? tooltipDetails.getDescription() : description;

        builder.showClose = tooltipDetails.isShowClose();

        builder.showWarning = tooltipDetails.isShowWarning();

        builder.gravity = gravity;

        builder.maxWidth = context.getResources().getDimension(R.dimen.dimen_300dp);

        // Fires only when the caller passed a null view, after colors and font have already been
        // resolved.
        if (builder.anchorView == null) {
            throw new IllegalArgumentException("Anchor view not specified.");
        }

        if (builder.backgroundColor == 0) {
            builder.backgroundColor = context.getColor(com.ixdevik.kernel.blockid.R.color.secondary2);
        }

        if (builder.textColor == 0) {
            builder.textColor = context.getColor(com.ixdevik.kernel.blockid.R.color.misc3);
        }

        int direction = 0;

        // The tint uses the colors after their zero fallbacks, so those checks must stay above
        // this block.
        if (builder.contentView == null) {
            builder.contentView = LayoutInflater.from(context)
                    .inflate(com.ixdevik.kernel.blockid.R.layout.layout_tooltip, null, false);
            builder.contentView.setBackgroundTintList(ColorStateList.valueOf(builder.backgroundColor));
            ((AppCompatTextView) builder.contentView.findViewById(com.ixdevik.kernel.blockid.R.id.txt_tooltip)).setTextColor(builder.textColor);
        }

        if (builder.arrowColor == 0) {
            builder.arrowColor = context.getColor(com.ixdevik.kernel.blockid.R.color.secondary2);
        }

        // Negative margin, padding and offset, zero duration and zero arrow sizes count as unset
        // and receive resource or fixed defaults.
        if (builder.margin < 0.0F) {
            builder.margin = context.getResources().getDimension(R.dimen.dimen_10dp);
        }

        if (builder.padding < 0.0F) {
            builder.padding = context.getResources().getDimension(R.dimen.dimen_4dp);
        }

        if (builder.animationDuration == 0L) {
            builder.animationDuration = 800L;
        }

        // An arrow direction of 4 means it is derived from the gravity
        if (builder.arrowDirection == 4) {
            // Traced mapping: CENTER (17) and BOTTOM (80) give 1, TOP (48) gives 3, START
            // (8388611) gives 2, END (8388613) keeps the initial 0, and any other gravity throws.
            int builderGravity = builder.gravity;
            if (builderGravity != 17) {
                if (builderGravity == 48) {
                    direction = 3;
                } else if (builderGravity != 80) {
                    if (builderGravity != 8388611) {
                        if (builderGravity != 8388613) {
                            throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
                        }
                    } else {
                        direction = 2;
                    }
                } else {
                    direction = 1;
                }
            } else {
                direction = 1;
            }
            builder.arrowDirection = direction;
        }

        // Built after the direction is resolved and the arrow color defaulted, since both go into
        // the drawable.
        if (builder.arrowDrawable == null) {
            builder.arrowDrawable = new ArrowDrawable(builder.arrowColor, builder.arrowDirection);
        }

        if (builder.arrowWidth == 0.0F) {
            builder.arrowWidth = context.getResources().getDimension(R.dimen.dimen_16dp);
        }

        if (builder.arrowHeight == 0.0F) {
            builder.arrowHeight = context.getResources().getDimension(R.dimen.dimen_8dp);
        }

        if (builder.offset < 0.0F) {
            builder.offset = context.getResources().getDimension(R.dimen.dimen_10dp);
        }

        TooltipPopup tooltip = new TooltipPopup(builder);

        currentTooltip = tooltip;

        if (tooltip.dismissed) {
            throw new IllegalArgumentException("Tooltip has ben dismissed.");
        }

        // Registers the popup's two layout listeners on its content layout and posts a task to its
        // root view; only after this setup is the tooltip recorded as shown.
        tooltip.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.globalLayoutListener);
        tooltip.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(tooltip.positionLayoutListener);
        tooltip.rootView.post(new a1_2(tooltip, 4));

        shownTooltips.put(tooltipEnum.name(), true);

        // The whole map is rewritten each time, so the next getInstance in a new process restores
        // every name shown so far.
        SharedPrefsHelper.instance.putString("K_BRAND_TOOLTIP", new Gson().toJson(shownTooltips));
    }

    public final void showTooltipIfNotShown(Context context, View view, int gravity, TooltipEnum tooltipEnum, DismissListener dismissListener) {

        // Only key presence matters, so a stored value of false still suppresses the tooltip.
        if (!shownTooltips.containsKey(tooltipEnum.name())) {
            showTooltip(context, view, gravity, tooltipEnum, null, dismissListener);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    @Keep
    public enum TooltipEnum {enroll, pwd_recommendation, reset_password, user_home_tab_layout}
}
