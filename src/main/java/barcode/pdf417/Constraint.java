/*
 * Holds comparison values whose layout depends on kind, and checks them against bit flags, a
 * modulo rule and a derived index.
 */
package barcode.pdf417;

public final class Constraint {

  public final int kind;
  public int flags;
  public int start;
  public int end;
  public int position;
  public int size;

  /**
   * The position argument always goes to flags. Kind 1 puts low and high in start and end, offset
   * in position, and sets size to -1. Any other kind puts offset in start, low in end, high in
   * position, and their sum in size.
   */
  public Constraint(int position, int low, int high, int offset, int kind) {
    this.kind = kind;
    switch (kind) {
    case 1:
        this.size = -1;
        this.flags = position;
        this.start = low;
        this.end = high;
        this.position = offset;
      return;
    }
    this.flags = position;
    this.start = offset;
    this.end = low;
    this.position = high;
    this.size = low + high;
  }

  public Constraint() {
    this.kind = 2;
  }

  // each 3-bit group of flags lists the allowed outcomes (greater, equal, less) of one comparison
  public boolean matchesFlags() {
    int i = this.flags;
    if ((i & 7) != 0 && (i & (this.position > this.start ? 1 : this.position == this.start ? 2 : 4)) == 0) {
      return false;
    }
    // The four groups start at bits 0, 4, 8 and 12 and test position against start, position
    // against end, size against start and size against end. For example, flags 18 requires
    // position == start and position > end.
    if ((i & 112) != 0 && (i & (this.position > this.end ? 1 : this.position == this.end ? 2 : 4) << 4) == 0) {
      return false;
    }
    if ((i & 1792) != 0 && (i & (this.size > this.start ? 1 : this.size == this.start ? 2 : 4) << 8) == 0) {
      return false;
    }
    if ((i & 28672) == 0) {
      return true;
    }
    if ((i & (this.size > this.end ? 1 : this.size == this.end ? 2 : 4) << 12) != 0) {
      return true;
    }
    return false;
  }

  public boolean matchesModulo(int number) {
    // Matches when end equals three times number mod 3, e.g. number 7 needs end 3; -1 never
    // matches.
    if (number != -1 && this.end == (number % 3) * 3) {
      return true;
    }
    return false;
  }

  public void computeIndex() {
    // Uses integer division throughout: position 65 and end 7 give 2 * 3 + 2 = 8.
    int x = (this.position / 30) * 3;
    this.size = x + (this.end / 3);
  }

  @Override
  public String toString() {
    switch (this.kind) {
    case 1: return this.size + "|" + this.position;
    }
    return super.toString();
  }

}
