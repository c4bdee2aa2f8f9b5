/*
 * Represents numbers as ints scaled by 4096: converts whole numbers and thousandths into that
 * scale and multiplies or divides two scaled values so the result stays scaled. Multiplication
 * widens to long before shifting back. Division takes a fast path for whole-number divisors;
 * otherwise it shifts both operands, giving up precision to gain range.
 */
package unnamed;

// 20.12 fixed-point helpers.
public final class FixedMath {
	static {
		parseFixed("0.5");
		parseFixed("0.70");
		int[] sineTable = new int[]{0, 71, 142, 214, 285, 356, 428, 498, 569, 640, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265,
				1333, 1400, 1467, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349,
				2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227,
				3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
				3848, 3872, 3895, 3917, 3937, 3956, 3973, 3990, 4006, 4020, 4033, 4045, 4055, 4065, 4073, 4080, 4085,
				4090, 4093, 4095, 4096};
	}

	public static int toFixed(int value) {
		return value == 0?0:value << 12;
	}

	public static int toInt(int value) {
		// The arithmetic shift rounds toward negative infinity, so -2048 (minus one half) becomes
		// -1, not 0.
		return value >> 12;
	}

	public static int fromThousandths(int value) {
		// 4096000 is 1000 in fixed point and its low twelve bits are zero, so divideFixed simply
		// divides by 1000: 500 becomes 2048000 / 1000 = 2048, one half.
		return divideFixed(value << 12, 4096000);
	}

	private static int parseFixed(String text) {
		if(text == null) {
			return 0;
		} else {
			boolean negative = text.charAt(0) == 45;
			int dotIndex = -1;

			for(int index = 0; index < text.length() && text.charAt(index) != 0 && dotIndex == -1; ++index) {
				if(text.charAt(index) == 46) {
					dotIndex = index;
				}
			}

			if(dotIndex == -1) {
				return toFixed(Integer.parseInt(text));
			} else {
				String wholePart = text.substring(negative?1:0, dotIndex);
				String fractionPart = text.substring(dotIndex + 1, text.length());

				// Padding and then cutting to four digits gives "0.5" a fraction of 5000, and
				// toFixed(5000) / 10000 = 20480000 / 10000 = 2048.
				fractionPart = fractionPart + "0000";
				if(fractionPart.length() > 4) {
					fractionPart = fractionPart.substring(0, 4);
				}

				int whole = Integer.parseInt(wholePart);
				int fraction = Integer.parseInt(fractionPart);

				int result = toFixed(whole) + toFixed(fraction) / 10000;
				return negative?-result:result;
			}
		}
	}

	public static int multiplyFixed(int left, int right) {
		// The long product keeps all 24 fraction bits of the two scaled operands before the shift
		// drops 12 of them: 2048 * 2048 = 4194304, shifted to 1024, so one half squared is one
		// quarter.
		long product = (long)left * (long)right;
		return (int)(product >> 12);
	}

	private static int divideFixed(int dividend, int divisor) {
		int negative = 0;
		if(divisor == 4096) {
			return dividend;
		} else if((divisor & 4095) == 0) {
			// A divisor whose low twelve bits are zero is a whole number, so dividing by its
			// integer part keeps the scale; a zero divisor also lands here, and the division
			// throws ArithmeticException.
			return dividend / (divisor >> 12);
		} else {
			if(dividend < 0) {
				dividend = -dividend;
				negative = 1;
			}

			if(divisor < 0) {
				divisor = -divisor;
				negative = negative == 0?1:0;
			}

			// Larger dividends are scaled down to keep the shifted value within int range.
			int shift = 0;
			if(dividend > 413695) {
				shift = 3;
			}

			if(dividend > 4100095) {
				shift = 4;
			}

			if(dividend > 8257535) {
				shift = 6;
			}

			if(dividend > 32833535) {
				shift = 8;
			}

			if(dividend > 132120575) {
				shift = 10;
			}

			if(shift > 0) {
				dividend += 1 << shift;
				divisor += 1 << shift;
			}

			int result = 1;
			if(divisor >> shift != 0) {
				result = (dividend << 12 - shift) / (divisor >> shift);
			}

			return negative != 0?-result:result;
		}
	}
}
