package face;

import android.graphics.PointF;

import java.util.List;

import com.google.common.base.MoreObjects;

/** A contour is a set of points that maps to a facial feature like an eye, a nose, etc. */
public final class FaceContour {

    /** An integer constant that refers to a facial contour. */
    public final int type;

    /** The points that make up this contour. */
    public final List<PointF> points;

    /** Constructs a contour. */
    public FaceContour(final int type, final List<PointF> points) {
        this.type = type;
        // The caller's list is kept as is, not copied, so later changes to it show in this
        // contour.
        this.points = points;
    }


    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper("FaceContour");
        helper.add("type", type);
        // A null points list throws here.
        helper.add("points", points.toArray());
        return helper.toString();
    }
}
