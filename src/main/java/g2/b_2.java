package g2;

import Q0.i_2;

import java.io.Serializable;

public final class b_2 implements Serializable {
    public static final a_2 Companion = new a_2();
    public static final b_2 d = new b_2(0L, 0L);
    public final long b;
    public final long c;

    public b_2(long most, long least) {
        this.b = most;
        this.c = least;
    }

    /**
     * Two values are equal only when both halves match, which keeps equals consistent with
     * hashCode.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof b_2)) {
            return false;
        }
        b_2 uuid = (b_2) other;
        return this.b == uuid.b && this.c == uuid.c;
    }

    /**
     * Folds the XOR of both halves into 32 bits. For example, b = 0x100000002 and c = 0 give 2 ^ 1
     * = 3.
     */
    public final int hashCode() {
        long combined = this.b ^ this.c;
        return ((int) combined) ^ ((int) (combined >> 32));
    }

    public final String toString() {
        // Fills a fixed 36-character 8-4-4-4-12 layout from right to left, with hyphens at 8, 13,
        // 18 and 23.
        byte[] byteArray = new byte[36];
        i_2.j(this.c, byteArray, 24, 6);
        byteArray[23] = '-';
        // The unsigned shift brings the top 16 bits of c down for the group at 19.
        i_2.j(this.c >>> 48, byteArray, 19, 2);
        byteArray[18] = '-';
        i_2.j(this.b, byteArray, 14, 2);
        byteArray[13] = '-';
        i_2.j(this.b >>> 16, byteArray, 9, 2);
        byteArray[8] = '-';
        // The top 32 bits of b form the first eight characters.
        i_2.j(this.b >>> 32, byteArray, 0, 4);
        return new String(byteArray, e2.a_2.a);
    }
}
