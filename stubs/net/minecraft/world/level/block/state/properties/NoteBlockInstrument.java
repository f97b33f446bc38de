// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.NoteBlockInstrument (not the real enum): the note-block sound a block gives.
package net.minecraft.world.level.block.state.properties;

/**
 * Only three of Minecraft's instruments.
 */
public enum NoteBlockInstrument {
    HARP, BASEDRUM, BASS
}
