package com.ixdevik.blockid.sdk.utils;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

/**
 * Loads the SDK's Lottie animations from the app's assets.
 */
public class AnimationLoader {
    private static AnimationLoader instance;

    public static synchronized AnimationLoader getInstance() {
        if (instance == null) {
            instance = new AnimationLoader();
        }
        return instance;
    }

    /** The animation in the asset file, or null when the file is missing or is no animation. */
    public LottieComposition loadComposition(String assetName, Context context) {
        return LottieCompositionFactory.fromAssetSync(context, assetName).getValue();
    }
}
