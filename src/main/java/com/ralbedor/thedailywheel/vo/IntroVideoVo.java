/*
 * Wraps a single IntVideo under introductionObject, exposed through one getter and setter pair.
 */
package com.ralbedor.thedailywheel.vo;

public class IntroVideoVo {
    IntVideo introductionObject;

    public IntVideo getIntroductionObject() {
        return introductionObject;
    }

    public void setIntroductionObject(IntVideo introductionObject) {
        this.introductionObject = introductionObject;
    }
}
