/*
 * Starts the ItemScanner jar on a StandInServer, feeds it console lines and checks the printed
 * output and the Scanner.dat file the plugin writes. SCANNER is the shared setup that makes a
 * chest at 0 64 0, with a lever beside it, into a scanner. run() appends a test's own lines to
 * such a setup. watch() also adds a five-second run of lever looks and ends with looks at the
 * chest and at each spot used for drops. Several server.run calls on one server share its folder,
 * so a later call starts from the plugin data and world contents the earlier one left.
 */
package org.MiriVio.ItemScanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.StandInServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs ItemScanner from its built jar on the stand-in server, typing on the console. */
class ItemScannerIT {

    /** A chest holding one STONE at 0 64 0 with a lever beside it, made a scanner by Alice. */
    private static final List<String> SCANNER = Arrays.asList("join Alice", "setblock 0 64 0 CHEST", "setblock 1 64 0 LEVER",
            "chest 0 64 0 STONE 1", "as Alice scanner create", "click Alice 0 64 0");

    @TempDir
    File dir;
    private StandInServer server;

    @BeforeEach
    void layOut() throws Exception {
        // JUnit gives each test a new temp folder, so every test starts with no Scanner.dat and an
        // empty world.
        server = new StandInServer(dir, "ItemScanner/target/ItemScanner.jar");
    }

    private String run(List<String> first, String... then) throws Exception {
        List<String> lines = new ArrayList<String>(first);
        lines.addAll(Arrays.asList(then));
        // All lines go into one server.run call, which is one server start followed by a stop.
        return server.run(lines.toArray(new String[0]));
    }

    /** The lines, then looks at the lever and the chest every 200 ms for 5 seconds. */
    private String watch(List<String> first, String... then) throws Exception {
        List<String> lines = new ArrayList<String>(first);
        lines.addAll(Arrays.asList(then));
        // There are 25 rounds of a 200 ms pause, so the lever is reported 25 times over about 5
        // seconds and both its on and off states can be seen in order.
        for (int i = 0; i < 25; i++) {
            lines.addAll(Arrays.asList("look 1 64 0", "pause 200"));
        }
        // These are the chest and the three drop spots the scan tests use (0 64 1, 1 65 1 and 3 64
        // 0), read once the polling is over.
        return run(lines, "look 0 64 0", "look 0 64 1", "look 1 65 1", "look 3 64 0");
    }

    @Test
    void enableCreatesScannerDatAndLaterLoadsIt() throws Exception {
        // The only line is stop, so Scanner.dat must be created at enable even though no scanner
        // exists yet.
        String out = server.run("setblock 0 64 0 CHEST", "stop");
        assertTrue(out.contains("Item Scanner v1.1 enabled"), out);
        assertTrue(server.file("plugins/ItemScanner/Scanner.dat").isFile());
        // The file holds an empty line, a line whose y is not a number, and one valid entry at 0
        // 64 0. The break being cancelled shows the valid entry was still loaded.
        server.write("plugins/ItemScanner/Scanner.dat", "\n0.0,x,0.0,113318802,0,4,2\n0.0,64.0,0.0,113318802,0,4,2\n");
        out = server.run("join Alice", "break Alice 0 64 0");
        assertTrue(out.contains("Breaking the block: cancelled by a plugin."), "lines that can't be loaded are skipped: " + out);
    }

    @Test
    void scannerAlonePrintsTheHelp() throws Exception {
        String out = server.run("scanner", "join Alice", "as Alice scanner");
        assertTrue(out.contains("Scanner commands help:\nTo make a scanner: /scanner create"), out);
        assertTrue(out.contains("[Alice] To set redstone signal length: /scanner signalLength [length]"), out);
    }

    @Test
    void createThenRemoveAScanner() throws Exception {
        String out = run(SCANNER, "setblock 5 64 5 STONE", "as Alice scanner create", "click Alice 5 64 5", "click Alice 0 64 0");
        assertTrue(out.contains("[Alice] Select a chest.\n[Alice] New scanner created!\n"), out);
        // Splitting on the message and subtracting one counts how often it appears. A count of one
        // means the stone click and the second click on the existing scanner made nothing new.
        assertEquals(1, out.split("New scanner created!").length - 1, "neither a stone nor a scanner becomes one: " + out);
        String world = String.valueOf("world".hashCode());
        // Each entry reads x,y,z, the world name's hash, then amount, delay and signal length, so
        // a fresh scanner stores 0, 4 and 2.
        assertEquals("0.0,64.0,0.0," + world + ",0,4,2\n", server.read("plugins/ItemScanner/Scanner.dat"));

        // The lever is first set to data 8 (on, as the scan test shows). After the removal the
        // look prints data 5 and the break is no longer cancelled.
        out = run(Arrays.asList("join Alice", "setblock 1 64 0 LEVER 8", "as Alice scanner remove", "click Alice 0 64 0"), "look 1 64 0", "break Alice 0 64 0");
        assertTrue(out.contains("[Alice] Scanner removed.\nLEVER data 5\nBreaking the block: not cancelled."), out);
        assertEquals("", server.read("plugins/ItemScanner/Scanner.dat"));
    }

    @Test
    void amountDelayAndSignalLengthAreSetOnTheClickedScanner() throws Exception {
        String out = run(SCANNER, "as Alice scanner amount 16", "click Alice 0 64 0", "as Alice scanner signalLength 20", "click Alice 0 64 0",
                "as Alice scanner delay 10", "click Alice 0 64 0", "as Alice scanner signalLength 20", "click Alice 0 64 0");
        assertTrue(out.contains("[Alice] Amount needed changed.") && out.contains("[Alice] Scan delay changed."), out);
        // Signal length 20 is asked for twice, once with delay 4 and once with delay 10. It ends
        // as 9, one under the delay.
        assertTrue(server.read("plugins/ItemScanner/Scanner.dat").endsWith(",16,10,9\n"), "signalLength stays below delay");
        run(Arrays.asList("join Alice", "as Alice scanner delay 5", "click Alice 0 64 0"));
        // A new run on the same folder sets delay 5, which pulls the stored signal length down
        // from 9 to 4.
        assertTrue(server.read("plugins/ItemScanner/Scanner.dat").endsWith(",16,5,4\n"), "a lower delay lowers signalLength");

        // These are all out of range or not numbers: delay 3 is under 4, amount x is not an
        // integer, and signal length 100 is over 99. Amount with no value gives the same error as
        // a bad amount.
        out = server.run("join Alice", "as Alice scanner delay 3", "as Alice scanner amount x", "as Alice scanner signalLength 100", "as Alice scanner amount");
        assertTrue(out.contains("[Alice] Error: You must enter a integer between 4 and 100\n[Alice] Error: You must enter a integer between 0 and 64\n"
                + "[Alice] Error: You must enter a integer between 1 and 99\n[Alice] Error: You must enter a integer between 0 and 64\n"), out);
    }

    @Test
    void aScanPullsInItsMaterialNearbyAndFlipsTheLever() throws Exception {
        // The chest already holds 1 stone. The 5 stone beside it are pulled in, making 6. The dirt
        // is of another material, and the 2 stone at 3 64 0 lie farther away, so both stay.
        String out = watch(SCANNER, "drop 0 64 1 STONE 5", "drop 1 65 1 DIRT 3", "drop 3 64 0 STONE 2");
        assertTrue(out.contains("LEVER data 5\nLEVER data 8"), "the lever goes on: " + out);
        // The last off reading coming after the first on reading shows the lever is switched back
        // off within the watched time.
        assertTrue(out.lastIndexOf("LEVER data 5") > out.indexOf("LEVER data 8"), "and off again: " + out);
        assertTrue(out.contains("CHEST data 0, holds STONE x6\nAIR data 0\nAIR data 0, lying DIRT x3\nAIR data 0, lying STONE x2"), out);
    }

    @Test
    void anAmountTakesOnlyStacksOfThatSize() throws Exception {
        String out = watch(SCANNER, "as Alice scanner amount 16", "click Alice 0 64 0", "drop 0 64 1 STONE 10", "drop 0 64 1 STONE 16");
        // With amount 16, only the 16-stack joins the 1 stone already there, making 17; the stack
        // of 10 stays on the ground.
        assertTrue(out.contains("CHEST data 0, holds STONE x17\nAIR data 0, lying STONE x10"), out);
    }

    @Test
    void aScannerCannotBeBrokenMovedOrUnloaded() throws Exception {
        // Block 0 64 0 lies in chunk 0 0, so only that unload is cancelled, while chunk 1 0
        // unloads. A chest that was never made a scanner breaks normally and reads as AIR
        // afterwards.
        String out = run(SCANNER, "break Alice 0 64 0", "piston 0 64 0 extend", "piston 0 64 0 retract", "unload 0 0", "unload 1 0",
                "setblock 5 64 5 CHEST", "break Alice 5 64 5", "look 0 64 0", "look 5 64 5");
        assertTrue(out.contains("Breaking the block: cancelled by a plugin.\nThe piston extend: cancelled by a plugin.\n"
                + "The piston retract: cancelled by a plugin.\nUnloading the chunk: cancelled by a plugin.\nUnloading the chunk: not cancelled.\n"
                + "Breaking the block: not cancelled.\nCHEST data 0, holds STONE x1\nAIR data 0\n"), out);
    }

    @Test
    void scannersComeBackAfterARestart() throws Exception {
        run(SCANNER);
        // This second run is a restart on the same folder. The scanner is loaded again from
        // Scanner.dat and still pulls the dropped stone and flips the lever.
        String out = watch(Arrays.asList("drop 0 64 1 STONE 5"));
        assertTrue(out.contains("CHEST data 0, holds STONE x6\nAIR data 0\n"), out);
        assertTrue(out.contains("LEVER data 8"), out);
    }
}
