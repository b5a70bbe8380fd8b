/*
 * Unrelated static utilities. They build a Firebase protobuf field descriptor tagged with a field
 * number and build class-name strings. They also take substrings, register provider algorithms,
 * dispatch timer events, set a bold button font and look up names and codes for small integers.
 * describeError combines errorName and errorCode, so it accepts exactly the codes 1 to 5 and
 * throws for any other; errorLabel covers the same five names but returns the string "null"
 * instead of throwing.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.userapis;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatButton;

import timing.Timer;
import timing.TimerEvent;
import timing.TimerEventListener;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.ixdevik.kernel.branding.uifonts.FontsModel;

import java.util.Locale;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

public final class SdkHelpers {

    /**
     * Attaches an AtProtobuf tag property carrying fieldNumber before building, so the descriptor
     * encodes under that protobuf field number.
     */
    public static FieldDescriptor protoField(int fieldNumber, FieldDescriptor.Builder builder) {
        return builder.withProperty(AtProtobuf.builder().tag(fieldNumber).build()).build();
    }

    /**
     * Mutates the caller's builder by appending the fully qualified class name, then returns the
     * builder's whole content, including anything appended earlier.
     */
    public static String appendClassName(Class<?> type, StringBuilder builder) {
        builder.append(type.getName());
        return builder.toString();
    }

    public static String appendClassNameWith(Class<?> type, StringBuilder builder, String suffix) {
        builder.append(type.getName());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * delimiter is a character code searched with indexOf, and the result starts extraOffset
     * characters after it: "key=val" with '=' and offset 1 gives index 3 plus 1, so "val". When
     * the delimiter is absent indexOf gives -1, so offset 1 returns the whole string and offset 0
     * throws StringIndexOutOfBoundsException.
     */
    public static String substringAfter(String value, int delimiter, int extraOffset) {
        return value.substring(value.indexOf(delimiter) + extraOffset);
    }

    public static StringBuilder charBuilder(char character) {
        return new StringBuilder().append(character);
    }

    /**
     * Registers both algorithm-to-class mappings in order; the returned builder is always new and
     * empty.
     */
    public static StringBuilder registerTwoAlgorithms(
            ConfigurableProvider provider,
            String firstAlgorithm,
            String firstClassName,
            String secondAlgorithm,
            String secondClassName) {
        provider.addAlgorithm(firstAlgorithm, firstClassName);
        provider.addAlgorithm(secondAlgorithm, secondClassName);
        return new StringBuilder();
    }

    /**
     * Builds the TimerEvent and calls the listener synchronously on the calling thread.
     */
    public static void dispatchEvent(int event, Timer.Type type, long timerId, TimerEventListener listener) {
        listener.onEvent(new TimerEvent(event, type, timerId));
    }

    public static void applyBoldFont(
            FontsModel fontsModel, AssetManager assets, AppCompatButton button) {
        // Loads the typeface from the asset path returned by getBold on every call.
        button.setTypeface(Typeface.createFromAsset(assets, fontsModel.getBold()));
    }

    public static final String describeError(int error) {
        // Locale.ROOT keeps the digits unlocalized; error 4 gives "DEVICE_INELIGIBLE (code 4)".
        return String.format(Locale.ROOT, "%s (code %d)", errorName(error), errorCode(error));
    }

    public static int errorCode(int error) {
        if (error == 1) {
            return 1;
        } else if (error == 2) {
            return 2;
        } else if (error == 3) {
            return 3;
        } else if (error == 4) {
            return 4;
        } else if (error == 5) {
            return 5;
        }
        // throw null raises a NullPointerException for any code outside 1 to 5, and errorName
        // below behaves the same way.
        throw null;
    }

    public static String errorName(int error) {
        if (error == 1) {
            return "OTHER_ERROR";
        } else if (error == 2) {
            return "BAD_REQUEST";
        } else if (error == 3) {
            return "CONFIGURATION_UNSUPPORTED";
        } else if (error == 4) {
            return "DEVICE_INELIGIBLE";
        } else if (error == 5) {
            return "TIMEOUT";
        }
        throw null;
    }

    public static String directionName(int direction) {
        switch (direction) {
            case 1:
                return "INVARIANT";
            case 2:
                return "IN";
            case 3:
                return "OUT";
            default:
                // Unknown directions return the string "null".
                return "null";
        }
    }

    public static String errorLabel(int error) {
        switch (error) {
            case 1:
                return "OTHER_ERROR";
            case 2:
                return "BAD_REQUEST";
            case 3:
                return "CONFIGURATION_UNSUPPORTED";
            case 4:
                return "DEVICE_INELIGIBLE";
            case 5:
                return "TIMEOUT";
            default:
                return "null";
        }
    }
}
