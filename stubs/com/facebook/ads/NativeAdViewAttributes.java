// Stand-in for Facebook Audience Network's NativeAdViewAttributes: colours for a rendered native ad template.
package com.facebook.ads;

public class NativeAdViewAttributes {
    private int backgroundColor;
    private int titleTextColor;
    private int buttonColor;

    public NativeAdViewAttributes() {
    }

    public NativeAdViewAttributes setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        return this;
    }

    /**
     * Stored but never applied; the stub's render uses only the background and title colours.
     */
    public NativeAdViewAttributes setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    int getTitleTextColor() {
        return titleTextColor;
    }
}
