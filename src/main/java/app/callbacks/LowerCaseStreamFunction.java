/*
 * Provides stream mapping functions, with the mode deciding whether a value is lowercased as a
 * String or turned into a stream as a Collection.
 */
package app.callbacks;

import java.util.Collection;
import java.util.function.Function;

public final class LowerCaseStreamFunction implements Function {


    public static final LowerCaseStreamFunction lowerCaseMapper = new LowerCaseStreamFunction(0);
    public static final LowerCaseStreamFunction streamMapper = new LowerCaseStreamFunction(1);

    public final int mode;

    /**
     * INSTANCE uses mode 0, so it behaves the same as lowerCaseMapper.
     */
    public static final LowerCaseStreamFunction INSTANCE = new LowerCaseStreamFunction(0);

    public LowerCaseStreamFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        // toLowerCase() uses the default locale, and every mode other than 0 falls to the stream
        // branch.
        switch (mode) {
            case 0:
                return ((String) obj).toLowerCase();
            default:
                return ((Collection) obj).stream();
        }
    }

}
