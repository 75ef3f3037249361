package com.nortaro.aga.common.lang;

import java.util.Arrays;

public class SetOfBits {

    private int[] bitArray;
    private final static int ONE = 1;
    private static int BITS_PER_CELL = Integer.SIZE;
    private static int BYTES_PER_CELL = Integer.BYTES;

    /**
     * Rounds up to whole cells, so a size of 33 gives 2 cells.
     */
    public SetOfBits(int size) {
        int len = size/BITS_PER_CELL;
        if(size % BITS_PER_CELL > 0) len++; // partially used cell
        bitArray = new int[len];
    }

    public SetOfBits() {
        // 64 bits, which is 2 cells.
        this(2*BITS_PER_CELL); // default size to twice the cell size
    }

    public void set(int idx) {
        if(idx < 0) throw new IllegalArgumentException("Must be 0 or positive");
        int i = idx/BITS_PER_CELL;
        int j = idx%BITS_PER_CELL;
        setBit(i,j);
    }

    /**
     * j should be in 0..31. An int shift uses only the low five bits of j, so 33 acts like 1.
     */
    public void setBit(int i, int j) { // bit j of cell i
        int cell = getCell(i);
        // now set the bit
        cell = cell | (ONE<<j);
        setCell(i,cell);
    }

    private void setCell(int i, int cell) {
        // Grows to exactly i+1 cells, and only on a write. Reads past the end return 0 and never
        // grow the array.
        if(bitArray.length <= i) {
            // need to expand
            bitArray = Arrays.copyOf(bitArray,i+1);
        }
        // now set the cell
        bitArray[i] = cell;
    }

    private int getCell(int i) {
        if(bitArray.length <= i) return 0;
        return bitArray[i];
    }

    public boolean get(int idx) {
        if(idx < 0) throw new IllegalArgumentException("Must be 0 or positive");
        int i = idx/BITS_PER_CELL;
        int j = idx%BITS_PER_CELL;
        return getBit(i,j);
    }

    public boolean getBit(int i, int j) { // bit j of cell i
        int cell = getCell(i);
        // now get the bit
        int on = (int)((long)cell >>> j) & ONE;
        return 1 == ( ONE & on );
    }

    /**
     * Counts bytes of storage, not bits. The default two cells give 8.
     */
    public int size() {
        return BYTES_PER_CELL*bitArray.length;
    }

}
