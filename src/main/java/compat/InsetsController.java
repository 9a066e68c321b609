package compat;

/** Makes the system bars transparent and edge-to-edge with the platform API of one SDK level. */
public interface InsetsController {
    /** Lets the window draw the bars' (transparent) backgrounds. */
    void configure();

    /** Bar icons for the dark shell background. */
    void applyDefaults();

    /** The bars' default behaviour. */
    void applyBehavior();

    /** Shows the bars. */
    void finish();
}
