/*
 * Converts OpenCV point matrices between float and 32-bit integer coordinates, measures corner
 * angles and scales point sets, as static helpers without shared state.
 */
package com.belbelor.helpers;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class MathUtils {

  public static MatOfPoint toMatOfPointInt(MatOfPoint2f approxCurve) {
    MatOfPoint points = new MatOfPoint();
    approxCurve.convertTo(points, CvType.CV_32S);
    return points;
  }

  public static MatOfPoint2f toMatOfPointFloat(MatOfPoint approxCurve) {
    MatOfPoint2f points = new MatOfPoint2f();
    approxCurve.convertTo(points, CvType.CV_32FC2);
    return points;
  }

  /**
   * Returns the cosine of the angle at pt0 between the rays to pt1 and pt2, and the 1e-10 term
   * keeps the divisor non-zero when a ray has zero length; with pt0 (0,0), pt1 (1,0) and pt2 (0,1)
   * the result is 0, a right angle.
   */
  public static double angle(Point pt1, Point pt2, Point pt0) {
    double dx1 = pt1.x - pt0.x;
    double dy1 = pt1.y - pt0.y;
    double dx2 = pt2.x - pt0.x;
    double dy2 = pt2.y - pt0.y;
    return (dx1 * dx2 + dy1 * dy2) / Math.sqrt((dx1 * dx1 + dy1 * dy1) * (dx2 * dx2 + dy2 * dy2) + 1e-10);
  }

  /**
   * Scales every point about the origin, not about the shape's centre, so scale 2 maps (10,5) to
   * (20,10).
   */
  public static MatOfPoint2f scaleRectangle(MatOfPoint2f approxCurve, double scale) {
    List<Point> points = approxCurve.toList();
    List<Point> scaleList = new ArrayList<Point>();
    for (Point point : points) {
      scaleList.add(new Point(point.x*scale,point.y*scale));
    }
    MatOfPoint2f rectangle = new MatOfPoint2f();
    rectangle.fromList(scaleList);
    return rectangle;
  }

}
