/*
 * Has no state; toString always returns a fixed string reporting all eight corner coordinates as
 * zero.
 */
package cropping;

public final class CroppingCoordinates2 {

    @Override
    public final String toString() {
        return "CroppingCOOrdinates [ leftTopX: " + 0 + ", leftTopY: " + 0 + ", leftBottomX: " + 0 + ", leftBottomY: " + 0 + ", rightTopX: " + 0 + ", rightTopY: " + 0 + ", rightBottomX: " + 0 + ", rightBottomY: " + 0 + " ]";
    }
}
