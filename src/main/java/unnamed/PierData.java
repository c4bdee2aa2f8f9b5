/*
 * Extends GameData with further constant tables: six base numbers and names, per-layout rows,
 * fixed-point coordinate pairs and many small byte and int arrays. Most final fields are set
 * inline. The ranges and later tables are blank finals assigned in the static block, which runs
 * after the inline initializers because static initialization follows source order. Loading
 * PierData first initializes GameData, and the fixed-point entries are built with
 * FixedMath.toFixed so they share its 4096 scale.
 */
package unnamed;

public final class PierData extends GameData {
	public static final int[] pierHealthBase = new int[]{500, 75, 500, 500, 75, 25};
	/**
	 * Each entry is two fifths of the matching pierHealthBase entry: 500 to 200, 75 to 30 and 25
	 * to 10.
	 */
	public static final int[] pierPowerBase = new int[]{200, 30, 200, 200, 30, 10};
	/**
	 * pierNames and pierLayouts are not final, so their array references can be replaced at run
	 * time.
	 */
	public static String[] pierNames = new String[]{"pier", "pier_1", "pier_2", "pier_3", "pier_4", "pier_5"};
	/**
	 * Five rows of twelve shorts, with valid indices 0 to 4; each row is a 0, then one of 1 to 5,
	 * then ten -1 entries.
	 */
	public static short[][] pierLayouts = new short[][]{{0, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 3, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, {0, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
	/**
	 * Each pair is scaled by 4096, so {10, 10} is stored as {40960, 40960}.
	 */
	public static final int[][] pierSpawnA = new int[][]{{FixedMath.toFixed(10), FixedMath.toFixed(10)}, {FixedMath.toFixed(20), FixedMath.toFixed(20)}, {FixedMath.toFixed(15), FixedMath.toFixed(7)}, {FixedMath.toFixed(15), FixedMath.toFixed(8)}, {FixedMath.toFixed(8), FixedMath.toFixed(8)}};
	public static final int[][] pierSpawnB = new int[][]{{FixedMath.toFixed(5), FixedMath.toFixed(100)}, {FixedMath.toFixed(5), FixedMath.toFixed(80)}, {FixedMath.toFixed(15), FixedMath.toFixed(80)}, {FixedMath.toFixed(15), FixedMath.toFixed(20)}, {FixedMath.toFixed(10), FixedMath.toFixed(20)}};
	/**
	 * The minus applies after scaling, so -toFixed(5) is -20480 and every second component is
	 * -81920.
	 */
	public static final int[][] pierOffsets = new int[][]{{-FixedMath.toFixed(5), -FixedMath.toFixed(20)}, {-FixedMath.toFixed(5), -FixedMath.toFixed(20)}, {-FixedMath.toFixed(15), -FixedMath.toFixed(20)}, {-FixedMath.toFixed(15), -FixedMath.toFixed(20)}, {-FixedMath.toFixed(15), -FixedMath.toFixed(20)}};
	public static final int[] pierSlots = new int[]{0, 0, 1, 1};
	/**
	 * The pierIndex arrays hold plain ints from 2 to 75; E and I, R and S, and T and W have equal
	 * contents but are separate arrays.
	 */
	public static final int[] pierIndexD = new int[]{2, 3, 4, 5, 6};
	public static final int[] pierIndexE = new int[]{7, 7, 7, 7};
	public static final int[] pierIndexF = new int[]{12, 12, 12, 12};
	public static final int[] pierIndexG = new int[]{17, 17, 22, 22, 27};
	public static final int[] pierIndexH = new int[]{32, 37, 42};
	public static final int[] pierIndexI = new int[]{7, 7, 7, 7};
	public static final int[] pierIndexJ = new int[]{48, 48, 48, 48};
	public static final int[] pierIndexK = new int[]{47, 47, 47, 47};
	public static final int[] pierIndexL = new int[]{52, 53, 54};
	public static final int[] pierIndexM = new int[]{49, 49, 50, 50, 51};
	public static final int[] pierIndexN = new int[]{55, 56};
	public static final int[] pierIndexO = new int[]{57, 57, 57, 57};
	public static final int[] pierIndexP = new int[]{58, 58, 59, 59, 60};
	public static final int[] pierIndexQ = new int[]{61, 62, 63};
	public static final int[] pierIndexR = new int[]{64, 64, 64, 64};
	public static final int[] pierIndexS = new int[]{64, 64, 64, 64};
	public static final int[] pierIndexT = new int[]{71, 71, 71, 71};
	public static final int[] pierIndexU = new int[]{65, 66, 67};
	public static final int[] pierIndexV = new int[]{68, 68, 68, 68, 68};
	public static final int[] pierIndexW = new int[]{71, 71, 71, 71};
	public static final int[] pierIndexX = new int[]{72, 72, 72, 72};
	public static final int[] pierIndexY = new int[]{73, 73};
	public static final int[] pierIndexZ = new int[]{74, 74, 74, 75, 75, 75, 75};
	public static final byte[] pierKindA = new byte[]{0, 0, 1, 1};
	public static final byte[] pierKindB = new byte[]{2, 2};
	public static final byte[] pierKindC = new byte[]{3, 3, 4, 4};
	public static final byte[] pierKindD = new byte[]{5, 5, 6, 6, 7, 7};
	public static final byte[] pierKindE = new byte[]{4, 1, 1, 1, 1, 4, 18, 4, 4};
	/**
	 * pierKindF and pierKindG both have 21 entries, each starting with five 4s.
	 */
	public static final byte[] pierKindF = new byte[]{4, 4, 4, 4, 4, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
	public static final byte[] pierKindG = new byte[]{4, 4, 4, 4, 4, 12, 12, 11, 11, 12, 12, 11, 11, 0, 6, 0, 6, 0, 4, 0, 4};
	public static final byte[] pierKindH = new byte[]{8, 8, 9, 9};
	public static final byte[] pierKindI = new byte[]{18, 18, 18, 18};
	public static final byte[] pierKindJ = new byte[]{18, 18, 18, 18};
	public static final byte[] pierKindK = new byte[]{5, 5, 10, 10, 10};
	public static final byte[] pierKindL = new byte[]{6, 6, 7, 7};
	public static final byte[] pierKindM = new byte[]{0, 1, 2, 3};
	/**
	 * Declared without initializers, so the static block must assign each exactly once or
	 * compilation fails.
	 */
	public static final int pierRangeA;
	public static final int pierRangeB;
	public static final byte[] pierKindN;
	public static final byte[] pierKindO;
	public static final byte[] pierKindP;
	public static final int[] pierOffsetsA;
	public static final int[] pierOffsetsB;
	public static final byte[] pierKindQ;
	public static final byte[] pierKindR;
	public static final byte[] pierTileS;
	public static final byte[] pierTileT;
	public static final byte[] pierTileU;
	public static final byte[] pierTileV;
	public static final byte[] pierTileW;
	public static final byte[] pierTileX;
	public static final byte[] pierTileY;
	public static final byte[] pierTileZ;
	public static final byte[] pierTileAA;
	public static final byte[] pierTileBB;
	public static final byte[] pierTileC;
	public static final byte[] pierTileD;
	public static final byte[] pierTileE;
	public static final byte[] pierTileF;
	public static final byte[] pierTileG;
	public static final byte[] pierTileH;
	public static final byte[] pierTileI;
	public static final byte[] pierTileJ;
	public static final byte[] pierTileK;
	public static final byte[][] pierTileGrid;
	public static final byte[] pierTileL;
	public static final byte[] pierTileM;
	public static final byte[] pierTileN;

	static {
		// These two are assigned first because pierOffsetsA and pierOffsetsB read them; each is
		// 24576.
		pierRangeA = FixedMath.toFixed(6);
		pierRangeB = FixedMath.toFixed(6);
		pierKindN = new byte[]{5, 5, 9, 9, 9, 10, 10, 10};
		pierKindO = new byte[]{0, 0, 12, 6, 6};
		pierKindP = new byte[]{0, 0, 14, 6, 6};
		// Rises from 0 through 12288 to 24576 and falls back to 0.
		pierOffsetsA = new int[]{0, pierRangeA >> 1, pierRangeA, pierRangeA >> 1, 0};
		// Unary minus binds before the shift, so -pierRangeB >> 1 is -24576 >> 1 = -12288, giving
		// evenly spaced steps of 12288 from -24576 to 24576.
		pierOffsetsB = new int[]{-pierRangeB, -pierRangeB >> 1, 0, pierRangeB >> 1, pierRangeB};
		pierKindQ = new byte[]{5, 1, 1, 3, 3, 3, 0, 0, 4, 4, 4, 0, 0, 0, 0, 0, 0};
		pierKindR = new byte[]{2, 3, 4};
		pierTileS = new byte[]{16};
		pierTileT = new byte[]{11, 11, 12, 12, 12};
		pierTileU = new byte[]{0, 0, 1, 1};
		pierTileV = new byte[]{2, 3, 4, 5};
		pierTileW = new byte[]{20, 21};
		pierTileX = new byte[]{16, 17, 16, 17, 16, 17, 16, 17, 16, 17, 16, 17};
		pierTileY = new byte[]{17};
		pierTileZ = new byte[]{18, 19};
		pierTileAA = new byte[]{16, 17};
		pierTileBB = new byte[]{12, 13, 12, 13};
		pierTileC = new byte[]{18, 19};
		pierTileD = new byte[]{0, 1};
		pierTileE = new byte[]{104, 105, 106};
		// pierTileF and pierTileG hold the same eleven values in separate arrays.
		pierTileF = new byte[]{5, 1, 1, 1, 1, 1, 6, 7, 8, 9, 10};
		pierTileG = new byte[]{5, 1, 1, 1, 1, 1, 6, 7, 8, 9, 10};
		pierTileH = new byte[]{3, 2, 2, 2, 22, 23, 18, 19, 24, 25};
		pierTileI = new byte[]{11, 12, 13};
		// Zero-length arrays, so any loop over them runs no iterations.
		pierTileJ = new byte[0];
		pierTileK = new byte[0];
		// Each of the 28 rows holds a single byte, and sixteen rows hold -1.
		pierTileGrid = new byte[][]{{0}, {1}, {2}, {3}, {-1}, {17}, {17}, {-1}, {-1}, {-1}, {-1}, {-1}, {11}, {12}, {13}, {-1}, {-1}, {-1}, {14}, {-1}, {-1}, {-1}, {15}, {-1}, {-1}, {-1}, {-1}, {16}};
		pierTileL = new byte[]{1, 2, 3, 3, 2, 2, 0, 0, 4, 2, 1, 3, 2, 3, 3, 3, 3, 5, 1, 4, 3, 2, 10, 1, 3, 2, 2, 2, 15, 10, 10, 0, 0, 0, 0, 0, 0, 20, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1};
		pierTileM = new byte[]{4, 5, 6, 1, 1, 8, 0, 0, 8};
		// For indices 0 to 7 each entry equals the index shifted right by two: 0 to 3 give 0 and 4
		// to 7 give 1.
		pierTileN = new byte[]{0, 0, 0, 0, 1, 1, 1, 1};
	}
}
