package parsing;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Reads one value (a colour) from animation JSON.
 */
public interface ValueReader {
    Object readColor(JsonReader reader, float scale) throws IOException;
}
