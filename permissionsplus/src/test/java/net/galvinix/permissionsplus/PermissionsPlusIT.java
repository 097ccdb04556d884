package net.galvinix.permissionsplus;

import static net.minecraft.server.StandInServer.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.minecraft.server.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs PermissionsPlus from its built jar beside the Permissions stand-in, typing on the console. */
class PermissionsPlusIT {

    /** Three ranked groups and a track in the default world; a ranked default group in the other. */
    static final String RANKED = "groups:\n  Default: {default: true, info: {rank: 1}}\n  Mod: {info: {rank: 2}}\n  Admin: {info: {rank: 3}}\n"
            + "tracks:\n  staff: [Default, Mod, Admin]\n";

    @TempDir
    File dir;

    /**
     * Writes the groups files before the first run, so the plugins find them at enable.
     */
    static StandInServer ranked(File dir) throws Exception {
        StandInServer server = new StandInServer(dir, "stubs/permissions/target/Permissions.jar", "permissionsplus/target/PermissionsPlus.jar");
        server.write("plugins/Permissions/world/groups.yml", RANKED);
        server.write("plugins/Permissions/world_nether/groups.yml", "groups:\n  Default: {default: true, info: {rank: 1}}\n");
        return server;
    }

    @Test
    void enableWritesItsFilesAndInstallsP2Aliases() throws Exception {
        StandInServer server = new StandInServer(dir, "stubs/permissions/target/Permissions.jar", "permissionsplus/target/PermissionsPlus.jar");
        String out = server.run("stop");
        assertPrinted(out, "[P2] version 1.0 enabled.", "[P2Aliases] version 1.0 Enabled.");
        assertTrue(server.read("plugins/PermissionsPlus/config.yml").contains("P2Aliases: true"));
        assertTrue(server.read("plugins/PermissionsPlus/messages.yml").contains("nopermission:"));
        // No groups file was written for world_nether in this test, yet after enable one exists
        // with Default marked as the default group.
        assertTrue(server.read("plugins/Permissions/world_nether/groups.yml").contains("Default:\n    default: true"));

        File p2aliases = server.file("plugins/p2aliases.jar");
        // Back-dating the installed p2aliases.jar to 1000 ms makes it look older than the one
        // PermissionsPlus carries. On the next enable the file's time goes up, meaning it was
        // replaced.
        assertTrue(p2aliases.setLastModified(1000L));
        out = server.run("stop");
        assertTrue(p2aliases.lastModified() > 1000L, "an older p2aliases.jar is replaced");
        // Splitting on the capitalised "Enabled." gives two parts for one occurrence. Only
        // P2Aliases prints that spelling, since PermissionsPlus prints "enabled." in lower case.
        assertEquals(2, out.split("Enabled\\.").length, "one P2Aliases runs: " + out);
    }

    @Test
    void missingMessagesAreFilledInEachLanguage() throws Exception {
        StandInServer server = ranked(dir);
        server.write("plugins/PermissionsPlus/config.yml", "Lang: German\nBroadcast: true\n");
        // Only one German message is given, with the version placeholder. The enable line comes
        // out in German with 1.0 filled in, while the missing permission message falls back to
        // English.
        server.write("plugins/PermissionsPlus/messages.yml", "messages:\n  German:\n    info:\n      enabled: 'Version </curVersion\\> aktiviert.'\n");
        String out = server.run("join Bob", "as Bob group -list");
        assertPrinted(out, "[P2] Version 1.0 aktiviert.", "[Bob] [P2] You do not have permission to do that.");
        assertTrue(server.read("plugins/PermissionsPlus/messages.yml").contains("German:"));
        // The config written here has no P2Aliases key, and with that the jar is not installed.
        assertFalse(server.file("plugins/p2aliases.jar").exists(), "P2Aliases is off unless the config says so");
    }

    @Test
    void withoutPermissions3ItSaysSoAndDisablesItself() throws Exception {
        StandInServer server = new StandInServer(dir, "permissionsplus/target/PermissionsPlus.jar");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream("../stubs/permissions/target/Permissions.jar"));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(server.file("plugins/Permissions.jar")))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                byte[] bytes = readAll(in);
                out.write(entry.getName().equals("plugin.yml") ? new String(bytes, "UTF-8").replace("3.1-standin", "2.7").getBytes("UTF-8") : bytes);
            }
        }
        String out = server.run("group -list");
        assertPrinted(out, "[P2] Could not attach to Permissions 3.x. Disabling.", "[P2] version 1.0 disabled.", "Unknown command: group");
    }

    private static byte[] readAll(ZipInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // ZipInputStream.read returns -1 at the end of the current entry. The loop therefore stops
        // there, and the next getNextEntry moves on.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    @Test
    void groupsAreAddedListedAndMadeDefault() throws Exception {
        StandInServer server = ranked(dir);
        // w:* adds Guest to both worlds and lists both, while commands without w: act on world.
        // Each command runs twice or with a missing group, to hit the already-exists,
        // already-default and no-such-group replies.
        String out = server.run("group -add s:Vip", "group -add s:Vip", "group -add s:Guest w:*", "group -list w:*",
                "group -setdefault g:Vip", "group -setdefault g:Vip", "group -setdefault g:Nobody");
        assertPrinted(out, "[P2] Group Vip was added to world.", "[P2] Group Vip already exists.", "[P2] Group Guest was added to world_nether.",
                "[P2] Groups in world:\n - Default\n - Mod\n - Admin\n - Vip\n - Guest", "[P2] Groups in world_nether:\n - Default\n - Guest",
                "[P2] Vip is now the default group of world.", "[P2] That group is already the default group.", "[P2] That group does not exist.");
        String groups = server.read("plugins/Permissions/world/groups.yml");
        // Making Vip the default also stores default: false on the old Default group, so only one
        // group is marked default.
        assertTrue(groups.contains("Default:\n    default: false") && groups.contains("Vip:\n    default: true"), groups);
    }

    @Test
    void groupPermissions() throws Exception {
        // Every command is given twice, so both the success and the nothing-to-do reply show. An
        // empty permission list prints only its header. setperm without a permission prints its
        // usage and then a command list.
        String out = ranked(dir).run("group -setperm g:Mod s:build", "group -setperm g:Mod s:build", "group -getperms g:Mod",
                "group -remperm g:Mod s:build", "group -remperm g:Mod s:build", "group -getperms g:Mod", "group -setperm g:Mod");
        assertPrinted(out, "[P2] Mod was given build in world.", "[P2] Mod already has build in world.", "[P2] Permissions of Mod in world:\n - build",
                "[P2] build was taken from Mod in world.", "[P2] Mod does not have build in world.", "[P2] Permissions of Mod in world:\n[P2] Use",
                "[P2] Use: /group -setperm g:<group> s:<permission> [w:<world>]\n/group -add");
    }

    @Test
    void groupInheritance() throws Exception {
        // getperms on Admin lists kick, which only Mod has, so inherited permissions are included.
        // After reminherit, the inheritance list is empty.
        String out = ranked(dir).run("group -setperm g:Mod s:kick", "group -setinherit g:Admin s:Mod", "group -getinherit g:Admin",
                "group -getperms g:Admin", "group -reminherit g:Admin s:Mod", "group -getinherit g:Admin", "group -setinherit g:Admin s:Nobody");
        assertPrinted(out, "[P2] Admin now inherits from Mod in world.", "[P2] Admin inherits from:\n - Mod", "[P2] Permissions of Admin in world:\n - kick",
                "[P2] Admin no longer inherits from Mod in world.", "[P2] Admin inherits from:\n[P2] Group", "does not exist.");
    }

    @Test
    void groupInfo() throws Exception {
        StandInServer server = ranked(dir);
        // In the stored value, &s becomes a space. A value of digits such as plimit 3 is written
        // to groups.yml as a number, not as a quoted string.
        String out = server.run("group -setinfo g:Mod i:prefix s:the&sboss", "group -getinfo g:Mod i:prefix", "group -setinfo g:Mod i:plimit s:3",
                "group -getinfo g:Mod i:color", "group -setinfo g:Mod");
        assertPrinted(out, "[P2] prefix of Mod was set to the boss in world.", "[P2] prefix of Mod is the boss.", "[P2] No color is set.",
                "[P2] Use: /group -setinfo g:<group> i:<key> s:<value> [w:<world>]");
        assertTrue(server.read("plugins/Permissions/world/groups.yml").contains("plimit: 3\n"), "digits are stored as a number");
    }

    @Test
    void groupUsers() throws Exception {
        // Carl is given only a permission, not a group, yet is listed under Default. Bob, added to
        // Admin, is not listed there.
        String out = ranked(dir).run("user -addgroup u:Bob s:Admin", "user -setperm u:Carl s:x", "group -getusers g:Admin", "group -getusers g:Default");
        assertPrinted(out, "[P2] Users in Admin in world:\n - Bob\n[P2]", "[P2] Users in Default in world:\n - Carl\n");
    }

    @Test
    void userPermissions() throws Exception {
        // getperms with no u: is refused before the world is even looked at. remperm without s:
        // prints the usage line.
        String out = ranked(dir).run("user -setperm u:Bob s:build", "user -getperms u:Bob", "user -remperm u:Bob s:build",
                "user -remperm u:Bob s:build", "user -getperms", "user -remperm u:Bob");
        assertPrinted(out, "[P2] Bob was given build in world.", "[P2] Permissions of Bob in world:\n - build", "[P2] build was taken from Bob in world.",
                "[P2] Bob does not have build in world.", "[P2] No user given: use u:<user>.", "[P2] Use: /user -remperm u:<user> s:<permission> [w:<world>]");
    }

    @Test
    void userInfo() throws Exception {
        // Bob has no color of his own, so getinfo returns the one set on Default, his group.
        String out = ranked(dir).run("user -setinfo u:Bob i:title s:sir&sBob", "user -getinfo u:Bob i:title", "group -setinfo g:Default i:color s:red",
                "user -getinfo u:Bob i:color", "user -getinfo u:Bob i:none", "user -setinfo u:Bob");
        assertPrinted(out, "[P2] title of Bob was set to sir Bob in world.", "[P2] title of Bob is sir Bob.", "[P2] color of Bob is red.",
                "[P2] No none is set.", "[P2] Use: /user -setinfo u:<user> i:<key> s:<value> [w:<world>]");
    }

    @Test
    void userGroups() throws Exception {
        // Bob starts in Default. A comma list adds Mod and Admin in one command, after which
        // Default is no longer shown. setgroup first takes Bob out of Mod and then adds him to
        // Admin.
        String out = ranked(dir).run("user -getgroups u:Bob", "user -addgroup u:Bob s:Mod,Admin", "user -addgroup u:Bob s:Mod", "user -getgroups u:Bob",
                "user -remgroup u:Bob s:Admin", "user -remgroup u:Bob s:Admin", "user -setgroup u:Bob s:Admin", "user -getgroups u:Bob",
                "user -addgroup u:Bob s:Nobody");
        assertPrinted(out, "[P2] Groups of Bob in world:\nDefault", "[P2] Bob was added to Mod in world.", "[P2] Bob was added to Admin in world.",
                "[P2] Bob is already in Mod.", "[P2] Groups of Bob in world:\nMod\nAdmin", "[P2] Bob was taken out of Admin in world.",
                "[P2] Bob is not in Admin.", "[P2] Bob was taken out of Mod in world.\n[P2] Bob was added to Admin in world.",
                "[P2] Groups of Bob in world:\nAdmin", "[P2] Group Nobody does not exist.");
    }

    @Test
    void promoteAndDemoteFollowTheRanks() throws Exception {
        // Ranks 1, 2 and 3 give Default, Mod and Admin, so three promotes go up two steps and
        // report the top once. The demotes mirror this. promote with no user prints its usage.
        String out = ranked(dir).run("promote Bob", "promote Bob", "promote Bob", "demote Bob", "demote Bob", "demote Bob", "user -getgroups u:Bob", "promote");
        assertPrinted(out, "[P2] Bob was promoted to Mod.", "[P2] Bob was promoted to Admin.", "[P2] Bob is already at the top rank.",
                "[P2] Bob was demoted to Mod.", "[P2] Bob was demoted to Default.", "[P2] Bob is already at the bottom rank.",
                "[P2] Groups of Bob in world:\nDefault", "[P2] Use: /promote <user> [world]\n/promote <user> [world]");
    }

    @Test
    void aPlayerPromotesAndDemotesOnlyBelowItsLimits() throws Exception {
        StandInServer server = ranked(dir);
        // Bob is in Mod (rank 2) and holds the promote and demote nodes. With no limits set, he
        // can neither promote Carl into Mod nor demote Eve from Admin. plimit 3 then lets him
        // promote Carl into Mod. dlimit 3 is needed before he can demote Carl out of Mod.
        String out = server.run("user -setgroup u:Bob s:Mod", "group -setperm g:Mod s:p2.promote", "group -setperm g:Mod s:p2.demote",
                "user -setgroup u:Eve s:Admin", "join Bob", "as Bob promote Carl", "as Bob demote Eve", "group -setinfo g:Mod i:plimit s:3",
                "as Bob promote Carl", "as Bob demote Carl", "group -setinfo g:Mod i:dlimit s:3", "as Bob demote Carl");
        assertPrinted(out, "[Bob] [P2] You can not promote Carl to Mod.", "[Bob] [P2] You can not demote Eve.",
                "[Bob] [P2] Carl was promoted to Mod.\n[Bob] [P2] You can not demote Carl.", "[Bob] [P2] Carl was demoted to Default.");
    }

    @Test
    void tracksPromoteAndDemoteInTheirWorld() throws Exception {
        String out = ranked(dir).run("ptrack Dan staff", "ptrack Dan staff world", "ptrack Dan staff", "dtrack Dan staff world",
                "user -getgroups u:Dan", "ptrack Dan staff world_nether", "ptrack Dan nosuch", "ptrack Dan");
        assertPrinted(out, "[Permissions] Dan is now in Mod.\n[P2] Dan was promoted along staff in world.", "[Permissions] Dan is now in Admin.",
                "[Permissions] Dan can't promote along staff.", "[Permissions] Dan is now in Mod.\n[P2] Dan was demoted along staff in world.",
                "[P2] Groups of Dan in world:\nMod", "[P2] Track staff could not be found in world_nether.",
                "[P2] Track nosuch could not be found in world.", "[P2] Give a user and a track.\n/ptrack <user> <track> [world]");
    }

    @Test
    void aPlayerNeedsTheNodeOrOpAndActsInItsWorld() throws Exception {
        String out = ranked(dir).run("join Bob world_nether", "as Bob group -list", "as Bob user -getgroups u:Bob", "as Bob ptrack Bob staff",
                "group -setperm g:Default s:p2.group w:world_nether", "group -setperm g:Default s:p2.group.list w:world_nether",
                "as Bob group -list", "group -list w:world,world_nether", "op Bob", "as Bob promote Carl", "group -list w:World,wrold");
        // Exactly two refusals, from group -list and user -getgroups before the nether nodes were
        // granted. ptrack is not among them: it reaches the track lookup in Bob's world_nether.
        assertEquals(2, out.split("\\[Bob\\] \\[P2\\] You do not have permission to do that.").length - 1, out);
        assertFalse(out.contains("Exception"), "a world that isn't there is passed over: " + out);
        // Carl gets no node of his own. Once opped, Bob promotes him in world_nether, where
        // Default is the only group, so Carl is already at the top.
        assertPrinted(out, "[Bob] [P2] Track staff could not be found in world_nether.", "[Bob] [P2] Groups in world:\n[Bob]  - Default", "[P2] Groups in world_nether:\n[Bob] [P2] Groups in world_nether:\n - Default",
                "[Bob] [P2] Carl is already at the top rank.");
    }

    @Test
    void aRestartKeepsWhatWasChanged() throws Exception {
        StandInServer server = ranked(dir);
        // This first run ends with a stop. The next run is a fresh start on the same folder, so
        // its output shows what was saved.
        server.run("group -add s:Vip", "user -addgroup u:Bob s:Vip", "group -setperm g:Vip s:fly");
        String out = server.run("user -getgroups u:Bob", "group -getperms g:Vip");
        assertPrinted(out, "[P2] Groups of Bob in world:\nVip\n", "[P2] Permissions of Vip in world:\n - fly");
    }
}
