package barcode.pdf417;

import app.util.HashUtil;

import java.math.BigInteger;

import com.google.zxing.FormatException;

public abstract class Pdf417Decoder {

  public static final char[] punctuationChars = ";<>@[\\]_`~!\r\t,:\n-.$/\"|*()?{}'".toCharArray();
  public static final char[] mixedChars = "0123456789&\r\t,:#-.$/+%*=^".toCharArray();
  public static final BigInteger[] powers = new BigInteger[16];

  static {
    powers[0] = BigInteger.ONE;
    BigInteger valueOf = BigInteger.valueOf(900);
    powers[1] = valueOf;
    for (int i = 2; i < powers.length; i++) {
      powers[i] = powers[i - 1].multiply(valueOf);
    }
  }

  public static String decodeNumeric(int[] ints, int count) throws FormatException {
    BigInteger temp = BigInteger.ZERO;
    for (int i = 0; i < count; ++i) {
      temp = temp.add(powers[count - i - 1].multiply(BigInteger.valueOf(ints[i])));
    }
    String i = temp.toString();
    if (i.charAt(0) != '1') {
      throw FormatException.getFormatInstance();
    }
    return i.substring(1);
  }

  public static int decodeByteCompaction(int[] codewords, int start, StringBuilder result) throws FormatException {
    int command;
    boolean condition = false;

    int[] values = new int[15];
    int count = 0;
    do {
      if (start >= codewords[0] || condition) {
        break;
      }
      command = codewords[start++];
      if (start == codewords[0]) {
        condition = true;
      }
      if (command < 900) {
        values[count] = command;
        count++;
      } else {
        if (command == 900 || command == 901 || command == 928
            || command == 924 || command == 923 || command == 922) {
          // a mode-switching codeword ends the run and is not consumed
          start--;
          condition = true;
        }
      }
      if ((count % 15) == 0 || command == 902 || condition) {
        if (count > 0) {
          result.append(decodeNumeric(values, count));
          count = 0;
        }
      }
    } while (true);
    return start;
  }

  public static int decodeTextCompaction(int[] textCompactionData, int startIndex, StringBuilder result) {
    int[] subModeCodes = new int[2 * (textCompactionData[0] - startIndex)];
    int[] rawCodes = new int[2 * (textCompactionData[0] - startIndex)];
    boolean end = false;
    int codeCount = 0;
    while (startIndex < textCompactionData[0] && !end) {
      int nextIndex = startIndex + 1;
      int code = textCompactionData[startIndex];
      if (code < 900) {
        subModeCodes[codeCount] = code / 30;
        subModeCodes[codeCount + 1] = code % 30;
        codeCount += 2;
        startIndex = nextIndex;
      } else if (code == 913) {
        subModeCodes[codeCount] = 913;
        rawCodes[codeCount] = textCompactionData[nextIndex];
        nextIndex++;
        codeCount++;
        startIndex = nextIndex;
      } else if (code == 928) {
        startIndex = nextIndex - 1;
        end = true;
      }
      else {
        switch (code) {
        case 900:
          subModeCodes[codeCount] = 900;
          codeCount++;
          startIndex = nextIndex;
          break;
        case 901:
        case 902:
          startIndex = nextIndex - 1;
          end = true;
          break;
        case 922:
        case 923:
          startIndex = nextIndex - 1;
          end = true;
          break;
        case 924:
          startIndex = nextIndex - 1;
          end = true;
          break;
        default:
          startIndex = nextIndex;
          break;
        }
      }
    }
    int subMode = 1;
    int priorToShiftMode = 1;
    for (int i = 0; i < codeCount; i++) {
      int code = subModeCodes[i];
      char ch = '\u0000';
      switch (HashUtil.ordinal(subMode)) {
      case 0:
        // upper case letters
        if (code < 26) {
          ch = (char) (code + 65);
        } else {
          switch (code) {
          case 26:
            ch = ' ';
            break;
          case 27:
            subMode = 2;
            break;
          case 28:
            subMode = 3;
            break;
          case 29:
            priorToShiftMode = subMode;
            subMode = 6;
            break;
          case 900:
            subMode = 1;
            break;
          case 913:
            result.append((char) rawCodes[i]);
            break;
          }
        }
        break;
      case 1:
        // lower case letters
        if (code < 26) {
          ch = (char) (code + 97);
        } else {
          switch (code) {
          case 26:
            ch = ' ';
            break;
          case 27:
            priorToShiftMode = subMode;
            subMode = 5;
            break;
          case 28:
            subMode = 3;
            break;
          case 29:
            priorToShiftMode = subMode;
            subMode = 6;
            break;
          case 900:
            subMode = 1;
            break;
          case 913:
            result.append((char) rawCodes[i]);
            break;
          }
        }
        break;
      case 2:
        // digits and mixed characters
        if (code < 25) {
          ch = mixedChars[code];
        } else {
          switch (code) {
          case 25:
            subMode = 4;
            break;
          case 26:
            ch = ' ';
            break;
          case 27:
            subMode = 2;
            break;
          case 28:
            subMode = 1;
            break;
          case 29:
            priorToShiftMode = subMode;
            subMode = 6;
            break;
          case 900:
            subMode = 1;
            break;
          case 913:
            result.append((char) rawCodes[i]);
            break;
          }
        }
        break;
      case 3:
        // punctuation
        if (code < 29) {
          ch = punctuationChars[code];
        } else if (code == 29) {
          subMode = 1;
        } else if (code == 900) {
          subMode = 1;
        } else if (code == 913) {
          result.append((char) rawCodes[i]);
        }
        break;
      case 4:
        // single upper case letter, then back to the prior sub-mode
        subMode = priorToShiftMode;
        if (code < 26) {
          ch = (char) (code + 65);
        } else if (code == 26) {
          ch = ' ';
        } else if (code == 900) {
          subMode = 1;
        }
        break;
      case 5:
        // single punctuation character, then back to the prior sub-mode
        subMode = priorToShiftMode;
        if (code < 29) {
          ch = punctuationChars[code];
        } else if (code == 29) {
          subMode = 1;
        } else if (code == 900) {
          subMode = 1;
        } else if (code == 913) {
          result.append((char) rawCodes[i]);
        }
        break;
      }
      if (ch != 0) {
        result.append(ch);
      }
    }
    return startIndex;
  }
}
