// Stand-in for the host toolkit: a growing int array.
package beldetia.common.util;

import java.util.Arrays;

public class IntVector {

    private int[] values = new int[8];
    private int size = 0;

    public void add(int value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, 2 * size);
        }
        values[size++] = value;
    }

    public int get(int i) {
        if (i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return values[i];
    }

    public int size() {
        return size;
    }
}
