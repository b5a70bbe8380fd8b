/*
 * Seeds a list of generator polynomials over a field with the constant 1; the no-argument
 * constructor instead leaves both fields as empty strings.
 */
package app.reedsolomon;

import java.io.Serializable;
import java.util.ArrayList;

public final class GeneratorCache {
    public Serializable generators;
    public Object field = "";

    public GeneratorCache() {
        this.generators = "";
    }

    public GeneratorCache(GaloisField galoisField) {
        this.field = galoisField;
        this.generators = new ArrayList();
        ((ArrayList) this.generators).add(new GaloisPoly(galoisField, new int[]{1}));
    }
}
