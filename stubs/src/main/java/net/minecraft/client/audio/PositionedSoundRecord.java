// Stand-in for Minecraft 1.12.2's PositionedSoundRecord (only what the mod calls), not the game.
package net.minecraft.client.audio;

import net.minecraft.util.SoundEvent;

public class PositionedSoundRecord implements ISound {
    private final SoundEvent sound;
    private final float pitch;

    public PositionedSoundRecord(SoundEvent sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /** getMasterRecord. */
    public static PositionedSoundRecord func_184371_a(SoundEvent sound, float pitch) {
        return new PositionedSoundRecord(sound, pitch);
    }
}
