/**
 * Holds constant tables of int pairs in public static fields. pointsA to pointsE have four rows
 * each and pointsF to pointsV ten; every value lies between 0 and 34. pointsG and pointsH are
 * filled by helper methods during class initialization, the rest by array literals.
 */
public final class SpawnTables {

	/**
	 * final fixes only the array reference, so any code can still change a row or its entries and
	 * every reader sees the change. In pointsA to pointsE the second value is 10, 11 or 12, and
	 * rows can repeat, as {2, 12} does here.
	 */
	public static final int[][]  pointsA = {{2, 12},{2, 12},{2, 10},{2, 10}};	
	public static final int[][]  pointsB = {{2, 12},{3, 12},{3, 12},{10, 12}};	
	public static final int[][]  pointsC = {{10, 12},{10, 12},{10, 12},{3, 12}};	
	public static final int[][]  pointsD = {{3, 12},{3, 11},{3, 11},{3, 12}};	
	public static final int[][]  pointsE = {{2, 12},{2, 11},{2, 11},{2, 12}};	
	/**
	 * The first six rows of pointsF share the second value 21.
	 */
	public static final int[][]  pointsF = {{5, 21},{20, 21},{10, 21},{25, 21},{23, 21},{15, 21},{2, 2},{5, 2},{26, 5},{32, 10}};	
	
	/**
	 * Fields initialize in textual order when the class is first initialized. So this method
	 * runs then, giving the same ten rows a literal would.
	 */
	public static final int[][]  pointsG =  createPointsG();
	/**
	 * Each call builds a new array of ten new rows, so calling it again yields a copy unconnected
	 * to pointsG.
	 */
	static  int[][] createPointsG()
	{final int[][] pointsG = new int[10][];
											 pointsG [0] = new int [] {3 , 0};
											 pointsG [1] = new int [] {22 , 8};
											 pointsG [2] = new int [] {12 , 14};
											 pointsG [3] = new int [] {22 , 14};
											 pointsG [4] = new int [] {21 , 21};
											 pointsG [5] = new int [] {19 , 23};
											 pointsG [6] = new int [] {25 , 23};
											 pointsG [7] = new int [] {31 , 21};
											 pointsG [8] = new int [] {9 , 31};
											 pointsG [9] = new int [] {18 , 30};
												return pointsG;
		
		}

	
	
	public static final int[][]  pointsH =  createPointsH();
	/**
	 * Same pattern as createPointsG, run once at class initialization to fill pointsH.
	 */
	static  int[][] createPointsH()
	{final int[][] pointsH = new int[10][];			
		pointsH [0] = new int [] {4 , 4};
		pointsH [1] = new int [] {20 , 6};
		pointsH [2] = new int [] {4 , 11};
		pointsH [3] = new int [] {7 , 9};
		pointsH [4] = new int [] {17 , 8};
		pointsH [5] = new int [] {29 , 10};
		pointsH [6] = new int [] {3 , 17};
		pointsH [7] = new int [] {21 , 21};
		pointsH [8] = new int [] {0 , 27};
		pointsH [9] = new int [] {31 , 27};
		return pointsH;
		
		}

	
	
	public static final int[][]  pointsI = {{8, 7},{19, 5},{27, 7},{14, 17},{21, 17},{11, 20},{17, 22},{27, 26},{8, 28},{25, 28}};	
	public static final int[][]  pointsJ = {{9, 11},{1, 17},{13, 11},{18, 16},{25, 22},{30, 25},{13, 26},{8, 29},{23, 30},{11, 34}};	
	public static final int[][]  pointsK = {{6, 8},{25, 3},{16, 8},{33, 11},{15, 13},{27, 13},{6, 18},{15, 21},{15, 23},{27, 21}};		
	public static final int[][]  pointsL = {{11, 7},{20, 7},{17, 13},{1, 16},{23, 19},{19, 26},{1, 20},{34, 22},{34, 9},{20, 28}};	
	public static final int[][]  pointsM = {{7, 2},{21, 2},{21, 14},{7, 20},{7, 28},{17, 20},{17, 28},{1, 17},{1, 26},{1, 34}};	
	public static final int[][]  pointsN = {{4, 6},{31, 6},{12, 15},{22, 15},{32, 15},{12, 25},{20, 25},{11, 26},{23, 26},{1, 29}};	
	public static final int[][]  pointsO = {{1, 17},{6, 13},{11, 8},{19, 8},{21, 17},{30, 4},{28, 6},{1, 19},{19, 19},{26, 23}};	
	public static final int[][]  pointsP = {{18, 4},{7, 4},{5, 16},{28, 12},{20, 16},{6, 22},{28, 24},{30, 22},{29, 26},{14, 26}};		
	public static final int[][]  pointsQ = {{11, 3},{1, 5},{12, 7},{18, 7},{28, 9},{2, 22},{17, 22},{18, 24},{1, 24},{28, 31}};	
	public static final int[][]  pointsR = {{5, 4},{2, 7},{27, 8},{32, 13},{18, 9},{3, 18},{9, 18},{29, 21},{5, 29},{29, 29}};	
	public static final int[][]  pointsS = {{12, 6},{24, 5},{6, 12},{10, 19},{26, 22},{28, 9},{30, 17},{25, 10},{16, 19},{15, 25}};	
	public static final int[][]  pointsT = {{1, 5},{1, 10},{19, 8},{21, 8},{27, 8},{19, 10},{25, 22},{27, 22},{16, 22},{18, 24}};	
	public static final int[][]  pointsU = {{4, 5},{12, 4},{22, 5},{14, 14},{3, 16},{29, 13},{3, 21},{11, 21},{26, 22},{21, 21}};	
	/**
	 * Together with pointsJ, pointsL and pointsM, this table holds the largest value used, 34.
	 */
	public static final int[][]  pointsV = {{12, 4},{12, 9},{28, 1},{28, 16},{34, 13},{23, 34},{32, 34},{10, 23},{10, 30},{23, 27}};	

}
