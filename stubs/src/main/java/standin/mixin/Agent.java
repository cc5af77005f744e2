// Stand-in for Fabric Loader's start of Mixin: a Java agent that boots the real Mixin library with the
// stand-in service, adds the mixin configs that the mods' fabric.mod.json list, and lets Mixin
// transform every class as the JVM loads it. Not the real loader.
package standin.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Agent implements ClassFileTransformer {
    private final IMixinTransformer mixins;
    private boolean configured;

    private Agent(IMixinTransformer mixins) { this.mixins = mixins; }

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        // one JVM runs the client and the server (like single player), so both sides' mixins apply
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Service.phases.accept(MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new Agent(((Service) MixinService.getService()).transformer()));
    }

    @Override
    public byte[] transform(ClassLoader l, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
        if (l == null || name == null || redefined != null || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")) return null;
        try {
            if (!configure(l)) return null;
            String dotted = name.replace('/', '.');
            byte[] out = mixins.transformClassBytes(dotted, dotted, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // like the game, a mixin that cannot apply stops everything
            t.printStackTrace();
            Runtime.getRuntime().halt(70);
            return null;
        }
    }

    /** The game's classes come from the first class loader that finds a mod: its mixin configs are added then. */
    private synchronized boolean configure(ClassLoader l) throws Exception {
        if (configured) return true;
        if (l.getResource("fabric.mod.json") == null) return false;
        configured = true;
        Service.loader = l;
        for (URL u : Collections.list(l.getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                if (mod.has("mixins")) for (JsonElement e : mod.getAsJsonArray("mixins"))
                    Mixins.addConfiguration(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        return true;
    }
}
