/*
 * Fixed-point arithmetic with four fractional bits, where 16 stands for 1.0: conversion, multiply,
 * clamped divide, Newton square root, and table-based sine and cosine over an angle unit of 5760
 * per turn.
 */
package unnamed;

public final class FixedMath {

    private static final short sineTable[] = {
        // 0x00  0x01  0x02  0x03  0x04  0x05  0x06  0x07
        0x0000, 0x0000, 0x0000, 0x0000, 0x0001, 0x0001, 0x0001, 0x0001,  //0
        0x0002, 0x0002, 0x0002, 0x0003, 0x0003, 0x0003, 0x0003, 0x0004,  //1
        0x0004, 0x0004, 0x0004, 0x0005, 0x0005, 0x0005, 0x0005, 0x0006,  //2
        0x0006, 0x0006, 0x0007, 0x0007, 0x0007, 0x0007, 0x0008, 0x0008,  //3
        0x0008, 0x0008, 0x0008, 0x0009, 0x0009, 0x0009, 0x0009, 0x000a,  //4
        0x000a, 0x000a, 0x000a, 0x000a, 0x000b, 0x000b, 0x000b, 0x000b,  //5
        0x000b, 0x000c, 0x000c, 0x000c, 0x000c, 0x000c, 0x000c, 0x000d,  //6
        0x000d, 0x000d, 0x000d, 0x000d, 0x000d, 0x000d, 0x000e, 0x000e,  //7
        0x000e, 0x000e, 0x000e, 0x000e, 0x000e, 0x000e, 0x000f, 0x000f,  //8
        0x000f, 0x000f, 0x000f, 0x000f, 0x000f, 0x000f, 0x000f, 0x000f,  //9
        0x000f, 0x000f, 0x000f, 0x000f, 0x000f, 0x000f, 0x000f, 0x000f,  //10
        0x000f, 0x000f, 0x0010
    };

    private static final int LOG2_TABLE[] =
    {
        0x00010, 0x0002b, 0x00076, 0x00141, 0x00369,
    };

    private static final int FIXED_SHIFT = 4;

    /**
     * Rounds to the nearest multiple of 16, with halves going up: 23 gives 16 and 24 gives 32.
     */
    private static int roundUpTo16(int n)
    {
        return (n + 0x0008) & ~0xf;
    }

    public final static int toInt(int a)
    {
        return (roundUpTo16(a) >> 4);
    }

    public final static int toFixed(int a)
    {
        return (a << FIXED_SHIFT);
    }

    public final static int multiplyFixed(int a, int b)
    {
        // The product of two values each scaled by 16 is scaled by 256, so shifting right by 4
        // restores one scale: 32 * 24 (2.0 * 1.5) gives 48 (3.0).
        long result = (long)a * b >> 4;
        if (result > 0x7fffffff || result < -0x7fffffff) {
            throw new ArithmeticException("溢出：" + a + " * " + b + " = " + result);
        }
        return (int)result;
    }

    private static int divideFixed(int a, int b)
    {
        // b must be non-zero. Results beyond the int range are clamped to plus or minus
        // 0x7fffffff.
        long result = ((long)a << 4) / b;
        if (result > 0x7fffffff) return 0x7fffffff; else
        if (result < -0x7fffffff) return -0x7fffffff; else
        return (int)result;
    }

    private static int sqrtIterate(int y, int iterations)
    {
        if (y < 0) {
            throw new ArithmeticException("负数不能开方：" + y);
        }
        if (y == 0) {
            return 0;
        }
        // Newton's iteration starts at (y + 1.0) / 2: sqrt(64) starts at 40, moves to 32 and stays
        // there, so sqrt(4.0) gives 2.0.
        int x = (y + 0x10) >> 1; 
        for (int i = 0; i < iterations; i++) {
             x = (x + divideFixed(y, x)) >> 1;
        }
        if (x < 0) {
            throw new ArithmeticException("开方溢出：" + y + " ^0.5 = " + x);
        }
        return x;
    }

    public static final int sqrt(int y) {
        return sqrtIterate(y, 16);
    }

    /**
     * 计算正弦值
     * 
     * @param a 定点角度（5760 为一周）
     * @return 定点数值（16 表示 1）
     */
    public final static int sinFixed(int a)
    {
        // Reduces the angle to 0..5759 and maps each quadrant onto the first. 1440 units span 90
        // table steps through toInt, so a = 2000 reads index 180 - 125 = 55, and the third
        // and fourth quadrants read mirrored indexes and negate the value.
        a %= 5760;
        if (a < 0) a+= 5760;
        if (a <= 1440) return sineTable[toInt(a)];
        if (a <= 2880) return sineTable[180 - toInt(a)];
        if (a <= 4320) return -sineTable[toInt(a) - 180];
        return -sineTable[360 - toInt(a)];
    }

    public final static int cosFixed(int a)
    {
        // Shifts the angle by a quarter turn, 1440 units, so cosine reuses the sine table.
        return sinFixed(1440 - a);
    }
}
