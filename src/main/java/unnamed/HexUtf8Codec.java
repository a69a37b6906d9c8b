/*
 * Hex and UTF-8 helpers built on okio: a lowercase hex digit table, a parser from one hex
 * character to its value, a writer of a ByteString slice into a Buffer, and countUtf8Chars.
 * countUtf8Chars walks UTF-8 bytes to find how many UTF-16 chars a prefix of code points needs.
 * hexCharToInt and utf8ValidCharCount only delegate. The walk decodes one sequence at a time,
 * checking continuation bytes, overlong forms, surrogates and range, and stops as soon as the
 * requested count is reached or bad input turns up.
 */
package unnamed;

import kotlin.Unit;
import okio.Buffer;
import okio.ByteString;

public abstract class HexUtf8Codec {
    /**
     * Index n holds the lowercase digit for value n, so hexDigits[11] is 'b'.
     */
    public static final char[] hexDigits;

    static {
        char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        hexDigits = chars;
    }

    public static final char[] getHexDigits() {
        return hexDigits;
    }

    public static final int hexCharToInt(char c) {
        // Same result and exceptions as parseHexDigit.
        return parseHexDigit(c);
    }

    public static final int utf8ValidCharCount(byte[] bytes, int i) {
        // Passes the same code-point limit on to countUtf8Chars.
        return countUtf8Chars(bytes, i);
    }

    // UTF-16 length of the first i code points of the UTF-8 bytes; -1 on control
    // characters other than CR/LF, on U+FFFD or on malformed input before that point.
    public static final int countUtf8Chars(byte[] bytes, int i) {
        int length = bytes.length;
        int index = 0;
        // charCount sums UTF-16 units and codePoints counts decoded code points. A negative i, or
        // one beyond the input's code points, is never met, so the whole array is scanned.
        // Example: "a", C3 A9, F0 9F 98 80 with i = 3 gives 1 + 1 + 2 = 4, and with i = 2 gives 2.
        int charCount = 0;
        int codePoints = 0;
        while (index < length) {
            byte first = bytes[index];
            // Non-negative bytes are one-byte ASCII sequences.
            if (first >= 0) {
                int nextCodePoints = codePoints + 1;
                // Once i code points are counted, the branch falls through to the break after the
                // if, which returns charCount.
                if (codePoints != i) {
                    // Rejects bytes 0–31 other than LF (10) and CR (13), and DEL (127).
                    if (first != 10 && first != 13 && (first >= 0 && first < 32 || 127 <= first && first < 160) || first == 65533) {
                        return -1;
                    }
                    charCount += first < 65536 ? 1 : 2;
                    index++;
                    // consume the rest of an ASCII run
                    while (true) {
                        // codePoints is updated at the top of each pass, so the test against i
                        // below already counts the byte consumed before it.
                        codePoints = nextCodePoints;
                        if (index >= length) {
                            break;
                        }
                        byte next = bytes[index];
                        if (next < 0) {
                            // A negative byte starts a multi-byte sequence, so the run ends and
                            // the outer loop decodes it.
                            break;
                        }
                        index++;
                        nextCodePoints = codePoints + 1;
                        if (codePoints == i) {
                            return charCount;
                        }
                        if (next != 10 && next != 13 && (next >= 0 && next < 32 || 127 <= next && next < 160) || next == 65533) {
                            return -1;
                        }
                        charCount += next < 65536 ? 1 : 2;
                    }
                    continue;
                }
            } else {
                // This is an arithmetic shift of the signed byte: first >> 5 == -2 only for lead
                // bytes 0xC0–0xDF, which are the two-byte case handled after this block.
                if (first >> 5 != -2) {
                    int nextCodePoints;
                    // first >> 4 == -2 selects three-byte leads 0xE0–0xEF.
                    if (first >> 4 == -2) {
                        int lastIndex = index + 2;
                        // Fewer than three bytes remain. On every malformed sequence the count
                        // already reached is returned if codePoints equals i, and -1 only when
                        // more code points were still wanted.
                        if (length <= lastIndex) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte second = bytes[index + 1];
                        // (b & 0xc0) == 128 holds only for continuation bytes of the form
                        // 10xxxxxx.
                        if ((second & 0xc0) != 128) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte third = bytes[lastIndex];
                        if ((third & 0xc0) != 128) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        // The XOR with the constant strips the sign-extended high bits and the
                        // marker bits in one step; E2 82 AC gives 0x20AC.
                        int codePoint = first << 12 ^ (third ^ 0xfffe1f80 ^ second << 6);
                        // Values below 0x800 fit in two bytes, so a three-byte form is overlong.
                        if (codePoint < 2048) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        // 0xD800–0xDFFF are UTF-16 surrogates, not valid code points.
                        if (55296 <= codePoint && codePoint < 57344) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        nextCodePoints = codePoints + 1;
                        // The character at position i is not added, so charCount covers only the
                        // first i.
                        if (codePoints == i) {
                            return charCount;
                        }
                        if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160) || codePoint == 65533) {
                            return -1;
                        }
                        // Three-byte values are all below 0x10000, so each adds one char.
                        charCount += codePoint < 65536 ? 1 : 2;
                        Unit unit = Unit.INSTANCE;
                        index += 3;
                    } else {
                        // first >> 3 == -2 selects four-byte leads 0xF0–0xF7. Other bytes reaching
                        // here are stray continuation bytes or 0xF8–0xFF.
                        if (first >> 3 != -2) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        int lastIndex = index + 3;
                        if (length <= lastIndex) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte second = bytes[index + 1];
                        if ((second & 0xc0) != 128) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte third = bytes[index + 2];
                        if ((third & 0xc0) != 128) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        byte fourth = bytes[lastIndex];
                        if ((fourth & 0xc0) != 128) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        // Decoded the same way for four bytes; F0 9F 98 80 gives 0x1F600.
                        int codePoint = first << 18 ^ (fourth ^ 0x381f80 ^ third << 6 ^ second << 12);
                        // Values above U+10FFFF lie outside Unicode.
                        if (codePoint > 1114111) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        if (55296 <= codePoint && codePoint < 57344) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        // Values below 0x10000 would fit in three bytes, so this form is overlong.
                        if (codePoint < 65536) {
                            if (codePoints == i) {
                                return charCount;
                            }
                            return -1;
                        }
                        nextCodePoints = codePoints + 1;
                        if (codePoints == i) {
                            return charCount;
                        }
                        if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160) || codePoint == 65533) {
                            return -1;
                        }
                        // Four-byte values are at least 0x10000 and need a surrogate pair, so two
                        // chars are added.
                        charCount += codePoint < 65536 ? 1 : 2;
                        Unit unit = Unit.INSTANCE;
                        index += 4;
                    }
                    codePoints = nextCodePoints;
                    continue;
                }
                // Two-byte sequence: a missing second byte is malformed unless the limit is
                // already reached.
                int secondIndex = index + 1;
                if (length <= secondIndex) {
                    if (codePoints != i) {
                        return -1;
                    }
                } else {
                    byte second = bytes[secondIndex];
                    if ((second & 0xc0) == 128) {
                        // For example, C3 A9 gives 0xE9.
                        int codePoint = first << 6 ^ (second ^ 0xf80);
                        // Values below 0x80 are overlong two-byte forms of ASCII.
                        if (codePoint < 128) {
                            if (codePoints != i) {
                                return -1;
                            }
                        } else {
                            int nextCodePoints = codePoints + 1;
                            if (codePoints != i) {
                                if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160) || codePoint == 65533) {
                                    return -1;
                                }
                                charCount += codePoint < 65536 ? 1 : 2;
                                Unit unit = Unit.INSTANCE;
                                index += 2;
                                codePoints = nextCodePoints;
                                continue;
                            }
                        }
                    } else if (codePoints != i) {
                        return -1;
                    }
                }
            }
            // Reached only when codePoints equals i at a lead byte, ending the scan with the count
            // so far.
            break;
        }

        return charCount;
    }

    public static final void writeBytes(ByteString buffer, Buffer bufferedSink, int i, int i2) {
        // Writes i2 bytes of the ByteString's data, starting at offset i, into the buffer.
        bufferedSink.write(buffer.getData$okio(), i, i2);
    }

    public static final int parseHexDigit(char c) {
        // ':' follows '9' and 'g' follows 'f', so these are exclusive upper bounds; for example,
        // 'B' gives 11.
        if ('0' <= c && c < ':') {
            return c - '0';
        }

        if ('a' <= c && c < 'g') {
            return (c - 'a') + 10;
        }

        if (!('A' <= c && c < 'G')) {
            // Anything other than 0–9, a–f or A–F throws, with the character in the message.
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }

        return (c - 'A') + 10;
    }
}
