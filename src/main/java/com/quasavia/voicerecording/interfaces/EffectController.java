package com.quasavia.voicerecording.interfaces;

/**
 * Opens the recording effects (the volume boost).
 */
public interface EffectController {
    void openEffects();
}
