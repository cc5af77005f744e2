// Stand-in for brigadier (LiteralCommandNode): one literal word of a registered command tree, built
// from its builder, with its requirement, body and children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> {
    public final String literal;
    public final Predicate<S> requirement;
    public final Command<S> command;
    public final Map<String, LiteralCommandNode<S>> children = new LinkedHashMap<>();

    public LiteralCommandNode(LiteralArgumentBuilder<S> builder) {
        literal = builder.literal;
        requirement = builder.requirement;
        command = builder.command;
        builder.children.forEach((word, child) -> children.put(word, new LiteralCommandNode<>(child)));
    }
}
