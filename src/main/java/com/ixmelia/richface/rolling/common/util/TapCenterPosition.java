/*
 * Stores a tap centre with a component id and hit-tests touches against a circle drawn around that
 * centre.
 */
package com.ixmelia.richface.rolling.common.util;

public class TapCenterPosition {

    public float tapX;
    public float tapY;
    public String positionComponentId;

    public TapCenterPosition(float tapX, float tapY,String positionComponentId){
        this.tapX=tapX;
        this.tapY=tapY;
        this.positionComponentId = positionComponentId;
    }

    /**
     * Compares squared distances, with the boundary included: tap (100,100), mod 2, touch
     * (203,204), radius 5 gives 9+16=25 ≤ 25, so true.
     */
    public boolean isTouchCirclePosition(float xTouch, float yTouch,float radius, float mod){
        double leftSide = Math.pow(xTouch - (tapX*mod), 2) + Math.pow(yTouch - (tapY*mod), 2);
        double rightSide = Math.pow(radius, 2);
        return leftSide <= rightSide;
    }

}
