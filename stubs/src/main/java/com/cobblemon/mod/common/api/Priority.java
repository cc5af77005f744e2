// Stand-in for Cobblemon (Priority, the order in which event subscribers run). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api;

public enum Priority { HIGHEST, NORMAL, LOWEST }
