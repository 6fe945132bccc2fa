/*
 * Base for locating a point from three beacons, where each LocationPoint gives a centre (x, y) and
 * a measured distance that serves as that circle's radius. Subclasses take the three beacons
 * through the constructor and implement calculate on top of the shared helpers. insect sorts a
 * pair of circles by which centre coordinates match within doubleEqual's tolerance, then fills two
 * caller-supplied points with the circles' intersections. deviation and outsideDeviation run
 * insect and return a copy of the intersection nearer to, or farther from, a third point.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation.locationStrategy.triPointsStrategy;

import com.obrilio.nagrand.position.ble.utils.triPointsLocation.LocationPoint;

/**
 * 三个点之间的策略
 */
public abstract class TriPointsStrategy {
    /**
     * Beacon circles that subclasses read in calculate; each one supplies x, y and a radius
     * through getDistance.
     */
    protected LocationPoint pointA, pointB, pointC;

    /**
     * 计算最终位置坐标
     *
     * @return 位置点
     */
    public abstract LocationPoint calculate();

    /**
     * 两点精确相交处理：如果两个圆心坐标x值相等或y值相等，则单独处理，避免在计算过程中出现分母为0的情况；
     * 圆心重合时两个交点都取第一个圆心。
     *
     * @param apA        位置点
     * @param apB        位置点
     * @param firstPoint 交点
     */
    protected void insect(LocationPoint apA, LocationPoint apB, LocationPoint firstPoint, LocationPoint secondPoint) {
        // Packs both equality tests into one code: the tens digit is 1 when the x values match and
        // the units digit is 1 when the y values match. So 11 means coincident centres, 12 a
        // shared x, 21 a shared y and 22 neither. Example: centres (0,0) and (0,5) give 10 + 2 =
        // 12.
        int xEqual = doubleEqual(apA.getX(), apB.getX()) ? 10 : 20;
        int yEqual = doubleEqual(apA.getY(), apB.getY()) ? 1 : 2;
        int mode = xEqual + yEqual;
        //switch中对两点关系进行精准判断。
        switch (mode) {
            case 12:
                centerXEqual(apA, apB, firstPoint, secondPoint);
                break;
            case 21:
                centerYEqual(apA, apB, firstPoint, secondPoint);
                break;
            case 22:
                centerNoEqual(apA, apB, firstPoint, secondPoint);
                break;
            // Only mode 11 reaches this branch: with centres within 0.01 on both axes, no
            // intersection is computed and both out points are set to apA's centre.
            default:
                firstPoint.setX(apA.getX());
                firstPoint.setY(apA.getY());
                secondPoint.setX(apA.getX());
                secondPoint.setY(apA.getY());
        }
    }

    /**
     * 偏差
     *
     * @param apA 位置点
     * @param apB 位置点
     * @param apC 位置点
     */
    protected LocationPoint deviation(LocationPoint apA, LocationPoint apB, LocationPoint apC) {
        LocationPoint firstPoint = new LocationPoint(-1, -1);
        LocationPoint secondPoint = new LocationPoint(-1, -1);

        insect(apA, apB, firstPoint, secondPoint);

        // The comparison is strict, so on a tie this returns the second intersection, while
        // outsideDeviation returns the first.
        if (distance(firstPoint, apC) < distance(secondPoint, apC)) {
            return new LocationPoint(firstPoint.getX(), firstPoint.getY());
        }
        return new LocationPoint(secondPoint.getX(), secondPoint.getY());
    }

    /**
     * 外部偏差
     *
     * @param apA 位置点
     * @param apB 位置点
     * @param apC 位置点
     */
    protected LocationPoint outsideDeviation(LocationPoint apA, LocationPoint apB, LocationPoint apC) {
        LocationPoint firstPoint = new LocationPoint(-1, -1);
        LocationPoint secondPoint = new LocationPoint(-1, -1);

        insect(apA, apB, firstPoint, secondPoint);

        // The reverse choice to deviation: this returns the intersection farther from apC.
        if (distance(firstPoint, apC) < distance(secondPoint, apC)) {
            return new LocationPoint(secondPoint.getX(), secondPoint.getY());
        }
        return new LocationPoint(firstPoint.getX(), firstPoint.getY());
    }

    /**
     * 两个位置点之间的距离
     *
     * @param p1 位置点
     * @param p2 位置点
     * @return 距离
     */
    protected double distance(LocationPoint p1, LocationPoint p2) {
        return Math.sqrt(Math.pow(p1.getX() - p2.getX(), 2) + Math.pow(p1.getY() - p2.getY(), 2));
    }

    /**
     * 两点精确相交计算 ： 两个圆圆心位置坐标x，y值均不相等，计算出两个交点。
     *
     * @param apA        第一个信标点
     * @param apB        第二个信标点
     * @param firstPoint 交点
     */
    protected void centerNoEqual(LocationPoint apA, LocationPoint apB, LocationPoint firstPoint, LocationPoint secondPoint) {
        double xA = apA.getX();
        double yA = apA.getY();
        double rA = apA.getDistance();

        double xB = apB.getX();
        double yB = apB.getY();
        double rB = apB.getDistance();

        double[] cosValue = new double[2];
        double[] sinValue = new double[2];

        // An intersection is written as (xA + rA·cosθ, yA + rA·sinθ); putting it into circle B's
        // equation gives a·cosθ + b·sinθ = c with these a, b and c.
        double a = 2 * rA * (xA - xB);
        double b = 2 * rA * (yA - yB);
        double circleCenterDistance = Math.sqrt(Math.pow((xA - xB), 2) + Math.pow((yA - yB), 2));
        double c = Math.pow(rB, 2) - Math.pow(rA, 2) - (Math.pow((xA - xB), 2) + Math.pow((yA - yB), 2));

        // Moving a·cosθ across, squaring, and using sin² = 1 − cos² turns that into the quadratic
        // p·cos² + q·cos + r = 0.
        double p = a * a + b * b;
        double q = -2 * a * c;
        double r = c * c - b * b;

        // The two roots are the candidate cosines; the discriminant's absolute value is taken
        // before the square root. Example: A at (0,0) with rA 5 and B at (7,7) with rB 5 give a =
        // b = −70, c = −98, p = 9800, q = −13720 and r = 4704, a root of 1960, and cosines 0.8 and
        // 0.6.
        cosValue[0] = (Math.sqrt(Math.abs(q * q - 4 * p * r)) - q) / (p * 2.0);
        cosValue[1] = (0 - Math.sqrt(Math.abs(q * q - 4 * p * r)) - q) / (p * 2.0);

        // Sines start as the non-negative root, which puts both candidates at or above yA; in the
        // example the candidates are (4,3) and (3,4).
        sinValue[0] = Math.sqrt(1 - cosValue[0] * cosValue[0]);
        sinValue[1] = Math.sqrt(1 - cosValue[1] * cosValue[1]);

        firstPoint.setX(rA * cosValue[0] + xA);
        firstPoint.setY(rA * sinValue[0] + yA);

        secondPoint.setX(rA * cosValue[1] + xA);
        secondPoint.setY(rA * sinValue[1] + yA);

        // Squaring lost the sign of sinθ, so a candidate whose squared distance to B misses rB² by
        // 0.01 or more is moved to yA − rA·sinθ. Both example points lie on B and stay where they
        // are.
        if (!doubleEqual(Math.pow((firstPoint.getX() - xB), 2) + Math.pow((firstPoint.getY() - yB), 2), Math.pow(rB, 2))) {
            firstPoint.setY(yA - rA * sinValue[0]);
        }

        if (!doubleEqual(Math.pow((secondPoint.getX() - xB), 2) + Math.pow((secondPoint.getY() - yB), 2), Math.pow(rB, 2))) {
            secondPoint.setY(yA - rA * sinValue[1]);
        }

        // If both candidates coincide within tolerance, one y is negated (the second if the first
        // y is positive, otherwise the first), which reflects it across y = 0.
        if (doubleEqual(firstPoint.getY(), secondPoint.getY()) && doubleEqual(firstPoint.getX(), secondPoint.getX())) {
            if (firstPoint.getY() > 0) {
                secondPoint.setY(secondPoint.getY() * -1);
            } else {
                firstPoint.setY(firstPoint.getY() * -1);
            }
        }
    }

    /**
     * 两点精确相交处理 ： 两个圆圆心位置坐标y值相等, 找出交点
     *
     * @param apA 位置点
     * @param apB 位置点
     */
    protected void centerYEqual(LocationPoint apA, LocationPoint apB, LocationPoint firstPoint, LocationPoint secondPoint) {
        double xA = apA.getX();
        double yA = apA.getY();
        double rA = apA.getDistance();

        double xB = apB.getX();
        double yB = apB.getY();
        double rB = apB.getDistance();

        double circleCenterDistance = Math.abs(xA - xB);

        // insect routes here only when the x values differ by at least 0.01, so
        // circleCenterDistance is non-zero. The law of cosines is applied at the centre with the
        // smaller x, so adding r·cos steps toward the other centre.
        if (xA < xB) {
            // Example: A at (0,0) with rA 5 and B at (6,0) with rB 5 give d = 6 and cos = (36 + 25
            // − 25) / 60 = 0.6, so the points are (3,4) and (3,−4), with the first above the
            // centre line.
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rA, 2) - Math.pow(rB, 2)) / (2 * rA * circleCenterDistance);

            firstPoint.setX(xA + rA * cosValue);
            firstPoint.setY(yA + rA * Math.sqrt(1 - Math.pow(cosValue, 2)));
            secondPoint.setX(firstPoint.getX());
            secondPoint.setY(yA - rA * Math.sqrt(1 - Math.pow(cosValue, 2)));
        } else {
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rB, 2) - Math.pow(rA, 2)) / (2 * rB * circleCenterDistance);

            firstPoint.setX(xB + rB * cosValue);
            firstPoint.setY(yB + rB * Math.sqrt(1 - Math.pow(cosValue, 2)));
            secondPoint.setX(firstPoint.getX());
            secondPoint.setY(yB - rB * Math.sqrt(1 - Math.pow(cosValue, 2)));
        }
    }

    /**
     * 两点精确相交处理 ： 两个圆圆心位置坐标x值相等, 找出交点
     *
     * @param apA        位置点
     * @param apB        位置点
     * @param firstPoint 交点
     */
    protected void centerXEqual(LocationPoint apA, LocationPoint apB, LocationPoint firstPoint, LocationPoint secondPoint) {
        double xA = apA.getX();
        double yA = apA.getY();
        double rA = apA.getDistance();

        double xB = apB.getX();
        double yB = apB.getY();
        double rB = apB.getDistance();

        double circleCenterDistance = Math.abs(yA - yB);

        // The same construction as centerYEqual with the axes swapped: the centres share x, the
        // law of cosines is applied from the centre with the smaller y, and both points share one
        // y, the first on the +x side and the second on the −x side.
        if (yA < yB) {
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rA, 2) - Math.pow(rB, 2)) / (2 * rA * circleCenterDistance);
            firstPoint.setX(xA + rA * Math.sqrt(1 - Math.pow(cosValue, 2)));
            firstPoint.setY(yA + rA * cosValue);
            secondPoint.setX(xA - rA * Math.sqrt(1 - Math.pow(cosValue, 2)));
            secondPoint.setY(firstPoint.getY());
        } else {
            double cosValue = (Math.pow(circleCenterDistance, 2) + Math.pow(rB, 2) - Math.pow(rA, 2)) / (2 * rB * circleCenterDistance);
            firstPoint.setX(xB + rB * Math.sqrt(1 - Math.pow(cosValue, 2)));
            firstPoint.setY(yB + rB * cosValue);
            secondPoint.setX(xB - rB * Math.sqrt(1 - Math.pow(cosValue, 2)));
            secondPoint.setY(firstPoint.getY());
        }
    }

    /**
     * 比较两个浮点数是否相等
     * @param x1 第一个数
     * @param x2 第二个数
     * @return 是否相等
     */
    protected Boolean doubleEqual(double x1, double x2) {
        // Absolute tolerance with a strict comparison: values 0.005 apart count as equal and
        // values 0.01 or more apart do not. The same fixed tolerance is used for coordinates and,
        // in centerNoEqual, for squared distances.
        double delt = 0.01;
        return Math.abs(x2 - x1) < delt;
    }

    /**
     * 构造函数
     * @param pointA 信标A
     * @param pointB 信标B
     * @param pointC 信标C
     */
    public TriPointsStrategy(LocationPoint pointA, LocationPoint pointB, LocationPoint pointC) {
        // Stores the references as given; the helpers write only into the out points passed to
        // them.
        this.pointA = pointA;
        this.pointB = pointB;
        this.pointC = pointC;
    }
}
