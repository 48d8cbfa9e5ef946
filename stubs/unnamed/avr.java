package unnamed;

import java.io.File;

/**
 * Stand-in for the world list screen.
 */
public class avr extends awe {
    public final awe parent;

    public avr(awe parent, Object settings, File saves) {
        this.parent = parent;
    }
}
