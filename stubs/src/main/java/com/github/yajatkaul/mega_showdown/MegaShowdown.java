// Stand-in for the Mega Showdown mod (its entrypoint registering its items, and whether it is installed). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown;

import com.github.yajatkaul.mega_showdown.item.FormItem;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class MegaShowdown implements ModInitializer {
    public static final String MOD_ID = "mega_showdown";
    public static final class_1792 MEGA_BRACELET = new class_1792(), DYNAMAX_BAND = new class_1792();
    public static final FormItem CHARIZARDITE_X = new FormItem("charizard", "mega_x"),
            CHARIZARDITE_Y = new FormItem("charizard", "mega_y"),
            RED_ORB = new FormItem("groudon", "primal"), BLUE_ORB = new FormItem("kyogre", "primal");

    @Override
    public void onInitialize() {
        item("mega_bracelet", MEGA_BRACELET);
        item("dynamax_band", DYNAMAX_BAND);
        item("charizardite_x", CHARIZARDITE_X);
        item("charizardite_y", CHARIZARDITE_Y);
        item("red_orb", RED_ORB);
        item("blue_orb", BLUE_ORB);
    }

    private static void item(String path, class_1792 item) { class_7923.field_41178.register(class_2960.method_60655(MOD_ID, path), item); }

    /** The mod's classes load only when its jar is installed (listed in standin.mods). */
    public static void requireInstalled() {
        if (!FabricLoader.getInstance().isModLoaded(MOD_ID)) throw new NoClassDefFoundError(MOD_ID + " is not installed");
    }
}
