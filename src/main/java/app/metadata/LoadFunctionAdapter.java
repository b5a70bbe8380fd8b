/*
 * Wraps MemberDeserializer.loadFunction as a two-argument Kotlin function value. The receiver
 * deserializer and a ProtoBuf.Function go in, and the loaded function descriptor comes out.
 * getName, getOwner and getSignature describe the referenced member to Kotlin reflection. One
 * shared INSTANCE serves every caller.
 */
package app.metadata;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer;

import org.jetbrains.annotations.NotNull;

// Function reference to MemberDeserializer::loadFunction.
public final class LoadFunctionAdapter extends FunctionReference implements Function2 {
    public static final LoadFunctionAdapter INSTANCE;

    static {
        INSTANCE = new LoadFunctionAdapter();
    }

    public LoadFunctionAdapter() {
        // Arity 2 matches Function2: receiver plus one proto argument.
        super(2);
    }

    @Override
    @NotNull
    public final String getName() {
        return "loadFunction";
    }

    @Override
    @NotNull
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(MemberDeserializer.class);
    }

    @Override
    @NotNull
    public final String getSignature() {
        // JVM descriptor of the referenced method, which takes a ProtoBuf Function and returns a
        // SimpleFunctionDescriptor.
        return "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;";
    }

    @Override
    public final Object invoke(final Object first, final Object second) {
        final MemberDeserializer p1 = (MemberDeserializer) first;
        final ProtoBuf.Function p2 = (ProtoBuf.Function) second;
        // A wrong argument type fails at the casts above. A null fails here, with the message
        // naming p0 or p1, before loadFunction runs.
        Intrinsics.checkNotNullParameter(p1, "p0");
        Intrinsics.checkNotNullParameter(p2, "p1");
        return p1.loadFunction(p2);
    }
}
