// Stand-in for Forge's FMLNetworkEvent, not Forge itself.
package net.minecraftforge.fml.common.network;

import net.minecraftforge.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
    }
}
