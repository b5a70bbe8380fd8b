/*
 * Shows a captured image decoded from imageBytes with accept and retake buttons and a caption,
 * then restyles them from a JSON config read from assets. The host must set imageBytes and host
 * before onCreateView runs, because the image is decoded there and both click handlers cast host
 * to CaptureResultHolder. Styling reads optional keys from the config's action_icons and text
 * objects, and each lookup has its own try, so one bad value leaves the rest applied with
 * hard-coded defaults. Accept starts the crop task on the holder's activity, while retake switches
 * to landscape and posts a delayed task.
 */
package ui.review;

import app.camera.CaptureResultHolder;
import app.capture.ConsentScreenTask;
import app.capture.CaptureUtil;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdevik.kernel.blockid.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the captured document image together with the
 * "Accept" / "Retake" buttons, styled from the capture config.
 */
public final class DocumentReviewFragment extends Fragment{

    /** Marker implemented by the host that handles the review actions. */
    public interface ReviewCallbacks {}

    // -- view references --
    public ImageView previewImage;
    public TextView reviewText;
    public Button acceptButton;
    public Button retakeButton;

    // -- host --
    public ReviewCallbacks host;

    // -- config --
    public JSONObject config;
    /**
     * Screen density, used to turn dp values for corner radius and padding into pixels; it is
     * assigned before any styling helper runs.
     */
    public float density;
    /**
     * Never written in this class; the host supplies it before the view is created.
     */
    public byte[] imageBytes;
    /**
     * True only for XLARGE layouts; LARGE screens still get the normal text sizes.
     */
    public boolean isLargeScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, such as the rotation that retake
        // requests, so host, imageBytes and config survive.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_review, container, false);

        // Detect extra-large / tablet screen for larger text sizes.
        isLargeScreen = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        previewImage = view.findViewById(R.id.imageView);
        reviewText = view.findViewById(R.id.tv_text);
        acceptButton = view.findViewById(R.id.bt_accept);
        retakeButton = view.findViewById(R.id.bt_retake);

        // Read the capture config.
        String strJson = CaptureUtil.readConfigAsset(getActivity());
        // If the asset yields null, config is not reassigned and keeps any value from an earlier
        // view creation, which is null on first creation.
        if (strJson != null) {
            try {
                config = new JSONObject(strJson);
            } catch (JSONException e) {
                // Malformed JSON skips all styling, leaving the layout's own look.
                config = null;
            }
        }

        density = getResources().getDisplayMetrics().density;

        // Apply configured button styles if available.
        if (config != null) {
            // action_icons and text are checked independently, so a broken button block still lets
            // the caption be styled.
            if (config.has("action_icons")) {
                try {
                    JSONObject actionIcons = config.getJSONObject("action_icons");

                    if (actionIcons.has("retake_button")) {
                        try {
                            // Each button has its own try, so a failure styling retake does not
                            // stop accept from being styled.
                            styleRetakeButton(actionIcons.getJSONObject("retake_button"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (actionIcons.has("accept_button")) {
                        try {
                            styleAcceptButton(actionIcons.getJSONObject("accept_button"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (config.has("text")) {
                try {
                    JSONObject text = config.getJSONObject("text");
                    try {
                        if (text.has("review_text")) {
                            styleReviewText(text.getJSONObject("review_text"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Display the captured image.
        Bitmap bitmap = CaptureUtil.decodeBitmap(imageBytes);
        // The bitmap is whatever CaptureUtil.decodeBitmap returns for imageBytes; nothing here
        // checks it.
        previewImage.setImageBitmap(bitmap);

        // Wire up buttons.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	  // Throws ClassCastException on click if the host is not a CaptureResultHolder.
            	  CaptureResultHolder holder = (CaptureResultHolder)host;
            	  // Shows the activity's progress view before the crop starts so the user sees
            	  // work in progress.
            	  holder.activity.progressView.setVisibility(View.VISIBLE);
           		holder.activity.startCropTask(holder.firstBytes,
           	             holder.secondBytes);
            }
        });

        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	CaptureResultHolder holder = (CaptureResultHolder)host;
            	// The orientation request comes first, and ConsentScreenTask runs 300 ms later on
            	// the activity's handler with the holder, its layout and 3.
            	holder.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            	holder.activity.handler.postDelayed(new ConsentScreenTask(holder,holder.layout,3), 300);
            }
        });

        return view;
    }

    // Styling helpers

    public void styleRetakeButton(JSONObject icon) {
        // Fallbacks used when a key is missing or cannot be parsed.
        int backgroundColor = Color.parseColor("#009AD9");
        int borderColor = Color.parseColor("#009AD9");
        int textColor = Color.parseColor("#ffffff");

        // The cast requires the resource to be a GradientDrawable; if ContextCompat returns null,
        // the shape setup is skipped.
        GradientDrawable defaultDrawable = (GradientDrawable) ContextCompat.getDrawable(getActivity(),
                R.drawable.rounded_corners_primary);

        try {
            if (icon.has("background_color")) {
                // Color.parseColor throws IllegalArgumentException for unknown strings, so
                // "#FF0000" is applied, while "reddish" keeps #009AD9.
                backgroundColor = Color.parseColor(icon.getString("background_color"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int borderWidth = 2;
        try {
            if (icon.has("border_width")) {
                // border_width is applied as raw pixels, while corner_radius is scaled: with
                // border_width 2, corner_radius 25 and density 2.0, the stroke is 2 px and the
                // radius 50 px.
                borderWidth = icon.getInt("border_width");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (icon.has("border_color")) {
                borderColor = Color.parseColor(icon.getString("border_color"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int cornerRadius = 25;
        try {
            if (icon.has("corner_radius")) {
                cornerRadius = icon.getInt("corner_radius");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (defaultDrawable != null) {
            // Mutating first keeps these colors and radii off other views that share the same
            // drawable resource.
            defaultDrawable = (GradientDrawable) defaultDrawable.mutate();
            defaultDrawable.setCornerRadius(cornerRadius * density);
            defaultDrawable.setStroke(borderWidth, borderColor);
            defaultDrawable.setColor(backgroundColor);
        }
        // A null drawable here clears the button's background.
        retakeButton.setBackground(defaultDrawable);

        int textSize = 16;
        try {
            // Values go through getString and then parseInt, so 18 or "18" both work, but "18.5"
            // throws, leaving size 16 and also skipping the padding.
            if (isLargeScreen && icon.has("textSizeLarge")) {
                textSize = Integer.parseInt(icon.getString("textSizeLarge"));
                // Extra vertical padding applies only on large screens with textSizeLarge set.
                retakeButton.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            } else if (icon.has("textSizeNormal")) {
                textSize = Integer.parseInt(icon.getString("textSizeNormal"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The int overload sets the size in scaled pixels (sp).
        retakeButton.setTextSize(textSize);

        try {
            if (icon.has("textColor")) {
                textColor = Color.parseColor(icon.getString("textColor"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        retakeButton.setTextColor(textColor);

        Typeface tf = null;
        if (icon.has("textFont")) {
            try {
                tf = Typeface.createFromAsset(getActivity().getAssets(), icon.getString("textFont"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Covers both a missing textFont key and a failed asset load.
        if (tf == null) {
            tf = CaptureUtil.loadFont(getActivity());
        }
        retakeButton.setTypeface(tf);
    }

    public void styleReviewText(JSONObject textConfig) {
        // Defaults are 32 on XLARGE screens and 28 otherwise, larger than the buttons' 16.
        int textSize = isLargeScreen ? 32 : 28;

        try {
            if (isLargeScreen && textConfig.has("textSizeLarge")) {
                // Unlike the buttons, getInt is used here, and the size is set in dip rather than
                // sp.
                textSize = textConfig.getInt("textSizeLarge");
            } else if (textConfig.has("textSizeNormal")) {
                textSize = textConfig.getInt("textSizeNormal");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reviewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        Typeface tf = null;
        if (textConfig.has("textFont")) {
            try {
                tf = Typeface.createFromAsset(getActivity().getAssets(), textConfig.getString("textFont"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tf == null) {
            tf = CaptureUtil.loadFont(getActivity());
        }
        // The caption is always bold, whichever font is chosen.
        reviewText.setTypeface(tf, Typeface.BOLD);

        // Without textColor, the caption keeps its layout color, unlike the buttons, which always
        // get white or the configured color.
        if (textConfig.has("textColor")) {
            try {
                int color = Color.parseColor(textConfig.getString("textColor"));
                reviewText.setTextColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors styleRetakeButton with the same keys and defaults but targets acceptButton, so a
     * change to one usually needs the same change in the other.
     */
    public void styleAcceptButton(JSONObject icon) {
        int backgroundColor = Color.parseColor("#009AD9");
        int borderColor = Color.parseColor("#009AD9");
        int textColor = Color.parseColor("#ffffff");

        GradientDrawable defaultDrawable = (GradientDrawable) ContextCompat.getDrawable(getActivity(),
                R.drawable.rounded_corners_primary);

        try {
            if (icon.has("background_color")) {
                backgroundColor = Color.parseColor(icon.getString("background_color"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int borderWidth = 2;
        try {
            if (icon.has("border_width")) {
                borderWidth = icon.getInt("border_width");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (icon.has("border_color")) {
                borderColor = Color.parseColor(icon.getString("border_color"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int cornerRadius = 25;
        try {
            if (icon.has("corner_radius")) {
                cornerRadius = icon.getInt("corner_radius");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (defaultDrawable != null) {
            // Mutated for the same reason as in styleRetakeButton: otherwise both buttons would
            // share one drawable state.
            defaultDrawable = (GradientDrawable) defaultDrawable.mutate();
            defaultDrawable.setCornerRadius(cornerRadius * density);
            defaultDrawable.setStroke(borderWidth, borderColor);
            defaultDrawable.setColor(backgroundColor);
        }
        acceptButton.setBackground(defaultDrawable);

        int textSize = 16;
        try {
            if (isLargeScreen && icon.has("textSizeLarge")) {
                textSize = Integer.parseInt(icon.getString("textSizeLarge"));
                // Padding is skipped if parseInt fails, as in styleRetakeButton.
                acceptButton.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
            } else if (icon.has("textSizeNormal")) {
                textSize = Integer.parseInt(icon.getString("textSizeNormal"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        acceptButton.setTextSize(textSize);

        try {
            if (icon.has("textColor")) {
                textColor = Color.parseColor(icon.getString("textColor"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        acceptButton.setTextColor(textColor);

        Typeface tf = null;
        if (icon.has("textFont")) {
            try {
                tf = Typeface.createFromAsset(getActivity().getAssets(), icon.getString("textFont"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (tf == null) {
            tf = CaptureUtil.loadFont(getActivity());
        }
        acceptButton.setTypeface(tf);
    }
}
