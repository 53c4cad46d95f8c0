package app.util;

import static android.view.View.FOCUS_DOWN;
import static android.view.View.FOCUS_LEFT;
import static android.view.View.FOCUS_RIGHT;
import static android.view.View.FOCUS_UP;

import android.graphics.Rect;

/**
 * Geometry for directional focus search on Android Rects, where y grows downward. Every method
 * accepts only FOCUS_LEFT, FOCUS_RIGHT, FOCUS_UP or FOCUS_DOWN and throws IllegalArgumentException
 * for any other value.
 */
public abstract class FocusCandidateHelper {

    /**
     * One rectangle may be another candidate than another by virtue of being
     * exclusively in the beam of the source rect.
     * @return Whether rect1 is a better candidate than rect2.
     */
    public static boolean isBeamBeats(
            int direction, Rect source, Rect rect1, Rect rect2) {
        boolean rect1InSrcBeam = isInSrcBeam(direction, source, rect1);
        boolean rect2InSrcBeam = isInSrcBeam(direction, source, rect2);

        // if rect1 isn't exclusively in the src beam, it doesn't win
        if (rect2InSrcBeam || !rect1InSrcBeam) {
            // Both rects in the beam, or neither, gives no decision here and returns false.
            return false;
        }

        // we know rect1 is in the beam, and rect2 is not

        // if rect2 is not to the direction of the source, rect1 wins.
        switch (direction) {
            case FOCUS_LEFT:
                // For example, FOCUS_LEFT with source.left 100 and rect2.right 120: rect2 reaches
                // past the source's left edge, so rect1 wins.
                if (source.left < rect2.right) {
                    return true;
                }
                break;
            case FOCUS_UP:
                if (source.top < rect2.bottom) {
                    return true;
                }
                break;
            case FOCUS_RIGHT:
                if (source.right > rect2.left) {
                    return true;
                }
                break;
            case FOCUS_DOWN:
                if (source.bottom > rect2.top) {
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }

        // for horizontal directions, being exclusively in the beam always wins
        if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT) {
            return true;
        }

        // for vertical directions, rect1 wins only if it is closer than the far edge of rect2
        int majorDistance = majorAxisDistance(direction, source, rect1);
        int farEdgeDistance;
        switch (direction) {
            case FOCUS_LEFT:
                farEdgeDistance = source.left - rect2.left;
                break;
            case FOCUS_UP:
                farEdgeDistance = source.top - rect2.top;
                break;
            case FOCUS_RIGHT:
                farEdgeDistance = rect2.right - source.right;
                break;
            case FOCUS_DOWN:
                farEdgeDistance = rect2.bottom - source.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // The floor of 1 lets a touching rect1 (distance 0) win even when rect2's far edge is at
        // or behind the source edge. For example, FOCUS_DOWN with source.bottom 100, rect1.top 100
        // and rect2.bottom 90 gives 0 < max(1, -10), which is true.
        return majorDistance < Math.max(1, farEdgeDistance);
    }

    /**
     * Do the "beams" w.r.t the given direction's axis of source and rect overlap?
     */
    public static boolean isInSrcBeam(int direction, Rect source, Rect rect) {
        switch (direction) {
            case FOCUS_LEFT:
            case FOCUS_RIGHT:
                // Comparisons are inclusive, so rects that only share an edge line count as in the
                // beam. A source spanning top 0 to bottom 50 includes a rect whose top is 50.
                return rect.bottom >= source.top && rect.top <= source.bottom;
            case FOCUS_UP:
            case FOCUS_DOWN:
                return rect.right >= source.left && rect.left <= source.right;
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * Is destRect a candidate for the next focus given the direction?  This
     * checks whether the dest is at least partially to the direction of (e.g left of)
     * from source.
     */
    public static boolean isCandidate(int direction, Rect srcRect, Rect destRect) {
        switch (direction) {
            case FOCUS_LEFT:
                // dest must reach strictly further left than the source, and must not enclose it.
                // With source 100..200, dest 50..150 qualifies. Dest 50..250 does not, because 200
                // > 250 and 100 >= 250 are both false.
                return (srcRect.right > destRect.right || srcRect.left >= destRect.right)
                        && srcRect.left > destRect.left;
            case FOCUS_RIGHT:
                return (srcRect.left < destRect.left || srcRect.right <= destRect.left)
                        && srcRect.right < destRect.right;
            case FOCUS_UP:
                return (srcRect.bottom > destRect.bottom || srcRect.top >= destRect.bottom)
                        && srcRect.top > destRect.top;
            case FOCUS_DOWN:
                return (srcRect.top < destRect.top || srcRect.bottom <= destRect.top)
                        && srcRect.bottom < destRect.bottom;
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * @return The distance from the edge furthest in the given direction
     *   of source to the edge nearest in the given direction of dest.  If the
     *   dest is not in the direction from source, return 0.
     */
    public static int majorAxisDistance(int direction, Rect source, Rect dest) {
        int distance;
        switch (direction) {
            case FOCUS_LEFT:
                distance = source.left - dest.right;
                break;
            case FOCUS_RIGHT:
                distance = dest.left - source.right;
                break;
            case FOCUS_UP:
                distance = source.top - dest.bottom;
                break;
            case FOCUS_DOWN:
                distance = dest.top - source.bottom;
                break;
            default:
                throw new IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // Overlap is clamped to 0 rather than going negative. For example, FOCUS_LEFT with
        // source.left 100 and dest.right 130 gives -30, which becomes 0.
        return Math.max(0, distance);
    }

    /**
     * Find the distance on the minor axis w.r.t the direction between the
     * centers of the source and destination rectangles.
     * @param direction the direction (up, down, left, right)
     * @param source The source rect.
     * @param dest The destination rect.
     * @return The distance.
     */
    public static int minorAxisDistance(int direction, Rect source, Rect dest) {
        // Centers use integer halving, which drops the remainder. For example, a source with top 0
        // and height 11 has center 5, a dest with top 20 and height 10 has center 25, and the
        // distance is 20.
        switch (direction) {
            case FOCUS_LEFT:
            case FOCUS_RIGHT:
                // the distance between the center verticals
                return Math.abs(
                        ((source.top + source.height() / 2) -
                                ((dest.top + dest.height() / 2))));
            case FOCUS_UP:
            case FOCUS_DOWN:
                // the distance between the center horizontals
                return Math.abs(
                        ((source.left + source.width() / 2) -
                                ((dest.left + dest.width() / 2))));
        }
        throw new IllegalArgumentException("direction must be one of "
                + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }
}
