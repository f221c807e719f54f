package com.priberia.bike;

/**
 * Holds one fixed flag saying whether tilt controls are in use.
 */
public class InstructionParameters {

    public final boolean tiltControls;

    public InstructionParameters(boolean tiltControls) {
        this.tiltControls = tiltControls;
    }
}
