package com.helpshift.widget;

import java.util.function.Consumer;

/** Stand-in for Helpshift's input widgets: an enabled state handed to the screen that shows it. */
public class Widget {

    private final Consumer<Boolean> renderer;

    public Widget(Consumer<Boolean> renderer) {
        this.renderer = renderer;
    }

    public void setEnabled(boolean enabled) {
        renderer.accept(enabled);
    }
}
