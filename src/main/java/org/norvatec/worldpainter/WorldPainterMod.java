package org.norvatec.worldpainter;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

import org.norvatec.worldpainter.proxy.ClientProxy;

/**
 * The mod's entry point. It runs on the client only and hands its start to ClientProxy.
 */
@Mod(modid = WorldPainterMod.MODID, name = "WorldPainter", version = "1.0.0", clientSideOnly = true)
public class WorldPainterMod {
    public static final String MODID = "worldpainter";

    @SidedProxy(clientSide = "org.norvatec.worldpainter.proxy.ClientProxy")
    public static ClientProxy proxy;

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        proxy.init(event);
    }
}
