/*
 * Times trigger fires per thread: preFire starts a stopwatch, and either post-fire callback stops
 * and clears it, so elapsed readings work only in between.
 */
package io.toro.martini.endpoint;

import com.google.common.base.Stopwatch;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

final class TriggerTimingInterceptor implements TriggerInterceptor {

    /**
     * Thread-local so fires running concurrently on different threads each keep their own
     * stopwatch.
     */
    private static final ThreadLocal<Stopwatch> STOPWATCH = new ThreadLocal<>();

    @Override
    public boolean preFire(Context context, Endpoint endpoint) {
        STOPWATCH.set(Stopwatch.createStarted());
        return true;
    }

    @Override
    public void postFireSuccess(Context context, Endpoint endpoint, Object result) {
        Stopwatch sw = STOPWATCH.get();

        if (sw != null && sw.isRunning()) {
            sw.stop();
        }

        // Removed, not just stopped, so a reused thread keeps no stale stopwatch.
        STOPWATCH.remove();
    }

    @Override
    public Throwable postFireFailed(Context context, Endpoint endpoint, Throwable throwable) {
        Stopwatch sw = STOPWATCH.get();

        if (sw != null && sw.isRunning()) {
            sw.stop();
        }

        STOPWATCH.remove();
        // Hands back the same throwable unchanged.
        return throwable;
    }

    static long elapsed(TimeUnit unit) {
        Stopwatch sw = STOPWATCH.get();
        // No stopwatch on this thread yields -1 rather than an exception.
        if (sw == null) {
            return -1;
        } else {
            return sw.elapsed(unit);
        }
    }

    static Optional<Duration> elapsed() {
        Stopwatch sw = STOPWATCH.get();
        if (sw == null) {
            return Optional.empty();
        } else {
            return Optional.of(sw.elapsed());
        }
    }
}
