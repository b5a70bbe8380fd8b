package vcdetails;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * Holds the Gson type of a credential read as an ordered map of its fields.
 */
public final class TypeHolder {
    public final Type mLinkedHashMap = new TypeToken<LinkedHashMap<String, Object>>() {
    }.getType();
}
