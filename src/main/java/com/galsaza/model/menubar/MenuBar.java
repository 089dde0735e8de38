/*
 * Holds a device's feature bit words, which MenuBarConstantsImpl tests one bit at a time; each
 * constructor fills only some words and leaves the others at 0.
 */
package com.galsaza.model.menubar;

public class MenuBar {

    public int featuresLow;
    public int featuresHigh;
    public int featuresMain;
    public int featuresPlm;
    public int featuresExtra;

    public MenuBar() {

    }

    /**
     * The arguments come in the order low, PLM, high, which is not the field order;
     * MenuSlideInstaller passes capability, plmSupport and streams in this order.
     */
    public MenuBar(int feaLow, int feaPlm, int feaHigh) {
        this.featuresLow = feaLow;
        this.featuresPlm = feaPlm;
        this.featuresHigh = feaHigh;
    }

    public MenuBar(int mainFea) {
        this.featuresMain = mainFea;
    }

    public MenuBar(int feaLow, int extraFea) {
        this.featuresLow = feaLow;
        this.featuresExtra = extraFea;
    }

}
