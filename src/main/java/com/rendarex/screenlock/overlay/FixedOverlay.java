/*
 * Describes a full-screen overlay window: its view, dim amount, screen brightness and window
 * flags, which OverlayManager.addFixedView copies into new layout parameters when the overlay is
 * added. The flags can be changed bit by bit afterwards, but a window only picks them up when the
 * overlay is added again. The Builder gathers the settings and build passes them to the
 * constructor together with the view given to setView.
 */
package com.rendarex.screenlock.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;

public class FixedOverlay extends BaseOverlay {

    private float dimAmount;
    private float brightness;
    private int flags;
    private LayoutParams params;
    private int orientation;

    public FixedOverlay(View view, float dimAmount, float brightness, int flags, int orientation, TouchListener touchListener, ClickListener clickListener) {
        super(view, touchListener, clickListener);
        this.dimAmount = dimAmount;
        this.brightness = brightness;
        this.flags = flags;
        this.orientation = orientation;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }


    /**
     * ORs the bits in and keeps the others: flags 0x8 become 0x18 after addFlags(0x10).
     */
    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public void setLayoutParams(LayoutParams params) {
        this.params = params;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /**
     * Clears only the given bits: 0x18 becomes 0x10 after clearFlags(0x8).
     */
    public void clearFlags(int flags) {
        this.flags &= ~flags;
    }

    public int getFlags() {
        return flags;
    }

    public static final class Builder {

        private int layoutRes;
        private View view;
        private TouchListener touchListener;
        private ClickListener clickListener;
        private boolean inflateLayout;
        private LayoutInflater inflater;
        /**
         * Defaults to 0, so nothing is dimmed; dimAmount also needs FLAG_DIM_BEHIND among the
         * flags to have any effect.
         */
        private float dimAmount;
        private int flags;
        private int orientation = 0;
        /**
         * -1 reaches LayoutParams.screenBrightness unchanged, where a negative value keeps the
         * user's brightness instead of overriding it.
         */
        private float brightness = -1;

        public Builder(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public FixedOverlay build() {
            return new FixedOverlay(inflateLayout ? inflater.inflate(this.layoutRes, null) : this.view,
                    dimAmount, brightness, flags, orientation, touchListener, clickListener);
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setView(View view) {
            this.inflateLayout = false;
            this.view = view;
            return this;
        }

        public Builder setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setBrightness(float brightness) {
            this.brightness = brightness;
            return this;
        }

    }
}
