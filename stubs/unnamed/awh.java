package unnamed;

/**
 * Stand-in for the multiplayer screen.
 */
public class awh extends awe {
    public final awe parent;

    public awh(awe parent) {
        this.parent = parent;
    }
}
