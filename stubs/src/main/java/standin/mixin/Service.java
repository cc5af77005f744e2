// Stand-in for Fabric Loader's Mixin service: tells the real Mixin library where the game's class
// bytes and resources come from, so the mods' mixin configs apply to the stand-in classes. Not the
// real loader.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    /** The class loader of the game's classes (the agent sets it when it first sees them). */
    static volatile ClassLoader loader = ClassLoader.getSystemClassLoader();
    /** Moves Mixin to another phase; handed over by Mixin when it starts. */
    static IConsumer<Phase> phases;

    @Override public String getName() { return "Stand-in"; }
    @Override public boolean isValid() { return true; }

    @Override public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    @Override public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_17; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return loader.getResourceAsStream(name); }

    IMixinTransformer transformer() { return getInternal(IMixinTransformerFactory.class).createTransformer(); }

    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, loader); }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
    /**
     * The runTransformers flag is ignored here, so the node is always built from the class file as
     * it stands on the class path. Fabric Loader's service is different: when the flag is set, it
     * returns the bytes after its own transformers have run.
     */
    @Override public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /** The class as its file on the class path says (untransformed). */
    @Override public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    /** Names the service above to Mixin. */
    public static final class Bootstrap implements IMixinServiceBootstrap {
        @Override public String getName() { return "Stand-in"; }
        @Override public String getServiceClassName() { return Service.class.getName(); }
        @Override public void bootstrap() {}
    }

    /** Mixin's global properties, kept in a map. */
    public static final class Properties implements IGlobalPropertyService {
        private static final Map<String, Object> VALUES = Collections.synchronizedMap(new HashMap<>());

        private record Key(String name) implements IPropertyKey {}

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key) { return (T) VALUES.get(((Key) key).name()); }

        @Override public void setProperty(IPropertyKey key, Object value) { VALUES.put(((Key) key).name(), value); }

        @Override public <T> T getProperty(IPropertyKey key, T fallback) {
            T v = getProperty(key);
            return v == null ? fallback : v;
        }

        @Override public String getPropertyString(IPropertyKey key, String fallback) {
            Object v = getProperty(key);
            return v == null ? fallback : v.toString();
        }
    }
}
