/*
 * Decides whether camera2 stream use cases, available from Android 13 (TIRAMISU), can be applied
 * to a camera session, and writes them into stream specs. adjustStreamUseCases requires the
 * attached surface and the new use-case configs to be either all default or all non-default,
 * checks every requested value against the camera's SCALER_AVAILABLE_STREAM_USE_CASES, and then
 * rewrites options through withStreamUseCase. Two static tables, filled once at class load, map
 * use-case values to the capture types allowed to carry them, for isSupportedCombination. Below
 * Android 13, the checks that read characteristics or the tables return false.
 */
package app.callbacks;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.core.impl.AttachedSurfaceInfo;
import androidx.camera.core.impl.Config;
import impl.ConfigOption;
import androidx.camera.core.impl.ImageCaptureConfig;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.ReadableConfig;
import androidx.camera.core.impl.StreamSpec;
import impl.StreamSpecImpl;
import impl.SurfaceStreamInfo;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory.CaptureType;
import androidx.camera.camera2.interop.CaptureRequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class StreamUseCases {
    /**
     * Option key under which withStreamUseCase compares and stores the long use-case value.
     */
    public static final ConfigOption<Long> STREAM_USE_CASE_OPTION = new ConfigOption<>("camera2.streamSpec.streamUseCase", long.class, null);
    /**
     * Maps a use-case value to the capture types allowed to use it on their own; stays empty below
     * Android 13.
     */
    public static final HashMap<Long, Set<CaptureType>> SUPPORTED_USE_CASE_COMBINATIONS = new HashMap<>();
    /**
     * Maps a use-case value to the exact set of capture types that a stream-sharing use case must
     * combine.
     */
    public static final HashMap<Long, Set<CaptureType>> STREAM_SHARING_USE_CASE_COMBINATIONS = new HashMap<>();

    /**
     * Always throws IllegalArgumentException; it is called when default and non-default use cases
     * are found together.
     */
    public static void throwMixedUseCaseError() {
        throw new IllegalArgumentException("Either all use cases must have non-default stream use case assigned or none should have it");
    }

    /**
     * Returns true only when it applied use cases; on every false return, both maps are left
     * unchanged. Every attached surface and every spec must have non-null implementation options,
     * and every config must have a spec, or NullPointerException is thrown before anything is
     * changed.
     */
    public static boolean adjustStreamUseCases(CameraCharacteristicsCompat characteristics, List<AttachedSurfaceInfo> attachedSurfaces, Map<UseCaseConfig<?>, StreamSpec> useCaseSpecs, Map<AttachedSurfaceInfo, StreamSpec> updatedSurfaceSpecs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        // The keys are copied to a list that is walked twice below, including while useCaseSpecs
        // entries are replaced.
        ArrayList<UseCaseConfig<?>> useCaseConfigs = new ArrayList<>(useCaseSpecs.keySet());
        for (AttachedSurfaceInfo attachedSurface : attachedSurfaces) {
            Objects.requireNonNull(attachedSurface.getImplementationOptions());
        }
        for (UseCaseConfig<?> useCaseConfig : useCaseConfigs) {
            StreamSpec streamSpec = useCaseSpecs.get(useCaseConfig);
            Objects.requireNonNull(streamSpec);
            Objects.requireNonNull(streamSpec.getImplementationOptions());
        }
        long[] availableUseCases = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
        if (availableUseCases != null && availableUseCases.length != 0) {
            HashSet<Long> available = new HashSet<>();
            for (long useCase : availableUseCases) {
                available.add(useCase);
            }
            HashSet<Long> requested = new HashSet<>();
            Iterator<AttachedSurfaceInfo> iterator = attachedSurfaces.iterator();
            boolean hasNonDefault;
            boolean hasDefault;
            // Only the first attached surface is inspected
            if (iterator.hasNext()) {
                // The first surface sets the starting mode: an absent value or 0 counts as
                // default, and anything else as non-default. Its value is not added to the
                // requested set.
                AttachedSurfaceInfo attachedSurface = iterator.next();
                Config options = attachedSurface.getImplementationOptions();
                ConfigOption option = CaptureRequestOptions.STREAM_USE_CASE;
                if (!options.containsOption(option) || ((Long) attachedSurface.getImplementationOptions().retrieveOption(option)).longValue() == 0L) {
                    hasNonDefault = false;
                    hasDefault = true;
                } else {
                    hasDefault = false;
                    hasNonDefault = true;
                }
            } else {
                hasDefault = false;
                hasNonDefault = false;
            }
            // Each config must agree with the mode seen so far, with an absent option and an
            // explicit 0 both counting as default. For example, with no attached surfaces, configs
            // carrying 3 and 2 both stay non-default and collect {3, 2}, while a config lacking
            // the option after one carrying 3 throws.
            for (UseCaseConfig<?> useCaseConfig : useCaseConfigs) {
                ReadableConfig config = useCaseConfig;
                ConfigOption option = CaptureRequestOptions.STREAM_USE_CASE;
                if (!config.containsOption(option)) {
                    if (hasNonDefault) {
                        throwMixedUseCaseError();
                        throw null;
                    }
                } else {
                    long useCase = (Long) config.retrieveOption(option);
                    if (useCase != 0L) {
                        if (hasDefault) {
                            throwMixedUseCaseError();
                            throw null;
                        }
                        requested.add(useCase);
                        hasNonDefault = true;
                        continue;
                    }
                    if (hasNonDefault) {
                        throwMixedUseCaseError();
                        throw null;
                    }
                }
                hasDefault = true;
            }
            // Use cases are applied only when no default was seen and every requested value is
            // listed by the camera. Requested {3, 2} against available {1, 2, 3} passes, but
            // against {1, 2} it fails and the method returns false. With no surfaces and no
            // configs nothing is requested, so this passes and the method returns true without
            // changes.
            boolean allSupported = false;
            if (!hasDefault) {
                allSupported = true;
                for (Long useCase : requested) {
                    if (!available.contains(useCase)) {
                        allSupported = false;
                        break;
                    }
                }
            }
            if (allSupported) {
                // Attached surfaces that change get a new spec in updatedSurfaceSpecs; unchanged
                // ones, where withStreamUseCase returns null, get no entry.
                for (AttachedSurfaceInfo attachedSurface : attachedSurfaces) {
                    Config options = attachedSurface.getImplementationOptions();
                    Config updatedOptions = withStreamUseCase(options, (Long) options.retrieveOption(CaptureRequestOptions.STREAM_USE_CASE));
                    if (updatedOptions != null) {
                        updatedSurfaceSpecs.put(attachedSurface, attachedSurface.toStreamSpec(updatedOptions));
                    }
                }
                // Specs for the new configs are rebuilt from their own builder with only the
                // implementation options replaced, and put back into useCaseSpecs.
                for (UseCaseConfig<?> useCaseConfig : useCaseConfigs) {
                    StreamSpec streamSpec = useCaseSpecs.get(useCaseConfig);
                    Config options = streamSpec.getImplementationOptions();
                    Config updatedOptions = withStreamUseCase(options, (Long) options.retrieveOption(CaptureRequestOptions.STREAM_USE_CASE));
                    if (updatedOptions != null) {
                        StreamSpecImpl.Builder builder = (StreamSpecImpl.Builder) streamSpec.toBuilder();
                        builder.implementationOptions = updatedOptions;
                        useCaseSpecs.put(useCaseConfig, builder.build());
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only on Android 13 or later when the camera lists use cases and every surface's use
     * case is among them. An empty surface list passes once the camera lists any, while surfaces
     * with 1 and 3 against available {1, 2} return false.
     */
    public static boolean areUseCasesSupported(CameraCharacteristicsCompat characteristics, List<SurfaceStreamInfo> surfaces) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        long[] availableUseCases = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
        if (availableUseCases == null || availableUseCases.length == 0) {
            return false;
        }
        HashSet<Long> available = new HashSet<>();
        for (long useCase : availableUseCases) {
            available.add(useCase);
        }
        for (SurfaceStreamInfo surface : surfaces) {
            if (!available.contains(surface.getStreamUseCase())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the config already holds streamUseCase under this key, meaning no change
     * is needed. Otherwise it returns a copy with the value set and leaves the passed config
     * untouched. For example, a config holding 3 gives null when asked for 3, and new options
     * holding 2 when asked for 2.
     */
    public static Config withStreamUseCase(Config config, long streamUseCase) {
        ConfigOption<Long> option = STREAM_USE_CASE_OPTION;
        if (!config.containsOption(option) || ((Long) config.retrieveOption(option)).longValue() != streamUseCase) {
            MutableOptionsBundle optionsBundle = MutableOptionsBundle.from(config);
            optionsBundle.insertOption(option, Long.valueOf(streamUseCase));
            return new CaptureRequestOptions(optionsBundle);
        }
        return null;
    }

    static {
        // The tables are filled once at class load, and only on Android 13 or later. Value 1 is
        // the one entry that allows two standalone capture types, preview and image analysis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            HashSet<CaptureType> previewSet = new HashSet<>();
            CaptureType preview = CaptureType.PREVIEW;
            previewSet.add(preview);
            SUPPORTED_USE_CASE_COMBINATIONS.put(4L, previewSet);
            HashSet<CaptureType> previewAnalysisSet = new HashSet<>();
            previewAnalysisSet.add(preview);
            previewAnalysisSet.add(CaptureType.IMAGE_ANALYSIS);
            SUPPORTED_USE_CASE_COMBINATIONS.put(1L, previewAnalysisSet);
            HashSet<CaptureType> imageCaptureSet = new HashSet<>();
            CaptureType imageCapture = CaptureType.IMAGE_CAPTURE;
            imageCaptureSet.add(imageCapture);
            SUPPORTED_USE_CASE_COMBINATIONS.put(2L, imageCaptureSet);
            HashSet<CaptureType> videoCaptureSet = new HashSet<>();
            CaptureType videoCapture = CaptureType.VIDEO_CAPTURE;
            videoCaptureSet.add(videoCapture);
            SUPPORTED_USE_CASE_COMBINATIONS.put(3L, videoCaptureSet);
            HashSet<CaptureType> sharingAllSet = new HashSet<>();
            sharingAllSet.add(preview);
            sharingAllSet.add(imageCapture);
            sharingAllSet.add(videoCapture);
            STREAM_SHARING_USE_CASE_COMBINATIONS.put(4L, sharingAllSet);
            HashSet<CaptureType> sharingVideoSet = new HashSet<>();
            sharingVideoSet.add(preview);
            sharingVideoSet.add(videoCapture);
            STREAM_SHARING_USE_CASE_COMBINATIONS.put(3L, sharingVideoSet);
        }
    }

    /**
     * For STREAM_SHARING, the list must hold exactly the table's set: value 3 with PREVIEW and
     * VIDEO_CAPTURE passes, but PREVIEW alone fails on size. For any other capture type the list
     * is ignored and only the pairing with the value is looked up, so IMAGE_ANALYSIS with 1 passes
     * and with 4 fails. An unknown value always fails.
     */
    public static boolean isSupportedCombination(CaptureType captureType, long streamUseCase, List<CaptureType> captureTypes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        if (captureType == CaptureType.STREAM_SHARING) {
            if (!STREAM_SHARING_USE_CASE_COMBINATIONS.containsKey(Long.valueOf(streamUseCase))) {
                return false;
            }
            Set<CaptureType> set = STREAM_SHARING_USE_CASE_COMBINATIONS.get(Long.valueOf(streamUseCase));
            if (captureTypes.size() != set.size()) {
                return false;
            }
            for (CaptureType type : captureTypes) {
                if (!set.contains(type)) {
                    return false;
                }
            }
            return true;
        } else if (!SUPPORTED_USE_CASE_COMBINATIONS.containsKey(Long.valueOf(streamUseCase)) || !SUPPORTED_USE_CASE_COMBINATIONS.get(Long.valueOf(streamUseCase)).contains(captureType)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when running on Android 13 or later and the camera reports at least one stream use
     * case.
     */
    public static boolean hasStreamUseCases(CameraCharacteristicsCompat characteristics) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        long[] availableUseCases = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
        return availableUseCases != null && availableUseCases.length != 0;
    }

    /**
     * Does not check the Android version. Returns false when OPTION_ZSL_DISABLED is true or no
     * capture mode is set. Otherwise it maps the capture type's ordinal and the mode to a code:
     * ordinal 0 with capture mode 2 gives 5, ordinals 3 and 4 give 3, and everything else gives 1.
     * Only 5 yields true, so ordinal 0 with mode 2 is the sole true case.
     */
    public static boolean isStreamSharingNeeded(Config config, CaptureType captureType) {
        if (((Boolean) config.retrieveOptionOrDefault(UseCaseConfig.OPTION_ZSL_DISABLED, Boolean.FALSE)).booleanValue()) {
            return false;
        }
        ConfigOption<Integer> option = ImageCaptureConfig.OPTION_CAPTURE_MODE;
        if (!config.containsOption(option)) {
            return false;
        }
        int intValue = ((Integer) config.retrieveOption(option)).intValue();
        int ordinal = captureType.ordinal();
        int mode;
        if (ordinal != 0) {
            mode = 3;
            if (ordinal != 3 && ordinal != 4) {
                mode = 1;
            }
        } else if (intValue == 2) {
            mode = 5;
        } else {
            mode = 1;
        }
        return mode == 5;
    }
}
