package face;

import android.graphics.PointF;

import com.google.common.base.MoreObjects;

/**
 * A face landmark is a point on the face like an eye, nose, cheek etc...
 */
public final class FaceLandmark {

    /** An integer constant that refers to a facial landmark. */
    public final int type;

    /** The position of this landmark on the image. */
    public final PointF position;

    /** Constructor. */
    public FaceLandmark(final int type, final PointF position) {
        // The given PointF is kept by reference, so changing its x or y later moves this landmark
        // too.
        this.type = type;
        this.position = position;
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper("FaceLandmark");
        helper.add("type", type);
        // The position is passed on without a null check.
        helper.add("position", position);
        return helper.toString();
    }
}
