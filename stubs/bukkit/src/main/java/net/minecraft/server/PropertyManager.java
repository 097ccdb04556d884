// Stand-in for the Minecraft server's property manager (no registry serves the server): the
// settings in server.properties; a new file gets level-name=world and is written.
package net.minecraft.server;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class PropertyManager {

    public Properties properties = new Properties();

    public PropertyManager(File file) throws IOException {
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                properties.load(in);
            }
        } else {
            properties.setProperty("level-name", "world");
            try (Writer out = new FileWriter(file)) {
                properties.store(out, "Minecraft server properties");
            }
        }
    }
}
