package avatar;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Avatar look of an account without a tenant logo: a colour picked by list position and the
 * user's initials.
 */
public final class AvatarUtils {

    /** Cycled by position, so the same position always gets the same colour. */
    private static final String[] COLORS = {"#1565C0", "#2E7D32", "#6A1B9A", "#C62828", "#EF6C00", "#00838F"};

    public static String getColor(int position) {
        return COLORS[Math.abs(position) % COLORS.length];
    }

    /**
     * First letters of the first two words of the user id ("jane.doe@x" gives "JD"), or its first
     * two characters when it is one word.
     */
    public static String getInitials(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        String[] words = userId.trim().split("[\\s._@-]+");
        String initials;
        if (words.length >= 2 && !words[0].isEmpty() && !words[1].isEmpty()) {
            initials = "" + words[0].charAt(0) + words[1].charAt(0);
        } else {
            String word = words.length > 0 && !words[0].isEmpty() ? words[0] : userId.trim();
            initials = word.substring(0, Math.min(2, word.length()));
        }
        return initials.toUpperCase(Locale.ROOT);
    }
}
