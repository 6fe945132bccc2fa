/*
 * Intersects each pair of the three beacon circles with insect, keeps for each pair the one
 * intersection nearer the third centre, and returns a weighted mean of those three points.
 * crossPoints holds both candidate intersections per pair, indexed by A_B, A_C and B_C, and
 * finalCrossPoints holds the one chosen for each pair.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/**
 * 相交,相交,相交
 */
public class IntersectionIntersectionIntersection extends TriPointsStrategy {
    @Override
    public LocationPoint calculate() {
        int A_B = 0;
        int A_C = 1;
        int B_C = 2;

        // insect writes through setters into the points it is handed, so each slot needs an object
        // first; every branch of insect overwrites both coordinates of both points.
        LocationPoint[][] crossPoints = new LocationPoint[3][2];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                crossPoints[i][j] = new LocationPoint(-1, -1);
            }
        }

        insect(pointA, pointB, crossPoints[A_B][0], crossPoints[A_B][1]);
        insect(pointA, pointC, crossPoints[A_C][0], crossPoints[A_C][1]);
        insect(pointB, pointC, crossPoints[B_C][0], crossPoints[B_C][1]);

        // These placeholders are replaced in each of the three if/else blocks below.
        LocationPoint[] finalCrossPoints = {
                new LocationPoint(-1, -1),
                new LocationPoint(-1, -1),
                new LocationPoint(-1, -1)};

        // Each pair keeps the intersection nearer the third circle's centre: both intersections
        // of a pair lie on that pair's circles, so only the third centre tells them apart.
        if (distance(crossPoints[A_B][0], pointC) < distance(crossPoints[A_B][1], pointC)) {
            // The test is strict, so on a tie the second intersection of the pair is kept.
            finalCrossPoints[A_B] = crossPoints[A_B][0];
        } else {
            finalCrossPoints[A_B] = crossPoints[A_B][1];
        }
        if (distance(crossPoints[A_C][0], pointB) < distance(crossPoints[A_C][1], pointB)) {
            finalCrossPoints[A_C] = crossPoints[A_C][0];
        } else {
            finalCrossPoints[A_C] = crossPoints[A_C][1];
        }
        if (distance(crossPoints[B_C][0], pointA) < distance(crossPoints[B_C][1], pointA)) {
            finalCrossPoints[B_C] = crossPoints[B_C][0];
        } else {
            finalCrossPoints[B_C] = crossPoints[B_C][1];
        }

        double rA = pointA.getDistance();
        double rB = pointB.getDistance();
        double rC = pointC.getDistance();

        // Weights are inverse squared radii: the A_B point gets 1/rA², the A_C point 1/rB² and the
        // B_C point 1/rC². Example: rA 1, rB 2, rC 2 give weights 1, 0.25 and 0.25, so the A_B
        // point makes up 2/3 of the result.
        double x = (finalCrossPoints[A_B].getX() / (Math.pow(rA, 2)) + finalCrossPoints[A_C].getX() / (Math.pow(rB, 2)) + finalCrossPoints[B_C].getX() / Math.pow(rC, 2))
                / (1 / Math.pow(rC, 2) + 1 / Math.pow(rB, 2) + 1 / Math.pow(rA, 2));
        double y = (finalCrossPoints[A_B].getY() / (Math.pow(rA, 2)) + finalCrossPoints[A_C].getY() / (Math.pow(rB, 2)) + finalCrossPoints[B_C].getY() / Math.pow(rC, 2))
                / (1 / Math.pow(rC, 2) + 1 / Math.pow(rB, 2) + 1 / Math.pow(rA, 2));
        return new LocationPoint(x, y);
    }

    public IntersectionIntersectionIntersection(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        super(pointA, pointB, pointC);
    }
}
