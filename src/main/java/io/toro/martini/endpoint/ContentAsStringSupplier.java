package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic class that takes the result from {@link #fileSupplier} that is
 * {@link Files#isRegularFile(Path, LinkOption...)} and returns the file's content as a string.
 */
final class ContentAsStringSupplier implements Supplier<String> {

  /**
   * An internal logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(ContentAsStringSupplier.class);

  /**
   * The file reference. Cannot be null.
   */
  private final Supplier<Path> fileSupplier;

  ContentAsStringSupplier(Path file) {
    Preconditions.checkNotNull(file, "null file");
    fileSupplier = () -> file;
  }

  ContentAsStringSupplier(Supplier<Path> fileSupplier) {
    this.fileSupplier = Preconditions.checkNotNull(fileSupplier, "null file supplier");
  }

  /**
   * {@inheritDoc}
   *
   * @return null if the file does not exists. Otherwise, returns a string with the file's contents
   */
  @Override
  public String get() {

    // Allow exception to propagate (should not occur)
    Path file = fileSupplier.get();
    // A null path, missing file or non-regular file gives null here, not an empty string as in the
    // byte supplier.
    if ((file != null) && Files.isRegularFile(file)) {

      // Always decoded as UTF-8, whatever the platform default charset.
      try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
        return CharStreams.toString(reader);

      } catch (IOException ioex) {
        // Rethrown unchecked because Supplier.get cannot declare IOException; bytes that are not
        // valid UTF-8 also end up here.
        throw new RuntimeException(
            "Failed to read bytes from " + file.getFileName() + " " + " due to i/o exception. ",
            ioex);
      }
    }

    // Otherwise
    logger.debug("The supplier '{}' returned null file, so an null string is returned",
        fileSupplier);
    return null;
  }
}
