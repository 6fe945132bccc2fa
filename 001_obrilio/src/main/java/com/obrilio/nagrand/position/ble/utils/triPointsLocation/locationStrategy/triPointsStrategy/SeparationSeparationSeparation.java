/*
 * Skips intersections and returns the mean of the three beacon centres, weighted by the inverse of
 * each measured distance, so a nearer beacon pulls the result harder.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/**
 * 远离,远离,远离
 */
public class SeparationSeparationSeparation extends TriPointsStrategy {
    @Override
    public LocationPoint calculate() {
        double[] bleDistance = {pointA.getDistance(), pointB.getDistance(), pointC.getDistance()};
        double[] disWeight = new double[3];
        double disWeightSum = 0;

        for (int i = 0; i < 3; i++) {
            // The sum of inverse distances makes the weights add up to 1. Example: distances 1, 2,
            // 2 give inverses 1, 0.5, 0.5 with sum 2, so the weights are 0.5, 0.25 and 0.25.
            disWeightSum += (1 / bleDistance[i]);
        }
        for (int i = 0; i < 3; i++) {
            disWeight[i] = (1 / bleDistance[i]) / disWeightSum;
        }

        double x = pointA.getX() * disWeight[0] + pointB.getX() * disWeight[1] + pointC.getX() * disWeight[2];
        double y = pointA.getY() * disWeight[0] + pointB.getY() * disWeight[1] + pointC.getY() * disWeight[2];
        return new LocationPoint(x, y);
    }

    public SeparationSeparationSeparation(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }
}
