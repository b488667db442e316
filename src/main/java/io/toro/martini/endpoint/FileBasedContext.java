package io.toro.martini.endpoint;

import com.google.common.collect.ImmutableMap;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * An utility class that maps some standard entries regarding a file, in a search for an easier life
 * for a new user of Martini.
 *
 * <p>Its type map is formed by the union of the constants in this class. The update of the map is
 * automatically achieved via {@link #setFile(Path)}.
 *
 * @see Context
 * @see #get(String)
 * @see #asMap()
 * @see #getTypeMap()
 */
public class FileBasedContext extends DelegatingContext implements AutoCloseable {

  /**
   * These names are also the keys in asMap and TYPE_MAP; the trailing comment gives the value
   * type, which TYPE_MAP must match.
   */
  private static final String KEY_FILE = "file"; // Path
  private static final String KEY_FILENAME = "filename"; // String
  private static final String KEY_INPUT_STREAM = "inputStream"; // InputStream
  private static final String KEY_READER = "reader"; // Reader
  private static final String KEY_BYTES = "bytes"; // byte[]
  private static final String KEY_CONTENT = "content"; // String

  // -------- Encapsulated closures ------------ //

  private static final Map<String, Class> TYPE_MAP;

  static {

    // Conforms to the declared fields above
    Map<String, Class> typeMap = new HashMap<>();

    typeMap.put(KEY_FILE, Path.class);
    typeMap.put(KEY_FILENAME, String.class);
    typeMap.put(KEY_INPUT_STREAM, InputStream.class);
    typeMap.put(KEY_READER, Reader.class);
    typeMap.put(KEY_BYTES, byte[].class);
    typeMap.put(KEY_CONTENT, String.class);

    // Lock the closure to be exposed in the typeMap instance that is returned by this
    // class. Calling put can lead to an 'impossible' UnsupportedOperationException
    TYPE_MAP = ImmutableMap.copyOf(typeMap);
  }

  /**
   * To be used as access to the closed type map. This map consists in union of all Martini
   * standard-keys-based-context-type abstractions.
   *
   * @return a map of keys to type classes
   */
  public static Map<String, Class> getTypeMap() {
    return TYPE_MAP;
  }


  // -------- Properties ------------ //

  /**
   * Collects the opened streams so they are released on {@link #close()}.
   */
  private final Closer closer = Closer.create();

  /**
   * Starts empty; keys appear only after setFile or setFilePath.
   */
  public FileBasedContext() {
    super(new MapContext(new HashMap<>()));
  }

  /**
   * Sets a file by its {@link Path} reference and resets all the dependent context keys.
   *
   * @param path to the file. However, all dependent value-setters will fail internally and safely to
   *     be {@code null} when {@link Files#notExists(Path, LinkOption...)} returns true
   */
  public void setFile(Path path) {

    try {

      Path file = setFilePath(path);

      // If the file is missing, inputStream and reader stay unset while file and filename are
      // already written.
      if((file != null) && Files.exists(file)) {

        // Put input stream
        InputStream inputStream = Files.newInputStream(path);
        // Registered before it is exposed, so close releases it. Each setFile opens new streams,
        // and earlier ones stay open until close.
        closer.register(inputStream);
        this.put(KEY_INPUT_STREAM, inputStream);

        // Put reader stream
        InputStreamReader reader = new InputStreamReader(inputStream);
        // The reader uses the platform default charset over the same stream, so reading either one
        // advances the other.
        closer.register(reader);
        this.put(KEY_READER, reader);
      }

    } catch(IOException e) {

      // Open failures, including a file deleted after the exists check, become unchecked.
      throw new IllegalStateException(
          "File [" + path.toAbsolutePath() + "] not found.", e);
    }
  }

  /**
   * A protected method that sets only the path reference to the file and its posterior dependent
   * value.
   *
   * @param path a reference to the file to be localized in the filesystem. Cannot be null
   */
  Path setFilePath(Path path) {

    try {
      // A null path throws NullPointerException at toAbsolutePath, after the file key has already
      // been set to null.
      this.put(KEY_FILE, path);
      this.put(KEY_FILENAME, path.toAbsolutePath().toString());

      // All set
      return path;

    } catch (UnsupportedOperationException ex) {

      // Set placeholders
      this.put(KEY_FILE, null);
      // The filename is still recorded so callers can tell which file was attempted; the null
      // return stops setFile from opening streams.
      this.put(KEY_FILENAME, path.toAbsolutePath().toString());
    }

    return null;
  }

  /**
   * Retrieves mapping as {@link #get(String)}, albeit the {@link #KEY_BYTES} and
   * {@link #KEY_CONTENT} may contain delayed value suppliers.
   *
   * {@inheritDoc}
   */
  @Override
  public Map<String, Object> asMap() {

    // Take snapshot of dependencies (even for delay suppliers)
    ValueSupplyingMap<String> valueSupplyingMap = new ValueSupplyingMap<>();

    // Add resilient suppliers (the file may not have been set yet)
    Path file = get(KEY_FILE);
    // Both suppliers capture the path present now; a later setFile does not change a map returned
    // earlier.
    Supplier<byte[]> byteSupplier = new ContentAsBytesSupplier(() -> file);
    Supplier<String> contentSupplier = new ContentAsStringSupplier(() -> file);

    // Content suppliers win on clashes
    valueSupplyingMap.putAll(super.asMap());
    // Put after the copied entries, so these two keys always hold suppliers and replace any
    // same-named stored value.
    valueSupplyingMap.put(KEY_BYTES, byteSupplier);
    valueSupplyingMap.put(KEY_CONTENT, contentSupplier);

    return valueSupplyingMap;
  }

  @Override
  public void close() throws Exception {
    // Closer closes in reverse registration order (reader before stream), tries all, and rethrows
    // the first failure.
    closer.close();
  }
}
