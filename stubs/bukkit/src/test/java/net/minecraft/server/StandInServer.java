// Test helper beside the stand-in server (not a stand-in itself): runs the server from the built jars.
package net.minecraft.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a server folder with the given plugin jars in plugins/, where the stand-in server
 * runs from the built jars as the README's start command runs it.
 */
public class StandInServer {

    private static final File ROOT = new File(System.getProperty("user.dir")).getParentFile();
    private final File dir;

    /** Jars are named from the project's root, e.g. "ItemScanner/target/ItemScanner.jar". */
    public StandInServer(File dir, String... jars) throws IOException {
        this.dir = dir;
        new File(dir, "plugins").mkdirs();
        for (String jar : jars) {
            File from = new File(ROOT, jar);
            Files.copy(from.toPath(), file("plugins/" + from.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public File file(String path) {
        return new File(dir, path);
    }

    public String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    public void write(String path, String text) throws IOException {
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the server, types the lines on its console ("pause <ms>" waits instead), ends the
     * input, which stops the server, and returns all that the server printed.
     */
    public String run(String... lines) throws Exception {
        String libs = new File(ROOT, "stubs/bukkit/target/bukkit.jar") + File.pathSeparator + new File(ROOT, "stubs/bukkit/target/lib/*");
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", libs, "net.minecraft.server.MinecraftServer")
                .directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> copy(server.getInputStream(), printed));
        reader.start();
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                if (line.startsWith("pause ")) {
                    Thread.sleep(Long.parseLong(line.substring(6)));
                } else {
                    console.write(line + "\n");
                    console.flush();
                }
            }
        }
        if (!server.waitFor(60, TimeUnit.SECONDS)) {
            server.destroyForcibly();
        }
        reader.join();
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Fails unless the output holds each of the parts. */
    public static void assertPrinted(String out, String... parts) {
        for (String part : parts) {
            if (!out.contains(part)) {
                throw new AssertionError("missing \"" + part + "\" in:\n" + out);
            }
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[4096];
        try {
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
