/*
 * Provides mapping functions in which mode 0 resolves a BIDOrigin through BlockIDSDK.resolveOrigin
 * and any other mode returns the values of a Map. These functions are meant for stream pipelines.
 */
package app.callbacks;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

import java.util.Map;
import java.util.function.Function;

public final class OriginValuesFunction implements Function {


    public static final OriginValuesFunction originMapper = new OriginValuesFunction(0);
    public static final OriginValuesFunction valuesMapper = new OriginValuesFunction(1);
    public final int mode;

    /**
     * INSTANCE has mode 0, the same as originMapper.
     */
    public static final OriginValuesFunction INSTANCE = new OriginValuesFunction(0);

    public OriginValuesFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        switch (mode) {
            case 0:
                return BlockIDSDK.resolveOrigin((BIDOrigin) obj);
            default:
                // This returns the map's values view as a Collection.
                return ((Map) obj).values();
        }
    }

}
