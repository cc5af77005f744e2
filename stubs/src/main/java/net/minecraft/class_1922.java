// Stand-in for Minecraft 1.21.1 (class_1922, a view of blocks). Not the real code: written from the mod's calls.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    private boolean solidAt(class_243 p) {
        class_2338 b = class_2338.method_49638(p);
        return !method_8320(b).method_26220(this, b).method_1110();
    }

    /** Marches from start to end; the first solid block found is refined to its face. */
    default class_3965 method_17742(class_3959 c) {
        class_243 d = c.end.method_1020(c.start);
        int n = Math.max(1, (int) Math.ceil(d.method_1033() / 0.05));
        double prev = 0;
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            if (solidAt(c.start.method_1019(d.method_1021(t)))) {
                double lo = prev, hi = t;
                for (int k = 0; k < 12; k++) {
                    double mid = (lo + hi) / 2;
                    if (solidAt(c.start.method_1019(d.method_1021(mid)))) hi = mid; else lo = mid;
                }
                class_243 hit = c.start.method_1019(d.method_1021(hi));
                return new class_3965(hit, class_2338.method_49638(hit), false);
            }
            prev = t;
        }
        return new class_3965(c.end, class_2338.method_49638(c.end), true);
    }
}
