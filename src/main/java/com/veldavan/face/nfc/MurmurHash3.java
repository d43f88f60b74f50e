/*
 * Hashes a slice of a byte array to 32 bits without keeping any state. It reads whole 4-byte
 * little-endian blocks and mixes each into a running hash. It then folds in the zero to three
 * leftover bytes and the length, and ends with a final avalanche. The caller must keep offset plus
 * size inside the array.
 */
package com.veldavan.face.nfc;

public final class MurmurHash3 {
    private MurmurHash3(){}

    /**
     * MurmurHash3 x86 32-bit hash of {@code size} bytes starting at {@code offset}.
     */
    public static int murmurhash3x8632(final byte[] bytes, final int offset,
                                       final int size, final int seed) {

        //rotate n << r leftmost bits and move them to right of n
        final int c1 = 0xcc9e2d51;
        final int c2 = 0x1b873593;
        //================================================================
        final int r1 = 15;
        final int r2 = 13;
        final int r3 = 17;
        final int m = 5;
        final int n = 0xe6546b64;
        //================================================================
        int hash = seed;
        // Exclusive end of the whole-block area: with offset 2 and size 7 it is 6, so one block
        // covers bytes 2 to 5 and the tail is bytes 6 to 8.
        final int exDataLen = ( size & ~3 ) + offset;

        for (int i = offset; i < exDataLen; i += 4) {
            // The top byte needs no mask, because shifting it by 24 drops the extra sign bits.
            int k = (bytes[i] & 0xff)
                    | ((bytes[i+1] & 0xff) << 8)
                    | ((bytes[i+2] & 0xff) << 16)
                    | (bytes[i+3] << 24);
            k *= c1;
            k = (k << r1) | (k >>> r3);
            k *= c2;

            hash ^= k;
            hash = (hash << r2) | (hash >>> (32 - r2));
            hash = hash * m + n;
        }


        int remain = 0;
        // The cases fall through on purpose, so a 3-byte tail also adds its second and first
        // bytes.
        switch ( size & 3 ) {
            case 3:
                remain ^= (bytes[2 + exDataLen] & 0xff) << 16;
            case 2:
                remain ^= (bytes[1 + exDataLen] & 0xff) << 8;
            case 1:
                remain ^= (bytes[exDataLen] & 0xff);
        }
        // When size is a multiple of 4, remain stays 0 through these steps, and the XOR below
        // changes nothing.
        remain *= c1;
        remain = (remain << r1) | (remain >>> r3);
        remain *= c2;

        hash ^= remain;

        // The length keeps inputs such as {1} and {1, 0} apart, since both give a remain of 1.
        hash ^= size;


        //fmix
        hash ^= (hash >>> 16);
        hash *= 0x85ebca6b;

        hash ^= (hash >>> 13);
        hash *= 0xc2b2ae35;

        hash ^= (hash >>> 16);

        return hash;
    }

}
