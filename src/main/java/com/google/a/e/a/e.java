package com.google.a.e.a;

import com.google.a.e_2;
import com.google.a.j;
import com.google.a.n;
import com.google.a.p;
import com.google.a.q;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>A reader that can decode RSS-14 barcodes.</p>
 *
 */
public final class e extends a_2 {

    // Multiplier of the odd value of an outside character, by group
    private static final int[] a = { 1, 10, 34, 70, 126 };
    // Multiplier of the even value of an inside character, by group
    private static final int[] b = { 4, 20, 48, 81 };
    // Value offset of an outside character, by group
    private static final int[] c = { 0, 161, 961, 2015, 2715 };
    // Value offset of an inside character, by group
    private static final int[] d = { 0, 336, 1036, 1516 };
    // Widest odd element of an outside character, by group
    private static final int[] e = { 8, 6, 4, 3, 1 };
    // Widest odd element of an inside character, by group
    private static final int[] f_4 = { 2, 4, 6, 8 };
    // Finder pattern element widths
    private static final int[][] g = {
            { 3, 8, 2, 1 },
            { 3, 5, 5, 1 },
            { 3, 3, 7, 1 },
            { 3, 1, 9, 1 },
            { 2, 7, 4, 1 },
            { 2, 5, 6, 1 },
            { 2, 3, 8, 1 },
            { 1, 5, 7, 1 },
            { 1, 3, 9, 1 },
    };

    /**
     * h holds pairs from the left search and i pairs from the right search. They build up across
     * rows until a() clears them.
     */
    private final List<d> h;
    private final List<d> i;

    public e() {
        h = new ArrayList<d>();
        i = new ArrayList<d>();
    }

    @Override
    public n a(int rowNumber,
               com.google.a.b.a_2 row,
               Map<e_2,?> hints) throws j {

        d oddPair = a(row, false, rowNumber, hints);
        a(h, oddPair);
        // row.d() runs after each search, an even number of times in all; the right search treats
        // the row as reversed.
        row.d();
        d evenPair = a(row, true, rowNumber, hints);
        a(i, evenPair);
        row.d();

        // A result is only returned for pairs seen more than once in each scan direction.
        for (d oddPairTotal : h) {
            // a(Collection, d) adds a new pair or bumps the count of a known one. A count above 1
            // means the same value was found in at least two rows.
            if (oddPairTotal.d() > 1) {
                for (d evenScanTotal : i) {
                    if (evenScanTotal.d() > 1) {
                        if (b(oddPairTotal, evenScanTotal)) {
                            return a(oddPairTotal, evenScanTotal);
                        }
                    }
                }
            }
        }

        // Unmatched pairs stay in h and i, so later rows can still complete them.
        throw j.a();
    }

    @Override
    public void a() {
        h.clear();
        i.clear();
    }

    private d a(com.google.a.b.a_2 row, boolean right, int rowNumber, Map<e_2,?> hints) {
        d pair = null;
        try {

            int[] startEnd = a(row, 0, right);
            c pattern = a(row, rowNumber, right, startEnd);

            q resultPointCallback = hints == null ? null :
                    (q) hints.get(e_2.NEED_RESULT_POINT_CALLBACK);

            if (resultPointCallback != null) {
                // The midpoint of the finder span, mapped back for the reversed row. For example,
                // width 100 and center 30 give 69.
                float center = (startEnd[0] + startEnd[1]) / 2.0f;
                if (right) {
                    // row is actually reversed
                    center = row.a() - 1 - center;
                }
                resultPointCallback.a(new p(center, rowNumber));
            }

            b outside = a(row, pattern, true);
            b inside = a(row, pattern, false);

            // Combines both characters. Outside value 2 and inside value 5 give 1597*2+5 = 3199.
            pair = new d(1597 * outside.a() + inside.a(),
                            outside.b() + 4 * inside.b(),
                            pattern);

        } catch (j ignored) {
        }
        return pair;
    }

    private b a(com.google.a.b.a_2 row,
                c pattern,
                boolean outsideChar) throws j {

        int[] counters = c();
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        counters[4] = 0;
        counters[5] = 0;
        counters[6] = 0;
        counters[7] = 0;

        if (outsideChar) {
            // The outside character is counted from the finder start and the inside one from just
            // past the finder end. The inside counts are then reversed so both are indexed the
            // same way.
            b(row, pattern.b()[0], counters);
        } else {
            a(row, pattern.b()[1] + 1, counters);
            // reverse it
            for (int i = 0, j = counters.length-1; i < j; i++, j--) {
                int temp = counters[i];
                counters[i] = counters[j];
                counters[j] = temp;
            }
        }

        int numModules = outsideChar ? 16 : 15;
        // Pixels per module. For example, 64 pixels over 16 modules give 4.0.
        float elementWidth = (float) com.google.a.b.a.a_2.a(counters) / (float) numModules;

        int[] oddCounts = f();
        int[] evenCounts = g();
        float[] oddRoundingErrors = d();
        float[] evenRoundingErrors = e();

        for (int i = 0; i < counters.length; i++) {
            float value = counters[i] / elementWidth;
            // Rounds to the nearest module count and clamps it to 1..8. A 10-pixel element at
            // width 4.0 gives 2.5, which rounds to 3 with an error of -0.5.
            int count = (int) (0.5f + value);
            if (count <= 0) {
                count = 1;
            } else if (count > 8) {
                count = 8;
            }
            // Even indices are odd elements and odd indices are even elements; i/2 gives the slot
            // 0..3.
            int offset = i / 2;
            if ((i & 0x01) == 0) {
                oddCounts[offset] = count;
                oddRoundingErrors[offset] = value - count;
            } else {
                evenCounts[offset] = count;
                evenRoundingErrors[offset] = value - count;
            }
        }

        a(outsideChar, numModules);

        int oddSum = 0;
        int oddChecksumPortion = 0;
        // Base 9 with the last element highest. Counts {1,2,1,1} give 829.
        for (int i = oddCounts.length - 1; i >= 0; i--) {
            oddChecksumPortion *= 9;
            oddChecksumPortion += oddCounts[i];
            oddSum += oddCounts[i];
        }
        int evenChecksumPortion = 0;
        int evenSum = 0;
        for (int i = evenCounts.length - 1; i >= 0; i--) {
            evenChecksumPortion *= 9;
            evenChecksumPortion += evenCounts[i];
            evenSum += evenCounts[i];
        }
        int checksumPortion = oddChecksumPortion + 3 * evenChecksumPortion;

        if (outsideChar) {
            // The odd sum of an outside character must be even and within 4..12, so group is 0..4.
            // For example, a sum of 8 gives group 2.
            if ((oddSum & 0x01) != 0 || oddSum > 12 || oddSum < 4) {
                throw j.a();
            }
            int group = (12 - oddSum) / 2;
            int oddWidest = e[group];
            // A character's widest odd and widest even elements add up to 9 modules.
            int evenWidest = 9 - oddWidest;
            int vOdd = f.a(oddCounts, oddWidest, false);
            int vEven = f.a(evenCounts, evenWidest, true);
            int tEven = c[group];
            int gSum = a[group];
            return new b(gSum * vOdd + vEven + tEven, checksumPortion);
        } else {
            // The even sum of an inside character must be even and within 4..10, so group is 0..3.
            if ((evenSum & 0x01) != 0 || evenSum > 10 || evenSum < 4) {
                throw j.a();
            }
            int group = (10 - evenSum) / 2;
            int oddWidest = f_4[group];
            int evenWidest = 9 - oddWidest;
            int vOdd = f.a(oddCounts, oddWidest, true);
            int vEven = f.a(evenCounts, evenWidest, false);
            int tOdd = d[group];
            int gSum = b[group];
            return new b(gSum * vEven + vOdd + tOdd, checksumPortion);
        }
    }

    /**
     * Decides from the sums, their parity and their total against numModules which counts need one
     * module more or less. Conflicting cases throw.
     */
    private void a(boolean outsideChar, int numModules) throws j {

        int oddSum = com.google.a.b.a.a_2.a(f());
        int evenSum = com.google.a.b.a.a_2.a(g());

        boolean incrementOdd = false;
        boolean decrementOdd = false;

        if (outsideChar) {
            if (oddSum > 12) {
                decrementOdd = true;
            } else if (oddSum < 4) {
                incrementOdd = true;
            }
        } else {
            if (oddSum > 11) {
                decrementOdd = true;
            } else if (oddSum < 5) {
                incrementOdd = true;
            }
        }

        boolean incrementEven = false;
        boolean decrementEven = false;

        if (outsideChar) {
            if (evenSum > 12) {
                decrementEven = true;
            } else if (evenSum < 4) {
                incrementEven = true;
            }
        } else {
            if (evenSum > 10) {
                decrementEven = true;
            } else if (evenSum < 4) {
                incrementEven = true;
            }
        }

        // Only a total that is off by -1, 0 or 1 can be corrected.
        int mismatch = oddSum + evenSum - numModules;
        // An outside character needs an even odd sum and an inside character an odd one. The even
        // sum must always be even.
        boolean oddParityBad = (oddSum & 0x01) == (outsideChar ? 1 : 0);
        boolean evenParityBad = (evenSum & 0x01) == 1;

        if (mismatch == 1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw j.a();
                }
                decrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw j.a();
                }
                decrementEven = true;
            }
        } else if (mismatch == -1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw j.a();
                }
                incrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw j.a();
                }
                incrementEven = true;
            }
        } else if (mismatch == 0) {
            if (oddParityBad) {
                if (!evenParityBad) {
                    throw j.a();
                }
                // Both bad
                if (oddSum < evenSum) {
                    incrementOdd = true;
                    decrementEven = true;
                } else {
                    decrementOdd = true;
                    incrementEven = true;
                }
            } else {
                if (evenParityBad) {
                    throw j.a();
                }
                // Nothing to do!
            }
        } else {
            throw j.a();
        }

        if (incrementOdd) {
            if (decrementOdd) {
                throw j.a();
            }
            a(f(), d());
        }
        if (decrementOdd) {
            b(f(), d());
        }
        if (incrementEven) {
            if (decrementEven) {
                throw j.a();
            }
            a(g(), d());
        }
        if (decrementEven) {
            b(g(), e());
        }
    }

    private static boolean b(d oddPair, d evenPair) {
        int checksumPortion = oddPair.b() + 16 * evenPair.b();
        int leftFP = oddPair.c().a();
        int rightFP = evenPair.c().a();
        // The checksum is taken mod 79 and compared with 9*left+right, with one step skipped above
        // 8 and another above 72. Left 1 and right 0 give 9, then 8.
        int checkValue = checksumPortion % 79;
        int modValue = (9 * leftFP) + rightFP;
        if (modValue > 72) {
            modValue--;
        }
        if (modValue > 8) {
            modValue--;
        }
        return checkValue == modValue;
    }

    private static n a(d leftPair, d rightPair) {
        // Left-padded with zeros to 13 digits before the check digit is appended, giving 14
        // digits.
        long resultValue = 4537077L * leftPair.a() + rightPair.a();
        String resultNum = String.valueOf(resultValue);
        StringBuilder buffer = new StringBuilder(14);
        for (int i = 13 - resultNum.length(); i > 0; i--) {
            buffer.append('0');
        }
        buffer.append(resultNum);

        int checkDigit = 0;
        for (int i = 0; i < 13; i++) {
            int digit = buffer.charAt(i) - '0';
            // Weights alternate 3,1,3,… from the first digit.
            checkDigit += (i & 0x01) == 0 ? 3 * digit : digit;
        }
        // A sum of 87 gives 3; a sum of 90 gives 10, which becomes 0.
        checkDigit = 10 - (checkDigit % 10);
        if (checkDigit == 10) {
            checkDigit = 0;
        }

        buffer.append(checkDigit);

        p[] leftPoints = leftPair.c().c();
        p[] rightPoints = rightPair.c().c();
        return new n(
                buffer.toString(),
                null,
                new p[] { leftPoints[0], leftPoints[1], rightPoints[0], rightPoints[1], },
                com.google.a.a_2.RSS_14);
    }

    private static void a(Collection<d> possibleValues, d pair) {
        if (pair == null) {
            return;
        }
        boolean found = false;
        for (d other : possibleValues) {
            // Pairs are the same when their values are equal; a repeat bumps the known pair's
            // count instead of being added.
            if (other.a() == pair.a()) {
                other.e();
                found = true;
                break;
            }
        }
        if (!found) {
            possibleValues.add(pair);
        }
    }

    private c a(com.google.a.b.a_2 row, int rowOffset, boolean right, int[] startEnd)
            throws j {
        boolean firstIsBlack = row.a(startEnd[0]);
        int firstElementStart = startEnd[0] - 1;
        // Locate first bar
        while (firstElementStart >= 0 && firstIsBlack ^ row.a(firstElementStart)) {
            firstElementStart--;
        }
        firstElementStart++;
        int firstCounter = startEnd[0] - firstElementStart;
        // Make 'counters' hold 1-4
        int[] counters = b();
        // The shift drops the last count, so the element found above comes first.
        System.arraycopy(counters, 0, counters, 1, counters.length-1);
        counters[0] = firstCounter;
        int value = a(counters, g);

        int start = firstElementStart;
        int end = startEnd[1];
        if (right) {
            // row is actually reversed
            start = row.a() - 1 - start;
            end = row.a() - 1 - end;
        }
        return new c(
                value,
                new int[] { firstElementStart, startEnd[1] },
                start,
                end,
                rowOffset);
    }

    /**
     * @param row row of black/white values to search
     * @param rowOffset position to start searching from
     * @param right whether the search starts on a white pixel
     * @return start/end horizontal offset of guard pattern, as an array of two ints
     * @throws j if pattern is not found
     */
    private int[] a(com.google.a.b.a_2 row,
                    int rowOffset,
                    boolean right) throws j {
        int[] counters = b();
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int width = row.a();
        boolean isWhite = false;
        while (rowOffset < width) {
            isWhite = !row.a(rowOffset);
            // Skips ahead to the first pixel of the expected color.
            if (right == isWhite) { // Will encounter white first when searching right finder pattern
                break;
            }
            rowOffset++;
        }

        int counterPosition = 0;
        int patternStart = rowOffset;
        for (int x = rowOffset; x < width; x++) {
            boolean pixel = row.a(x);
            if (pixel ^ isWhite) {
                counters[counterPosition]++;
            } else {
                // After four elements with no match, the window slides by two elements so the
                // colors stay aligned, and patternStart moves past the two dropped widths.
                if (counterPosition == 3) {
                    if (a(counters)) {
                        return new int[] { patternStart, x };
                    }
                    patternStart += counters[0] + counters[1];
                    counters[0] = counters[2];
                    counters[1] = counters[3];
                    counters[2] = 0;
                    counters[3] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // Thrown when the row ends without a match.
        throw j.a();
    }


}
