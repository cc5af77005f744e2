// Stand-in for brigadier (CommandDispatcher): registered literal trees (built into nodes), and running
// an input line word by word, each node's requirement checked for the source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralCommandNode<S>> roots = new LinkedHashMap<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = new LiteralCommandNode<>(command);
        // Registering a literal that is already a root replaces its whole earlier tree in this
        // stub, whereas brigadier merges the new node's body and children into it.
        roots.put(node.literal, node);
        return node;
    }

    public Map<String, LiteralCommandNode<S>> roots() { return roots; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, LiteralCommandNode<S>> level = roots;
        LiteralCommandNode<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = level.get(word);
            if (node == null || !node.requirement.test(source))
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            level = node.children;
        }
        if (node == null || node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source));
    }
}
