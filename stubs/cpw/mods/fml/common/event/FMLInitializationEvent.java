package cpw.mods.fml.common.event;

/**
 * Stand-in for FML's initialization event: a plain event.
 */
public class FMLInitializationEvent {
}
