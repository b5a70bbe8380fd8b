/*
 * Abstract subclass of ke.c_2 whose create() selects Disabled when ke.a_2.d_2.a.b() is true and
 * Unavailable otherwise. Each subclass constructor calls ((le.c_2) a.a).a() and then throws, so
 * create() never returns an instance.
 */
package app.net;

import java.util.Locale;

public abstract class LocaleConfig extends ke.c_2 {

    /**
     * Assigned once, when the class loads, from ke.a_2.d_2.a.a.
     */
    public static transient int mode;

    static {
        Locale locale = ke.a_2.c;
        mode = ke.a_2.d_2.a.a;
    }

    // Picks one of the nested variants by the platform flag; both fail on construction.
    public static LocaleConfig create() {
        Locale locale = ke.a_2.c;
        if (ke.a_2.d_2.a.b()) {
            new Disabled();
            throw null;
        }
        new Unavailable();
        throw null;
    }

    public LocaleConfig() {
        // Every instance passes ke.b_2.a_2.a to the ke.c_2 constructor.
        super(ke.b_2.a_2.a);
    }

    public static final class Unavailable extends LocaleConfig {

        public Unavailable() {
            ((le.c_2) a.a).a();
            throw null;
        }
    }

    public static final class Disabled extends LocaleConfig {

        public Disabled() {
            ((le.c_2) a.a).a();
            throw null;
        }
    }
}
