// Stand-in for Cobblemon (ShowdownMoveset and its battle gimmicks). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.battles;

public final class ShowdownMoveset {
    private ShowdownMoveset() {}

    public enum Gimmick { MEGA_EVOLUTION, DYNAMAX }
}
