/*
 * Every override throws a NullPointerException through throw null, so counting, running or
 * printing this adapter always fails.
 */
package testadapter;

import oe.d_2;
import oe.g_2;

public final class JUnitTestAdapter extends oe.a_2 implements d_2 {

    @Override
    public int countTestCases() {
        throw null;
    }

    @Override
    public void run(g_2 result) {
        throw null;
    }

    @Override
    public String toString() {
        throw null;
    }
}
