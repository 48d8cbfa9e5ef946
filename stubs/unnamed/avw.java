package unnamed;

/**
 * Stand-in for the options screen.
 */
public class avw extends awe {
    public final awe parent;

    public avw(awe parent, Object settings) {
        // The settings argument is ignored, unlike Minecraft's options screen, which edits it.
        this.parent = parent;
    }
}
