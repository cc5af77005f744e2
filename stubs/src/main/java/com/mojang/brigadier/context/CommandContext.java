// Stand-in for brigadier (CommandContext): what a running command sees.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
    private final S source;

    public CommandContext(S source) { this.source = source; }

    public S getSource() { return source; }
}
