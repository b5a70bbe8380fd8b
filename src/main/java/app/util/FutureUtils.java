/*
 * Treats a list of OutputConfig objects as a group. releaseAll releases each one, and
 * runAllOrRollback acquires them in order with all-or-nothing behaviour. allAsList wraps each
 * config's future and gives the list, with the scheduler and executor, to a FutureListResolver,
 * which CallbackToFutureAdapter uses to build one combined future. No state is kept between calls.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import futures.FutureHelpers;

public final class FutureUtils {

    public static void releaseAll(List<OutputConfig> configs){
        for(OutputConfig config : configs){
            config.release();
        }
    }

    // Acquires every config; if one fails, the ones already acquired are released again.
    public static void runAllOrRollback(List<OutputConfig> configs) throws OutputConfig.AcquireException{
        // If acquiring index i fails, configs 0..i-1 are released in reverse order, the one that
        // threw is not released, and the exception is rethrown. An empty list does nothing.
        if(!configs.isEmpty()){
            int i = 0;

            do{
                try {
                    OutputConfig config = configs.get(i);
                    config.acquire();
                    i++;
                } catch(OutputConfig.AcquireException e) {
                    for(int x = i - 1; x >= 0;x--){
                        OutputConfig config = configs.get(x);
                        config.release();
                    }

                    throw e;
                }
            }while(i < configs.size());

        }

    }

    public static p9.b0_2 allAsList(Collection collection, Executor executor, ScheduledExecutorService scheduledExecutorService) {
        List futureList = new ArrayList();

        // Every element must be an OutputConfig, or the unchecked cast throws ClassCastException.
        // Futures are wrapped by FutureHelpers and kept in collection order.
        for (OutputConfig config : (Collection<OutputConfig>) collection) {
            futureList.add(FutureHelpers.wrap(config.getFuture()));
        }

        return CallbackToFutureAdapter.getFuture(new FutureListResolver(futureList, scheduledExecutorService, executor));
    }

}
