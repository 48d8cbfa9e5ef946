package net.minecraftforge.client.event;

import unnamed.awf;

/**
 * Stand-in for Forge's overlay event: which part of the overlay was drawn, at which resolution.
 */
public class RenderGameOverlayEvent {

    public enum ElementType {
        /**
         * Forge lists many more element types, but this stub keeps only three.
         */
        ALL, HOTBAR, CHAT
    }

    public final ElementType type;
    public final awf resolution;

    public RenderGameOverlayEvent(ElementType type, awf resolution) {
        this.type = type;
        this.resolution = resolution;
    }

    /** Posted after the part was drawn. */
    public static class Post extends RenderGameOverlayEvent {
        public Post(ElementType type, awf resolution) {
            super(type, resolution);
        }
    }
}
