// Stand-in for the FancyWalkthrough library (com.shashank.sony.fancywalkthroughlib), which no registry
// serves: one page of the walkthrough, with the members this app calls. Colours are resource ids.
package com.shashank.sony.fancywalkthroughlib;

public class FancyWalkthroughCard {
    final String title;
    final String description;
    final int iconResId;
    int backgroundColor;
    int titleColor;
    int descriptionColor;
    int iconWidth, iconHeight, marginTop, marginLeft, marginRight, marginBottom;
    boolean displaySkip;

    public FancyWalkthroughCard(String title, String description, int iconResId) {
        this.title = title;
        this.description = description;
        this.iconResId = iconResId;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setIconLayoutParams(int width, int height, int marginTop, int marginLeft, int marginRight, int marginBottom) {
        this.iconWidth = width;
        this.iconHeight = height;
        this.marginTop = marginTop;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    public void setDisplaySkip(boolean displaySkip) {
        this.displaySkip = displaySkip;
    }
}
