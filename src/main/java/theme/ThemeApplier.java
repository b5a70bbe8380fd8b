package theme;

import android.graphics.Color;
import android.widget.TextView;

import com.ixdevik.kernel.branding.uicolors.ColorsModel;

import eventlog.EventLogger;

/**
 * Small helpers the screens share: branding text colours for labels, and the failure log line.
 * The colour helpers parse the branding colour (#RRGGBB) and set it as the view's text colour;
 * the screens call them under several names.
 */
public final class ThemeApplier {

    private ThemeApplier() {
    }

    /** Headers, steps and "please wait" labels: the branding's primary text colour (primary3). */
    public static void applyTextColor(ColorsModel colors, TextView view) {
        view.setTextColor(Color.parseColor(colors.getPrimary3()));
    }

    public static void applyColors(ColorsModel colors, TextView view) {
        applyTextColor(colors, view);
    }

    public static void applyTheme(ColorsModel colors, TextView view) {
        applyTextColor(colors, view);
    }

    public static void apply(ColorsModel colors, TextView view) {
        applyTextColor(colors, view);
    }

    public static void applyHeaderStyle(ColorsModel colors, TextView view) {
        applyTextColor(colors, view);
    }

    /** Success lines of the restore summary: the branding's highlight colour (dullOrange). */
    public static void applyYellowColorFont(ColorsModel colors, TextView view) {
        view.setTextColor(Color.parseColor(colors.getDullOrange()));
    }

    /**
     * Ends a failure message that the caller has begun ("Fail (Code: 1, Message: ") with the
     * message and the closing text, and writes it to the event log under the event's name.
     */
    public static void appendAndLog(StringBuilder message, String text, String end, EventLogger logger, String event) {
        message.append(text);
        message.append(end);
        logger.logEvent(event, message.toString());
    }
}
