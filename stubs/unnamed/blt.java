package unnamed;

/**
 * Stand-in for the vanilla main menu.
 */
public class blt extends awe {
}
