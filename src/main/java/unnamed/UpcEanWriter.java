/*
 * Encodes digit strings as module arrays for EAN-13 (mode 0), EAN-8 (mode 1) or UPC-E (any other
 * mode). Each branch first settles the length by verifying or appending a check digit, and rejects
 * non-digits. It then writes the start guard, the digit patterns, any middle guard and the end
 * guard in that order. Each appendPattern call returns the width it wrote, so the next write
 * starts right after it. getSupportedFormats reports the single format for the same mode.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.UPCEReader;

public final class UpcEanWriter extends LinearBarcodeWriter {
    @Override
    public final Set getSupportedFormats() {
        switch (this.mode) {
            default: {
                return Collections.singleton(BarcodeFormat.UPC_E);
            }
            case 1: {
                return Collections.singleton(BarcodeFormat.EAN_8);
            }
            case 0: {
                return Collections.singleton(BarcodeFormat.EAN_13);
            }
        }
    }
    
    @Override
    public final boolean[] encode(String s) {
        switch (this.mode) {
            default: {
                // UPC-E input is a number system, six data digits and a check digit. An 8-digit
                // string is checked against its UPC-A expansion; a 7-digit string gets that
                // expansion's check digit appended.
                int length = s.length();
                if (length == 8) {
                    try {
                        if (!UpcEanSupport.hasValidChecksum(UPCEReader.convertUPCEtoUPCA(s))) {
                            throw new IllegalArgumentException("Contents do not pass checksum");
                        }
                    }
                    catch (final InvalidContentsException e) {
                        throw new IllegalArgumentException("Illegal contents");
                    }
                }
                else {
                    if (length != 7) {
                        throw new IllegalArgumentException(Strings.appendNumber("Requested contents should be 7 or 8 digits long, but got ", length));
                    }
                    try {
                        final int checksum = UpcEanSupport.computeChecksum(UPCEReader.convertUPCEtoUPCA(s));
                        // The computed checksum is appended as decimal text.
                        s += checksum;
                    }
                    catch (final InvalidContentsException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
                // Rejects any non-digit before characters are used as pattern indexes.
                PatternWriter.checkDigits(s);
                final int numberSystem = Character.digit(s.charAt(0), 10);
                if (numberSystem != 0 && numberSystem != 1) {
                    throw new IllegalArgumentException("Number system must be 0 or 1");
                }
                // The check digit at index 7 and the number system together choose the parity bit
                // mask for the six data digits.
                final int checkDigit = Character.digit(s.charAt(7), 10);
                final int parities = UpcEanParities.NUMBER_SYSTEM_PARITIES[numberSystem][checkDigit];
                // 51 modules: a 3-module start guard, six 7-module digits and a 6-module UPC-E end
                // guard.
                final boolean[] result = new boolean[51];
                int offset = PatternWriter.appendPattern(result, 0, UpcEanSupport.START_END_PATTERN, true);
                for (int i = 1; i <= 6; ++i) {
                    int digit = Character.digit(s.charAt(i), 10);
                    // Bit 6 - i of the mask belongs to digit i, so digit 1 reads bit 5 and digit 6
                    // reads bit 0. A set bit adds 10 to pick the other parity's pattern from the
                    // same table.
                    if ((parities >> 6 - i & 0x1) == 0x1) {
                        digit += 10;
                    }
                    offset += PatternWriter.appendPattern(result, offset, UpcEanSupport.DIGIT_PARITY_PATTERNS[digit], false);
                }
                PatternWriter.appendPattern(result, offset, UpcEanSupport.UPC_E_END_PATTERN, false);
                return result;
            }
            case 1: {
                // EAN-8 verifies the check digit of an 8-digit string, or appends one to 7 digits;
                // unlike UPC-E there is no expansion step.
                int length = s.length();
                if (length == 8) {
                    try {
                        if (!UpcEanSupport.hasValidChecksum(s)) {
                            throw new IllegalArgumentException("Contents do not pass checksum");
                        }
                    }
                    catch (final InvalidContentsException e) {
                        throw new IllegalArgumentException("Illegal contents");
                    }
                }
                else {
                    if (length != 7) {
                        throw new IllegalArgumentException(Strings.appendNumber("Requested contents should be 7 or 8 digits long, but got ", length));
                    }
                    try {
                        final int checksum = UpcEanSupport.computeChecksum(s);
                        s += checksum;
                    }
                    catch (final InvalidContentsException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
                PatternWriter.checkDigits(s);
                // 67 modules: 3 start, four 7-module digits, 5 middle, four more digits and 3 end.
                final boolean[] result = new boolean[67];
                int offset = PatternWriter.appendPattern(result, 0, UpcEanSupport.START_END_PATTERN, true);
                // The left four digits pass false as appendPattern's last argument and the right
                // four pass true; this is the only difference between the two halves.
                for (int i = 0; i <= 3; ++i) {
                    offset += PatternWriter.appendPattern(result, offset, UpcEanSupport.DIGIT_PATTERNS[Character.digit(s.charAt(i), 10)], false);
                }
                // The middle guard's width is added to offset to give the start of the right half.
                int position = PatternWriter.appendPattern(result, offset, UpcEanSupport.MIDDLE_PATTERN, false) + offset;
                for (int i = 4; i <= 7; ++i) {
                    position += PatternWriter.appendPattern(result, position, UpcEanSupport.DIGIT_PATTERNS[Character.digit(s.charAt(i), 10)], true);
                }
                PatternWriter.appendPattern(result, position, UpcEanSupport.START_END_PATTERN, true);
                return result;
            }
            case 0: {
                int length = s.length();
                // EAN-13 takes 12 digits and appends the computed check digit, or 13 digits whose
                // last digit must pass the checksum; any other length fails.
                if (length == 12) {
                    try {
                        final int checksum = UpcEanSupport.computeChecksum(s);
                        s += checksum;
                    }
                    catch (final InvalidContentsException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
                else {
                    if (length != 13) {
                        throw new IllegalArgumentException(Strings.appendNumber("Requested contents should be 12 or 13 digits long, but got ", length));
                    }
                    try {
                        if (!UpcEanSupport.hasValidChecksum(s)) {
                            throw new IllegalArgumentException("Contents do not pass checksum");
                        }
                    }
                    catch (final InvalidContentsException e) {
                        throw new IllegalArgumentException("Illegal contents");
                    }
                }
                PatternWriter.checkDigits(s);
                final int firstDigit = Character.digit(s.charAt(0), 10);
                // The first digit is never drawn as its own pattern. It only selects which of the
                // next six digits use the second parity set, through the same bit rule as UPC-E.
                final int parities = UpcEanParities.FIRST_DIGIT_PARITIES[firstDigit];
                // 95 modules: 3 start, six 7-module digits, 5 middle, six more digits and 3 end.
                // For example, the left half ends at 3 + 42 = 45 and the right half starts at 50.
                boolean[] result = new boolean[95];
                int offset = PatternWriter.appendPattern(result, 0, UpcEanSupport.START_END_PATTERN, true);
                for (int i = 1; i <= 6; ++i) {
                    int digit = Character.digit(s.charAt(i), 10);
                    if ((parities >> 6 - i & 0x1) == 0x1) {
                        digit += 10;
                    }
                    offset += PatternWriter.appendPattern(result, offset, UpcEanSupport.DIGIT_PARITY_PATTERNS[digit], false);
                }
                int position = PatternWriter.appendPattern(result, offset, UpcEanSupport.MIDDLE_PATTERN, false) + offset;
                // Right-half digits always use DIGIT_PATTERNS with true as the last argument, so
                // no parity choice applies there.
                for (int i = 7; i <= 12; ++i) {
                    position += PatternWriter.appendPattern(result, position, UpcEanSupport.DIGIT_PATTERNS[Character.digit(s.charAt(i), 10)], true);
                }
                PatternWriter.appendPattern(result, position, UpcEanSupport.START_END_PATTERN, true);
                return result;
            }
        }
    }
    
    /**
     * Mode 0 selects EAN-13, 1 selects EAN-8 and any other value selects UPC-E, in both
     * getSupportedFormats and encode.
     */
    public UpcEanWriter(final int mode) {
        this.mode = mode;
    }
    
    public final int mode;
}
