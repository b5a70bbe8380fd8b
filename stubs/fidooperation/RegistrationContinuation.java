// Stand-in for WebAuthnKit-Android's registration coroutine (the library is not served by Maven
// Central), under the name FIDO2NativeHelper uses: run by CoroutineLauncher, it carries out the
// pending registration within its timeout and resumes the waiting continuation with the result or
// the failure.
package fidooperation;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import fidodata.AttestationResponse;
import fidodata.ClientResult;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class RegistrationContinuation implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    private final PendingRegistration pending;
    private final Continuation<ClientResult<AttestationResponse>> result;

    public RegistrationContinuation(PendingRegistration pending, Continuation<ClientResult<AttestationResponse>> result,
                                    Continuation<? super Unit> completion) {
        this.pending = pending;
        this.result = result;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        Object outcome;
        try {
            outcome = CompletableFuture.supplyAsync(() -> {
                try {
                    return pending.client.register(pending);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).get(pending.timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            pending.client.pendingOperations.remove(pending.requestId);
            outcome = ResultKt.createFailure(e);
        }
        result.resumeWith(outcome);
        return Unit.INSTANCE;
    }
}
