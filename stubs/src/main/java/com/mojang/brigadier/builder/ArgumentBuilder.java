// Stand-in for brigadier (ArgumentBuilder): a node of a command tree being built, with its
// requirement, body and children (the stand-in's children are all literals).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public Predicate<S> requirement = s -> true;
    public Command<S> command;
    public final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T requires(Predicate<S> requirement) { this.requirement = requirement; return (T) this; }

    @SuppressWarnings("unchecked")
    public T executes(Command<S> command) { this.command = command; return (T) this; }

    @SuppressWarnings("unchecked")
    public T then(ArgumentBuilder<S, ?> child) {
        LiteralArgumentBuilder<S> literal = (LiteralArgumentBuilder<S>) child;
        children.put(literal.literal, literal);
        return (T) this;
    }
}
