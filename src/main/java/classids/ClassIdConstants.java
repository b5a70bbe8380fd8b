package classids;

import ag.f0_2;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

import qe.l_2;

import qg.c_2;

public final class ClassIdConstants {

    @NotNull
    public static final ClassIdConstants INSTANCE = new ClassIdConstants();
    @NotNull
    public static final LinkedHashSet excludedClassIds;
    @NotNull
    public static final qg.b_2 metadataClassId;

    static {
        Iterable excludedClasses = l_2.c(new c_2[]{f0_2.a, f0_2.h, f0_2.i, f0_2.c, f0_2.d, f0_2.f});
        // The set keeps the listed order and holds each id once; metadataClassId is built the same
        // way but kept separate.
        LinkedHashSet set = new LinkedHashSet<>();

        for (c_2 fqName : (Iterable<c_2>) excludedClasses) {
            set.add(qg.b_2.l(fqName));
        }

        excludedClassIds = set;
        metadataClassId = qg.b_2.l(f0_2.g);
    }

}
