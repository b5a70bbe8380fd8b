/*
 * Returns a new mutable instance of the given GeneratedMessageLite via its NEW_MUTABLE_INSTANCE
 * dynamic method.
 */
package com.google.protobuf;

public final class x0_2 implements w0_2 {
    @Override
    public Object a(Object message) {
        return ((GeneratedMessageLite) message).dynamicMethod(GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE);
    }
}
