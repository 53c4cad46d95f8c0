/*
 * Holds one face landmark as an integer type code and its position point, and describes both in
 * toString.
 */
package face.model;

import android.graphics.PointF;

import app.data.DescriptionBuilder;

public final class FaceLandmark {
    public final int type;
    public final PointF position;

    public FaceLandmark(int type, PointF position) {
        this.type = type;
        this.position = position;
    }

    @Override
    public final String toString() {
        DescriptionBuilder builder = new DescriptionBuilder("FaceLandmark");
        builder.addInt(this.type, "type");
        builder.addObject(this.position, "position");
        return builder.toString();
    }
}
