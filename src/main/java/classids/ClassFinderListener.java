package classids;

import ag.e0_2;

import c0.l_2;

import cf.x_2;

import jg.o_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rf.y0;

public final class ClassFinderListener implements o_2.c_2 {

    public final x_2 holder;

    public ClassFinderListener(x_2 holder) {
        this.holder = holder;
    }

    @Override
    @Nullable
    public o_2.a_2 b(@NotNull qg.b_2 classId, @NotNull y0 source) {
        // holder.a is only ever set to true, never reset to false here, and the method always
        // returns null.
        if (l_2.a(classId, e0_2.c)) {
            holder.a = true;
        }
        return null;
    }

    @Override
    public void a() {
    }
}
