// Stand-in for Minecraft 1.21.1 (class_3300, the server's resource manager): the data packs are
// the "data/<namespace>/..." folders found on the class path (directories and jars).
package net.minecraft;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface class_3300 {
    /** Namespaces whose data is switched off, like a data pack disabled before a reload (one set: one game per JVM). */
    java.util.Set<String> disabled = new java.util.HashSet<>();

    /** Every resource under data/<namespace>/<folder>/ whose id passes the filter. */
    default Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        Map<class_2960, class_3298> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            for (URI root : Collections.list(getClass().getClassLoader().getResources("data")).stream().map(u -> {
                try { return u.toURI(); } catch (Exception e) { throw new IllegalStateException(e); }
            }).toList()) {
                Path data;
                if ("jar".equals(root.getScheme())) {
                    FileSystem fs;
                    try { fs = FileSystems.newFileSystem(root, Map.of()); }
                    catch (java.nio.file.FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(root); }
                    data = fs.getPath("/data");
                } else data = Path.of(root);
                try (Stream<Path> namespaces = Files.list(data)) {
                    for (Path ns : namespaces.toList()) {
                        if (disabled.contains(ns.getFileName().toString().replace("/", ""))) continue;
                        Path base = ns.resolve(folder);
                        if (!Files.isDirectory(base)) continue;
                        try (Stream<Path> files = Files.walk(base)) {
                            for (Path f : files.filter(Files::isRegularFile).toList()) {
                                class_2960 id = class_2960.method_60655(ns.getFileName().toString().replace("/", ""),
                                        folder + "/" + base.relativize(f).toString().replace('\\', '/'));
                                if (filter.test(id)) out.put(id, new class_3298(() -> Files.newInputStream(f)));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("data packs unreadable", e);
        }
        return out;
    }
}
