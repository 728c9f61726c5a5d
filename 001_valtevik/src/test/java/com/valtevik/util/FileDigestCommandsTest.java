/*
 * Writes a small file to a temporary folder and runs each digest program's main method on its
 * path. run captures what the program prints to standard output and compares it with the expected
 * hex digest.
 */
package com.valtevik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line digest programs print the digest of the file named by their argument.
 */
class FileDigestCommandsTest {

  @TempDir
  Path dir;

  @Test
  void md5AndSha1CommandsPrintTheDigestOfTheFile() throws Exception {
    Path file = dir.resolve("hello.txt");
    // writeString uses UTF-8, so the file holds the six bytes of "hello" and a line break.
    Files.writeString(file, "hello\n");
    // The comparison is exact, so the program must print the digest in lowercase hex with nothing
    // after it, not even a line break.
    assertEquals("b1946ac92492d2347c6235b4d2611184", run(() -> Md5FileDigest.main(new String[] {file.toString()})));
    assertEquals("f572d396fae9206628714fb2ce00f72e94f2258f", run(() -> Sha1Checksum.main(new String[] {file.toString()})));
  }

  /**
   * Unlike Runnable, this lets the lambda throw checked exceptions.
   */
  private interface Command {
    void run() throws Exception;
  }

  private static String run(Command command) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      command.run();
    } finally {
      // Restored in finally, so a failing command does not leave standard output redirected for
      // later tests.
      System.setOut(out);
    }
    return printed.toString(StandardCharsets.UTF_8);
  }
}
