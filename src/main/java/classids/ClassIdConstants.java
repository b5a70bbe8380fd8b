/*
 * Builds annotation class ids once, in a static initializer. It makes a set of top-level ids for
 * the JvmAnnotationNames metadata, JetBrains NotNull and Nullable, Target, Retention and
 * Documented names, and one id for the repeatable annotation name.
 */
package classids;

import kotlin.collections.CollectionsKt;
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;


public final class ClassIdConstants {

    @NotNull
    public static final ClassIdConstants INSTANCE = new ClassIdConstants();
    @NotNull
    public static final LinkedHashSet excludedClassIds;
    @NotNull
    public static final ClassId metadataClassId;

    static {
        Iterable excludedClasses = CollectionsKt.listOf(new FqName[]{JvmAnnotationNames.METADATA_FQ_NAME, JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION,
                JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION, JvmAnnotationNames.TARGET_ANNOTATION, JvmAnnotationNames.RETENTION_ANNOTATION,
                JvmAnnotationNames.DOCUMENTED_ANNOTATION});
        // A LinkedHashSet keeps the list's order and drops any repeated id.
        LinkedHashSet set = new LinkedHashSet<>();

        for (FqName fqName : (Iterable<FqName>) excludedClasses) {
            set.add(ClassId.topLevel(fqName));
        }

        excludedClassIds = set;
        metadataClassId = ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION);
    }

}
