/*
 * Keeps a growable sequence of bits packed into int words, where bit i lives in word i/32 at
 * position i&31, so lower bits of a word come first. Bits are only ever added at the end: singly,
 * as the low bits of an int taken most significant first, or by copying another array. writeBytes
 * reads the bits back eight at a time into bytes, and equality, hashing and toString all work on
 * the same packed words.
 */
package com.obbedex.services.external.hex;

import java.util.Arrays;

public final class BitArray implements Cloneable {

  /**
   * Capacity is words.length * 32 bits. Only the first bitCount of them are in use.
   */
  private int[] words;
  private int bitCount;

  public BitArray() {
    bitCount = 0;
    words = new int[1];
  }

  /**
   * Uses the given array as storage without copying it. clone passes a copied array so the clone
   * gets its own words.
   */
  BitArray(int[] words, int numBits) {
    this.words = words;
    this.bitCount = numBits;
  }

  private void ensureCapacity(int size) {
    // Grows only to the words needed for size, then copies the old words across. For example, 33
    // bits on a one-word array gives a new array of (33+31)/32 = 2 words.
    if (size > words.length * 32) {
      int[] newBits = wordsFor(size);
      System.arraycopy(words, 0, newBits, 0, words.length);
      words = newBits;
    }
  }

  private static int[] wordsFor(int size) {
        /*
         return an array of ints long enough to hold size bits
         * */
    return new int[(size + 31) / 32];
  }

  @Override
  public BitArray clone() {
    return new BitArray(words.clone(), bitCount);
  }

  /**
   * Appends the low numBits of value, highest of them first. For value 5 and numBits 3, it appends
   * 1, 0, 1. A count of 0 appends nothing.
   */
  public void appendBits(int value, int numBits) {
    if (numBits < 0 || numBits > 32) {
      throw new IllegalArgumentException("Num bits must be between 0 and 32");
    }

    ensureCapacity(bitCount + numBits);
    for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
      appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
    }
  }

  /**
   * The first bit read becomes the top bit of each byte. Bits 1,0,1,0,0,0,0,0 from offset give
   * 0xA0. The offset advances by 8 for each byte written.
   */
  public void writeBytes(int offset, byte[] buf, int position, int numBytes) {
    for (int i = 0; i < numBytes; i++) {
      int theByte = 0;
      for (int j = 0; j < 8; j++) {
        if (getBit(offset)) {
          theByte |= 1 << (7 - j);
        }
        offset++;
      }
      buf[position + i] = (byte) theByte;
    }
  }

  public void appendAll(BitArray bits) {
    int otherSize = bits.bitCount;
    ensureCapacity(bitCount + otherSize);
    for (int i = 0; i < otherSize; i++) {
      appendBit(bits.getBit(i));
    }
  }

  public void appendBit(boolean bit) {
    ensureCapacity(bitCount + 1);
    if (bit) {
      // Positions past bitCount are only ever set here, so they start cleared.
      words[bitCount / 32] |= 1 << (bitCount & 0x1F);
    }
    bitCount++;
  }

  public int getBitCount() {
    return bitCount;
  }

  public void xorWith(BitArray other) {
    if (bitCount != other.bitCount) {
      throw new IllegalArgumentException("Sizes don't match");
    }
    for (int i = 0; i < words.length; i++) {
      words[i] ^= other.words[i];
    }
  }

  public boolean getBit(int i) {
    return (words[i / 32] & (1 << (i & 0x1F))) != 0;
  }

  /**
   * Rounds up, so 9 bits need 2 bytes.
   */
  public int sizeInBytes() {
    return (bitCount + 7) / 8;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BitArray)) {
      return false;
    }
    BitArray other = (BitArray) o;
    // Whole word arrays are compared, so their lengths must match as well as their bits.
    return bitCount == other.bitCount && Arrays.equals(words, other.words);
  }

  @Override
  public int hashCode() {
    return 31 * bitCount + Arrays.hashCode(words);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(bitCount);
    for (int i = 0; i < bitCount; i++) {
      // Puts a space before every group of eight bits, including the first. Set bits print as X
      // and clear bits as a dot.
      if ((i & 0x07) == 0) {
        result.append(' ');
      }
      result.append(getBit(i) ? 'X' : '.');
    }
    return result.toString();
  }
}
