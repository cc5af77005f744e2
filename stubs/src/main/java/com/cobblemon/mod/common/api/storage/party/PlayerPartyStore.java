// Stand-in for Cobblemon (PlayerPartyStore, a player's six party slots). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PlayerPartyStore implements Iterable<Pokemon> {
    private final UUID playerUUID;
    private final Pokemon[] slots = new Pokemon[6];

    public PlayerPartyStore(UUID playerUUID) { this.playerUUID = playerUUID; }

    /** Puts the Pokémon in the first free slot and makes the player its owner; false if full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) continue;
            slots[i] = pokemon;
            pokemon.setOwnerUUID(playerUUID);
            return true;
        }
        return false;
    }

    /** The Pokémon in slot order, empty slots skipped. */
    @Override public Iterator<Pokemon> iterator() {
        List<Pokemon> out = new ArrayList<>();
        for (Pokemon p : slots) if (p != null) out.add(p);
        return out.iterator();
    }
}
