package app.codec.gzip.inflate;

import java.io.IOException;

/**
 * Gzip file (RFC 1952) decompression: stored, fixed and dynamic Huffman
 * blocks of deflate (RFC 1951), decoded with canonical code counts.
 */
public class Gzip {
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    private static final int[] DISTANCE_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] DISTANCE_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    // order of the code length code lengths
    private static final int[] LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private byte[] in;
    private int inPos;
    private int bitBuffer;
    private int bitCount;
    private byte[] out;
    private int outPos;
    private int[] lengthCount = new int[16];
    private int[] lengthSymbol = new int[288];
    private int[] distanceCount = new int[16];
    private int[] distanceSymbol = new int[30];

    /**
     * Decompress a whole gzip file
     * @param data gzip file
     * @return its content
     */
    public static byte[] decompress(byte[] data) throws IOException {
        if (data.length < 18 || data[0] != 0x1f || data[1] != (byte) 0x8b || data[2] != 8)
            throw new IOException("Not a gzip file");
        Gzip gzip = new Gzip();
        gzip.in = data;
        int flags = data[3];
        gzip.inPos = 10;
        if ((flags & 4) != 0) // extra field
            gzip.inPos += 2 + ((data[10] & 0xff) | (data[11] & 0xff) << 8);
        if ((flags & 8) != 0) // file name
            while (data[gzip.inPos++] != 0) ;
        if ((flags & 16) != 0) // comment
            while (data[gzip.inPos++] != 0) ;
        if ((flags & 2) != 0) // header crc
            gzip.inPos += 2;
        int n = data.length;
        gzip.out = new byte[(data[n - 4] & 0xff) | (data[n - 3] & 0xff) << 8 | (data[n - 2] & 0xff) << 16 | (data[n - 1] & 0xff) << 24];
        try {
            gzip.inflate();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("Broken gzip file");
        }
        return gzip.out;
    }

    private void inflate() throws IOException {
        int last;
        do {
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                // stored block
                bitBuffer = 0;
                bitCount = 0;
                int length = (in[inPos] & 0xff) | (in[inPos + 1] & 0xff) << 8;
                inPos += 4;
                System.arraycopy(in, inPos, out, outPos, length);
                inPos += length;
                outPos += length;
            } else if (type == 1) {
                int[] lengths = new int[318];
                for (int i = 0; i < 288; i++)
                    lengths[i] = i < 144 ? 8 : (i < 256 ? 9 : (i < 280 ? 7 : 8));
                for (int i = 288; i < 318; i++)
                    lengths[i] = 5;
                build(lengthCount, lengthSymbol, lengths, 0, 288);
                build(distanceCount, distanceSymbol, lengths, 288, 30);
                codes();
            } else if (type == 2) {
                dynamicTables();
                codes();
            } else {
                throw new IOException("Bad block type");
            }
        } while (last == 0);
    }

    private void dynamicTables() throws IOException {
        int lengthCodes = bits(5) + 257;
        int distanceCodes = bits(5) + 1;
        int codeLengthCodes = bits(4) + 4;
        int[] lengths = new int[320];
        for (int i = 0; i < codeLengthCodes; i++)
            lengths[LENGTH_ORDER[i]] = bits(3);
        build(lengthCount, lengthSymbol, lengths, 0, 19);
        int index = 0;
        while (index < lengthCodes + distanceCodes) {
            int symbol = decode(lengthCount, lengthSymbol);
            if (symbol < 16) {
                lengths[index++] = symbol;
            } else {
                int length = 0;
                if (symbol == 16) {
                    length = lengths[index - 1];
                    symbol = 3 + bits(2);
                } else if (symbol == 17) {
                    symbol = 3 + bits(3);
                } else {
                    symbol = 11 + bits(7);
                }
                while (symbol-- > 0)
                    lengths[index++] = length;
            }
        }
        build(lengthCount, lengthSymbol, lengths, 0, lengthCodes);
        build(distanceCount, distanceSymbol, lengths, lengthCodes, distanceCodes);
    }

    // decode literals and length/distance pairs up to the end of the block
    private void codes() throws IOException {
        while (true) {
            int symbol = decode(lengthCount, lengthSymbol);
            if (symbol < 256) {
                out[outPos++] = (byte) symbol;
            } else if (symbol == 256) {
                return;
            } else {
                symbol -= 257;
                int length = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
                symbol = decode(distanceCount, distanceSymbol);
                int distance = DISTANCE_BASE[symbol] + bits(DISTANCE_EXTRA[symbol]);
                while (length-- > 0) {
                    out[outPos] = out[outPos - distance];
                    outPos++;
                }
            }
        }
    }

    private int bits(int need) {
        int value = bitBuffer;
        while (bitCount < need) {
            value |= (in[inPos++] & 0xff) << bitCount;
            bitCount += 8;
        }
        bitBuffer = value >>> need;
        bitCount -= need;
        return value & ((1 << need) - 1);
    }

    // canonical Huffman table: count of codes of each length, symbols in code order
    private static void build(int[] count, int[] symbol, int[] lengths, int start, int n) {
        int[] offsets = new int[16];
        for (int i = 0; i < 16; i++)
            count[i] = 0;
        for (int i = 0; i < n; i++)
            count[lengths[start + i]]++;
        for (int i = 1; i < 15; i++)
            offsets[i + 1] = offsets[i] + count[i];
        for (int i = 0; i < n; i++)
            if (lengths[start + i] != 0)
                symbol[offsets[lengths[start + i]]++] = i;
    }

    private int decode(int[] count, int[] symbol) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int length = 1; length < 16; length++) {
            code |= bits(1);
            if (code - count[length] < first)
                return symbol[index + (code - first)];
            index += count[length];
            first = (first + count[length]) << 1;
            code <<= 1;
        }
        throw new IOException("Bad code");
    }
}
