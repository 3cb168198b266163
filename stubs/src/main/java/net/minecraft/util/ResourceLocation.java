// Stand-in for the game's ResourceLocation (Minecraft 1.12.2), not the game: only the members the mod calls.
package net.minecraft.util;

import java.util.Locale;

/** A "domain:path" name; no colon means domain minecraft. Lower-cased, as in the game. */
public class ResourceLocation {
    private final String domain;
    private final String path;

    public ResourceLocation(String name) {
        this(name.indexOf(':') < 0 ? "minecraft" : name.substring(0, name.indexOf(':')),
                name.substring(name.indexOf(':') + 1));
    }

    public ResourceLocation(String domain, String path) {
        this.domain = domain.isEmpty() ? "minecraft" : domain.toLowerCase(Locale.ROOT);
        this.path = path.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation && domain.equals(((ResourceLocation) o).domain)
                && path.equals(((ResourceLocation) o).path);
    }

    @Override
    public int hashCode() {
        return 31 * domain.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return domain + ":" + path;
    }
}
