package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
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
      return unit.convert(delay, TimeUnit.MILLISECONDS);
    }

    @Override
    RunnableTrigger<Object> createRunnableTrigger(TestEndpoint endpoint, Trigger<Object> trigger) {
      return new RunnableTrigger<>() {
        @Override
        public void run() {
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

    DeferredTrigger<Object> trigger = factory.create(new TestEndpoint(TestEndpoint.TYPE), ctx -> {
      twoRuns.countDown();
      if (runs.incrementAndGet() == 1) {
        throw new IllegalStateException("first run fails");
      }
      return null;
    });

    assertTrue(twoRuns.await(5, TimeUnit.SECONDS), "no run after the failed one");
    AtomicInteger callbacks = new AtomicInteger();
    trigger.stop(callbacks::incrementAndGet);
    assertEquals(1, callbacks.get());

    Thread.sleep(50);
    int stoppedAt = runs.get();
    Thread.sleep(100);
    assertEquals(stoppedAt, runs.get(), "runs went on after stop");
    factory.close();
  }
}
