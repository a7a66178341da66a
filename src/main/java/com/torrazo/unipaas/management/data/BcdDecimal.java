package com.torrazo.unipaas.management.data;

import com.prirara.java.elemnts.NumberHelper;
import com.prirara.java.elemnts.StringHelper;
import com.torrazo.unipaas.ClientManager;
import com.torrazo.unipaas.UniPaasBridge;
import com.torrazo.unipaas.management.env.LocaleSettings;
import com.torrazo.unipaas.management.gui.Picture;
import com.torrazo.util.Assert;
import com.torrazo.util.DataType;
import com.torrazo.util.DisplayWidth;
import com.torrazo.util.Logger;
import com.torrazo.util.ScaleState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class BcdDecimal {
   public byte[] data = new byte[20];

   protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
   protected char groupSeparator;
   protected char decimalSeparator;
   protected static byte exponentBias = 64;
   protected static byte intTag = (byte) 0xFF;
   protected static byte signMask = (byte) 0x80;

   private int precision;
   private static final short[] crcTable =
      { 0x29, 0xB3, 0x09, 0x28, 0x5D, 0xE0, 0x18, 0x5E, 0x27, 0x6E, 0x46, 0x55, 0xC4, 0x81, 0x50, 0x0B,
        0x7F, 0x2A, 0x57, 0x08, 0xF3, 0x60, 0xAE, 0x99, 0x3D, 0xC0, 0x11, 0x14, 0xEB, 0x07, 0x2F, 0xDE,
        0x35, 0xD8, 0x65, 0x70, 0x2C, 0x8B, 0x6D, 0xE9, 0x6C, 0x39, 0xF0, 0xE5, 0xA0, 0xDB, 0xFB, 0x0F,
        0xDD, 0xF5, 0xEF, 0x68, 0xB6, 0x21, 0x8A, 0x3B, 0xA6, 0xF7, 0x92, 0xBE, 0x1F, 0x7D, 0xBC, 0x72,
        0x61, 0x56, 0x9D, 0x6A, 0x03, 0x8E, 0x42, 0x45, 0x98, 0xB1, 0x74, 0x32, 0x95, 0xF2, 0x90, 0x1C,
        0x1D, 0x5F, 0x25, 0x02, 0x75, 0xF6, 0x41, 0xB7, 0xCE, 0xF1, 0xE6, 0x83, 0x0D, 0x91, 0x3F, 0x62,
        0xC8, 0xB0, 0xE2, 0x05, 0x9E, 0xBD, 0x31, 0x12, 0x36, 0x1E, 0x78, 0xE3, 0x44, 0x30, 0x5B, 0x59,
        0xFC, 0xD2, 0xB9, 0xCB, 0x8C, 0xAB, 0x9B, 0x38, 0xA2, 0xF9, 0xC9, 0x86, 0xF4, 0x43, 0xC5, 0x94,
        0xF8, 0x52, 0x64, 0x22, 0x5A, 0xEC, 0x33, 0xA7, 0xB2, 0xCF, 0xC1, 0xA4, 0xE1, 0xDA, 0x93, 0x4F,
        0x47, 0xD9, 0x97, 0x26, 0xC6, 0xD7, 0xD4, 0x7B, 0x9C, 0x4C, 0x79, 0x71, 0xFD, 0x37, 0xFF, 0x17,
        0x19, 0xE7, 0xBB, 0x15, 0x48, 0xD1, 0x67, 0x51, 0x23, 0x0C, 0x06, 0x7A, 0x4E, 0x20, 0x3C, 0x5C,
        0x0E, 0xCA, 0x53, 0x80, 0xC3, 0x87, 0xDF, 0xD3, 0xB5, 0x54, 0x00, 0x77, 0xAD, 0xA5, 0xEA, 0x2D,
        0xD0, 0x6B, 0x88, 0xC7, 0x7E, 0x8D, 0xA3, 0xB4, 0x63, 0xAC, 0xDC, 0x4B, 0x73, 0xE8, 0x6F, 0xE4,
        0xCC, 0xED, 0x49, 0xFE, 0x3E, 0x69, 0x84, 0x16, 0x24, 0x76, 0x8F, 0xA1, 0x85, 0xA9, 0x0A, 0x34,
        0xBA, 0xB8, 0xAA, 0x4D, 0xCD, 0x89, 0x7C, 0xEE, 0x10, 0x9F, 0xFA, 0xBF, 0x4A, 0x1B, 0x82, 0x04,
        0xC2, 0x01, 0x2E, 0x3A, 0x66, 0x40, 0xA8, 0x96, 0x58, 0xD6, 0xAF, 0xD5, 0x9A, 0x1A, 0x2B, 0x13 };

   public BcdDecimal() {
      loadConfig();
      setZero();
   }

   public BcdDecimal(BcdDecimal other) {
      loadConfig();
      this.data = new byte[other.data.length];
      copyInto(other.data, this.data, 0);
   }

   public BcdDecimal(String text) {
      loadConfig();
      try {
         for (int pos = 0; pos < this.precision; pos++) {
            this.data[pos] = (byte) ((StringHelper
                  .hexCharToInt(text.charAt(pos * 2)) << 4) + StringHelper.hexCharToInt(text.charAt(pos * 2 + 1)));
         }
      }
      catch (Exception exc) {
         UniPaasBridge.logDebug(exc.getMessage());
         this.setZero();
      }
   }

   public BcdDecimal(String value, Picture format, int wantedLength) {
      this();
      parseFormatted(value, format, wantedLength);
   }

   public BcdDecimal(byte[] bytes) {
      this(bytes, 0, bytes.length);
   }

   public BcdDecimal(byte[] bytes, int offset, int length) {
      this();
      short[] mask = new short[bytes.length];
      for (int idx = 0; idx < bytes.length; idx++) {
         mask[idx] = (short) ((bytes[idx] >= 0) ? bytes[idx] : bytes[idx] + 256);
      }
      for (int pos = 0; pos < length; pos++) {
         this.data[pos] = (byte) mask[pos + offset];
      }
   }

   public BcdDecimal(short[] bytes, int offset, int length) {
      this();
      for (int pos = 0; pos < length; pos++) {
         this.data[pos] = (byte) bytes[pos + offset];
      }
   }

   // Internal: convert a signed byte to unsigned value
   protected static int toUnsigned(byte value) {
      int result = value;
      return (result < 0) ? result + 256 : result;
   }

   // Internal: combine two bytes into a 16-bit value (high byte first)
   private static int packPair(int high, int low) {
      return Integer.parseInt(String.valueOf(high << 8 | low));
   }

   // Internal: compare fixed-size digit blocks bytewise
   private static int compareDigits(BcdDecimal x, int xi, BcdDecimal y, int yi, int count) {
      int idx = 0;
      while (idx < count && x.data[xi] == y.data[yi] && xi < 20 && yi < 20) {
         idx++;
         xi++;
         yi++;
      }
      if (idx != count) {
         return (toUnsigned(x.data[xi]) < toUnsigned(y.data[yi])) ? -1 : 1;
      }
      return 0;
   }

   // Internal: compute a 32-bit custom CRC/checksum over bytes
   public static long checksum(byte[] data) {
      short[] acc = { 0, 0, 0, 0 };
      short[] block = Assert.toUnsignedShorts(data);

      for (int i = 0; i < block.length; i++) {
         short s0 = (short) (i & 0xff);
         s0 = (short) (s0 ^ block[i]);
         s0 = (short) (s0 & 0xff);

         short s1 = (short) ((short) ((s0 << 1) & 0xff) | (short) Assert.shiftRight(s0, 7));
         acc[0] = (short) ((acc[0] ^ crcTable[(short) (s1 ^ acc[0]) & 0xff]) & 0xff);

         short s2 = (short) ((short) ((s0 << 2) & 0xff) | (short) Assert.shiftRight(s0, 6));
         acc[1] = (short) ((acc[1] ^ crcTable[(short) (s2 ^ acc[1]) & 0xff]) & 0xff);

         short s3 = (short) ((short) ((s0 << 3) & 0xff) | (short) Assert.shiftRight(s0, 5));
         acc[2] = (short) ((acc[2] ^ crcTable[(short) (s3 ^ acc[2]) & 0xff]) & 0xff);

         short s4 = (short) ((short) Assert.shiftRight(s0, 4) | (short) (s0 << 4 & 0xff));
         acc[3] = (short) ((acc[3] ^ crcTable[(short) (s4 ^ acc[3]) & 0xff]) & 0xff);
      }

      long code = acc[3];
      for (int j = acc.length - 2; j >= 0; j--) {
         code = code << 8 | acc[j];
      }

      return code;
   }

   public static BcdDecimal fromDouble(double value) {
      int width = 8;
      byte[] raw = doubleToBytes(value);
      return fromDoubleBits(width, raw);
   }

   private static BcdDecimal fromDoubleBits(int width, byte[] bytes) {
      int[] unsigned = new int[bytes.length];
      for (int idx = 0; idx < bytes.length; idx++) {
         unsigned[idx] = toUnsigned(bytes[idx]);
      }

      int top = unsigned[width - 1];
      long mantissa;
      long exponentBase;
      long expHigh;

      if (width == 4) {
         expHigh = ((long) (unsigned[2] >> 7)) | ((long) ((unsigned[3] & 0x7f) << 1));
         exponentBase = 150L;
         mantissa = packLong(packPair(0, unsigned[2] | 0x80), packPair(unsigned[1], unsigned[0]));
      }
      else {
         expHigh = (((long) unsigned[7] & 0x7f) << 4) | (((long) unsigned[6]) >> 4);
         exponentBase = 1075L;
         long low = packLong(packPair(0, unsigned[6] & 0xf | 0x10), packPair(unsigned[5], unsigned[4]));
         long high = packLong(packPair(unsigned[3], unsigned[2]), packPair(unsigned[1], unsigned[0]));
         mantissa = high;
         return assemble(low, mantissa, 18, top, exponentBase, expHigh);
      }

      return assemble(0L, mantissa, 18, top, exponentBase, expHigh);
   }

   private static BcdDecimal assemble(long lowBits, long highBits, int digits, int signHint, long shift, long pages) {
      byte[][] pow = {
            { (byte) (exponentBias + 1), 1 },
            { (byte) (exponentBias + 1), 16 },
            { (byte) (exponentBias + 2), 2, 56 },
            { (byte) (exponentBias + 2), 40, 96 },
            { (byte) (exponentBias + 3), 6, 55, 36 },
            { (byte) (exponentBias + 4), 1, 4, 85, 76 },
            { (byte) (exponentBias + 4), 16, 77, 72, 16 },
            { (byte) (exponentBias + 5), 2, 68, 43, 54, 56 },
            { (byte) (exponentBias + 5), 42, 94, 96, 72, 96 },
            { (byte) (exponentBias + 6), 6, 87, 19, 47, 67, 36 },
            { (byte) (exponentBias + 7), 1, 9, 95, 11, 62, 77, 76 },
            { (byte) (exponentBias + 7), 17, 59, 21, 86, 4, 44, 16 },
            { (byte) (exponentBias + 8), 2, 81, 47, 49, 76, 71, 6, 56 },
            { (byte) (exponentBias + 8), 45, 3, 59, 96, 27, 37, 4, 96 },
            { (byte) (exponentBias + 9), 7, 20, 57, 59, 40, 37, 92, 79, 36 }
      };
      byte[][] tiny = {
            { (byte) (exponentBias + 1), 1 },
            { (byte) (exponentBias + 1), 2 },
            { (byte) (exponentBias + 1), 4 },
            { (byte) (exponentBias + 1), 8 }
      };

      BcdDecimal sig1 = new BcdDecimal();
      BcdDecimal sig2 = new BcdDecimal();
      int targetExp = (int) pages;

      if (targetExp == 0) {
         sig2.setZero();
         return sig2;
      }

      sig2.setLong(highBits);
      if (lowBits != 0L) {
         sig1.setLong(lowBits);
         sig2 = add(multiply(sig1, new BcdDecimal(pow[8])), sig2);
      }

      int delta = (int) (targetExp - shift);
      if (delta < 0) {
         int mag = -delta;
         while (mag >= 60) {
            sig2 = divideCore(sig2, new BcdDecimal(pow[14]));
            mag -= 56;
         }
         BcdDecimal chain = multiply(new BcdDecimal(pow[mag >> 2]), new BcdDecimal(tiny[mag & 3]));
         sig2 = divideCore(sig2, chain);
      }
      else if (delta < 60) {
         BcdDecimal step = multiply(sig2, multiply(new BcdDecimal(pow[delta >> 2]), new BcdDecimal(tiny[delta & 3])));
         sig2 = step;
      }
      else {
         sig2.setZero();
         return sig2;
      }

      int top = signHint;
      if ((top & 0x80) != 0) {
         sig2.data[0] = (byte) (sig2.data[0] | signMask);
      }

      sig2.roundTo(digits);
      return sig2;
   }

   public static BcdDecimal ln(BcdDecimal value) {
      if (value == null) {
         return null;
      }

      BcdDecimal unity = new BcdDecimal();
      double number = value.doubleValue();
      if (number > 0.) {
         unity = fromDouble(Math.log(number));
      }
      else {
         unity.setZero();
      }
      return unity;
   }

   public static BcdDecimal add(BcdDecimal augend, BcdDecimal addend) {
      BcdDecimal result;
      ExponentPair expData;
      byte sign1;
      byte sign2;
      int digits;
      int cmp;

      if (augend == null || addend == null) {
         return null;
      }

      digits = ClientManager.getEnvironment().getPrecision();
      new BcdDecimal();
      result = new BcdDecimal();
      expData = new ExponentPair();

      if (augend.isInt()) {
         if (!addend.isInt() ||
             ((augend.intValue() < 0 ? -augend.intValue() : augend.intValue()) >= 0x40000000 ||
              (addend.intValue() < 0 ? -addend.intValue() : addend.intValue()) >= 0x40000000)) {
            if (addend.isInt()) {
               addend.normalize();
            }
            augend.normalize();
         }
         else {
            result.setInt(augend.intValue() + addend.intValue());
            return result;
         }
      }
      else if (addend.isInt()) {
         addend.normalize();
      }

      sign1 = (byte) (augend.data[0] & signMask);
      expData.exponent1 = (byte) (augend.data[0] & ~signMask);
      sign2 = (byte) (addend.data[0] & signMask);
      expData.exponent2 = (byte) (addend.data[0] & ~signMask);
      expData.exponentDiff = expData.exponent1 - expData.exponent2;

      cmp = expData.exponentDiff;
      if (cmp == 0) {
         cmp = toUnsigned(augend.data[1]) - toUnsigned(addend.data[1]);
         if (cmp == 0) {
            cmp = compareDigits(augend, 2, addend, 2, digits - 2);
         }
      }

      if (cmp >= 0) {
         if (sign1 == sign2) {
            result = addMagnitudes(augend, addend, expData);
         }
         else {
            result = subtractMagnitudes(augend, addend, expData);
         }
         if (result.data[0] != 0) {
            result.data[0] = (byte) (sign1 | result.data[0]);
         }
      }
      else {
         expData.exponent1 = (byte) (expData.exponent2 ^ expData.exponent1);
         expData.exponent2 = (byte) (expData.exponent1 ^ expData.exponent2);
         expData.exponent1 = (byte) (expData.exponent2 ^ expData.exponent1);
         expData.exponentDiff = -expData.exponentDiff;

         if (sign1 == sign2) {
            result = addMagnitudes(addend, augend, expData);
         }
         else {
            result = subtractMagnitudes(addend, augend, expData);
         }
         if (result.data[0] != 0) {
            result.data[0] = (byte) (sign2 | result.data[0]);
         }
      }
      return result;
   }

   protected static BcdDecimal addMagnitudes(BcdDecimal value, BcdDecimal addend, ExponentPair expData) {
      BcdDecimal sum;
      int digits;

      if (value == null || addend == null) {
         return null;
      }

      digits = ClientManager.getEnvironment().getPrecision();
      sum = new BcdDecimal();

      if (expData.exponent2 == 0 || expData.exponentDiff >= digits - 1) {
         sum = new BcdDecimal(value);
         sum.data[0] = expData.exponent1;
         return sum;
      }

      int maxDigits = 1;
      for (int i = (digits - 2); i > 0; i -= 2) {
         if (!value.isDigitPairZero(i)) {
            maxDigits = i + 1;
            break;
         }
      }
      if (value.data[maxDigits] == 0) {
         maxDigits--;
      }

      int maxAdd = 1;
      for (int i = (digits - 2); i > 0; i -= 2) {
         if (!addend.isDigitPairZero(i)) {
            maxAdd = i + 1;
            break;
         }
      }
      if (addend.data[maxAdd] == 0) {
         maxAdd--;
      }

      maxAdd += expData.exponentDiff;
      int needed = Math.max(maxDigits, maxAdd);
      if (needed > digits - 1) {
         needed = digits - 1;
      }

      sum.clear();
      for (int j1 = (expData.exponentDiff), j2 = (needed - expData.exponentDiff); j2 > 0; j2--) {
         sum.data[j1 + j2] = (byte) (toSignedByte(toUnsigned(sum.data[j1 + j2]))
               + toSignedByte(toUnsigned(value.data[j1 + j2]))
               + toSignedByte(toUnsigned(addend.data[j2])));
         if (toUnsigned(sum.data[j1 + j2]) >= 100) {
            sum.data[j1 + j2] = (byte) (toSignedByte(toUnsigned(sum.data[j1 + j2])) - 100);
            sum.data[j1 + j2 - 1] = 1;
         }
      }
      for (int k = (expData.exponentDiff); k > 0; k--) {
         sum.data[k] = (byte) (toSignedByte(toUnsigned(sum.data[k]))
               + toSignedByte(toUnsigned(value.data[k])));
         if (toUnsigned(sum.data[k]) >= 100) {
            sum.data[k] = (byte) (toSignedByte(toUnsigned(sum.data[k])) - 100);
            sum.data[k - 1] = 1;
         }
      }

      if (sum.data[0] != 0) {
         needed = Math.min(needed, digits - 2);
         for (int m = needed; m >= 0; m--) {
            sum.data[m + 1] = sum.data[m];
         }
         expData.exponent1 = (byte) (expData.exponent1 + 1);
      }
      sum.data[0] = expData.exponent1;
      return sum;
   }

   private void parseFormatted(String value, Picture format, int wantedLength) {
      String prefix = "";
      String suffix = "";
      boolean noFormat = format == null;
      int counter = 0;
      int prefixLength = 0;
      boolean negative;
      boolean postfix = false;

      if (noFormat) {
         format = new Picture("", DataType.NUMERIC, wantedLength);
         negative = false;
      }
      else {
         prefix = format.getBufferText();
         if (value.length() > format.getFilledLength()) {
            value = value.substring(0, format.getFilledLength());
         }

         negative = format.getNegativeSign();
         if (negative) {
            String negativePrefix = format.getNegativePrefix();
            String positivePrefix = format.getPrefixText();
            boolean prefixIsDiff = false;
            String negativeSuffix = format.getNegativeSuffix();
            String positiveSuffix = format.getSuffixText();

            if (negativePrefix.length() != positivePrefix.length()) {
               prefixIsDiff = true;
            }
            else if (negativePrefix.length() != 0 && !negativePrefix.equals(positivePrefix)) {
               prefixIsDiff = true;
            }

            if ((prefixIsDiff ? negativePrefix : negativeSuffix).length() == 0) {
               postfix = true;
            }

            suffix = positivePrefix;
            if (postfix) {
               if (!prefixIsDiff) {
                  suffix = positiveSuffix;
               }
            }
            else {
               suffix = prefixIsDiff ? negativePrefix : negativeSuffix;
            }
            prefixLength = suffix.length();
         }
      }

      boolean decimalMode = false;
      int indexDecimalDigits = 0;
      int state = 0;
      String digits = "";
      int i = 0;
      while (i < value.length()) {
         if (noFormat || prefix.charAt(i) == 4) {
            char currentChar = value.charAt(i);
            if (DisplayWidth.isAsciiDigit(currentChar)) {
               counter++;
               digits += currentChar;
               if (decimalMode) {
                  indexDecimalDigits++;
               }
            }
            else if (currentChar == decimalSeparator) {
               digits += decimalSeparator;
               decimalMode = true;
            }
            else if (currentChar == groupSeparator) {
               // IGNORE group separator
            }
            else if (negative && state == 0) {
               int compareCount = 0;
               for (int j = i; ; j++) {
                  if (j >= value.length() || compareCount >= prefixLength) {
                     state = 1;
                     break;
                  }
                  if (!noFormat && prefix.charAt(j) != 4) {
                     continue;
                  }

                  char compareC = value.charAt(j);
                  if (compareC != suffix.charAt(compareCount)) {
                     if (compareC == '-' && !postfix) {
                        state = 1;
                     }
                     else if (compareC == '+' && postfix) {
                        state = 1;
                     }
                     else {
                        state = -1;
                     }
                     break;
                  }

                  compareCount++;
               }

               if (compareCount > 0 && compareCount < prefixLength) {
                  state = -1;
               }
            }
            else if (i == 0) {
               if (format.getNegativePrefix().length() > 0 && value.startsWith(format.getNegativePrefix())) {
                  i += format.getNegativePrefix().length();
                  continue;
               }
               if (format.getPrefixText().length() > 0 && value.startsWith(format.getPrefixText())) {
                  i += format.getPrefixText().length();
                  continue;
               }
            }
            else {
               if (format.getNegativeSuffix().length() > 0 && value.endsWith(format.getNegativeSuffix())) {
                  i += format.getNegativeSuffix().length();
                  continue;
               }
               if (format.getSuffixText().length() > 0 && value.endsWith(format.getSuffixText())) {
                  i += format.getSuffixText().length();
                  continue;
               }
            }
         }
         i++;
      }

      if (state == 0) {
         if (postfix) {
            state = 1;
         }
      }

      postfix = ((state == 1 && !postfix) || (state != 1 && postfix));

      if (indexDecimalDigits <= 0 && counter <= 9) {
         int temp = parseDigits(digits);
         this.setInt((postfix ? -1 : 1) * temp);
      }
      else {
         digits = (postfix ? '-' : ' ') + digits;
         this.parse(digits);
      }
   }

   private void reset(boolean zeroInt) {
      for (int i = 0; i < 0x14; i++) {
         this.data[i] = 0;
      }

      if (zeroInt) {
         this.data[0] = intTag;
      }
   }

   private int lowBits(long input) {
      int result = (int) (0xFFFF & input);
      return result;
   }

   private static long packLong(int high, int low) {
      return Long.parseLong(String.valueOf(((long) high << 16) | (long) low));
   }

   public static long computeHash(byte[] data) {
      int s = 5381;
      int s1 = 5381;
      for (int src = 0; src < data.length; src += 2) {
         s1 = (s1 + (s1 << 5)) ^ data[src];
         if (src + 1 == data.length) {
            break;
         }
         s = (s + (s << 5)) ^ data[src + 1];
      }

      return NumberHelper.toLong((1566083941 * s) + s1);
   }

   public static BcdDecimal exp(BcdDecimal value) {
      return (value == null) ? null : fromDouble(Math.exp(value.doubleValue()));
   }

   public static BcdDecimal subtract(BcdDecimal minuend, BcdDecimal subtrahend) {
      BcdDecimal result;
      ExponentPair expData;
      byte sign1;
      byte sign2;
      int digits;
      int comparison;

      if (minuend == null || subtrahend == null) {
         return null;
      }

      new BcdDecimal();
      result = new BcdDecimal();
      expData = new ExponentPair();

      if (minuend.isInt()) {
         if (!subtrahend.isInt() ||
             ((minuend.intValue() < 0 ? -minuend.intValue() : minuend.intValue()) >= 0x40000000 ||
              (subtrahend.intValue() < 0 ? -subtrahend.intValue() : subtrahend.intValue()) >= 0x40000000)) {
            if (subtrahend.isInt()) {
               subtrahend.normalize();
            }
            minuend.normalize();
         }
         else {
            result.setInt(minuend.intValue() - subtrahend.intValue());
            return result;
         }
      }
      else if (subtrahend.isInt()) {
         subtrahend.normalize();
      }

      sign1 = (byte) (minuend.data[0] & signMask);
      expData.exponent1 = (byte) (minuend.data[0] & ~signMask);
      sign2 = (byte) (subtrahend.data[0] & signMask);
      expData.exponent2 = (byte) (subtrahend.data[0] & ~signMask);
      expData.exponentDiff = expData.exponent1 - expData.exponent2;

      comparison = expData.exponentDiff;
      if (comparison == 0) {
         comparison = toUnsigned(minuend.data[1]) - toUnsigned(subtrahend.data[1]);
         if (comparison == 0) {
            digits = ClientManager.getEnvironment().getPrecision();
            comparison = compareDigits(minuend, 2, subtrahend, 2, digits - 2);
         }
      }

      if (comparison >= 0) {
         if (sign1 == sign2) {
            result = subtractMagnitudes(minuend, subtrahend, expData);
         }
         else {
            result = addMagnitudes(minuend, subtrahend, expData);
         }
         if (result.data[0] != 0) {
            result.data[0] = (byte) (sign1 | result.data[0]);
         }
      }
      else {
         expData.exponent1 = (byte) (expData.exponent1 ^ expData.exponent2);
         expData.exponent2 = (byte) (expData.exponent1 ^ expData.exponent2);
         expData.exponent1 = (byte) (expData.exponent1 ^ expData.exponent2);
         expData.exponentDiff = -expData.exponentDiff;

         if (sign1 == sign2) {
            result = subtractMagnitudes(subtrahend, minuend, expData);
            sign1 = (byte) (sign1 ^ signMask);
         }
         else {
            result = addMagnitudes(subtrahend, minuend, expData);
         }
         if (result.data[0] != 0) {
            result.data[0] = (byte) (sign1 | result.data[0]);
         }
      }
      return result;
   }

   protected static BcdDecimal subtractMagnitudes(BcdDecimal value, BcdDecimal subtractor, ExponentPair expData) {
      BcdDecimal difference;
      int digits;
      int maxMinuendDigit;
      int maxSubtractorDigit;
      int maxDifferenceDigit;

      if (value == null || subtractor == null) {
         return null;
      }

      digits = ClientManager.getEnvironment().getPrecision();
      difference = new BcdDecimal();

      //special case - return (value) copied.
      if (expData.exponent2 == 0 || expData.exponentDiff >= digits - 1) {
         difference = new BcdDecimal(value);
         difference.data[0] = expData.exponent1;
         return difference;
      }

      maxMinuendDigit = 1;

      for (int pos = (digits - 2); pos > 0; pos -= 2) {
         if (!value.isDigitPairZero(pos)) {
            maxMinuendDigit = pos + 1;
            break;
         }
      }
      if (value.data[maxMinuendDigit] == 0) {
         maxMinuendDigit--;
      }

      maxSubtractorDigit = 1;
      for (int pos = (digits - 2); pos > 0; pos -= 2) {
         if (!subtractor.isDigitPairZero(pos)) {
            maxSubtractorDigit = pos + 1;
            break;
         }
      }
      if (subtractor.data[maxSubtractorDigit] == 0) {
         maxSubtractorDigit--;
      }

      maxDifferenceDigit = Math.max(maxMinuendDigit,
            maxSubtractorDigit + expData.exponentDiff);
      if (maxDifferenceDigit > digits - 1) {
         maxDifferenceDigit = digits - 1;
      }

      difference.clear();

      for (int i = (expData.exponentDiff), j = (maxDifferenceDigit - expData.exponentDiff); j > 0; j--) {
         difference.data[i + j] = (byte) (toSignedByte(toUnsigned(difference.data[i + j]))
               + toSignedByte(toUnsigned(value.data[i + j]))
               - toSignedByte(toUnsigned(subtractor.data[j])));
         if (difference.data[i + j] < 0) {
            difference.data[i + j] = (byte) (toSignedByte(toUnsigned(difference.data[i + j])) + 100);
            difference.data[i + j - 1] = -1;
         }
      }

      int realPrecision;
      for (realPrecision = expData.exponentDiff; realPrecision > 0; realPrecision--) {
         difference.data[realPrecision] = (byte) (toSignedByte(toUnsigned(difference.data[realPrecision]))
               + toSignedByte(toUnsigned(value.data[realPrecision])));
         if (difference.data[realPrecision] < 0) {
            difference.data[realPrecision] = (byte) (toSignedByte(toUnsigned(difference.data[realPrecision])) + 100);
            difference.data[realPrecision - 1] = -1;
         }
      }

      // skip leading zero digit pairs of the result
      do {
         realPrecision++;
      } while (realPrecision <= maxDifferenceDigit
            && difference.data[realPrecision] == 0);

      if (realPrecision <= maxDifferenceDigit) {
         expData.exponentDiff = realPrecision - 1;
         if (expData.exponentDiff > 0) {
            int differenceLength = maxDifferenceDigit - expData.exponentDiff;
            for (int i = 0; i < differenceLength; i++) {
               difference.data[i + 1] = difference.data[realPrecision + i];
            }
            for (int i = 0; i < expData.exponentDiff; i++) {
               difference.data[differenceLength + 1 + i] = 0;
            }
         }
         difference.data[0] = (byte) (toSignedByte(toUnsigned(expData.exponent1))
               - expData.exponentDiff);
      }
      return difference;
   }

   private static byte[] doubleToBytes(double value) {
      byte[] bytes = { 0, 0, 0, 0, 0, 0, 0, 0 };
      long bits = Double.doubleToLongBits(value);
      String hexValue = Long.toHexString(bits);
      int byteIndex;

      if (bits != 0) {
         for (byteIndex = 0; byteIndex < bytes.length; byteIndex++) {
            int currByte = Integer.parseInt(hexValue.substring(byteIndex * 2, byteIndex * 2 + 2), 16);
            bytes[bytes.length - 1 - byteIndex] = toSignedByte(currByte);
         }
      }
      return bytes;
   }

   public static byte toSignedByte(int value) {
      byte resultByte;
      if (value > 127) {
         resultByte = (byte) (value - 256);
      }
      else {
         resultByte = (byte) value;
      }
      return resultByte;
   }

   private double bytesToDouble(byte[] bytes) {
      int index = 0;
      boolean negative = false;
      int length = bytes.length;
      StringBuffer hexString = new StringBuffer(length * 2);

      for (index = (length - 1); index >= 0; index--) {
         if (toUnsigned(bytes[index]) < 0x10) {
            hexString.append('0');
         }
         hexString.append(Integer.toHexString(toUnsigned(bytes[index])));
      }
      long longValue;
      try {
         longValue = Long.parseLong(hexString.toString(), 16);
      }
      catch (NumberFormatException ex) {
         StringBuffer hexString2 = new StringBuffer(hexString.toString().substring(0, 2));
         String temp = Integer.toHexString(Integer.parseInt(hexString2.toString(), 16) - 128);
         hexString2.setLength(0);
         hexString2 = hexString2.append(temp.substring(temp.length() - 2));
         hexString2 = hexString2.append(hexString.toString().substring(2));

         try {
            longValue = Long.parseLong(hexString2.toString(), 16);
            negative = true;
         }
         catch (NumberFormatException e) {
            longValue = 0;
            Logger logger = Logger.getInstance();
            String errMsg = "NUM_TYPE.intArr_2_Double impossible to parse to Long "
                  + hexString.toString();
            logger.writeErrorToLog(errMsg);
         }
      }

      double resultDouble = Double.longBitsToDouble(longValue);

      if (negative) {
         resultDouble = -resultDouble;
      }

      return resultDouble;
   }

   private int highBits(long input) {
      return (int) ((0xFFFF0000 & input) >> 16);
   }

   public static BcdDecimal abs(BcdDecimal value) {
      BcdDecimal result;

      if (value == null) {
         return null;
      }

      result = new BcdDecimal(value);
      result.absInPlace();
      return result;
   }

   public static BcdDecimal multiply(BcdDecimal multiplier, BcdDecimal multiplicand) {
      BcdDecimal result;
      ExponentPair expData;
      int digits;
      int digit1stPos;
      int digit2ndPos;
      int lastDigitDiff;
      byte carry;
      byte factor1;
      int product1;
      int product2;
      byte[] product = new byte[38];

      if (multiplier == null || multiplicand == null) {
         return null;
      }

      digits = ClientManager.getEnvironment().getPrecision();
      result = new BcdDecimal();
      expData = new ExponentPair();

      if (multiplier.isInt()) {
         if (!multiplicand.isInt() ||
             ((multiplier.intValue() < 0 ? -multiplier.intValue() : multiplier.intValue()) >= 0xB000 ||
              (multiplicand.intValue() < 0 ? -multiplicand.intValue() : multiplicand.intValue()) >= 0xB000)) {
            if (multiplicand.isInt()) {
               multiplicand.normalize();
            }
            multiplier.normalize();
         }
         else {
            result.setInt(multiplier.intValue() * multiplicand.intValue());
            return result;
         }
      }
      else if (multiplicand.isInt()) {
         multiplicand.normalize();
      }

      expData.exponent1 = (byte) (multiplier.data[0] & ~signMask);
      expData.exponent2 = (byte) (multiplicand.data[0] & ~signMask);

      if (expData.exponent1 == 0 || expData.exponent2 == 0) {
         result.setZero();
         return result;
      }

      digit1stPos = digits - 1;

      // skip any zeros
      while (multiplier.data[digit1stPos] == 0) {
         digit1stPos--;
      }

      // skip any zeros
      digit2ndPos = digits - 1;
      while (multiplicand.data[digit2ndPos] == 0) {
         digit2ndPos--;
      }

      for (lastDigitDiff = 0; lastDigitDiff < 38; lastDigitDiff++) {
         product[lastDigitDiff] = 0;
      }

      lastDigitDiff = 0;

      for (int pos1 = (digit1stPos); pos1 > 0; pos1--) {
         carry = 0;
         factor1 = multiplier.data[pos1];
         lastDigitDiff = pos1 + digit2ndPos - 1;

         for (int pos2 = (digit2ndPos); pos2 > 0;) {
            product1 = toUnsigned(factor1)
                  * toUnsigned(multiplicand.data[pos2]);
            product2 = product1 + carry;
            carry = (byte) (product2 / 100);

            product[lastDigitDiff] = (byte) (toSignedByte(toUnsigned(product[lastDigitDiff]))
                  + toSignedByte(product2 % 100));

            if (toUnsigned(product[lastDigitDiff--]) >= 100) {
               product[lastDigitDiff + 1] = (byte) (toSignedByte(
                     toUnsigned(product[lastDigitDiff + 1])) - 100);
               carry += 1;
            }

            pos2--;
         }

         product[lastDigitDiff] = toSignedByte(carry);
      }

      product1 = toUnsigned(expData.exponent1) - exponentBias
            + (toUnsigned(expData.exponent2) - exponentBias);

      if (product[0] == 0) {
         lastDigitDiff += 1;
         product1 -= 1;
      }

      if ((multiplier.data[0] & signMask) == (multiplicand.data[0] & signMask)) {
         result.data[0] = 0;
      }
      else {
         result.data[0] = signMask;
      }
      result.data[0] = (byte) (result.data[0] | toSignedByte(product1 + exponentBias));

      for (int pos1 = 0; pos1 < digits - 1; pos1++) {
         result.data[pos1 + 1] = product[lastDigitDiff + pos1];
      }

      return result;
   }

   public static boolean startsWithFF(String text) {
      return ((text.substring(0, 2)).equals("FF") ? true : false);
   }

   public static BcdDecimal sin(BcdDecimal value) {
      BcdDecimal k;

      if (value == null) {
         return null;
      }

      k = new BcdDecimal();
      k = fromDouble(Math.sin(value.doubleValue()));
      return k;
   }

   public static BcdDecimal divide(BcdDecimal dividend, BcdDecimal divisor) {
      BcdDecimal result;
      BcdDecimal quotient;

      if (dividend == null || divisor == null) {
         return null;
      }

      result = new BcdDecimal();
      if (divisor.isZero()) {
         result.setZero();
         return result;
      }

      if (dividend.isInt()) {
         dividend.normalize();
      }

      if (divisor.isInt()) {
         divisor.normalize();
      }
      quotient = divideCore(dividend, divisor);
      quotient.truncateTo(0);
      result = subtract(dividend, multiply(quotient, divisor));
      return result;
   }

   public static BcdDecimal cos(BcdDecimal value) {
      BcdDecimal k;

      if (value == null) {
         return null;
      }

      k = new BcdDecimal();
      k = fromDouble(Math.cos(value.doubleValue()));
      return k;
   }

   public static BcdDecimal divideCore(BcdDecimal dividend, BcdDecimal divisor) {
      BcdDecimal result;
      ExponentPair expData;
      int modifier;
      int maxDividendPos;
      int temp2;
      int maxDivisorPos;
      int temp;
      byte[] dividendDigits = new byte[38];
      byte[] divisorDigits = new byte[20];
      int digitIndex = 0;
      int digits;

      if (dividend == null || divisor == null) {
         return null;
      }

      result = new BcdDecimal();
      expData = new ExponentPair();
      if (dividend.isInt()) {
         dividend.normalize();
      }

      if (divisor.isInt()) {
         divisor.normalize();
      }

      expData.exponent1 = (byte) (dividend.data[0] & ~signMask);
      expData.exponent2 = (byte) (divisor.data[0] & ~signMask);

      if (expData.exponent1 == 0 || expData.exponent2 == 0) {
         result.setZero();
         return result;
      }

      digits = ClientManager.getEnvironment().getPrecision();

      temp2 = digits - 1;
      while (dividend.data[temp2] == 0) {
         temp2--;
      }
      maxDividendPos = temp2;

      temp2 = digits - 1;
      while (divisor.data[temp2] == 0) {
         temp2--;
      }
      maxDivisorPos = temp2;

      modifier = 1;

      // compare as in within each integer division of the algorithm.
      if (compareDigits(dividend, 1, divisor, 1, maxDivisorPos) < 0) {
         modifier = 0;
      }

      for (int pos1 = 0; pos1 < 38; pos1++) {
         dividendDigits[pos1] = 0;
      }

      for (int pos1 = 0; pos1 < maxDividendPos; pos1++) {
         dividendDigits[modifier + pos1] = dividend.data[pos1 + 1];
      }

      for (int pos1 = 0; pos1 < maxDivisorPos; pos1++) {
         divisorDigits[pos1 + 1] = divisor.data[pos1 + 1];
      }

      result.clear();

      temp2 = modifier
            + (toUnsigned(expData.exponent1) - toUnsigned(expData.exponent2));
      result.data[0] = (byte) (temp2 + exponentBias);
      if ((dividend.data[0] & signMask) != (divisor.data[0] & signMask)) {
         result.data[0] = (byte) (result.data[0] | signMask);
      }

      // scale both operands so the leading divisor digit is large enough for the quotient estimate
      if ((temp2 = (100 / (toUnsigned(divisorDigits[1]) + 1))) > 1) {
         int carry = 0;

         for (int pos2 = maxDivisorPos; pos2 > 0; pos2--) {
            temp = (toUnsigned(divisorDigits[pos2]) * temp2) + carry;
            carry = temp / 100;
            divisorDigits[pos2] = toSignedByte(temp % 100);
         }
         carry = 0;

         for (int pos2 = ((maxDividendPos + modifier) - 1); pos2 >= 0; pos2--) {
            temp = (toUnsigned(dividendDigits[pos2]) * temp2 + carry);
            carry = temp / 100;
            dividendDigits[pos2] = toSignedByte(temp % 100);
         }
      }

      for (int pos1 = 1; pos1 < digits; pos1++) {
         digitIndex = pos1 + maxDivisorPos - 1;

         if ((temp2 = (((toUnsigned(dividendDigits[pos1 - 1]) * 100) + toUnsigned(dividendDigits[pos1])) / toUnsigned(divisorDigits[1]))) >= 100) {
            temp2 = 99;
         }

         if (temp2 != 0) {
            int carry = 0;

            for (int pos2 = (maxDivisorPos); pos2 > 0; pos2--) {
               temp = (toUnsigned(divisorDigits[pos2]) * temp2 + carry);
               carry = temp / 100;

               dividendDigits[digitIndex] = (byte) (toSignedByte(
                     toUnsigned(dividendDigits[digitIndex])) - temp % 100);

               if (dividendDigits[digitIndex--] < 0) {
                  dividendDigits[digitIndex + 1] = (byte) (toSignedByte(
                        toUnsigned(dividendDigits[digitIndex + 1])) + 100);
                  carry += 1;
               }
            }

            dividendDigits[digitIndex] = (byte) (toSignedByte(
                  toUnsigned(dividendDigits[digitIndex])) - carry);

            while (dividendDigits[digitIndex] < 0) {
               temp2 -= 1;
               digitIndex = pos1 + maxDivisorPos - 1;

               for (int pos2 = maxDivisorPos; pos2 > 0; pos2--) {
                  dividendDigits[digitIndex] = (byte) (toSignedByte(
                        toUnsigned(dividendDigits[digitIndex])) + toSignedByte(
                        toUnsigned(divisorDigits[pos2])));

                  if (toUnsigned(dividendDigits[digitIndex--]) >= 100) {
                     dividendDigits[digitIndex + 1] = (byte) (toSignedByte(
                           toUnsigned(dividendDigits[digitIndex + 1])) - 100);
                     dividendDigits[digitIndex] = (byte) (toSignedByte(
                           toUnsigned(dividendDigits[digitIndex])) + 1);
                  }
               }
            }
         }
         result.data[pos1] = toSignedByte(temp2);
      }
      return result;
   }

   public static int compare(BcdDecimal x1, BcdDecimal x2) {
      int result = 0;
      int digits;

      if (x1 == null || x2 == null) {
         return Integer.MIN_VALUE;
      }

      digits = ClientManager.getEnvironment().getPrecision();

      if (x1.isInt()) {
         if (x2.isInt()) {
            int ones = x1.intValue();
            int tens = x2.intValue();

            if (ones >= 0 && tens >= 0) {
               result = ones - tens;
               if (result != 0) {
                  if (result > 0) {
                     result = 1;
                  }
                  else {
                     result = -1;
                  }
               }
               return result;
            }
            x2.normalize();
         }
         x1.normalize();
      }
      else if (x2.isInt()) {
         x2.normalize();
      }

      byte sign = (byte) (x1.data[0] & signMask);
      if (sign == (byte) (x2.data[0] & signMask)) {
         result = compareDigits(x1, 0, x2, 0, digits);
      }
      else {
         result = 1;
      }

      if (sign != 0) {
         result = -result;
      }
      return result;
   }

   public static BcdDecimal tan(BcdDecimal value) {
      BcdDecimal k;

      if (value == null) {
         return null;
      }

      k = new BcdDecimal();
      k = fromDouble(Math.tan(value.doubleValue()));
      return k;
   }

   public static BcdDecimal asin(BcdDecimal value) {
      BcdDecimal k;
      double check;

      if (value == null) {
         return null;
      }

      k = new BcdDecimal();
      check = value.doubleValue();
      if (check <= 1 && check >= -1) {
         k = fromDouble(Math.asin(check));
      }
      else {
         k = fromDouble(0);
      }
      return k;
   }

   public static BcdDecimal pow(BcdDecimal number, BcdDecimal power) {
      BcdDecimal result;
      double numberAsDouble;
      double powerAsDouble;

      if (number == null || power == null) {
         return null;
      }

      if (power.isInt() && !power.isNegative()) {
         numberAsDouble = power.doubleValue();
         result = fromDouble(1.0);
         for (long i = 0; i < numberAsDouble; i++) {
            result = multiply(result, number);
         }
      }
      else {
         numberAsDouble = number.doubleValue();
         powerAsDouble = power.doubleValue();
         if (numberAsDouble < 0 && powerAsDouble != (long) powerAsDouble) { // non-integral power of a negative number
            numberAsDouble = 0;
         }
         else {
            if (numberAsDouble != 0) {
               numberAsDouble = Math.pow(numberAsDouble, powerAsDouble);
            }
         }
         result = fromDouble(numberAsDouble);
      }
      return result;
   }

   public static BcdDecimal acos(BcdDecimal value) {
      BcdDecimal k;
      double check;

      if (value == null) {
         return null;
      }

      k = new BcdDecimal();
      check = value.doubleValue();
      if (check <= 1 && check >= -1) {
         k = fromDouble(Math.acos(check));
      }
      else {
         k = fromDouble(0);
      }
      return k;
   }

   private int lowByte(int input) {
      int result = 0x000000FF & input;
      return result;
   }

   public static BcdDecimal atan(BcdDecimal value) {
      BcdDecimal k;

      if (value == null) {
         return null;
      }

      k = new BcdDecimal();
      k = fromDouble(Math.atan(value.doubleValue()));
      return k;
   }

   private int highByte(int input) {
      int result = (0x0000FF00 & input) >> 8;
      return result;
   }

   public static BcdDecimal mod(BcdDecimal seed) {
      BcdDecimal dVal1;
      BcdDecimal dVal2;
      BcdDecimal k;
      BcdDecimal dVal3;
      BcdDecimal divTemp;
      boolean flag;

      if (seed == null) {
         return null;
      }

      flag = ScaleState.isInitialized();

      dVal3 = new BcdDecimal();

      if (!flag) {
         ScaleState.markInitialized();

         dVal1 = new BcdDecimal();
         dVal2 = new BcdDecimal();
         k = new BcdDecimal();

         dVal1.parse("100000007");
         dVal2.parse("75000007");
         k.parse("12345678");

         ScaleState.setWidthScale(dVal1.doubleValue());
         ScaleState.setHeightScale(dVal2.doubleValue());
         ScaleState.setDensityScale(k.doubleValue());
      }
      else {
         dVal1 = fromDouble(ScaleState.getWidthScale());
         dVal2 = fromDouble(ScaleState.getHeightScale());
         k = fromDouble(ScaleState.getDensityScale());
      }

      if (seed.isZero()) {
         if (k.isNegative()) {
            dVal3.setInt(-1);
            k = multiply(k, dVal3);
         }
      }
      else {
         if (seed.isNegative()) {
            k.setInt(randomInt());
         }
         else {
            k = new BcdDecimal(seed);
         }
      }
      divTemp = multiply(k, dVal2);
      dVal3 = divide(divTemp, dVal1);
      k = divideCore(dVal3, dVal1);

      ScaleState.setWidthScale(dVal1.doubleValue());
      ScaleState.setHeightScale(dVal2.doubleValue());
      ScaleState.setDensityScale(dVal3.doubleValue());

      return k;
   }

   protected static BcdDecimal constantLow() {
      BcdDecimal aVal = new BcdDecimal();

      // 2147483647 (Integer.MAX_VALUE)
      aVal.data[0] = (byte) (exponentBias + 5);
      aVal.data[1] = 21;
      aVal.data[2] = 47;
      aVal.data[3] = 48;
      aVal.data[4] = 36;
      aVal.data[5] = 47;
      return aVal;
   }

   protected static BcdDecimal constantHigh() {
      BcdDecimal aVal = new BcdDecimal();

      // 2147483648 (magnitude of Integer.MIN_VALUE)
      aVal.data[0] = (byte) (exponentBias + 5);
      aVal.data[1] = 21;
      aVal.data[2] = 47;
      aVal.data[3] = 48;
      aVal.data[4] = 36;
      aVal.data[5] = 48;
      return aVal;
   }

   // Internal: load locale and precision settings
   private void loadConfig() {
      LocaleSettings settings = ClientManager.getEnvironment();
      this.decimalSeparator = settings.getDecimalSeparator();
      this.groupSeparator = settings.getThousandsSeparator();
      this.precision = settings.getPrecision();
   }

   // Internal: derive a random integer from a fresh seed
   private static int randomInt() {
      byte[] bytes = new byte[100];
      Random rnd = new Random();
      rnd.nextBytes(bytes);
      long seed = Assert.currentTime();
      long mixed = checksum(bytes) ^ seed;
      return (int) mixed;
   }

   protected final int formatInt(int value, char[] buffer, int end, Picture picture) {
      int pos;
      int digits;
      boolean useGroups;
      int groupCount;

      groupCount = 0;
      useGroups = picture.getThousandsSep();

      if (value < 0) {
         value = -value;
      }

      digits = Math.min(picture.getFractionDigits(), end - 1);

      if (digits > 0) {
         end -= (digits + 1);
      }
      pos = end;

      if (value == 0 && !picture.getStartsWithDecimal()) {
         if (picture.getBlankWhenZero()) {
            return -2;
         }
         else {
            if (end == 0) {
               return -1;
            }
            pos--;
            buffer[pos] = '0';
         }
      }

      if (digits > 0) {
         buffer[end] = decimalSeparator;
         for (int j = 0; j < digits; j++) {
            buffer[end + 1 + j] = '0';
         }
      }

      while (value > 0) {
         pos--;

         if (useGroups) {
            if (groupCount == 3) {
               if (pos < 0) {
                  pos = -1;
                  break;
               }
               buffer[pos--] = groupSeparator;
               groupCount = 0;
            }
            groupCount++;
         }

         if (pos < 0) {
            pos = -1;
            break;
         }
         buffer[pos] = (char) ((value % 10) + '0');
         value = value / 10;
      }
      return pos;
   }

   protected final int formatFraction(char[] buffer, int end, Picture picture) {
      int pos;
      int digits;
      boolean useGroups;
      int groupCount;
      int fdigits;
      BcdDecimal copy;

      groupCount = 0;
      pos = end - 1;
      digits = 0;
      useGroups = picture.getThousandsSep();
      fdigits = picture.getFractionDigits();

      if (fdigits >= end) {
         fdigits = end - 1;
      }

      copy = new BcdDecimal(this);
      copy.roundTo(fdigits);

      if (copy.isInt()) {
         digits = copy.formatInt(copy.intValue(), buffer, end, picture);
      }
      else {
         if (picture.getBlankWhenZero() && copy.data[0] == 0) {
            return -2;
         }

         int indexDigits = ((copy.data[0] & ~signMask) - exponentBias + 1) * 2;
         int temp = indexDigits - 1 + fdigits;
         int maxDecDigit;

         if (indexDigits - 1 > 2) {
            if (copy.data[1] < 10) {
               maxDecDigit = 3;
            }
            else {
               maxDecDigit = 2;
            }
         }
         else {
            maxDecDigit = indexDigits - 1;
         }

         while (temp >= maxDecDigit) {
            if (pos < 0) {
               return -1;
            }
            if (useGroups && temp < indexDigits) {
               if (groupCount == 3) {
                  buffer[pos--] = groupSeparator;
                  groupCount = 0;
               }
               groupCount++;
            }
            if (pos < 0) {
               return -1;
            }

            if (temp < 2 || temp >= (this.precision * 2)) {
               buffer[pos--] = '0';
            }
            else {
               if (pos < 0) {
                  return -1;
               }
               digits = (char) copy.data[temp / 2];
               if ((temp & 1) != 0) {
                  digits = digits % 10;
               }
               else {
                  digits = digits / 10;
               }
               buffer[pos--] = (char) (digits + '0');
            }

            if (temp == indexDigits) {
               if (pos < 0) {
                  return -1;
               }
               buffer[pos--] = decimalSeparator;

               if (pos < 0 && picture.getStartsWithDecimal()) {
                  return 0;
               }
            }
            temp--;
         }
         digits = pos + 1;
      }
      return digits;
   }

   public final String toHexString() {
      String result = "";
      char[] asHex = new char[this.precision * 2];
      int digits;

      for (int pos = 0; pos < this.precision; pos++) {
         digits = data[pos] & 0xFF;
         asHex[pos * 2] = hexDigits[digits >>> 4];
         asHex[pos * 2 + 1] = hexDigits[digits & 0x0F];
      }
      result = new String(asHex);

      return result;
   }

   public final String formatWith(Picture format) {
      return format(format);
   }

   public final void setInt(int value) {
      this.setZero();

      if (value != 0) {
         ByteBuffer bb = ByteBuffer.allocate(Integer.SIZE / 8);
         bb.order(ByteOrder.LITTLE_ENDIAN);
         bb.putInt(value);
         byte[] byteArr = bb.array();

         for (int pos = 0; pos < Integer.SIZE / 8; pos++) {
            this.data[pos + 1] = byteArr[pos];
         }
      }
   }

   protected final void setLong(long value) {
      this.clear();
      int pos = 5;
      while (value > 0) {
         this.data[pos] = (byte) (value % 100);
         value = value / 100;
         pos--;
      }
      if (pos < 5) {
         if (pos > 0) {
            int digitsToMove = (5 - pos);
            for (int i = 0; i < digitsToMove; i++) {
               this.data[i + 1] = this.data[i + pos + 1];
            }
            for (int i = 0; i < pos; i++) {
               this.data[digitsToMove + 1 + i] = 0;
            }
         }
         this.data[0] = (byte) (5 - pos + exponentBias);
      }
   }

   public final void parse(String value) {
      int clearCount = 0;
      int digitCount = 0;
      String digits = "";
      int counter1 = 0;
      boolean decimalMode = false;
      boolean negative = false;
      for (int i = 0; i < value.length(); i++) {
         char currentChar = value.charAt(i);
         if (DisplayWidth.isAsciiDigit(currentChar)) {
            if (counter1 > 0 || currentChar != '0') {
               counter1++;
               digits += currentChar;
               if (!decimalMode) {
                  digitCount++;
               }
            }
            else {
               if (decimalMode) {
                  clearCount++;
               }
            }
         }
         else if (currentChar == decimalSeparator) {
            decimalMode = true;
         }
         else if (currentChar == '-') {
            negative = true;
         }
      }
      this.setZero();
      if (counter1 != 0) {
         int addZeroAtEnd = (((digitCount + clearCount) & 1) != 0) ? 1 : 0;
         int j = 0;
         if (addZeroAtEnd != 0) {
            this.data[j + 1] = (byte) (digits
                  .charAt(0) - '0');
            j++;
         }

         int pos = j + 1;
         int limit = Math.min(counter1, 2 * (this.precision - 1) - j);
         while (j < limit) {
            byte digit1 = toSignedByte(digits.charAt(j++) - '0');
            byte digit2;
            if (j < limit) {
               digit2 = toSignedByte(digits.charAt(j++) - '0');
            }
            else {
               digit2 = 0;
            }

            this.data[pos] = toSignedByte(toUnsigned(digit1) * 10 + toUnsigned(digit2));
            pos++;
         }

         if (digitCount > 0) {
            this.data[0] = (byte) (toSignedByte(exponentBias)
                  + ((digitCount + 1) >> 1));
         }
         else {
            this.data[0] = (byte) (toSignedByte(exponentBias) - (clearCount >> 1));
         }

         if (negative) {
            this.data[0] = (byte) (this.data[0] | signMask);
         }
      }
   }

   public void copyInto(byte[] from, byte[] to, int offset) {
      if (from.length <= to.length && from.length <= to.length - offset) {
         for (int pos = 0; pos < from.length; pos++) {
            to[offset + pos] = from[pos];
         }
      }
   }

   public final int parseDigits(String value) {
      int result = 0;
      for (int i = 0; i < value.length(); i++) {
         if (DisplayWidth.isAsciiDigit(value.charAt(i))) {
            result = result * 10 + (value.charAt(i) - '0');
         }
      }
      return result;
   }

   public final String format(Picture picture) {
      return formatWithOptions(picture);
   }

   public final void setZero() {
      this.reset(true);
   }

   public final void roundTo(int requestedPlaces) {
      BcdDecimal add1;
      BcdDecimal result;
      if (isInt()) {
         return;
      }

      add1 = new BcdDecimal();
      add1.data[0] = (byte) ((this.data[0] & signMask) | toSignedByte(exponentBias - (requestedPlaces >> 1)));
      add1.data[1] = (byte) (((requestedPlaces & 1) != 0) ? 5 : 50);
      result = add(this, add1);

      this.data = new byte[result.data.length];
      copyInto(result.data, this.data, 0);
      this.truncateTo(requestedPlaces);
   }

   protected final String formatWithOptions(Picture picture) {
      String result = "";
      char[] buf = new char[128];
      int picSize = picture.getFilledLength();
      int psize;
      char[] retBuf;
      boolean isPostPlusSign;
      boolean leftZeroFill;
      boolean leftJustified;
      boolean isFormatLiteral;
      boolean useTemplate;
      int literalFormatWidth;
      char[] numericBuf;
      int formattedWidth;
      int padWidth;
      int numPadding;
      int suffLength;
      int preLength;
      char padChar;

      isPostPlusSign = picture.getNegativeSign() && isNegative();
      preLength = isPostPlusSign ? picture.getNegativePrefix().length() : picture.getPrefixText().length();
      suffLength = isPostPlusSign ? picture.getNegativeSuffix().length() : picture.getSuffixText().length();
      leftJustified = picture.getLeadingMark();
      leftZeroFill = picture.getPadEnabled();
      literalFormatWidth = picture.getLiteralLength();
      isFormatLiteral = literalFormatWidth > 0;

      char[] temp_buf = picture.getBufferText().substring(0, picSize).toCharArray();

      buf = (leftJustified || isFormatLiteral) ? buf : temp_buf;
      useTemplate = !leftJustified && !isFormatLiteral;

      psize = picSize - preLength - suffLength;
      retBuf = (new String(buf, preLength, buf.length - preLength)).toCharArray();
      numPadding = isInt() ? this.formatInt(this.intValue(), retBuf, psize,
            picture) : this.formatFraction(retBuf, psize, picture);
      for (int i = preLength; i < buf.length; i++) {
         buf[i] = retBuf[i - preLength];
      }
      if (numPadding < literalFormatWidth) {
         char[] tmpBuf = new char[picSize];
         char fillCh = (numPadding == -2) ? picture.getBlankChar() : '*';
         for (int i = 0; i < picSize; i++) {
            tmpBuf[i] = fillCh;
         }
         result = new String(tmpBuf);
      }
      else {
         numericBuf = buf;
         padWidth = numPadding;

         if (isFormatLiteral) {
            psize -= literalFormatWidth;
            formattedWidth = preLength + literalFormatWidth;
            padWidth -= literalFormatWidth;
         }
         else {
            formattedWidth = preLength;
         }

         if (leftZeroFill) {
            int index = 0;
            padChar = picture.getPadChar();
            if (leftJustified) {
               while (index < padWidth) {
                  numericBuf[formattedWidth + psize + index] = padChar;
                  index++;
               }
               formattedWidth += padWidth;
            }
            else {
               while (index < padWidth) {
                  numericBuf[formattedWidth + index] = padChar;
                  index++;
               }
            }
         }
         else {
            psize -= padWidth;
            padChar = ' ';
            formattedWidth += padWidth;
         }

         if (suffLength > 0) {
            String suffixString = isPostPlusSign ? picture.getNegativeSuffix() : picture.getSuffixText();
            if (suffLength == 1) {
               numericBuf[formattedWidth + psize] = suffixString.charAt(0);
            }
            else {
               for (int i = 0; i < suffLength; i++) {
                  numericBuf[formattedWidth + psize + i] = suffixString.charAt(i);
               }
            }
            psize += suffLength;
         }

         if (preLength > 0) {
            formattedWidth -= preLength;
            psize += preLength;
            String prefixString = isPostPlusSign ? picture.getNegativePrefix() : picture.getPrefixText();
            if (preLength == 1) {
               numericBuf[formattedWidth] = prefixString.charAt(0);
            }
            else {
               for (int i = 0; i < preLength; i++) {
                  numericBuf[formattedWidth + i] = prefixString.charAt(i);
               }
            }
         }

         if (!leftZeroFill) {
            int bufferLength = numericBuf.length;
            if (leftJustified) {
               for (int i = 0; i < padWidth && formattedWidth + psize + i < bufferLength; i++) {
                  numericBuf[formattedWidth + psize + i] = padChar;
               }
            }
            else {
               formattedWidth -= padWidth;
               for (int i = 0; i < padWidth && formattedWidth + i < bufferLength; i++) {
                  numericBuf[formattedWidth + i] = padChar;
               }
            }
         }

         if (useTemplate) {
            result = new String(numericBuf);
         }
         else if (literalFormatWidth == 0) {
            result = new String(numericBuf, formattedWidth, picSize);
         }
         else {
            // copy the formatted characters into the mask positions of the picture
            int characterCount = formattedWidth;
            for (int i = 0; i < picSize && characterCount < numericBuf.length; i++) {
               if (temp_buf[i] == '\u0004') {
                  temp_buf[i] = numericBuf[characterCount];
                  characterCount++;
               }
            }
            result = new String(temp_buf);
         }
      }
      return result;
   }

   public final void clear() {
      this.reset(false);
   }

   public final void ceilTo(int requestedPlaces) {
      BcdDecimal add;
      BcdDecimal result;
      int csSize;

      if (isInt()) {
         return;
      }

      add = new BcdDecimal();
      add.data[0] = (byte) ((this.data[0] & signMask) | toSignedByte(exponentBias + ((requestedPlaces + 1) >> 1)));
      add.data[1] = (byte) (((requestedPlaces & 1) != 0) ? 5 : 50);
      result = add(this, add);
      this.data = new byte[result.data.length];
      copyInto(result.data, this.data, 0);

      csSize = (this.data[0] & ~signMask) - exponentBias - ((requestedPlaces + 1) >> 1);
      if (csSize >= 0) {
         if ((requestedPlaces & 1) != 0) {
            this.data[csSize + 1] -= this.data[csSize + 1] % 10;
            csSize++;
         }
         for (int pos = 0; pos < (this.precision - (csSize + 1)); pos++) {
            this.data[csSize + 1 + pos] = 0;
         }
      }
      else {
         this.clear();
      }
   }

   public final void truncateTo(int requestedPlaces) {
      int trimStartsAt;
      if (isInt()) {
         return;
      }
      trimStartsAt = (this.data[0] & ~signMask) - exponentBias;
      trimStartsAt = (this.precision - 1) - trimStartsAt - ((requestedPlaces + 1) >> 1);
      if (trimStartsAt >= 0) {
         if (trimStartsAt < (this.precision - 1)) {
            if ((requestedPlaces & 1) != 0) {
               this.data[(this.precision - 1) - trimStartsAt]
                     -= this.data[(this.precision - 1) - trimStartsAt] % 10;

               if (this.data[(this.precision - 1) - trimStartsAt] == 0) {
                  trimStartsAt++;
               }
            }
         }
         if (trimStartsAt >= (this.precision - 1)) {
            this.setZero();
         }
         else {
            for (int pos = 0; pos < trimStartsAt; pos++) {
               this.data[(this.precision - trimStartsAt) + pos] = 0;
            }
         }
      }
   }

   public final boolean isNegative() {
      boolean result = false;
      if (isInt()) {
         result = ((this.data[4] & 0x80) != 0);
      }
      else {
         result = ((this.data[0] & signMask) != 0);
      }
      return result;
   }

   public final void shiftScale(int preLength) {
      int newExponent;

      if (this.isInt()) {
         this.normalize();
      }

      newExponent = (this.data[0] & ~signMask) - exponentBias;
      newExponent = newExponent - ((preLength + 1) >> 1);

      if (newExponent >= 0) {
         if (newExponent < this.precision - 1) {
            if ((preLength & 1) == 1) {
               this.data[newExponent + 1] %= 10;
            }
            while (newExponent < (this.precision - 1) && this.data[newExponent + 1] == 0) {
               newExponent++;
            }
         }
         if (newExponent >= this.precision - 1) {
            this.setZero();
         }
         else {
            if (newExponent > 0) {
               int remainingDigits = this.precision - 1 - newExponent;
               int offset = newExponent;

               for (int pos = 0; pos < remainingDigits; pos++) {
                  this.data[pos + 1] = this.data[pos + offset + 1];
               }
               for (int pos = 0; pos < offset; pos++) {
                  this.data[precision - offset + pos] = 0;
               }

               this.data[0] = (byte) (this.data[0] - (byte) newExponent);
            }
         }
      }
   }

   /**
    * @return true when the value holds no digits (text without digits parses to no value)
    */
   public final boolean isNull() {
      return isZero();
   }

   public final boolean isZero() {
      boolean result = false;
      if (isInt()) {
         result = (intValue() == 0);
      }
      else {
         result = (this.data[0] == 0);
      }
      return result;
   }

   public final void negate() {
      if (this.isInt()) {
         this.setInt(-this.intValue());
      }
      else if (this.data[0] != 0) {
         this.data[0] = (byte) (this.data[0] ^ signMask);
      }
   }

   protected final boolean isDigitPairZero(int offset) {
      return (data[offset] == 0 && data[offset + 1] == 0);
   }

   public final boolean isInt() {
      return (this.data[0] == intTag);
   }

   protected final int intValue() {
      return ((data[1] == 0) && (data[2] == 0) && (data[3] == 0) && (data[4] == (byte) 0x80) ? 0x80000000
            : ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN).getInt(1));
   }

   public final void normalize() {
      int newValue = this.intValue();
      if (newValue >= 0) {
         this.setLong(newValue);
      }
      else {
         this.setLong(-newValue);
         this.data[0] = (byte) (this.data[0] | signMask);
      }
   }

   public final int toInt() {
      return isInt() ? intValue() : safeInt();
   }

   public final int toIntValue() {
      return isInt() ? intValue() : (isNegative() ? -(int) toLongMagnitude() : (int) toLongMagnitude());
   }

   protected final int safeInt() {
      int result;
      BcdDecimal test;
      byte sign = this.data[0];
      sign = (byte) (sign & signMask);
      this.data[0] = (byte) (this.data[0] & ~signMask);

      if (sign != 0) {
         test = constantHigh();
         if (compareDigits(this, 0, test, 0, this.precision) > 0) {
            this.data[0] |= sign;
            return 0;
         }
      }
      else {
         test = constantLow();
         if (compareDigits(this, 0, test, 0, this.precision) > 0) {
            return 0;
         }
      }

      result = (int) this.toLongMagnitude();

      if (sign != 0) {
         result = -result;
         this.data[0] |= sign;
      }
      return result;
   }

   protected final long toLongMagnitude() {
      long result = 0;
      int exponent;
      boolean exp5;
      int terms;

      exponent = (this.data[0] & ~signMask) - exponentBias;
      if (exponent <= 5) {
         exp5 = exponent == 5;
         terms = exp5 ? 4 : exponent;
         long value = 0;
         for (int i = 1; i <= terms; i++) {
            value = value * 100 + toUnsigned(this.data[i]);
         }
         if (exp5) {
            if (value <= (0xFFFFFFFFL - toUnsigned(this.data[5])) / 100) {
               result = value * 100 + toUnsigned(this.data[5]);
            }
            else {
               result = 0;
            }
         }
         else {
            result = value;
         }
      }
      return result;
   }

   public final double doubleValue() {
      return isInt() ? intValue() : decodeDouble(8);
   }

   public final void absInPlace() {
      if (this.isInt()) {
         int val = this.intValue();
         this.setInt(val < 0 ? -val : val);
      }
      else {
         this.data[0] = (byte) (this.data[0] & ~signMask);
      }
   }

   private double decodeDouble(int width) {

      int delta;
      byte[] bytes = { 0, 0, 0, 0, 0, 0, 0, 0 };
      // 8388608 (2^23): smallest normalized float mantissa
      byte[] floatLimit = { (byte) (exponentBias + 4), 8, 38, 86, 8 };
      // 4503599627370496 (2^52): smallest normalized double mantissa
      byte[] doubleLimit = { (byte) (exponentBias + 8), 45, 3, 59, 96, 27, 37, 4, 96 };
      BcdDecimal check;
      BcdDecimal term;
      BcdDecimal prev;
      long highMantissa;
      int exponentBits;
      int binaryExponent;
      int power;
      long lowMantissa;
      byte[][] bigPow = {
            { (byte) (exponentBias + 1), 1 },
            { (byte) (exponentBias + 1), 16 },
            { (byte) (exponentBias + 2), 2, 56 },
            { (byte) (exponentBias + 2), 40, 96 },
            { (byte) (exponentBias + 3), 6, 55, 36 },
            { (byte) (exponentBias + 4), 1, 4, 85, 76 },
            { (byte) (exponentBias + 4), 16, 77, 72, 16 },
            { (byte) (exponentBias + 5), 2, 68, 43, 54, 56 },
            { (byte) (exponentBias + 5), 42, 94, 96, 72, 96 },
            { (byte) (exponentBias + 6), 6, 87, 19, 47, 67, 36 },
            { (byte) (exponentBias + 7), 1, 9, 95, 11, 62, 77, 76 },
            { (byte) (exponentBias + 7), 17, 59, 21, 86, 4, 44, 16 },
            { (byte) (exponentBias + 8), 2, 81, 47, 49, 76, 71, 6, 56 },
            { (byte) (exponentBias + 8), 45, 3, 59, 96, 27, 37, 4, 96 },
            { (byte) (exponentBias + 9), 7, 20, 57, 59, 40, 37, 92, 79, 36 }
      };
      byte[][] smallPow = {
            { (byte) (exponentBias + 1), 1 },
            { (byte) (exponentBias + 1), 2 },
            { (byte) (exponentBias + 1), 4 },
            { (byte) (exponentBias + 1), 8 }
      };

      if (this.isInt()) {
         this.normalize();
      }

      if (this.data[0] == 0) { // zero
         return 0;
      }
      else {
         byte sign = toSignedByte(this.data[0] & signMask);
         this.data[0] = (byte) (this.data[0] & ~signMask);
         if (width == 4) { // float
            power = 24;
            check = new BcdDecimal(floatLimit);
         }
         else {
            power = 53;
            check = new BcdDecimal(doubleLimit);
         }

         exponentBits = this.data[0] - exponentBias << 1;
         // estimate of the binary exponent: about 10/3 bits per decimal digit
         if (exponentBits < 0) {
            binaryExponent = exponentBits * 3 + (exponentBits + 1) / 3;
         }
         else {
            binaryExponent = exponentBits * 3 + (exponentBits + 2) / 3;
         }
         delta = power - binaryExponent;
         if (delta < 0) {
            delta = -delta;
            prev = this;
            while (delta >= 60) {
               prev = divideCore(prev, new BcdDecimal(bigPow[14]));
               delta -= 56;
            }
            term = divideCore(divideCore(prev, new BcdDecimal(bigPow[delta >> 2])), new BcdDecimal(smallPow[delta & 3]));
         }
         else {
            prev = this;
            while (delta >= 60) {
               prev = multiply(prev, new BcdDecimal(bigPow[14]));
               delta -= 56;
            }
            term = multiply(multiply(prev, new BcdDecimal(bigPow[delta >> 2])), new BcdDecimal(smallPow[delta & 3]));
         }

         while (compare(term, check) < 0) {
            term = add(term, term);
            binaryExponent -= 1;
         }

         if (width == 4) {
            highMantissa = term.toLongMagnitude();
            lowMantissa = 0;
         }
         else {
            power = 8;
            prev = new BcdDecimal(bigPow[power]);
            prev = divideCore(term, prev);
            prev.truncateTo(0);
            highMantissa = prev.toLongMagnitude();
            lowMantissa = subtract(term, multiply(prev, new BcdDecimal(bigPow[power]))).toLongMagnitude();
         }

         power = width - 1;
         if (width == 4) {
            binaryExponent += 126;
            bytes[3] = toSignedByte(binaryExponent >> 1);
            bytes[2] = toSignedByte((binaryExponent & 1) << 7 | 0x7f & lowByte(highBits(highMantissa)));
            bytes[1] = toSignedByte(highByte(lowBits(highMantissa)));
            bytes[0] = toSignedByte(lowByte(lowBits(highMantissa)));
         }
         else {
            binaryExponent += 1022;
            bytes[7] = toSignedByte(binaryExponent >> 4);
            bytes[6] = toSignedByte((binaryExponent & 0xf) << 4 | 0x0f & lowByte(highBits(highMantissa)));
            bytes[5] = toSignedByte(highByte(lowBits(highMantissa)));
            bytes[4] = toSignedByte(lowByte(lowBits(highMantissa)));
            bytes[3] = toSignedByte(highByte(highBits(lowMantissa)));
            bytes[2] = toSignedByte(lowByte(highBits(lowMantissa)));
            bytes[1] = toSignedByte(highByte(lowBits(lowMantissa)));
            bytes[0] = toSignedByte(lowByte(lowBits(lowMantissa)));
         }

         if (sign != 0) {
            bytes[power] |= signMask;
            this.data[0] |= signMask;
         }

         return bytesToDouble(bytes);
      }
   }

}
