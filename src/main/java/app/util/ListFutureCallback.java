/*
 * Completes a CallbackToFutureAdapter future with a list from another future's outcome, then
 * cancels the pending timeout task; the timeout is cancelled only after the result is set.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import futures.ResultCallback;

public final class ListFutureCallback implements ResultCallback {
    public ListFutureCallback(final boolean ignoreNulls, final CallbackToFutureAdapter.Completer completer, final ScheduledFuture timeoutFuture) {
        this.ignoreNulls = ignoreNulls;
        this.completer = completer;
        this.timeoutFuture = timeoutFuture;
    }

    @Override
    public void onFailure(Throwable e) {
        // A failure is not propagated; the future completes with an empty unmodifiable list
        // instead.
        completer.set(Collections.unmodifiableList((List) Collections.emptyList()));
        timeoutFuture.cancel(true);
    }

    @Override
    public void onSuccess(Object value) {
        List<?> l = (List) value;
        // The result is copied, so removing nulls never alters the source list. removeAll with a
        // singleton null drops every null entry, not just the first.
        ArrayList newList = new ArrayList(l);
        if(ignoreNulls) {
            newList.removeAll(Collections.singleton(null));
        }
        completer.set(newList);
        timeoutFuture.cancel(true);

    }
    public final boolean ignoreNulls;
    public final CallbackToFutureAdapter.Completer completer;
    public final ScheduledFuture timeoutFuture;
}
