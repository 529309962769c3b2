/*
 * Decodes RSS-14 barcodes one row at a time. decodeRow looks for a left pair in the row and, after
 * reversing the row, for a right pair; each pair is built from a finder pattern and the outside
 * and inside data characters beside it. Pairs collect in two lists that last across calls, and
 * each keeps a count of how many rows produced its value. A result is built only when a left pair
 * and a right pair, each seen in at least two rows, pass checkChecksum. decodeDataCharacter fills
 * the odd and even count arrays, and adjustOddEvenCounts reads them back through the same getters
 * and corrects them.
 */
package com.google.zxing.oned.rss;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.detector.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>A reader that can decode RSS-14 barcodes.</p>
 *
 */
public final class RSS14Reader extends AbstractRSSReader {

    // Multiplier of the odd value of an outside character, by group
    private static final int[] OUTSIDE_EVEN_TOTAL_SUBSET = { 1, 10, 34, 70, 126 };
    // Multiplier of the even value of an inside character, by group
    private static final int[] INSIDE_ODD_TOTAL_SUBSET = { 4, 20, 48, 81 };
    // Value offset of an outside character, by group
    private static final int[] OUTSIDE_GSUM = { 0, 161, 961, 2015, 2715 };
    // Value offset of an inside character, by group
    private static final int[] INSIDE_GSUM = { 0, 336, 1036, 1516 };
    // Widest odd element of an outside character, by group
    private static final int[] OUTSIDE_ODD_WIDEST = { 8, 6, 4, 3, 1 };
    // Widest odd element of an inside character, by group
    private static final int[] INSIDE_ODD_WIDEST = { 2, 4, 6, 8 };
    // Finder pattern element widths
    private static final int[][] FINDER_PATTERNS = {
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
     * possibleLeftPairs holds pairs from the left search and possibleRightPairs pairs from the right
     * search. They build up across rows until reset() clears them.
     */
    private final List<Pair> possibleLeftPairs;
    private final List<Pair> possibleRightPairs;

    /**
     * Both lists start empty and live as long as the reader, so candidates from every row add up
     * until reset() runs.
     */
    public RSS14Reader() {
        possibleLeftPairs = new ArrayList<Pair>();
        possibleRightPairs = new ArrayList<Pair>();
    }

    @Override
    public Result decodeRow(int rowNumber,
               BitArray row,
               Map<DecodeHintType,?> hints) throws NotFoundException {

        // Each search starts at offset 0. A failed search yields null, which addOrTally ignores,
        // so one row can add to one list, to both or to neither.
        Pair oddPair = decodePair(row, false, rowNumber, hints);
        addOrTally(possibleLeftPairs, oddPair);
        // row.reverse() runs after each search, an even number of times in all; the right search treats
        // the row as reversed.
        row.reverse();
        // With right set, findFinderPattern starts on the first white pixel of the reversed row,
        // and parseFoundFinderPattern maps the positions back to unreversed row coordinates.
        Pair evenPair = decodePair(row, true, rowNumber, hints);
        addOrTally(possibleRightPairs, evenPair);
        row.reverse();

        // A result is only returned for pairs seen more than once in each scan direction.
        for (Pair oddPairTotal : possibleLeftPairs) {
            // addOrTally adds a new pair or bumps the count of a known one. A count above 1
            // means the same value was found in at least two rows.
            if (oddPairTotal.getCount() > 1) {
                for (Pair evenScanTotal : possibleRightPairs) {
                    if (evenScanTotal.getCount() > 1) {
                        // Every counted left candidate is tried against every counted right
                        // candidate in insertion order, and the first combination whose checksum
                        // matches is returned.
                        if (checkChecksum(oddPairTotal, evenScanTotal)) {
                            return constructResult(oddPairTotal, evenScanTotal);
                        }
                    }
                }
            }
        }

        // Unmatched pairs stay in possibleLeftPairs and possibleRightPairs, so later rows can still
        // complete them.
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public void reset() {
        possibleLeftPairs.clear();
        possibleRightPairs.clear();
    }

    /**
     * Returns null instead of throwing when the finder pattern or either data character can't be
     * read, so a failure on one side doesn't stop the search on the other side in decodeRow.
     */
    private Pair decodePair(BitArray row, boolean right, int rowNumber, Map<DecodeHintType,?> hints) {
        Pair pair = null;
        try {

            int[] startEnd = findFinderPattern(row, 0, right);
            FinderPattern pattern = parseFoundFinderPattern(row, rowNumber, right, startEnd);

            ResultPointCallback resultPointCallback = hints == null ? null :
                    (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

            if (resultPointCallback != null) {
                // This is the midpoint of the found span: startEnd {40, 60} gives 50, and on a
                // reversed row of size 200 that becomes 199 - 50 = 149.
                float center = (startEnd[0] + startEnd[1]) / 2.0f;
                if (right) {
                    // row is actually reversed
                    center = row.getSize() - 1 - center;
                }
                resultPointCallback.foundPossibleResultPoint(new ResultPoint(center, rowNumber));
            }

            // The outside character is read backwards from the finder pattern start, and the
            // inside character forwards from just past its end.
            DataCharacter outside = decodeDataCharacter(row, pattern, true);
            DataCharacter inside = decodeDataCharacter(row, pattern, false);

            // Combines the two characters. For example, outside 2 and inside 100 give 1597*2 + 100
            // = 3294, and the checksum portions combine as outside + 4*inside.
            pair = new Pair(1597 * outside.getValue() + inside.getValue(),
                            outside.getChecksumPortion() + 4 * inside.getChecksumPortion(),
                            pattern);

        } catch (NotFoundException ignored) {
        }
        return pair;
    }

    private DataCharacter decodeDataCharacter(BitArray row,
                FinderPattern pattern,
                boolean outsideChar) throws NotFoundException {

        // The eight widths are zeroed first because the array comes from a getter and may still
        // hold widths from an earlier read.
        int[] counters = getDataCharacterCounters();
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        counters[4] = 0;
        counters[5] = 0;
        counters[6] = 0;
        counters[7] = 0;

        if (outsideChar) {
            recordPatternInReverse(row, pattern.getStartEnd()[0], counters);
        } else {
            // The inside character is read forwards, and the swap below mirrors its eight widths
            // so they run in the opposite order.
            recordPattern(row, pattern.getStartEnd()[1] + 1, counters);
            // reverse it
            for (int i = 0, j = counters.length-1; i < j; i++, j--) {
                int temp = counters[i];
                counters[i] = counters[j];
                counters[j] = temp;
            }
        }

        // elementWidth is the pixel width of one module. For example, an outside character whose
        // widths sum to 48 px gives 48/16 = 3 px per module.
        int numModules = outsideChar ? 16 : 15;
        float elementWidth = (float) MathUtils.sum(counters) / (float) numModules;

        int[] oddCounts = getOddCounts();
        int[] evenCounts = getEvenCounts();
        float[] oddRoundingErrors = getOddRoundingErrors();
        float[] evenRoundingErrors = getEvenRoundingErrors();

        for (int i = 0; i < counters.length; i++) {
            float value = counters[i] / elementWidth;
            // Each width is rounded to whole modules and clamped to 1..8. For example, 7.4 px at 3
            // px per module gives value 2.47, count 2 and rounding error 0.47. Even indexes go to
            // oddCounts and odd indexes to evenCounts, in slots 0 to 3.
            int count = (int) (0.5f + value);
            if (count <= 0) {
                count = 1;
            } else if (count > 8) {
                count = 8;
            }
            int offset = i / 2;
            if ((i & 0x01) == 0) {
                oddCounts[offset] = count;
                oddRoundingErrors[offset] = value - count;
            } else {
                evenCounts[offset] = count;
                evenRoundingErrors[offset] = value - count;
            }
        }

        // May shift the counts to meet the module total and parity rules, passing the rounding
        // errors along; it throws when no fix is allowed.
        adjustOddEvenCounts(outsideChar, numModules);

        int oddSum = 0;
        int oddChecksumPortion = 0;
        // Reads the counts from last to first as base-9 digits while summing them. For example,
        // {1,2,3,4} gives ((4*9+3)*9+2)*9+1 = 3178 and a sum of 10.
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
            // An outside character needs an even odd-sum from 4 to 12, which gives group
            // (12-oddSum)/2 in 0..4. For example, oddSum 8 gives group 2, so the widest odd
            // element is 4 and the widest even element is 9-4 = 5.
            if ((oddSum & 0x01) != 0 || oddSum > 12 || oddSum < 4) {
                throw NotFoundException.getNotFoundInstance();
            }
            int group = (12 - oddSum) / 2;
            int oddWidest = OUTSIDE_ODD_WIDEST[group];
            int evenWidest = 9 - oddWidest;
            int vOdd = RSSUtils.getRSSvalue(oddCounts, oddWidest, false);
            int vEven = RSSUtils.getRSSvalue(evenCounts, evenWidest, true);
            int gSum = OUTSIDE_GSUM[group];
            int tEven = OUTSIDE_EVEN_TOTAL_SUBSET[group];
            // For example, group 2 with vOdd 3 and vEven 7 gives 34*3 + 7 + 961 = 1070.
            return new DataCharacter(tEven * vOdd + vEven + gSum, checksumPortion);
        } else {
            // An inside character checks the even sum instead: it must be even and from 4 to 10,
            // and the group is (10-evenSum)/2 in 0..3. For example, evenSum 6 gives group 2,
            // widest odd 6 and widest even 3.
            if ((evenSum & 0x01) != 0 || evenSum > 10 || evenSum < 4) {
                throw NotFoundException.getNotFoundInstance();
            }
            int group = (10 - evenSum) / 2;
            int oddWidest = INSIDE_ODD_WIDEST[group];
            int evenWidest = 9 - oddWidest;
            int vOdd = RSSUtils.getRSSvalue(oddCounts, oddWidest, true);
            int vEven = RSSUtils.getRSSvalue(evenCounts, evenWidest, false);
            int gSum = INSIDE_GSUM[group];
            int tOdd = INSIDE_ODD_TOTAL_SUBSET[group];
            // Here the even value is the one scaled. For example, group 1 with vEven 2 and vOdd 5
            // gives 20*2 + 5 + 336 = 381.
            return new DataCharacter(tOdd * vEven + vOdd + gSum, checksumPortion);
        }
    }

    /**
     * Corrects the rounded counts in place so their total equals numModules and each sum has the
     * parity its character needs. It throws when the mismatch or the parities leave no allowed
     * fix.
     */
    private void adjustOddEvenCounts(boolean outsideChar, int numModules) throws NotFoundException {

        int oddSum = MathUtils.sum(getOddCounts());
        int evenSum = MathUtils.sum(getEvenCounts());

        boolean incrementOdd = false;
        boolean decrementOdd = false;

        // The range limits come first: an outside character keeps both sums in 4..12, and an
        // inside character keeps the odd sum in 5..11 and the even sum in 4..10.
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

        // mismatch is the module total minus the expected count. For example, odd 9 plus even 8 on
        // an outside character gives 17-16 = 1; odd 9 has bad parity and even 8 is fine, so the
        // odd side is decremented.
        int mismatch = oddSum + evenSum - numModules;
        // An outside character needs an even odd-sum and an inside character an odd odd-sum; both
        // need an even even-sum.
        boolean oddParityBad = (oddSum & 0x01) == (outsideChar ? 1 : 0);
        boolean evenParityBad = (evenSum & 0x01) == 1;

        if (mismatch == 1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                decrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                decrementEven = true;
            }
        } else if (mismatch == -1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                incrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
                }
                incrementEven = true;
            }
        } else if (mismatch == 0) {
            // When the total is right but both parities are bad, a module moves from the larger
            // sum to the smaller. For example, outside odd 7 and even 9 set incrementOdd and
            // decrementEven, aiming at 8 and 8.
            if (oddParityBad) {
                if (!evenParityBad) {
                    throw NotFoundException.getNotFoundInstance();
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
                    throw NotFoundException.getNotFoundInstance();
                }
                // Nothing to do!
            }
        } else {
            // A total that is off by two or more modules is rejected outright.
            throw NotFoundException.getNotFoundInstance();
        }

        // The range limits and the mismatch fix can ask for opposite changes on one side. That
        // conflict throws instead of cancelling out.
        if (incrementOdd) {
            if (decrementOdd) {
                throw NotFoundException.getNotFoundInstance();
            }
            increment(getOddCounts(), getOddRoundingErrors());
        }
        if (decrementOdd) {
            decrement(getOddCounts(), getOddRoundingErrors());
        }
        if (incrementEven) {
            if (decrementEven) {
                throw NotFoundException.getNotFoundInstance();
            }
            increment(getEvenCounts(), getEvenRoundingErrors());
        }
        if (decrementEven) {
            decrement(getEvenCounts(), getEvenRoundingErrors());
        }
    }

    /**
     * For example, portions 10 and 5 give (10 + 16*5) % 79 = 11. Finder values 1 and 0 give
     * modValue 9, which is above 8 and drops to 8, so this pair would fail.
     */
    private static boolean checkChecksum(Pair oddPair, Pair evenPair) {
        int checksumPortion = oddPair.getChecksumPortion() + 16 * evenPair.getChecksumPortion();
        int leftFP = oddPair.getFinderPattern().getValue();
        int rightFP = evenPair.getFinderPattern().getValue();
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

    private static Result constructResult(Pair leftPair, Pair rightPair) {
        // Produces 13 digits, zero-padded on the left, plus a check digit. For example, left 0 and
        // right 12 give "0000000000012".
        long resultValue = 4537077L * leftPair.getValue() + rightPair.getValue();
        String resultNum = String.valueOf(resultValue);
        StringBuilder buffer = new StringBuilder(14);
        for (int i = 13 - resultNum.length(); i > 0; i--) {
            buffer.append('0');
        }
        buffer.append(resultNum);

        int checkDigit = 0;
        // Digits at even indexes count three times. For "0000000000012" the sum is 1 + 3*2 = 7, so
        // the check digit is 10-7 = 3, giving "00000000000123". A sum ending in 0 gives check
        // digit 0.
        for (int i = 0; i < 13; i++) {
            int digit = buffer.charAt(i) - '0';
            checkDigit += (i & 0x01) == 0 ? 3 * digit : digit;
        }
        checkDigit = 10 - (checkDigit % 10);
        if (checkDigit == 10) {
            checkDigit = 0;
        }

        buffer.append(checkDigit);

        ResultPoint[] leftPoints = leftPair.getFinderPattern().getResultPoints();
        ResultPoint[] rightPoints = rightPair.getFinderPattern().getResultPoints();
        // The four points are the two points of the left finder pattern followed by the two of the
        // right one.
        return new Result(
                buffer.toString(),
                null,
                new ResultPoint[] { leftPoints[0], leftPoints[1], rightPoints[0], rightPoints[1], },
                BarcodeFormat.RSS_14);
    }

    /**
     * Matching is by value only. A repeat bumps the stored pair's count and drops the new object,
     * so the first finder pattern seen for a value is the one kept.
     */
    private static void addOrTally(Collection<Pair> possibleValues, Pair pair) {
        if (pair == null) {
            return;
        }
        boolean found = false;
        for (Pair other : possibleValues) {
            if (other.getValue() == pair.getValue()) {
                other.incrementCount();
                found = true;
                break;
            }
        }
        if (!found) {
            possibleValues.add(pair);
        }
    }

    private FinderPattern parseFoundFinderPattern(BitArray row, int rowOffset, boolean right, int[] startEnd)
            throws NotFoundException {
        // The loop walks left across the element just before the found span, whose colour is the
        // opposite of the pixel at startEnd[0]. For example, with start 20 and opposite-coloured
        // pixels 17..19, firstElementStart ends at 17 and firstCounter is 3.
        boolean firstIsBlack = row.get(startEnd[0]);
        int firstElementStart = startEnd[0] - 1;
        // Locate first bar
        while (firstElementStart >= 0 && firstIsBlack ^ row.get(firstElementStart)) {
            firstElementStart--;
        }
        firstElementStart++;
        int firstCounter = startEnd[0] - firstElementStart;
        // Make 'counters' hold 1-4
        int[] counters = getDecodeFinderCounters();
        // The found widths shift one place right so the newly measured width leads before the
        // match against FINDER_PATTERNS.
        System.arraycopy(counters, 0, counters, 1, counters.length-1);
        counters[0] = firstCounter;
        int value = parseFinderValue(counters, FINDER_PATTERNS);

        // For a reversed row of size 200, start 17 and end 60 map to 182 and 139. The startEnd
        // array stored in the pattern keeps reversed-row positions, because decodeDataCharacter
        // reads the same reversed row.
        int start = firstElementStart;
        int end = startEnd[1];
        if (right) {
            // row is actually reversed
            start = row.getSize() - 1 - start;
            end = row.getSize() - 1 - end;
        }
        return new FinderPattern(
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
     * @throws NotFoundException if pattern is not found
     */
    private int[] findFinderPattern(BitArray row,
                    int rowOffset,
                    boolean right) throws NotFoundException {
        int[] counters = getDecodeFinderCounters();
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int width = row.getSize();
        boolean isWhite = false;
        // Skips to the first pixel of the colour the search needs: black for the left search and
        // white for the right one.
        while (rowOffset < width) {
            isWhite = !row.get(rowOffset);
            if (right == isWhite) { // Will encounter white first when searching right finder pattern
                break;
            }
            rowOffset++;
        }

        int counterPosition = 0;
        int patternStart = rowOffset;
        // A window of four widths slides along the row. When it fails the test, it drops its first
        // two widths and advances patternStart past them, so each window starts on the same
        // colour.
        for (int x = rowOffset; x < width; x++) {
            boolean pixel = row.get(x);
            if (pixel ^ isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == 3) {
                    if (isFinderPattern(counters)) {
                        // The end is the first pixel past the fourth element.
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
        // Reached when the row ends before a fourth element closes, so a pattern that runs into
        // the row end is never tested.
        throw NotFoundException.getNotFoundInstance();
    }


}
