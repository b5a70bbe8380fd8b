package processing;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a camera processing graph whose output is handed to its listeners.
 */
public final class OutputNode {
    public interface OutputListener {
        void onOutput(Object output);
    }

    public final List<OutputListener> listeners = new ArrayList<>();
}
