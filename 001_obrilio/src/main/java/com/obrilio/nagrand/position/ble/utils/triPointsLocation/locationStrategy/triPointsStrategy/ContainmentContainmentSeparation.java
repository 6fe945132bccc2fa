/*
 * Places the result on the segment from beacon B's centre to beacon C's centre, at the fraction rB
 * / (rB + rC) of the way from B, so the point splits the distance between the centres in the ratio
 * of the two radii.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/**
 * 包含 包含 远离
 */
public class ContainmentContainmentSeparation extends TriPointsStrategy {
    @Override
    public LocationPoint calculate() {
        double xB = pointB.getX();
        double yB = pointB.getY();
        double rB = pointB.getDistance();
        double xC = pointC.getX();
        double yC = pointC.getY();
        double rC = pointC.getDistance();

        // Example: B at (0,0) with rB 1 and C at (4,0) with rC 3 give weight 0.25 and the result
        // (1,0).
        double weight = rB / (rB + rC);
        return new LocationPoint(xB + (xC - xB) * weight, yB + (yC - yB) * weight);
    }

    public ContainmentContainmentSeparation(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }
}
