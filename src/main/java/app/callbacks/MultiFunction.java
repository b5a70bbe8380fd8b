/*
 * Holds shared, stateless instances whose apply and test behaviour depends only on kind. apply
 * turns a Void into Boolean.TRUE for kind 0 and hands a CrashlyticsReport to
 * DataTransportCrashlyticsReportSender.a for every other kind. test checks a JSONObject with
 * BIDScopesProvider.isLiveIdObject for kind 6 and an EthTransaction with JsonRpc2_0Rx.a for every
 * other kind. Callers must pass the input type that matches the kind, or the cast throws.
 */
package app.callbacks;

import app.convert.Converter;
import app.filter.Filter;
import app.function.Function;
import app.transform.Transform;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.ixdevik.blockid.sdk.scopeprovider.BIDScopesProvider;

import org.json.JSONObject;
import org.web3j.protocol.core.methods.response.EthTransaction;
import org.web3j.protocol.rx.JsonRpc2_0Rx;

/**
 * Stateless function and filter whose behaviour is chosen by {@code kind}.
 */
public final class MultiFunction
        implements Function, Transform, Converter, Filter {

    /**
     * kinds 2 to 5 below all take the same apply path, and each kind except 6 takes the same test
     * path. For example, reportEncoder.apply(report) equals reportSender.apply(report).
     */
    public static final MultiFunction voidToTrue = new MultiFunction(0);
    public static final MultiFunction reportSender = new MultiFunction(2);
    public static final MultiFunction reportTransform = new MultiFunction(3);
    public static final MultiFunction reportEncoder = new MultiFunction(4);
    public static final MultiFunction reportSerializer = new MultiFunction(5);
    public static final MultiFunction scopeFilter = new MultiFunction(6);
    public static final MultiFunction transactionFilter = new MultiFunction(7);

    public final int kind;

    public MultiFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.kind) {
            case 0: {
                Void voidResult = (Void) input;
                // The Void input is cast but not read, so the result is TRUE for any null or Void
                // input.
                return Boolean.TRUE;
            }
            default:
        }
        CrashlyticsReport report = (CrashlyticsReport) input;
        return DataTransportCrashlyticsReportSender.a(report);
    }

    @Override
    public final boolean test(Object input) {
        switch (this.kind) {
            case 6: {
                JSONObject scope = (JSONObject) input;
                return BIDScopesProvider.isLiveIdObject(scope);
            }
            default:
        }
        // Every kind other than 6 ends here, including kind 0, so the input must be an
        // EthTransaction.
        EthTransaction tx = (EthTransaction) input;
        return JsonRpc2_0Rx.a(tx);
    }
}
