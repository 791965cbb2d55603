/*
 * Stores a width-by-height grid of bytes in row-major order as [y][x], while every accessor takes
 * (x, y). setBit writes 0 or 1, and setValue keeps only the low eight bits of an int.
 */
package com.obbedex.services.external.hex;

/**
 *   字节矩阵。一个字节可以存储额外的状态
 *   信息，它比一点空间更有用。
 */
public final class ByteMatrix {

    private final byte[][] bytes;
    private final int height;
    private final int width;

    public ByteMatrix(int width, int height) {
        bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return bytes[y][x];
    }

    public void fill(byte value) {
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                bytes[y][x] = value;
            }
        }
    }

    public void setValue(int x, int y, int value) {
        // The cast truncates, so 300 is stored as 44 and 255 as -1.
        bytes[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean bit) {
        bytes[y][x] = bit ? (byte) 1 : (byte) 0;
    }

    public byte[][] getArray() {
        return bytes;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Cells holding 0 or 1 print as a space and a digit, and any other value prints as
                // two spaces, so a -1 cell shows blank.
                switch (bytes[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
