package com.google.a.e.a;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

/**
 * The smallest form of ZXing's package-private RSS pair that the RSS-14 reader beside it needs:
 * a data character, the finder pattern it was read next to, and how many rows it was seen in.
 */
final class Pair extends DataCharacter {

    private final FinderPattern finderPattern;
    private int count = 1;

    Pair(int value, int checksumPortion, FinderPattern finderPattern) {
        super(value, checksumPortion);
        this.finderPattern = finderPattern;
    }

    FinderPattern getFinderPattern() {
        return finderPattern;
    }

    int getCount() {
        return count;
    }

    void incrementCount() {
        count++;
    }
}
