// Stand-in for Fabric API (ClientReceiveMessageEvents.ALLOW_GAME): a game message is shown only if
// every listener allows it.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class, ls -> (m, o) -> {
        for (AllowGame l : ls) if (!l.allowReceiveGameMessage(m, o)) return false;
        return true;
    });

    public interface AllowGame { boolean allowReceiveGameMessage(class_2561 message, boolean overlay); }
}
