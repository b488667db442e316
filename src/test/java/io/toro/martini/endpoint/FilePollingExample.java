/*
 * Shows a caller's wiring end to end. A record endpoint and its factory share one type object; the
 * factory turns the endpoint's delay into the schedule and builds a run that sets the file on a
 * new FileBasedContext. The handler is wrapped in an InterceptableTrigger with a
 * TriggerTimingInterceptor, so it can read the elapsed time of its own fire. main creates the
 * trigger, sleeps, stops it, and closes the factory in finally.
 */
package io.toro.martini.endpoint;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An example caller: polls a file on a fixed delay and prints its name and content on each run,
 * with the time the fire has taken so far, then stops the trigger and closes the factory.
 *
 * <p>Run it with {@code mvn -B -q test-compile exec:java -Dexec.args="FILE DELAY_MS"}.
 */
final class FilePollingExample {

  /**
   * The caller's endpoint type, shared by its endpoints and its factory.
   */
  static final Endpoint.Type FILE_POLLING = () -> "file-polling";

  /**
   * The caller's endpoint: a file and the delay between two polls of it.
   */
  record FileEndpoint(Path file, long delayMillis) implements Endpoint {

    /**
     * Returns the same object as the factory's getTriggerType; a new lambda with the key
     * "file-polling" would not match, because supports compares types by reference.
     */
    @Override
    public Endpoint.Type type() {
      return FILE_POLLING;
    }
  }

  /**
   * The caller's factory: each run sets the file on a new {@link FileBasedContext} and fires the
   * handler with it.
   */
  static final class FilePollingTriggerFactory
      extends DeferredRunnableTriggerFactory<FileEndpoint, Object> {

    FilePollingTriggerFactory(ScheduledExecutorService executor) {
      super(FileEndpoint.class, executor);
    }

    @Override
    public Endpoint.Type getTriggerType() {
      return FILE_POLLING;
    }

    @Override
    long extractDelay(FileEndpoint endpoint, TimeUnit unit) {
      return unit.convert(endpoint.delayMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    RunnableTrigger<Object> createRunnableTrigger(FileEndpoint endpoint, Trigger<Object> trigger) {
      return new RunnableTrigger<>() {

        @Override
        public void run() {
          // try-with-resources closes the context after each fire, releasing any stream the
          // handler opened, and each run starts with a fresh one.
          try (FileBasedContext context = new FileBasedContext()) {
            context.setFile(endpoint.file());
            fire(context);
          } catch (Exception ex) {
            // Wraps checked exceptions from fire or close; a run that throws doesn't end the
            // schedule, as DeferredRunnableTriggerFactoryTest checks.
            throw new IllegalStateException(ex);
          }
        }

        @Override
        public Object fire(Context context) {
          return trigger.fire(context);
        }
      };
    }
  }

  public static void main(String[] args) throws Exception {

    if (args.length != 2) {
      System.err.println("Usage: FILE DELAY_MS");
      return;
    }

    // Long.parseLong throws NumberFormatException on a bad delay before the factory or its
    // executor exists.
    FileEndpoint endpoint = new FileEndpoint(Path.of(args[0]), Long.parseLong(args[1]));
    FilePollingTriggerFactory factory =
        new FilePollingTriggerFactory(Executors.newSingleThreadScheduledExecutor());

    Trigger<Object> print = context -> {
      Map<String, Object> map = context.asMap();
      // elapsed is read inside the handler, while the interceptor is timing this fire on the same
      // thread; after the fire it returns -1.
      System.out.printf("%s (%d us into the fire):%n%s%n", map.get("filename"),
          TriggerTimingInterceptor.elapsed(TimeUnit.MICROSECONDS), map.get("content"));
      return null;
    };
    Trigger<Object> handler = new InterceptableTrigger<>(
        print, endpoint, new TriggerInterceptor[] {new TriggerTimingInterceptor()});

    System.out.println(factory + " supports " + endpoint + ": " + factory.supports(endpoint));
    try {
      DeferredTrigger<Object> trigger = factory.create(endpoint, handler);
      // Sleeps three and a half delays; for example, DELAY_MS 1000 sleeps 3500 ms.
      Thread.sleep(3 * endpoint.delayMillis() + endpoint.delayMillis() / 2);
      trigger.stop(() -> System.out.println("Stopped polling " + endpoint.file()));
    } catch (IllegalArgumentException ex) {
      System.out.println(ex.getMessage());
    } finally {
      // close shuts down the executor, whose thread would otherwise keep the program running after
      // main returns.
      factory.close();
    }
  }
}
