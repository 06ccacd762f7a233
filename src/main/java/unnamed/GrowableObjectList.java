/*
 * Array-backed random-access list whose mutators first call ensureMutable and then bump the
 * inherited modCount. Elements occupy the first size slots of elements. When the array is full it
 * grows to size * 3 / 2 + 1. EMPTY is a shared zero-length instance created with mutability off,
 * and mutableCopyWithCapacity produces a separate mutable list over a copied array.
 */
package unnamed;

import java.util.Arrays;
import java.util.RandomAccess;

public final class GrowableObjectList extends MutabilityAwareList implements RandomAccess {
    public GrowableObjectList(Object[] array, int size, boolean mutable) {
        super(mutable);
        this.elements = array;
        this.size = size;
    }
    
    /**
     * Valid indexes for get, set and remove run from 0 to size - 1, whatever the array's capacity.
     */
    public final void checkIndex(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(Strings.joinWithNumbers("Index:", index, ", Size:", this.size));
        }
    }
    
    /**
     * Insert accepts index == size, which appends. With spare room it shifts the tail right in
     * place. Otherwise it copies the head and tail into a larger array and leaves slot index open;
     * for example, size 4 grows to 4 * 3 / 2 + 1 = 7.
     */
    public final void add(final int index, final Object o) {
        this.ensureMutable();
        if (index >= 0 && index <= this.size) {
            final int next = index + 1;
            final Object[] elements = this.elements;
            final int size = this.size;
            if (size < elements.length) {
                System.arraycopy(elements, index, elements, next, size - index);
            }
            else {
                final Object[] grown = new Object[size * 3 / 2 + 1];
                System.arraycopy(elements, 0, grown, 0, index);
                System.arraycopy(this.elements, index, grown, next, this.size - index);
                this.elements = grown;
            }
            this.elements[index] = o;
            this.size++;
            super.modCount++;
            return;
        }
        throw new IndexOutOfBoundsException(Strings.joinWithNumbers("Index:", index, ", Size:", this.size));
    }
    
    public final Object get(final int index) {
        this.checkIndex(index);
        return this.elements[index];
    }
    
    /**
     * The copy keeps the current size, pads with nulls up to capacity and is always mutable. A
     * capacity below size throws IllegalArgumentException.
     */
    public final CopyableList mutableCopyWithCapacity(final int capacity) {
        if (capacity >= this.size) {
            return new GrowableObjectList(Arrays.copyOf(this.elements, capacity), this.size, true);
        }
        throw new IllegalArgumentException();
    }
    
    public final Object remove(final int index) {
        this.ensureMutable();
        this.checkIndex(index);
        final Object[] elements = this.elements;
        final Object o = elements[index];
        final int size = this.size;
        // Removing the last element needs no shift; otherwise the later elements move one slot
        // left.
        if (index < size - 1) {
            System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        }
        --this.size;
        super.modCount++;
        return o;
    }
    
    public final Object set(final int index, final Object o) {
        this.ensureMutable();
        this.checkIndex(index);
        final Object[] elements = this.elements;
        final Object previous = elements[index];
        elements[index] = o;
        super.modCount++;
        return previous;
    }
    
    public final int size() {
        return this.size;
    }
    
    public final boolean add(final Object o) {
        this.ensureMutable();
        final int size = this.size;
        final Object[] elements = this.elements;
        // Grows by half plus one, so a zero-length array such as EMPTY's becomes length 1 on the
        // first add.
        if (size == elements.length) {
            this.elements = Arrays.copyOf(elements, size * 3 / 2 + 1);
        }
        this.elements[this.size++] = o;
        ++super.modCount;
        return true;
    }
    
    public static final GrowableObjectList EMPTY;
    public Object[] elements;
    public int size;
    
    static {
        EMPTY = new GrowableObjectList(new Object[0], 0, false);
    }
}
