/*
 * Holds the four corners of a region in a bit matrix along with its integer extent. Missing
 * corners are filled in from the opposite side before the extent is taken. The copy constructor
 * reuses the same matrix and point references.
 */
package barcode.pdf417;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class BoundingBox {
    public final BitMatrix matrix;
    public final ResultPoint topLeft;
    public final ResultPoint bottomLeft;
    public final ResultPoint topRight;
    public final ResultPoint bottomRight;
    public final int minX;
    public final int maxX;
    public final int minY;
    public final int maxY;

    public BoundingBox(BitMatrix matrix, ResultPoint topLeft, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint bottomRight) throws NotFoundException {
        boolean leftUnspecified = (topLeft == null || bottomLeft == null);
        boolean rightUnspecified = (topRight == null || bottomRight == null);
        // At least one side must have both corners; otherwise this throws NotFoundException.
        if (leftUnspecified && rightUnspecified) {
            throw NotFoundException.getNotFoundInstance();
        }
        if (leftUnspecified) {
            // A missing left side goes to x 0 at the right corners' heights. A missing right side
            // goes to x width - 1, e.g. 99 for a width of 100.
            topLeft = new ResultPoint(0.0F, topRight.getY());
            bottomLeft = new ResultPoint(0.0F, bottomRight.getY());
        } else if (rightUnspecified) {
            topRight = new ResultPoint(matrix.getWidth() - 1, topLeft.getY());
            bottomRight = new ResultPoint(matrix.getWidth() - 1, bottomLeft.getY());
        }
        this.matrix = matrix;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        // Each extent takes the outer corners on its side and truncates them with an int cast. For
        // example, topLeft (10,5) and bottomLeft (12,50) with no right side in a width of 100 give
        // right corners at (99,5) and (99,50), so minX 10, maxX 99, minY 5 and maxY 50.
        this.minX = (int) Math.min(topLeft.getX(), bottomLeft.getX());
        this.maxX = (int) Math.max(topRight.getX(), bottomRight.getX());
        this.minY = (int) Math.min(topLeft.getY(), topRight.getY());
        this.maxY = (int) Math.max(bottomLeft.getY(), bottomRight.getY());
    }

    /**
     * Copies field by field, so both boxes share the same matrix and ResultPoint objects.
     */
    public BoundingBox(BoundingBox boundingBox) {
        this.matrix = boundingBox.matrix;
        this.topLeft = boundingBox.topLeft;
        this.topRight = boundingBox.topRight;
        this.bottomLeft = boundingBox.bottomLeft;
        this.bottomRight = boundingBox.bottomRight;
        this.minX = boundingBox.minX;
        this.maxX = boundingBox.maxX;
        this.minY = boundingBox.minY;
        this.maxY = boundingBox.maxY;
    }
}
