package encoder.model;

import com.google.firebase.inject.Provider;

import c6.PayloadEncoding;
import c6.TransportFactory;
import common.Defaults;

public final class TransportProvider implements Provider {
    public final TransportFactory transportFactory;

    public TransportProvider(TransportFactory transportFactory) {
        this.transportFactory = transportFactory;
    }

    @Override
    public Object get() {
        // Each get() calls the factory again for a "FIREBASE_ML_SDK" transport with json payload
        // encoding.
        return this.transportFactory.createTransport("FIREBASE_ML_SDK", new PayloadEncoding("json"), Defaults.PAYLOAD_MAPPER);
    }
}
