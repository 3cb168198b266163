// Stand-in for Forge's ClientRegistry, not Forge itself.
package net.minecraftforge.fml.client.registry;

import net.minecraft.client.settings.KeyBinding;

public class ClientRegistry {
    public static void registerKeyBinding(KeyBinding key) {
        KeyBinding.ALL.add(key);
    }
}
