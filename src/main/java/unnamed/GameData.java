/*
 * Holds game-wide constant tables as public static arrays and ints, plus three mutable flags, all
 * assigned once in the static initializer when the class first loads. The cost levels pass through
 * FixedMath.toFixed, so they are stored in the same 4096-scaled form the arithmetic helpers
 * expect. PierData inherits every field, so these are also reachable through that subclass.
 */
package unnamed;

public class GameData {
	/**
	 * baseCosts, baseLevelOffsets, fullGauge, baseTimesG and baseSteps each hold three entries.
	 */
	public static final byte[] baseCosts;
	public static final int costLevelC;
	public static final int costLevelD;
	public static final int costLevelE;
	public static final int costLevelF;
	public static final int costLevelG;
	public static final int costLevelH;
	public static final int costLevelI;
	public static final int costLevelJ;
	public static final int costLevelK;
	public static final int costLevelL;
	public static final byte[] baseLevelOffsets;
	public static final int[] fullGauge;
	public static final int[] baseTimesD;
	/**
	 * Holds the same six values as PierData.pierHealthBase in a different order; the two are
	 * separate arrays, so editing one leaves the other unchanged.
	 */
	public static final int[] weaponAmmo;
	public static final int[] baseTimesF;
	public static final byte[][] baseGroups;
	public static final int[] baseTimesG;
	public static final int[] baseTimesH;
	public static final byte[] baseSteps;
        /**
         * The three flags are the only non-final fields; the initializer sets each to false, and
         * any code may change them afterwards.
         */
        public static boolean debugMode;
        public static boolean soundEnabled;
        public static boolean rotationEnabled;

	static {
		baseCosts = new byte[]{9, 5, 3};

		int[] tmpInts1 = new int[]{1,1,1,1,1};
		int[] tmpInts2 = new int[]{99999, 7, 10, 20, 24, 31, 36, 47, 55, 67, 99999};

		byte[] tmpBytes1 = new byte[]{4, 5, 6, 8, 1, 1, 0, 0, 8};
		byte[] tmpBytes2 = new byte[]{1, 2, 3, 2, 3, 2, 0, 0, 4, 2, 1, 3, 2, 3, 3, 3, 3, 5, 1, 4, 3, 2, 10, 1, 3, 2, 2,
				2, 15, 10, 10, 0, 0, 0, 0, 0, 0, 20, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1};

		// Each level is scaled by 4096, so 10 becomes 40960 and -3 becomes -12288, since the left
		// shift keeps the sign of a negative value.
		costLevelC = FixedMath.toFixed(10);
		costLevelD = FixedMath.toFixed(10);
		costLevelE = FixedMath.toFixed(10);
		costLevelF = FixedMath.toFixed(10);
		costLevelG = FixedMath.toFixed(-3);
		costLevelH = FixedMath.toFixed(-6);
		costLevelI = FixedMath.toFixed(-7);
		costLevelJ = FixedMath.toFixed(12);
		costLevelK = FixedMath.toFixed(15);
		costLevelL = FixedMath.toFixed(15);
		baseLevelOffsets = new byte[]{-1, 0, 1};
		byte[] tmpBytes3 = new byte[]{15, 10, 10};
		byte[] tmpBytes4 = new byte[]{0, 1, 2, 3, 4, 5, 6};
		byte[] tmpBytes5 = new byte[]{7, 8, 9, 10, 7, 8, 9, 10, 7, 8, 9, 10};
		byte[] tmpBytes6 = new byte[]{11, 12, 13, 14, 11, 12, 13, 14, 11, 12, 13, 14, 11, 12, 13, 14};
		byte[] tmpBytes7 = new byte[]{15, 16, 17, 18, 15, 16, 17, 18, 15, 16, 17, 18, 15, 16, 17, 18};
		byte[] tmpBytes8 = new byte[]{19, 20, 21, 22, 19, 20, 21, 22, 19, 20, 21, 22};
		byte[] tmpBytes9 = new byte[]{0, 1, 2, 3, 4, 5, 6};
		byte[] tmpBytes10 = new byte[]{0, 4, 5, 6};
		byte[] tmpBytes11 = new byte[]{0, 1, 2, 3};
		byte[] tmpBytes12 = new byte[]{0, 1};
		byte[] tmpBytes13 = new byte[]{8, 8, 8, 8, 8, 8, 8, 8, 8};
		byte[] tmpBytes14 = new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10};
		fullGauge = new int[]{100, 80, 60};
		byte[][] tmpBytes15 = new byte[][]{new byte[1], new byte[]{1}, new byte[]{2}, new byte[]{3}, new byte[]{4},
				new byte[]{5}, new byte[]{6}, new byte[]{7, 8}, new byte[]{9, 10}, new byte[]{11, 12},
				new byte[]{13, 14}, new byte[]{15}, new byte[]{16}, new byte[]{17}, new byte[]{18, 19},
				new byte[]{20, 21}, new byte[]{22, 23}, new byte[]{24, 25}, new byte[]{26, 27},
				new byte[]{28, 29}, new byte[]{30, 31}, new byte[]{32, 33}, new byte[]{34, 35},
				new byte[]{36, 37}, new byte[]{38, 39}, new byte[]{40, 41}, new byte[]{42, 43},
				new byte[]{44, 44, 45, 45, 45}};
        // All 32 entries are 100 except index 27, which is 2000.
        baseTimesD = new int[]{100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100,
				100, 100, 100, 100, 100, 100, 100, 100, 2000, 100, 100, 100, 100};
        weaponAmmo = new int[]{500, 75, 75, 500, 500, 25};
		int[] tmpInts3 = new int[]{200, 30, 30, 200, 200, 10};
		baseTimesF = new int[]{1, 1, 6, 6, 4, 10, 10, 15, 30, 35, 10, 10, 1, 1, 5, 2, 10, 1, 1, 1, 1, 1, 1, 250, 1,
				1704352100, -1567630934, 1, 1, 1};
		int[] tmpInts4 = new int[]{-75, -75, -80, -75, -75};
		int[] tmpInts5 = new int[]{8, 23, 45, 62, 77};
		byte[] tmpBytes16 = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
		// Rows differ in length (1, 4, 4, 1, 7 and 1 entries), so each must be read by its own
		// length; the second row is the third reversed.
		baseGroups = new byte[][]{new byte[]{0},
				                  new byte[]{0,1,2,3},
				                  new byte[]{3,2,1,0},
				                  new byte[]{3},
				                  new byte[]{0,1,2,3,4,5,6},
				                  new byte[]{6},
				                   };
		byte[] tmpBytes17 = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
		byte[] tmpBytes18 = new byte[]{0, 1, 2, 3, 4};
		baseTimesG = new int[]{1000, 1500, 2000};

        // Holds 27 entries, ten of them zero.
        baseTimesH = new int[]{10, 10, 10, 10, 10, 150 , 100, 150, 0, 0, 50, 0, 10, 0, 10, 100, 10, 10, 0, 0, 0, 0, 0, 500, 0, 100, 200};
		baseSteps = new byte[]{5, 4, 2};
        debugMode = false;
        soundEnabled = false;
        rotationEnabled = false;
	}
}
