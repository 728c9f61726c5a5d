/*
 * Starts the application in a separate JVM with a temporary home whose licence key does not pass
 * signature verification. It checks that the process ends by itself, that its output holds the
 * licence error and the request for a valid key, and that it lacks the started message. A separate
 * process lets the test observe the program stopping. The child gets this JVM's java executable,
 * class path and any database settings, with the temporary home instead of the build's.
 */
package com.valtevik.webhelp.feedback.license.enterprise;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtevik.webhelp.feedback.FeedBackApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The enterprise distribution (no cloud profile) checks the licence key of the home folder at
 * start: a key that does not carry the maker's signature is refused and the program stops.
 */
class EnterpriseLicenceAtStartTest {

  /**
   * Fresh per run; it holds the copied config, the licence file and the process log.
   */
  @TempDir
  Path home;

  @Test
  void aKeyWithoutTheMakersSignatureStopsTheStart() throws Exception {
    // Copies the config of the build's home so the child reaches the licence check with all
    // required settings present. A plain copy is enough because the folder is new.
    Path config = Files.createDirectories(home.resolve("config"));
    try (Stream<Path> files = Files.list(Path.of(System.getProperty("feedback.home"), "config"))) {
      for (Path file : (Iterable<Path>) files::iterator) {
        Files.copy(file, config.resolve(file.getFileName()));
      }
    }
    // The key lists every field, but its SGN value does not verify, as the expected message shows.
    Files.writeString(home.resolve("licensekey.txt"), "Registration_Name=Someone\nCompany=Some company\n"
        + "Category=Enterprise\nComponent=Feedback\nVersion=1\nDate=01-01-2026\nSubscription=730\n"
        + "Number_of_Licenses=1\nSGN=0123456789abcdef\n");

    // Uses the running JDK's java executable and class path, so the child runs the same compiled
    // classes.
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "-Dfeedback.home=" + home));
    // Each database setting is passed on only when set in this JVM, so the child uses the same
    // database; an unset key adds no argument.
    for (String key : new String[] {"feedback.datasource.url", "feedback.database.type",
        "feedback.datasource.username", "feedback.datasource.password"}) {
      if (System.getProperty(key) != null) {
        command.add("-D" + key + "=" + System.getProperty(key));
      }
    }
    command.add(FeedBackApp.class.getName());
    Path log = home.resolve("start.log");
    // Standard error is merged into the log file, so error messages and start messages are
    // searched together.
    Process start = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    // Waits up to 180 seconds; false means the program was still running. destroyForcibly ends it
    // either way before the log is read.
    boolean stopped = start.waitFor(180, TimeUnit.SECONDS);
    start.destroyForcibly();
    String output = Files.readString(log);

    assertTrue(stopped, output);
    assertTrue(output.contains("License key cannot be used: The signature of the license key cannot be verified."),
        output);
    assertTrue(output.contains("You must have a valid"), output);
    assertTrue(!output.contains("Started FeedBackApp"), output);
  }
}
