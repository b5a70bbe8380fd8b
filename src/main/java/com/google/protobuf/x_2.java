/*
 * Provides message metadata for GeneratedMessageLite subclasses only: isSupported tests
 * assignability, and messageInfoFor asks the class's default instance to build its MessageInfo.
 */
package com.google.protobuf;

import android.support.v4.media.a_2;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;

public final class x_2 implements MessageInfoFactory {
    public static final x_2 a = new x_2();

    @Override
    public boolean isSupported(Class<?> clazz) {
        return GeneratedMessageLite.class.isAssignableFrom(clazz);
    }

    @Override
    public MessageInfo messageInfoFor(Class<?> clazz) {
        if (!GeneratedMessageLite.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(SdkHelpers.appendClassName(clazz, a_2.f("Unsupported message type: ")));
        }
        try {
            return (MessageInfo) GeneratedMessageLite.getDefaultInstance(clazz.asSubclass(GeneratedMessageLite.class)).buildMessageInfo();
        } catch (Exception e) {
            throw new RuntimeException(SdkHelpers.appendClassName(clazz, a_2.f("Unable to get message info for ")), e);
        }
    }
}
