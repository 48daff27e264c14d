/*
 * Counts how often each int key occurs and returns every key tied for the highest count.
 */
package barcode.pdf417;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.zxing.pdf417.PDF417Common;

public final class FrequencyCounter {

  public final HashMap counts = new HashMap<>();

  public void increment(int key) {
    // An absent key counts from 0, so its first increment stores 1.
    this.counts.put(key, ((Integer) this.counts.get(key) == null ? 0 : ((Integer) this.counts.get(key))) + 1);
  }

  public int[] getMostFrequent() {
    int mostFrequent = -1;
    ArrayList list = new ArrayList();
    Iterator it = this.counts.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      if (((Integer) entry.getValue()).intValue() > mostFrequent) {
        mostFrequent = ((Integer) entry.getValue()).intValue();
        list.clear();
        list.add(entry.getKey());
      } else if (((Integer) entry.getValue()).intValue() == mostFrequent) {
        list.add(entry.getKey());
      }
    }
    // Tied keys all go into the array in HashMap iteration order; an empty counter gives an empty
    // array.
    return PDF417Common.toIntArray(list);
  }

}
