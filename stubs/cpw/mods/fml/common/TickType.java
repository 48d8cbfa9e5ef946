package cpw.mods.fml.common;

/**
 * Stand-in for FML's tick types.
 */
public enum TickType {
    /**
     * FML also has WORLD, PLAYER and SERVER tick types, absent here.
     */
    CLIENT, RENDER
}
