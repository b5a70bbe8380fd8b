/*
 * Supplies a key manager for keys of TYPE_URL whose primitive is built at use time from the key
 * URI stored in the key, not from local key material. The constructor maps ca.e0_2 keys to r9.a_2
 * primitives, d() handles key formats and builds new keys, f() parses serialized keys and g()
 * checks them.
 */
package keys.kms;

import da.p0;

import java.security.GeneralSecurityException;

/**
 * Key manager for KMS-backed AEAD keys; the AEAD primitive is obtained from the KMS client
 * registered for the key URI.
 */
public final class KmsAeadKeyManager extends com.google.crypto.tink.internal.e_2 {

    public KmsAeadKeyManager() {
        super(ca.e0_2.class, new com.google.crypto.tink.internal.q_2(r9.a_2.class) {
            @Override
            public Object a(p0 key) throws GeneralSecurityException {
                ca.e0_2 keyProto = (ca.e0_2) key;
                String keyUri = keyProto.A().z();
                // The URI read from the key is used twice: once to select the object from r9.m_2.a
                // and again as the argument to its b call.
                return r9.m_2.a(keyUri).b(keyUri);
            }
        });
    }

    public static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.KmsAeadKey";

    @Override
    public String b() {
        return TYPE_URL;
    }

    @Override
    public com.google.crypto.tink.internal.e_2.a_2<ca.f0_2, ca.e0_2> d() {
        return new com.google.crypto.tink.internal.e_2.a_2(ca.f0_2.class) {
            @Override
            public void d(p0 format) {
                // Any key format is accepted.
            }

            @Override
            public p0 a(p0 format) {
                ca.f0_2 keyFormat = (ca.f0_2) format;
                da.w_2.a_2 builder = ca.e0_2.C();
                builder.f();
                // Each builder.f() call precedes a direct write to builder.b, so the format is
                // stored and y is applied to the message being built.
                ca.e0_2.z((ca.e0_2) builder.b, keyFormat);
                builder.f();
                ca.e0_2.y((ca.e0_2) builder.b);
                return (ca.e0_2) builder.build();
            }
            @Override
            public p0 c(da.h_2 ins) {
                ca.f0_2 format = ca.f0_2.A(ins, da.o_2.a());
                return format;
            }
        };
    }

    @Override
    public ca.y_2.b_2 e() {
        return ca.y_2.b_2.REMOTE;
    }

    @Override
    public p0 f(da.h_2 ins) {
        ca.e0_2 key = ca.e0_2.D(ins, da.o_2.a());
        return key;
    }

    @Override
    public void g(p0 key) throws GeneralSecurityException {
        ca.e0_2 keyinfo = (ca.e0_2) key;
        ea.o_2.c(keyinfo.B());
    }

}
