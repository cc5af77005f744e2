// Stand-in for Cobblemon (MoveSet, the four move slots of a Pokémon). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.List;

public class MoveSet {
    private final Move[] moves = new Move[4];

    /** The move in the slot, or null for an empty or unknown slot. */
    public Move get(int slot) { return slot >= 0 && slot < moves.length ? moves[slot] : null; }

    public void setMove(int slot, Move move) { moves[slot] = move; }

    /** The known moves in slot order. */
    public List<Move> getMoves() {
        List<Move> out = new ArrayList<>();
        for (Move m : moves) if (m != null) out.add(m);
        return out;
    }
}
