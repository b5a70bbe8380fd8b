/*
 * Provides stream mapping functions in which mode 0 maps a BIDOrigin through
 * BlockIDSDK.callCreateRemovedAccountList and any other mode streams a List. One such mapping can
 * then feed the other.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

import java.util.List;
import java.util.function.Function;

public final class OriginStreamFunction implements Function {



    public static final OriginStreamFunction originMapper = new OriginStreamFunction(0);
    public static final OriginStreamFunction streamMapper = new OriginStreamFunction(1);

    public final int mode;

    /**
     * INSTANCE has mode 0, the same as originMapper.
     */
    public static final OriginStreamFunction INSTANCE = new OriginStreamFunction(0);

    public OriginStreamFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        // Inputs of the wrong type for the mode throw ClassCastException.
        switch (mode) {
            case 0:
                return BlockIDSDK.callCreateRemovedAccountList((BIDOrigin) obj);
            default:
                return ((List) obj).stream();
        }
    }
}
