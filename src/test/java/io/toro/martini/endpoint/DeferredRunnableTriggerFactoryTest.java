/*
 * DeferredRunnableTriggerFactory gets a delay from extractDelay and schedules the RunnableTrigger
 * from createRunnableTrigger on the given executor. These tests check that a failed run doesn't
 * end the schedule, and that stop is idempotent and disables fire. They also check that a bad
 * delay or a null runnable is refused before anything is scheduled, and that close shuts down the
 * executor, interrupting a running fire or not as setShouldGracefullyClose decides.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Job 4: running a trigger on a fixed delay.
 */
class DeferredRunnableTriggerFactoryTest {

  /**
   * A caller's factory: each run fires the trigger with a new context, every {@code delay} ms.
   */
  static class Factory extends DeferredRunnableTriggerFactory<TestEndpoint, Object> {

    /**
     * Milliseconds between runs; 0 is used to reach the factory's refusal.
     */
    private final long delay;

    Factory(ScheduledExecutorService executor, long delay) {
      super(TestEndpoint.class, executor);
      this.delay = delay;
    }

    @Override
    public Endpoint.Type getTriggerType() {
      return TestEndpoint.TYPE;
    }

    @Override
    long extractDelay(TestEndpoint endpoint, TimeUnit unit) {
      // For example, 10 ms asked for in MICROSECONDS gives 10000, while SECONDS truncates to 0.
      return unit.convert(delay, TimeUnit.MILLISECONDS);
    }

    @Override
    RunnableTrigger<Object> createRunnableTrigger(TestEndpoint endpoint, Trigger<Object> trigger) {
      return new RunnableTrigger<>() {
        @Override
        public void run() {
          // Each run fires with a new empty context, so no state carries over between runs.
          fire(Context.create());
        }

        @Override
        public Object fire(Context context) {
          return trigger.fire(context);
        }
      };
    }
  }

  @Test
  void runsAgainAfterAFailedRunUntilStopped() throws Exception {
    Factory factory = new Factory(Executors.newSingleThreadScheduledExecutor(), 10);
    AtomicInteger runs = new AtomicInteger();
    CountDownLatch twoRuns = new CountDownLatch(2);

    // The handler counts down on every run and throws only on the first, so reaching two counts
    // proves the schedule survived the throw.
    DeferredTrigger<Object> trigger = factory.create(new TestEndpoint(TestEndpoint.TYPE), ctx -> {
      twoRuns.countDown();
      if (runs.incrementAndGet() == 1) {
        throw new IllegalStateException("first run fails");
      }
      return null;
    });

    assertTrue(twoRuns.await(5, TimeUnit.SECONDS), "no run after the failed one");
    AtomicInteger callbacks = new AtomicInteger();
    // The second stop must not run its callback, which leaves the count at 1.
    trigger.stop(callbacks::incrementAndGet);
    trigger.stop(callbacks::incrementAndGet);
    assertEquals(1, callbacks.get());
    assertThrows(UnsupportedOperationException.class, () -> trigger.fire(Context.create()));

    // The first sleep lets a run already under way finish; then 100 ms, ten delays, with no new
    // run proves the schedule was cancelled.
    Thread.sleep(50);
    int stoppedAt = runs.get();
    Thread.sleep(100);
    assertEquals(stoppedAt, runs.get(), "runs went on after stop");
    factory.close();
  }

  @Test
  void refusesABadDelayOrANullRunnableTrigger() {
    // A ScheduledThreadPoolExecutor is used for getTaskCount, which shows whether anything was
    // scheduled.
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    TestEndpoint endpoint = new TestEndpoint(TestEndpoint.TYPE);

    IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
        () -> new Factory(executor, 0).create(endpoint, EmptyTrigger.INSTANCE));
    assertTrue(refused.getMessage().startsWith("Interval can't be <= 0"), refused.getMessage());
    // A count of zero shows the delay is checked before scheduling.
    assertEquals(0, executor.getTaskCount());

    // A factory whose createRunnableTrigger returns null must make create fail with an
    // AssertionError.
    Factory nullRunnable = new Factory(executor, 10) {
      @Override
      RunnableTrigger<Object> createRunnableTrigger(TestEndpoint e, Trigger<Object> trigger) {
        return null;
      }
    };
    assertThrows(AssertionError.class, () -> nullRunnable.create(endpoint, EmptyTrigger.INSTANCE));
    executor.shutdown();
  }

  @Test
  void closeLetsARunFinishUnlessItShouldCloseAtOnce() throws Exception {
    // With false the 300 ms handler sleeps to the end; with true, close interrupts it.
    assertFalse(interruptedByClose(false));
    assertTrue(interruptedByClose(true));
  }

  /**
   * Closes the factory while a run is in progress and tells whether that run was interrupted.
   */
  private static boolean interruptedByClose(boolean atOnce) throws Exception {
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    Factory factory = new Factory(executor, 10);
    factory.setShouldGracefullyClose(atOnce);
    CountDownLatch started = new CountDownLatch(1);
    AtomicBoolean interrupted = new AtomicBoolean();

    factory.create(new TestEndpoint(TestEndpoint.TYPE), ctx -> {
      started.countDown();
      try {
        Thread.sleep(300);
      } catch (InterruptedException ex) {
        interrupted.set(true);
      }
      return null;
    });
    // Waiting for the run to start makes close land during the handler's sleep.
    assertTrue(started.await(5, TimeUnit.SECONDS));
    factory.close();

    // close shuts down the executor passed to the constructor, so the factory owns it.
    assertTrue(executor.isShutdown());
    assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    return interrupted.get();
  }
}
