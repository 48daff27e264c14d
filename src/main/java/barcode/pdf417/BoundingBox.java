package barcode.pdf417;

import u1.h_2;
import u1.n_2;

public final class BoundingBox {
    public final y1.b matrix;
    public final n_2 topLeft;
    public final n_2 bottomLeft;
    public final n_2 topRight;
    public final n_2 bottomRight;
    public final int minX;
    public final int maxX;
    public final int minY;
    public final int maxY;

    public BoundingBox(y1.b matrix, n_2 topLeft, n_2 bottomLeft, n_2 topRight, n_2 bottomRight) throws h_2 {
        boolean leftUnspecified = (topLeft == null || bottomLeft == null);
        boolean rightUnspecified = (topRight == null || bottomRight == null);
        // At least one side must have both corners; otherwise this throws h_2.g.
        if (leftUnspecified && rightUnspecified) {
            throw h_2.g;
        }
        if (leftUnspecified) {
            // A missing left side goes to x 0 at the right corners' heights. A missing right side
            // goes to x matrix.e - 1, e.g. 99 for e = 100.
            topLeft = new n_2(0.0F, topRight.b);
            bottomLeft = new n_2(0.0F, bottomRight.b);
        } else if (rightUnspecified) {
            topRight = new n_2(matrix.e - 1, topLeft.b);
            bottomRight = new n_2(matrix.e - 1, bottomLeft.b);
        }
        this.matrix = matrix;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
        // Bounds are truncated to int. minY comes from the top corners and maxY from the bottom
        // ones.
        this.minX = (int) Math.min(topLeft.a, bottomLeft.a);
        this.maxX = (int) Math.max(topRight.a, bottomRight.a);
        this.minY = (int) Math.min(topLeft.b, topRight.b);
        this.maxY = (int) Math.max(bottomLeft.b, bottomRight.b);
    }

    /**
     * The copy shares the same matrix and corner objects.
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
