/*
 * Defines the payloads exchanged between client and server and registers them. Ten
 * client-to-server records carry input and action requests, several with no fields at all. Two
 * server-to-client records carry a HUD snapshot and the bag contents. Each record pairs an ID in
 * the "gardabex" namespace with a CODEC whose writer and reader walk the fields in the same order,
 * so a field added on one side must be added at the same position on the other. registerTypes ties
 * each ID to its codec under the direction it travels.
 */
package dev.gardabex.net;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Network protocol. The client sends compact intent packets (input, key presses);
 * the server sends back a {@link Hud} snapshot and {@link BagList} replies.
 */
public final class Net {
    /**
     * Only static members and nested records are used, so the private constructor keeps the class
     * from being instantiated.
     */
    private Net() {}

    // ---- client -> server ----

    /** Continuous input snapshot: movement axes, jump, facing and camera distance. */
    public record MoveInput(float forward, float strafe, boolean jump, float yaw, float pitch, float camDist) implements class_8710 {
        /**
         * Client and server match payloads by this identifier, so the "gardabex" namespace and
         * path must agree on both sides.
         */
        public static final class_8710.class_9154<MoveInput> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "move_input"));
        /**
         * The writer emits the six components in declaration order. The reader depends on Java
         * evaluating constructor arguments left to right, so each readFloat or readBoolean call
         * lands on the matching parameter. Reordering either the write calls or the record
         * components shifts every later field.
         */
        public static final class_9139<class_9129, MoveInput> CODEC = class_9139.method_56438(
                (v, buf) -> {
                    buf.method_52941(v.forward);
                    buf.method_52941(v.strafe);
                    buf.method_52964(v.jump);
                    buf.method_52941(v.yaw);
                    buf.method_52941(v.pitch);
                    buf.method_52941(v.camDist);
                },
                buf -> new MoveInput(buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readFloat(), buf.readFloat(),
                        buf.readFloat()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Fire the move in the given slot. */
    public record UseMove(int slot) implements class_8710 {
        public static final class_8710.class_9154<UseMove> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "use_move"));
        /**
         * The slot is written with method_10804 and read with method_10816. The same pair encodes
         * every plain int in this file except the two entity ids in Hud.
         */
        public static final class_9139<class_9129, UseMove> CODEC = class_9139.method_56438(
                (v, buf) -> buf.method_10804(v.slot), buf -> new UseMove(buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Cycle move slot in the given direction. */
    public record Swap(int dir) implements class_8710 {
        public static final class_8710.class_9154<Swap> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "swap"));
        /**
         * This uses the same single-int layout as UseMove. The codec does not bound dir, so any
         * range or sign check belongs to the receiver.
         */
        public static final class_9139<class_9129, Swap> CODEC = class_9139.method_56438(
                (v, buf) -> buf.method_10804(v.dir), buf -> new Swap(buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Toggle target lock. */
    public record ToggleLock() implements class_8710 {
        public static final class_8710.class_9154<ToggleLock> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "toggle_lock"));
        /**
         * The writer writes nothing and the reader consumes nothing, so the packet has no body and
         * is told apart only by its ID. The same empty codec shape repeats in Mega, Dynamax,
         * ThrowBall, Dodge and RequestBag.
         */
        public static final class_9139<class_9129, ToggleLock> CODEC = class_9139.method_56438((v, buf) -> {}, buf -> new ToggleLock());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Activate Mega Evolution. */
    public record Mega() implements class_8710 {
        public static final class_8710.class_9154<Mega> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "mega"));
        public static final class_9139<class_9129, Mega> CODEC = class_9139.method_56438((v, buf) -> {}, buf -> new Mega());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Activate Dynamax. */
    public record Dynamax() implements class_8710 {
        public static final class_8710.class_9154<Dynamax> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "dynamax"));
        public static final class_9139<class_9129, Dynamax> CODEC = class_9139.method_56438((v, buf) -> {}, buf -> new Dynamax());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Throw a Poké Ball. */
    public record ThrowBall() implements class_8710 {
        public static final class_8710.class_9154<ThrowBall> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "throw_ball"));
        public static final class_9139<class_9129, ThrowBall> CODEC = class_9139.method_56438((v, buf) -> {}, buf -> new ThrowBall());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Dodge. */
    public record Dodge() implements class_8710 {
        public static final class_8710.class_9154<Dodge> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "dodge"));
        public static final class_9139<class_9129, Dodge> CODEC = class_9139.method_56438((v, buf) -> {}, buf -> new Dodge());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Request the current bag contents (answered with {@link BagList}). */
    public record RequestBag() implements class_8710 {
        public static final class_8710.class_9154<RequestBag> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "request_bag"));
        public static final class_9139<class_9129, RequestBag> CODEC = class_9139.method_56438((v, buf) -> {}, buf -> new RequestBag());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Use one bag item, identified by item id. */
    public record UseItem(String id) implements class_8710 {
        public static final class_8710.class_9154<UseItem> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "use_item"));
        /**
         * The id travels as a single string. The codec does not check that it names anything in
         * the bag, so the receiver must cope with unknown ids.
         */
        public static final class_9139<class_9129, UseItem> CODEC = class_9139.method_56438(
                (v, buf) -> buf.method_10814(v.id), buf -> new UseItem(buf.method_19772()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    // ---- server -> client ----

    /** Bag contents as parallel id / display-name / count lists. */
    public record BagList(List<String> ids, List<String> names, List<Integer> counts) implements class_8710 {
        public static final class_8710.class_9154<BagList> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "bag_list"));
        /**
         * Entries are interleaved per item rather than list by list: for two items the body is 2,
         * id0, name0, count0, id1, name1, count1. Only ids.size() sets the count, so names and
         * counts must hold at least that many elements or get throws IndexOutOfBoundsException,
         * and any extra trailing elements are dropped.
         */
        public static final class_9139<class_9129, BagList> CODEC = class_9139.method_56438(
                (v, buf) -> {
                    buf.method_10804(v.ids.size());
                    for (int i = 0; i < v.ids.size(); i++) {
                        buf.method_10814(v.ids.get(i));
                        buf.method_10814(v.names.get(i));
                        buf.method_10804(v.counts.get(i));
                    }
                },
                buf -> {
                    // The reader loops exactly n times and fills three fresh lists together, so a
                    // decoded BagList always has parallel lists of equal length, even when the
                    // sender's lists differed in length.
                    int n = buf.method_10816();
                    List<String> ids = new ArrayList<>(); List<String> names = new ArrayList<>(); List<Integer> cs = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        ids.add(buf.method_19772()); names.add(buf.method_19772()); cs.add(buf.method_10816());
                    }
                    return new BagList(ids, names, cs);
                });
        /**
         * List.of returns immutable lists, so callers that want to add entries must copy them
         * first.
         */
        public static BagList empty() { return new BagList(List.of(), List.of(), List.of()); }
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Everything the HUD needs. */
    public record Hud(
            boolean active,
            String ownName, int ownHp, int ownMax,
            String foeName, int foeHp, int foeMax,
            List<String> moves, List<Integer> cdLeft, List<Integer> cdMax,
            List<Integer> pp, List<Integer> ppMax,
            List<String> party, List<Integer> partyHpPct, int activeIdx,
            int swapCdLeft, int itemCdLeft,
            int ownStatus, int ownStatusLeft, int foeStatus,
            float foeBearing, float foePitch,
            boolean locked, boolean aimOnTarget, int foeDist,
            int ownEntityId, List<String> others, int foeEntityId
    ) implements class_8710 {
        public static final class_8710.class_9154<Hud> ID = new class_8710.class_9154<>(class_2960.method_60655("gardabex", "hud"));

        /**
         * This placeholder has active false, empty names and lists, zero hp over maxima of 1, zero
         * distances and angles, and -1 for both entity ids. Because every list is empty, write
         * emits zero counts for moves, party and others.
         */
        public static Hud inactive() {
            return new Hud(false, "", 0, 1, "", 0, 1,
                    List.of(), List.of(), List.of(), List.of(), List.of(),
                    List.of(), List.of(), 0, 0, 0,
                    0, 0, 0, 0f, 0f, false, false, 0, -1, List.of(), -1);
        }

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

        /**
         * write and read below are the two halves of this codec and must stay exact mirror images.
         */
        public static final class_9139<class_9129, Hud> CODEC = class_9139.method_56438(Hud::write, Hud::read);

        /**
         * The layout is fixed: header fields, a counted block of moves, a counted block of party
         * members, scalar state, the own entity id, a counted list of others, then the foe entity
         * id. For two moves and three party members, the move block is 2 followed by two groups of
         * name, cdLeft, cdMax, pp, ppMax. The party block is 3 followed by three name and hpPct
         * pairs.
         */
        private static void write(Hud h, class_9129 b) {
            b.method_52964(h.active);
            b.method_10814(h.ownName);  b.method_10804(h.ownHp);  b.method_10804(h.ownMax);
            b.method_10814(h.foeName);  b.method_10804(h.foeHp);  b.method_10804(h.foeMax);
            // moves.size() alone sets the loop bound, so cdLeft, cdMax, pp and ppMax must each
            // have at least that many entries.
            b.method_10804(h.moves.size());
            for (int i = 0; i < h.moves.size(); i++) {
                b.method_10814(h.moves.get(i));
                b.method_10804(h.cdLeft.get(i)); b.method_10804(h.cdMax.get(i));
                b.method_10804(h.pp.get(i));     b.method_10804(h.ppMax.get(i));
            }
            // Likewise, partyHpPct must be at least as long as party. Its extra entries are not
            // sent.
            b.method_10804(h.party.size());
            for (int i = 0; i < h.party.size(); i++) {
                b.method_10814(h.party.get(i));
                b.method_10804(h.partyHpPct.get(i));
            }
            b.method_10804(h.activeIdx);
            b.method_10804(h.swapCdLeft);
            b.method_10804(h.itemCdLeft);
            b.method_10804(h.ownStatus); b.method_10804(h.ownStatusLeft); b.method_10804(h.foeStatus);
            b.method_52941(h.foeBearing); b.method_52941(h.foePitch);
            b.method_52964(h.locked); b.method_52964(h.aimOnTarget); b.method_10804(h.foeDist);
            // The entity ids use method_53002 and are read back with readInt, unlike the other
            // ints. Each field must be read with the counterpart of the call that wrote it, or
            // every field after it is misread. The others count is written between the two ids, so
            // read must take them in that same order.
            b.method_53002(h.ownEntityId); b.method_10804(h.others.size());
            for (String o : h.others) b.method_10814(o);
            b.method_53002(h.foeEntityId);
        }

        /**
         * Fields are consumed in exactly the order write produced them, and each list block is
         * rebuilt from its own count, so decoded move and party lists are always parallel. The
         * short local names map back to record components only by position in the final
         * constructor call, so that argument order must match the record header.
         */
        private static Hud read(class_9129 b) {
            boolean active = b.readBoolean();
            String on = b.method_19772(); int oh = b.method_10816(); int om = b.method_10816();
            String fn = b.method_19772(); int fh = b.method_10816(); int fm = b.method_10816();
            int n = b.method_10816();
            List<String> mv = new ArrayList<>(); List<Integer> cl = new ArrayList<>(); List<Integer> cm = new ArrayList<>();
            List<Integer> pp = new ArrayList<>(); List<Integer> pm = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                mv.add(b.method_19772()); cl.add(b.method_10816()); cm.add(b.method_10816());
                pp.add(b.method_10816()); pm.add(b.method_10816());
            }
            int p = b.method_10816();
            List<String> pn = new ArrayList<>(); List<Integer> ph = new ArrayList<>();
            for (int i = 0; i < p; i++) { pn.add(b.method_19772()); ph.add(b.method_10816()); }
            int ai = b.method_10816(); int sw = b.method_10816(); int ic = b.method_10816();
            int os = b.method_10816(); int osl = b.method_10816(); int fs = b.method_10816();
            // foeBearing and foePitch are the only floats in the snapshot. They sit between the
            // status ints and the two flags, so the reader must switch to readFloat exactly here.
            float br = b.readFloat(); float pt = b.readFloat();
            boolean lk = b.readBoolean(); boolean aim = b.readBoolean(); int dist = b.method_10816();
            int oid = b.readInt();
            int no = b.method_10816(); List<String> others = new ArrayList<>();
            for (int i = 0; i < no; i++) others.add(b.method_19772());
            int foeId = b.readInt();
            return new Hud(active, on, oh, om, fn, fh, fm, mv, cl, cm, pp, pm, pn, ph, ai, sw, ic,
                    os, osl, fs, br, pt, lk, aim, dist, oid, others, foeId);
        }
    }

    /** Register all payload types. */
    public static void registerTypes() {
        // The ten input and request payloads go to playC2S, and the two replies, Hud and BagList,
        // go to playS2C, matching the direction headings above the records. Each ID is paired with
        // the CODEC of the same record.
        PayloadTypeRegistry.playC2S().register(MoveInput.ID, MoveInput.CODEC);
        PayloadTypeRegistry.playC2S().register(UseMove.ID, UseMove.CODEC);
        PayloadTypeRegistry.playC2S().register(Swap.ID, Swap.CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleLock.ID, ToggleLock.CODEC);
        PayloadTypeRegistry.playC2S().register(Dodge.ID, Dodge.CODEC);
        PayloadTypeRegistry.playC2S().register(ThrowBall.ID, ThrowBall.CODEC);
        PayloadTypeRegistry.playC2S().register(Mega.ID, Mega.CODEC);
        PayloadTypeRegistry.playC2S().register(Dynamax.ID, Dynamax.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestBag.ID, RequestBag.CODEC);
        PayloadTypeRegistry.playC2S().register(UseItem.ID, UseItem.CODEC);
        PayloadTypeRegistry.playS2C().register(Hud.ID, Hud.CODEC);
        PayloadTypeRegistry.playS2C().register(BagList.ID, BagList.CODEC);
    }
}
