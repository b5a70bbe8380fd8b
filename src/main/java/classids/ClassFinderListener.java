/*
 * Annotation visitor that records, in a caller-owned Ref.BooleanRef, whether a visited
 * annotation's class id equals JvmAbi's repeatable annotation container meta-annotation. The
 * caller reads holder.element after the visit; returning null means no annotation arguments are
 * visited, and visitEnd does nothing.
 */
package classids;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi;
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass;
import kotlin.reflect.jvm.internal.impl.name.ClassId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassFinderListener implements KotlinJvmBinaryClass.AnnotationVisitor {

    public final Ref.BooleanRef holder;

    public ClassFinderListener(Ref.BooleanRef holder) {
        this.holder = holder;
    }

    @Override
    @Nullable
    public KotlinJvmBinaryClass.AnnotationArgumentVisitor visitAnnotation(@NotNull ClassId classId, @NotNull SourceElement source) {
        // holder.element is only ever set to true, never reset to false here, and the method always
        // returns null.
        if (Intrinsics.areEqual(classId, JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION())) {
            holder.element = true;
        }
        return null;
    }

    @Override
    public void visitEnd() {
    }
}
