// Stand-in for Minecraft's net.minecraft.network.Connection (not the real class): there is no network here; this only
// names the connection a packet came through.
package net.minecraft.network;

public class Connection {
}
