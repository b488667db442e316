/*
 * FileBasedContext exposes a file under fixed keys: file, filename, reader, inputStream, content
 * and bytes. Values are read from the file at each lookup, and close affects the streams it hands
 * out. A missing file leaves only the keys that don't need a stream.
 */
package io.toro.martini.endpoint;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: reading a file through a context.
 */
class FileBasedContextTest {

  /**
   * JUnit creates a fresh directory for each test and deletes it afterwards.
   */
  @TempDir
  Path dir;

  @Test
  void readsTheFileAtEachLookupAndClosesItsStreams() throws Exception {
    Path file = Files.writeString(dir.resolve("in.txt"), "first");
    FileBasedContext context = new FileBasedContext();
    context.setFile(file);

    assertEquals(file, context.get("file"));
    // filename is the absolute path as a string, even for a relative Path.
    assertEquals(file.toAbsolutePath().toString(), context.get("filename"));
    Reader reader = context.get("reader");
    assertEquals('f', reader.read());
    // The asMap keys match getTypeMap's keys for an existing file.
    assertEquals(FileBasedContext.getTypeMap().keySet(), context.asMap().keySet());

    Map<String, Object> map = context.asMap();
    assertEquals("first", map.get("content"));
    // The map from asMap reads the file again at each get, so a change written after asMap is
    // still seen.
    Files.writeString(file, "second");
    assertEquals("second", map.get("content"));
    assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), (byte[]) map.get("bytes"));

    // A stream obtained after close must fail on read with an IOException.
    context.close();
    InputStream inputStream = context.get("inputStream");
    assertThrows(IOException.class, inputStream::read);
  }

  @Test
  void leavesOnlyTheNamesForAMissingFile() {
    Path missing = dir.resolve("missing.txt");
    FileBasedContext context = new FileBasedContext();
    context.setFile(missing);

    Map<String, Object> map = context.asMap();
    // There is no reader or inputStream for a missing file; bytes is an empty array and content is
    // null.
    assertEquals(Set.of("file", "filename", "bytes", "content"), map.keySet());
    assertEquals(missing, map.get("file"));
    assertEquals(0, ((byte[]) map.get("bytes")).length);
    assertNull(map.get("content"));
  }
}
