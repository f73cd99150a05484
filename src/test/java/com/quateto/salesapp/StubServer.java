/*
 * Each test owns one StubServer. start() launches the Python script as a child process and blocks
 * until its output says it is listening. A daemon thread appends every output line to a shared
 * synchronized list, and lastOtp and printed search that list while the thread keeps writing to
 * it. stop() ends the process and waits for it to exit.
 */
package com.quateto.salesapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Runs stubs/server.py (fresh data each start) for one test and keeps what it prints, such as the SMS stand-in's OTPs. */
public class StubServer {
    private Process process;
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    public StubServer start() throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.HOSTNAME);
        // The script's argument is whatever follows the first colon in HOSTNAME, so "host:8080"
        // gives "8080". With no colon, indexOf returns -1 and the whole string is passed. Error
        // output is merged into the same stream, so it also lands in lines.
        process = new ProcessBuilder("python3", "-u", new File("stubs/server.py").getAbsolutePath(), host.substring(host.indexOf(':') + 1))
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 s. If the process dies first, the exception carries
        // everything it printed.
        while (lines.stream().noneMatch(l -> l.contains("listening"))) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IllegalStateException("stub server did not start: " + lines);
            }
            Thread.sleep(20);
        }
        return this;
    }

    public void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    /** The last OTP that the SMS stand-in printed. */
    public String lastOtp() {
        // Holds the list's lock so the reader thread cannot add lines in the middle of the scan.
        synchronized (lines) {
            for (int i = lines.size() - 1; i >= 0; i--) {
                // Scans from the newest line back and takes the first standalone four-digit number
                // that follows "SMS". For example, "SMS to 2000201: 4821" yields "4821". Returns
                // null when no line matches.
                Matcher m = Pattern.compile("SMS.*?\\b(\\d{4})\\b").matcher(lines.get(i));
                if (m.find()) {
                    return m.group(1);
                }
            }
        }
        return null;
    }

    /** The lines the server printed that contain the text (the SMS and push stand-ins print what they send). */
    public List<String> printed(String text) {
        synchronized (lines) {
            return lines.stream().filter(l -> l.contains(text)).collect(Collectors.toList());
        }
    }

    /** Runs the main looper until the condition holds (an AsyncTask's thread has answered), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round drains the main looper first, so results posted from worker threads run
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
