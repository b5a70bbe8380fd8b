package reason;

/**
 * Why a pending authentication must fail; res is the error the authentication ends with.
 */
public class AuthReason {
    private final Throwable res;

    public AuthReason(Throwable res) {
        this.res = res;
    }

    public Throwable getRes() {
        return res;
    }
}
