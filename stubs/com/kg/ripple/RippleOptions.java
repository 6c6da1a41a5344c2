package com.kg.ripple;

/**
 * Stand-in for the ripple library's options (the library is not served): holds what the app sets.
 */
public class RippleOptions {
    private boolean rippleEnabled;
    private boolean scaleEnabled;
    private boolean fadeEnabled;
    private boolean delayClick;
    private int duration;

    public void setRippleEnabled(boolean rippleEnabled) {
        this.rippleEnabled = rippleEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setDelayClick(boolean delayClick) {
        this.delayClick = delayClick;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
