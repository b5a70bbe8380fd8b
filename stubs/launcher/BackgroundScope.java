// Stand-in for WebAuthnKit-Android's background coroutine scope (the library is not served by
// Maven Central), under the name FIDO2NativeHelper uses: work launched here runs on kotlinx's IO
// dispatcher, and one failure does not cancel the others.
package launcher;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class BackgroundScope implements CoroutineScope {
    public static final BackgroundScope INSTANCE = new BackgroundScope();

    private final CoroutineContext context = SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO());

    private BackgroundScope() {
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return context;
    }
}
