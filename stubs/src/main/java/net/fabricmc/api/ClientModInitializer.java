// Stand-in for Fabric Loader (net.fabricmc.api.ClientModInitializer): the "client" entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
