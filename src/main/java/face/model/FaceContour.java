/*
 * Holds one face contour as an integer type code and its list of points, and describes both in
 * toString.
 */
package face.model;

import java.util.ArrayList;
import java.util.List;

import app.data.DescriptionBuilder;

public final class FaceContour {
    public final int type;
    public final List points;

    /**
     * Note the argument order: points first, then type; the list is kept as the given reference.
     */
    public FaceContour(ArrayList points, int type) {
        this.type = type;
        this.points = points;
    }

    @Override
    public final String toString() {
        DescriptionBuilder builder = new DescriptionBuilder("FaceContour");
        builder.addInt(this.type, "type");
        builder.addObject(this.points.toArray(), "points");
        return builder.toString();
    }
}
