/*
 * detectCorners works on a downscaled grayscale copy, scales the best four-point contour back to
 * full size and orders it, falling back to the picture's own edges. CropView draws the picture and
 * edits that same corner array in place as the user drags, and crop reads it back through
 * getCorners and hands it to warp. Pixels pass between Android bitmaps and OpenCV Mats through
 * bitmapToMat and matToBitmap, which swap between int ARGB and RGBA bytes. OpenCV.loadLocally must
 * run before detectCorners creates any Mat.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belbelor.R;
import com.belbelor.base.CropperErrorType;
import com.belbelor.helpers.MathUtils;
import com.belbelor.helpers.ScannerConstants;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import nu.pattern.OpenCV;

/**
 * Crops a scanned document. The picture comes in ScannerConstants.selectedImageBitmap; the
 * document's four corners are found with OpenCV (the largest near-rectangular contour), the user
 * can drag them, and the part inside is straightened with a perspective transform, stored back in
 * selectedImageBitmap and written as JPEG to ScannerConstants.croppedFile. The result is RESULT_OK
 * after a crop, RESULT_CANCELED after back.
 */
public class ImageCropActivity extends AppCompatActivity {
    /**
     * Corners are searched on a copy whose longer side is at most this many pixels.
     */
    private static final int DETECT_SIZE = 500;
    /**
     * Same object as ScannerConstants.selectedImageBitmap at start; the static is replaced only
     * after a crop succeeds.
     */
    private Bitmap mBitmap;
    private CropView mCropView;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagecrop);
        mBitmap = ScannerConstants.selectedImageBitmap;
        // With no picture the screen closes before loading OpenCV or building the view.
        if (mBitmap == null) {
            Toast.makeText(this, ScannerConstants.imageError, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Must come before detectCorners, which creates Mat objects that need the native library.
        OpenCV.loadLocally();

        Button btnBack = (Button) findViewById(R.id.btnImageBack);
        btnBack.setText(ScannerConstants.backText);
        // Color.parseColor throws IllegalArgumentException if the ScannerConstants string is not a
        // valid color.
        btnBack.setTextColor(Color.parseColor(ScannerConstants.backColor));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button btnCrop = (Button) findViewById(R.id.btnImageCrop);
        btnCrop.setText(ScannerConstants.cropText);
        btnCrop.setTextColor(Color.parseColor(ScannerConstants.cropColor));
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        mProgress = (ProgressBar) findViewById(R.id.progressImageCrop);
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ScannerConstants.progressColor)));

        // The corner array passed here is the one CropView changes in place and crop later reads.
        mCropView = new CropView(this, mBitmap, detectCorners(mBitmap));
        ((FrameLayout) findViewById(R.id.holderImageCrop)).addView(mCropView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void crop() {
        // A crossed or degenerate shape is refused before any work.
        if (!mCropView.isValidShape()) {
            showError(CropperErrorType.CROP_ERROR);
            return;
        }
        mProgress.setVisibility(View.VISIBLE);
        try {
            Bitmap cropped = warp(mBitmap, mCropView.getCorners());
            // The static result is replaced before the file is written, so a failed write leaves
            // the cropped picture in selectedImageBitmap while no result is set.
            ScannerConstants.selectedImageBitmap = cropped;
            if (ScannerConstants.saveStorage) {
                // Written only when saveStorage is set, as a JPEG at quality 100.
                FileOutputStream out = new FileOutputStream(ScannerConstants.croppedFile);
                cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            showError(CropperErrorType.CROP_ERROR);
        }
        mProgress.setVisibility(View.GONE);
    }

    private void showError(CropperErrorType errorType) {
        // Only CROP_ERROR has a message; any other value shows nothing.
        switch (errorType) {
            case CROP_ERROR:
                Toast.makeText(this, ScannerConstants.cropError, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Returns the corners in picture coordinates, ordered top-left, top-right, bottom-right,
     * bottom-left; the whole picture when no document outline is found.
     */
    private Point[] detectCorners(Bitmap bitmap) {
        // The ratio is at least 1, so small pictures are not enlarged. Example: 2000x1500 gives
        // ratio 4 and a 500x375 copy.
        double ratio = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / (double) DETECT_SIZE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), false);
        Mat gray = new Mat();
        // bitmapToMat gives RGBA byte order, which matches COLOR_RGBA2GRAY.
        Imgproc.cvtColor(bitmapToMat(small), gray, Imgproc.COLOR_RGBA2GRAY);
        // The blur removes fine noise, so that Canny with thresholds 75 and 200 keeps mostly
        // strong edges.
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Imgproc.Canny(gray, gray, 75, 200);
        List<MatOfPoint> contours = new ArrayList<>();
        // RETR_LIST returns every contour with no hierarchy, and CHAIN_APPROX_SIMPLE keeps only
        // the end points of straight runs.
        Imgproc.findContours(gray, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        MatOfPoint2f best = null;
        double bestArea = 0;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = MathUtils.toMatOfPointFloat(contour);
            MatOfPoint2f approx = new MatOfPoint2f();
            // The tolerance is 2% of the closed perimeter. Example: a 400-pixel outline may move
            // by up to 8 pixels, enough to reduce a slightly bent page edge to four points.
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            // The area is measured on the small copy, so 1000 is roughly a 32 by 32 square there.
            double area = Math.abs(Imgproc.contourArea(approx));
            if (approx.total() == 4 && area > 1000 && area > bestArea
                    && Imgproc.isContourConvex(MathUtils.toMatOfPointInt(approx))) {
                // Every corner must be close to a right angle.
                Point[] p = approx.toArray();
                double maxCosine = 0;
                // j runs from 2 to 4, giving the triples (p2, p0, p1), (p3, p1, p2) and (p0, p2,
                // p3), where j % 4 wraps back to p0.
                for (int j = 2; j < 5; j++) {
                    maxCosine = Math.max(maxCosine, Math.abs(MathUtils.angle(p[j % 4], p[j - 2], p[j - 1])));
                }
                if (maxCosine < 0.3) {
                    best = approx;
                    bestArea = area;
                }
            }
        }
        // The fallback corners are the picture's own edges, already in tl, tr, br, bl order, so
        // they skip orderPoints.
        if (best == null) {
            return new Point[]{new Point(0, 0), new Point(bitmap.getWidth() - 1, 0),
                    new Point(bitmap.getWidth() - 1, bitmap.getHeight() - 1), new Point(0, bitmap.getHeight() - 1)};
        }
        // Corners found on the small copy are scaled by ratio back to full-picture coordinates
        // before ordering.
        return orderPoints(MathUtils.scaleRectangle(best, ratio).toArray());
    }

    /**
     * Top-left has the smallest x+y and bottom-right the largest; top-right has the smallest y-x
     * and bottom-left the largest.
     */
    private static Point[] orderPoints(Point[] p) {
        // Example: for (10,10), (90,12), (95,80) and (8,85), the sums 20, 102, 175 and 93 give tl
        // (10,10) and br (95,80), and y-x of 0, -78, -15 and 77 gives tr (90,12) and bl (8,85).
        Point[] ordered = new Point[4];
        for (Point point : p) {
            if (ordered[0] == null || point.x + point.y < ordered[0].x + ordered[0].y) ordered[0] = point;
            if (ordered[2] == null || point.x + point.y > ordered[2].x + ordered[2].y) ordered[2] = point;
            if (ordered[1] == null || point.y - point.x < ordered[1].y - ordered[1].x) ordered[1] = point;
            if (ordered[3] == null || point.y - point.x > ordered[3].y - ordered[3].x) ordered[3] = point;
        }
        return ordered;
    }

    /**
     * Maps the quadrilateral tl, tr, br, bl onto an upright rectangle as wide and high as its
     * longer opposite sides.
     */
    private static Bitmap warp(Bitmap bitmap, Point[] c) {
        // Example: a top edge of 400 and a bottom edge of 420 give a width of 420, so the longer
        // side keeps its full resolution.
        double width = Math.max(distance(c[2], c[3]), distance(c[1], c[0]));
        double height = Math.max(distance(c[1], c[2]), distance(c[0], c[3]));
        MatOfPoint2f src = new MatOfPoint2f(c[0], c[1], c[2], c[3]);
        // The target ends at width-1 and height-1, so the corners land on the last pixel column
        // and row of the output.
        MatOfPoint2f dst = new MatOfPoint2f(new Point(0, 0), new Point(width - 1, 0),
                new Point(width - 1, height - 1), new Point(0, height - 1));
        Mat transform = Imgproc.getPerspectiveTransform(src, dst);
        Mat out = new Mat();
        // Warps the full-size picture, not the detection copy.
        Imgproc.warpPerspective(bitmapToMat(bitmap), out, transform, new Size(width, height));
        return matToBitmap(out);
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static Mat bitmapToMat(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Android packs each pixel as an ARGB int; the loop rewrites it as R, G, B, A bytes.
        // Example: 0xFF102030 becomes 0x10, 0x20, 0x30, 0xFF.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            data[4 * i] = (byte) (pixels[i] >> 16);
            data[4 * i + 1] = (byte) (pixels[i] >> 8);
            data[4 * i + 2] = (byte) pixels[i];
            data[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        // The w*h*4 bytes exactly fill a CV_8UC4 Mat of h rows and w columns.
        Mat mat = new Mat(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
        return mat;
    }

    private static Bitmap matToBitmap(Mat mat) {
        int w = mat.cols();
        int h = mat.rows();
        // Four bytes per pixel match the CV_8UC4 type, which warpPerspective keeps from its input.
        byte[] data = new byte[w * h * 4];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xff undoes Java's signed bytes, so alpha 0xFF stays 255 instead of
            // becoming -1 and spreading into the higher bits.
            pixels[i] = ((data[4 * i + 3] & 0xff) << 24) | ((data[4 * i] & 0xff) << 16)
                    | ((data[4 * i + 1] & 0xff) << 8) | (data[4 * i + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Shows the picture fitted into the view with the four corners joined; a touched corner follows
     * the finger. The lines are drawn in ScannerConstants.cropColor while the shape is a convex
     * quadrilateral, red otherwise.
     */
    private static class CropView extends View {
        private final Bitmap mBitmap;
        /**
         * Moves replace entries in this array, which the activity reads through getCorners.
         */
        private final Point[] mCorners;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mDest = new RectF();
        /**
         * Picture-to-view scale, set in onSizeChanged; 0 until the first layout.
         */
        private float mScale;
        /**
         * Index of the corner being dragged, or -1 when none is.
         */
        private int mTouched = -1;

        CropView(Context context, Bitmap bitmap, Point[] corners) {
            super(context);
            mBitmap = bitmap;
            mCorners = corners;
            mPaint.setStrokeWidth(6);
        }

        Point[] getCorners() {
            return mCorners;
        }

        /**
         * True when every turn along tl, tr, br, bl goes the same way.
         */
        boolean isValidShape() {
            // Example: for tl (0,0), tr (10,0) and br (10,10), cross = 10*10 - 0*0 = 100, which is
            // positive. A corner dragged across the opposite edge flips a sign, and three points
            // in a line give 0, which fails too.
            int sign = 0;
            for (int i = 0; i < 4; i++) {
                Point a = mCorners[i], b = mCorners[(i + 1) % 4], c = mCorners[(i + 2) % 4];
                double cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
                int s = (int) Math.signum(cross);
                if (s == 0 || (sign != 0 && s != sign)) {
                    return false;
                }
                sign = s;
            }
            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A fit-inside scale. Example: a 2000x1500 picture in a 1000x1000 view gives min(0.5,
            // 0.667) = 0.5, drawn at 1000x750 with a top offset of 125.
            mScale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
            float left = (w - mBitmap.getWidth() * mScale) / 2;
            float top = (h - mBitmap.getHeight() * mScale) / 2;
            mDest.set(left, top, left + mBitmap.getWidth() * mScale, top + mBitmap.getHeight() * mScale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, null, mDest, null);
            mPaint.setColor(isValidShape() ? Color.parseColor(ScannerConstants.cropColor) : Color.RED);
            mPaint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            for (int i = 0; i < 4; i++) {
                // Corners are kept in picture coordinates and are mapped to view coordinates only
                // here and in onTouchEvent.
                float x = mDest.left + (float) mCorners[i].x * mScale;
                float y = mDest.top + (float) mCorners[i].y * mScale;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            path.close();
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            for (Point corner : mCorners) {
                // Each corner is drawn as a filled 24-pixel-radius handle in the same color as the
                // lines.
                canvas.drawCircle(mDest.left + (float) corner.x * mScale, mDest.top + (float) corner.y * mScale, 24, mPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The touch is mapped back to picture coordinates and clamped to the picture, so a
            // corner cannot be dragged outside it.
            double x = Math.min(Math.max((event.getX() - mDest.left) / mScale, 0), mBitmap.getWidth() - 1);
            double y = Math.min(Math.max((event.getY() - mDest.top) / mScale, 0), mBitmap.getHeight() - 1);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Touching down always grabs the nearest corner, however far away the touch
                    // is.
                    double nearest = Double.MAX_VALUE;
                    for (int i = 0; i < 4; i++) {
                        double d = distance(mCorners[i], new Point(x, y));
                        if (d < nearest) {
                            nearest = d;
                            mTouched = i;
                        }
                    }
                    // Returning true on down is what lets the view receive the following move and
                    // up events.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (mTouched >= 0) {
                        mCorners[mTouched] = new Point(x, y);
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouched = -1;
                    return true;
            }
            // Other actions, such as a second finger, go to the default handling.
            return super.onTouchEvent(event);
        }
    }
}
