package net.galvinix.p2aliases;

import static net.minecraft.server.StandInServer.assertPrinted;

import java.io.File;

import net.minecraft.server.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs P2Aliases as PermissionsPlus installs it from its built jar, beside the Permissions
 * stand-in; it lives here since it needs PermissionsPlus's jar.
 */
class P2AliasesIT {

    private static final String RANKED = "groups:\n  Default: {default: true, info: {rank: 1}}\n  Mod: {info: {rank: 2}}\n  Admin: {info: {rank: 3}}\n";

    @TempDir
    File dir;

    private StandInServer ranked() throws Exception {
        StandInServer server = new StandInServer(dir, "stubs/permissions/target/Permissions.jar", "permissionsplus/target/PermissionsPlus.jar");
        server.write("plugins/Permissions/world/groups.yml", RANKED);
        server.write("plugins/Permissions/world_nether/groups.yml", RANKED);
        return server;
    }

    @Test
    void enablingAttachesToPermissionsPlusOrDisablesItself() throws Exception {
        assertPrinted(ranked().run("stop"), "[P2Aliases] version 1.0 Enabled.");
        // This separate folder has the p2aliases jar but no PermissionsPlus. The plugin therefore
        // disables itself, and its commands stay unknown.
        StandInServer alone = new StandInServer(new File(dir, "alone"), "stubs/permissions/target/Permissions.jar", "p2aliases/target/p2aliases.jar");
        assertPrinted(alone.run("groupset Alice Mod"), "[P2Aliases] Unable to attach to PermissionsPlus. Exiting.\n[P2Aliases] has been disabled.\n",
                "Unknown command: groupset");
    }

    @Test
    void groupsetGroupaddAndGrouprem() throws Exception {
        String out = ranked().run("groupset Alice Mod", "user -getgroups u:Alice", "groupadd Alice Admin", "user -getgroups u:Alice",
                "grouprem Alice Mod", "user -getgroups u:Alice", "groupset Alice Admin world_nether", "user -getgroups u:Alice w:world_nether",
                "groupset Alice");
        assertPrinted(out, "[P2] Alice was added to Mod in world.\n[P2] Groups of Alice in world:\nMod\n",
                "[P2] Alice was added to Admin in world.\n[P2] Groups of Alice in world:\nMod\nAdmin\n",
                "[P2] Alice was taken out of Mod in world.\n[P2] Groups of Alice in world:\nAdmin\n",
                "[P2] Alice was added to Admin in world_nether.\n[P2] Groups of Alice in world_nether:\nAdmin\n",
                "\n/groupset <user> <group> [world]\n");
    }

    @Test
    void ranksetStoresTheRankThatPromoteFollows() throws Exception {
        // Raising Mod to rank 5 puts it above Admin (3). Bob, in Default (1), is therefore
        // promoted first to Admin and only then to Mod.
        String out = ranked().run("rankset Mod 5", "group -getinfo g:Mod i:rank", "promote Bob", "promote Bob", "rankset Mod");
        assertPrinted(out, "[P2] rank of Mod was set to 5 in world.", "[P2] rank of Mod is 5.", "[P2] Bob was promoted to Admin.",
                "[P2] Bob was promoted to Mod.", "\n/rankset <group> <rank> [world]\n");
    }
}
