/*
 * Supplies a transport named FIREBASE_ML_SDK. It carries byte[] payloads tagged with the json
 * encoding, and ByteArrayMapper passes each payload through unchanged. Each get call asks the
 * factory again.
 */
package encoder.model;

import com.google.firebase.inject.Provider;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;

public final class TransportProvider implements Provider {
    public final TransportFactory transportFactory;

    public TransportProvider(TransportFactory transportFactory) {
        this.transportFactory = transportFactory;
    }

    @Override
    public Object get() {
        return this.transportFactory.getTransport("FIREBASE_ML_SDK", byte[].class, Encoding.of("json"), ByteArrayMapper.INSTANCE);
    }
}
