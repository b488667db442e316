package io.toro.martini.endpoint;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic class that takes the result of a {@link #get()} returning a file that is
 * {@link Files#isRegularFile(Path, LinkOption...)} and returns the file's content in bytes.
 */
final class ContentAsBytesSupplier implements Supplier<byte[]> {

  /**
   * An internal logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(ContentAsBytesSupplier.class);

  /**
   * A required file supplier. Cannot be null.
   */
  private final Supplier<Path> fileSupplier;

  /**
   * The path is captured once but read on every get, so changes to the file between calls are
   * picked up.
   */
  ContentAsBytesSupplier(Path file) {
    Preconditions.checkNotNull(file, "null file");
    fileSupplier = () -> file;
  }

  ContentAsBytesSupplier(Supplier<Path> fileSupplier) {
    this.fileSupplier = Preconditions.checkNotNull(fileSupplier, "null file supplier");
  }

  /**
   * Reads the file returned in {@link #fileSupplier} and returns an array of bytes.
   *
   * @return an empy byte array if the file does not exists
   */
  @Override
  public byte[] get() {

    // Allow exceptions to propagate (should not occur anyway)
    Path file = fileSupplier.get();
    // A null path, a missing file or a directory all fall through to the empty array below.
    if ((file != null) && Files.isRegularFile(file))  {

      try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(file))) {
        return ByteStreams.toByteArray(inputStream);

      } catch (IOException ioex) {
        // Rethrown unchecked because Supplier.get cannot declare IOException.
        throw new RuntimeException(
            "Failed to read bytes from " + file.getFileName().toString() + " due to i/o exception. ",
            ioex);
      }
    }

    // Otherwise
    logger.debug("The supplier '{}' returned null file, so an empty byte array is returned",
        fileSupplier);
    // A new empty array on each call, so callers may modify it.
    return new byte[0];
  }
}
