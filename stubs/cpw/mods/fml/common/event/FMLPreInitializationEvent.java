package cpw.mods.fml.common.event;

/**
 * Stand-in for FML's pre-initialization event: a plain event.
 */
public class FMLPreInitializationEvent {
}
