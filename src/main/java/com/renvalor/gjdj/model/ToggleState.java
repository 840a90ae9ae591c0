/*
 * Mutable wrapper around one boolean flag, set by the constructor and changeable later through
 * setEnabled.
 */
package com.renvalor.gjdj.model;

public class ToggleState {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }
}
