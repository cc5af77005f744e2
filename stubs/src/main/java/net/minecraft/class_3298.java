// Stand-in for Minecraft 1.21.1 (class_3298, a resource of a data pack), opened as text.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Unlike the real resource, this stub keeps no source pack or metadata.
 */
public class class_3298 {
    private final Callable<InputStream> open;

    public class_3298(Callable<InputStream> open) { this.open = open; }

    public BufferedReader method_43039() throws IOException {
        try {
            return new BufferedReader(new InputStreamReader(open.call(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
