// Stand-in for Fabric Loader (net.fabricmc.loader.api.FabricLoader): finds every fabric.mod.json on
// the class path, answers isModLoaded from them, builds their entrypoints and gives the config
// directory (system property "fabric.configDir", else ./config). The optional mods' stand-ins keep
// their fabric.mod.json under standin-mods/<id>/ and count as installed only when the system
// property "standin.mods" names them (like a jar put in the mods folder). Not the real loader.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface FabricLoader {
    /** The loader (a stand-in detail: the real one keeps it in its implementation). */
    FabricLoader INSTANCE = new FabricLoader() {
        private final List<JsonObject> mods = new ArrayList<>();

        {
            try {
                List<URL> found = new ArrayList<>(Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json")));
                for (String id : System.getProperty("standin.mods", "").split(",")) {
                    URL u = id.isBlank() ? null : FabricLoader.class.getClassLoader().getResource("standin-mods/" + id.trim() + "/fabric.mod.json");
                    if (u != null) found.add(u);
                }
                for (URL u : found) {
                    try (Reader r = new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)) {
                        mods.add(JsonParser.parseReader(r).getAsJsonObject());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("fabric.mod.json unreadable", e);
            }
        }

        public boolean isModLoaded(String id) {
            for (JsonObject m : mods) if (id.equals(m.get("id").getAsString())) return true;
            return false;
        }

        /** Instantiates every entrypoint of that key (class names, with a no-argument constructor). */
        public <T> List<T> getEntrypoints(String key, Class<T> type) {
            List<T> out = new ArrayList<>();
            for (JsonObject m : mods) {
                JsonObject eps = m.getAsJsonObject("entrypoints");
                if (eps == null || !eps.has(key)) continue;
                for (JsonElement e : eps.getAsJsonArray(key)) {
                    String cls = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    try {
                        out.add(type.cast(Class.forName(cls).getDeclaredConstructor().newInstance()));
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException("entrypoint " + cls + " of " + m.get("id"), ex);
                    }
                }
            }
            return out;
        }

        public Path getConfigDir() {
            Path p = Path.of(System.getProperty("fabric.configDir", "config"));
            try { Files.createDirectories(p); } catch (Exception ignored) {}
            return p;
        }
    };

    static FabricLoader getInstance() { return INSTANCE; }

    boolean isModLoaded(String id);

    <T> List<T> getEntrypoints(String key, Class<T> type);

    Path getConfigDir();
}
