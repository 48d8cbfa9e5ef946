package net.minecraftforge.client.event;

import unnamed.awe;

/**
 * Stand-in for Forge's screen-opening event: a handler may replace the screen.
 */
public class GuiOpenEvent {
    public awe gui;

    public GuiOpenEvent(awe gui) {
        this.gui = gui;
    }
}
