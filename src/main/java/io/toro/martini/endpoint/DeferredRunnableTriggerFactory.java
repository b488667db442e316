package io.toro.martini.endpoint;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates an automatically scheduled task by using a facility provided by the variant protocol
 * implementation.
 *
 *
 * @see DeferredRunnableTrigger
 * @see Trigger
 * @see Runnable
 */
abstract class DeferredRunnableTriggerFactory<T extends Endpoint, R>
    extends BaseDeferredTriggerFactory<T, R> {

  /**
   * The same unit is used to ask subclasses for the delay and to schedule it, so extractDelay must
   * convert into it: a 2-second delay is returned as 2000.
   */
  private static final TimeUnit DEFAULT_TIME_UNIT = TimeUnit.MILLISECONDS;

  /**
   * An internal logger.
   */
  final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Main executor that resiliently wraps another executor.
   */
  private final ScheduledExecutorService executor;

  /**
   * Flags whether this factory must terminated its children immediately, as soon as
   * {@link #close()} is invoked.
   *
   * <p>Two modes:</p>
   * <ul>
   *   <li>
   *       If {@code true}, the assigned executor service will attempt at terminating all active
   *       tasks by invoking {@link ExecutorService#shutdownNow()} on whatever scheduled or
   *       waiting task is still running.
   *   </li>
   *   <li>
   *       If {@code false}, then {@link ExecutorService#shutdown()} is invoked, which lets
   *       previously submitted tasks run but accepts no new ones.
   *   </li>
   * </ul>
   */
  private boolean closeImmediately = false;

  /**
   * Creates a base.
   *
   * @param executor scheduled executor
   */
  DeferredRunnableTriggerFactory(Class<T> endpointType, ScheduledExecutorService executor) {

    super(endpointType);

    // Errors thrown by scheduled tasks are logged instead of silently killing the schedule
    this.executor = new ResilientScheduledExecutorService(executor, ex -> logger.error("", ex));
  }

  /**
   * Sets how this factory shuts down its executor on {@link #close()}.
   *
   * @param immediately if true, the {@link #executor} will be shut down immediately, cancelling
   *      pending tasks. If false, it will be shut down with {@code shutdown()}
   */
  public void setShouldGracefullyClose(boolean immediately) {

    // Read only by close: true makes close call shutdownNow, false makes it call shutdown.
    this.closeImmediately = immediately;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DeferredTrigger<R> create(final T endpoint, final Trigger<R> trigger) {

    // Create the run-able out of a given endpoint event-handler
    RunnableTrigger runnableTrigger = createRunnableTrigger(endpoint, trigger);
    // A null result breaks the subclass contract, so it is reported as an AssertionError rather
    // than a recoverable exception.
    if (runnableTrigger == null) {
      throw new AssertionError("Subclass must not return null runnableTrigger");
    }

    // Fixed delay between consecutive runs
    long interval = extractDelay(endpoint, DEFAULT_TIME_UNIT);
    // A zero or negative delay is rejected before anything is scheduled, so no task is left
    // running for a refused endpoint. The first run starts at once, possibly before create
    // returns. Later runs follow fixed delays: with 500 ms and a 200 ms run, starts are 700 ms
    // apart.
    if (interval <= 0) {
      throw new IllegalArgumentException("Interval can't be <= 0, got " + interval);
    }

    // Executes immediately (no piggyback delay)
    ScheduledFuture<?> future =
        executor.scheduleWithFixedDelay(runnableTrigger, 0, interval, DEFAULT_TIME_UNIT);

    // Wrap it up with its future controller
    return new DeferredRunnableTrigger<>(future);
  }

  /**
   * Invoked by {@link #create(Endpoint, Trigger)} to determine the delay with which a trigger will
   * be fired during a flow execution.
   *
   * @param endpoint a reference that was used in
   *      {@link #create(Endpoint, Trigger)}, which requires a delay between consecutive calls
   *      to {@link Trigger#fire(Context)} that is better extracted from the endpoint rather than
   *      the context.
   * @param unit the unit of time of the returned value
   *
   * @return a value greater than zero with unit time dictated by argument
   */
  abstract long extractDelay(final T endpoint, final TimeUnit unit);

  /**
   * Creates a {@link RunnableTrigger} responsible for directly working on the given event-handler
   * logic.
   *
   * @param endpoint a reference that was used in
   *      {@link #create(Endpoint, Trigger)}, where at this to flow start must differ from the
   *      endpoint of a future call to {@link Trigger#fire(Context)}
   * @param trigger the endpoint event-handler that will be called by the scheduler thread
   *
   * @return a new instance runnable trigger
   */
  abstract RunnableTrigger<R> createRunnableTrigger(
      final T endpoint, final Trigger<R> trigger);

  /**
   * Shuts down the executor while considering an eager or not-so-eager mode.
   *
   * @throws Exception if shutting down fails
   */
  @Override
  public void close() throws Exception {

    // True calls shutdownNow, which interrupts running tasks and returns the queued ones, logged
    // below; false calls shutdown, which lets them finish but accepts nothing new. Neither waits
    // for termination.
    if (this.closeImmediately) {

      // Data will be lost
      List<Runnable> runnables = executor.shutdownNow();

      // Report killed triggers
      for (Runnable runnable : runnables) {
        // One info line per queued task that will no longer run.
        logger.info("Trigger '{}' was cancelled because the factory '{}' is shutting down",
            runnable, this);
      }

    } else {

      // In theory, lossless
      executor.shutdown();
    }
  }
}
