package cpw.mods.fml.client;

import unnamed.awe;

/**
 * Stand-in for FML's mod list screen.
 */
public class GuiModList extends awe {
    public final awe parent;

    /**
     * Only stores the parent, unlike FML's screen, which also lists loaded mods.
     */
    public GuiModList(awe parent) {
        this.parent = parent;
    }
}
