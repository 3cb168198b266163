// Stand-in for Forge's RenderGameOverlayEvent, not Forge itself.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.ScaledResolution;
import net.minecraftforge.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
    /**
     * Only ALL here; Forge's enum also lists each overlay part, like CROSSHAIRS.
     */
    public enum ElementType {
        ALL
    }

    private final ScaledResolution resolution;
    private final ElementType type;

    public RenderGameOverlayEvent(ScaledResolution resolution, ElementType type) {
        this.resolution = resolution;
        this.type = type;
    }

    public ScaledResolution getResolution() {
        return resolution;
    }

    public ElementType getType() {
        return type;
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(ScaledResolution resolution, ElementType type) {
            super(resolution, type);
        }
    }
}
