/*
 * Holds four fixed palettes (wall, floor, clothes and hat), each with nine three-component entries
 * whose values lie between 0 and 255, reachable by index through the public 2D arrays.
 */
package com.briladex.mypet.misc;

public class Colors {
	
	/**
	 * Each named row is assigned inside the table initializer below, so WALL3 and WALL[3] are the
	 * same array object, and a change through one shows through the other.
	 */
	static float[] WALL0, WALL1, WALL2, WALL3, WALL4, WALL5, WALL6, WALL7, WALL8;

	/**
	 * Valid indices are 0 to 8; the rows are shared static arrays, so a caller writing into one
	 * alters it for every later reader.
	 */
	public static float[][] WALL = {
		
		WALL0 = new float[] {215, 2, 2},
		WALL1 = new float[] {55, 200, 55},
		WALL2 = new float[] {255, 211, 85},
		WALL3 = new float[] {17, 238, 193},
		WALL4 = new float[] {65, 140, 252},
		WALL5 = new float[] {129, 59, 234},
		WALL6 = new float[] {190, 21, 234},
		WALL7 = new float[] {240, 75, 207},
		WALL8 = new float[] {255, 127, 42},
	};
	
	static float[] FLOOR0, FLOOR1, FLOOR2, FLOOR3, FLOOR4, FLOOR5, FLOOR6, FLOOR7, FLOOR8;

	public static float[][] FLOOR = {
		
		FLOOR0 = new float[] {147, 91, 54},
		FLOOR1 = new float[] {122, 103, 93},
		FLOOR2 = new float[] {111, 111, 145},
		FLOOR3 = new float[] {111, 138, 145},
		FLOOR4 = new float[] {225, 102, 255},
		FLOOR5 = new float[] {132, 51, 255},
		FLOOR6 = new float[] {51, 214, 255},
		FLOOR7 = new float[] {200, 55, 55},
		FLOOR8 = new float[] {95, 211, 95},
	};
	
	static float[] CLOTHES0, CLOTHES1, CLOTHES2, CLOTHES3, CLOTHES4, CLOTHES5, CLOTHES6, CLOTHES7, CLOTHES8;

	public static float[][] CLOTHES = {
		
		CLOTHES0 = new float[] {255, 42, 42},
		CLOTHES1 = new float[] {255, 212, 42},
		CLOTHES2 = new float[] {255, 138, 60},
		CLOTHES3 = new float[] {113, 200, 55},
		CLOTHES4 = new float[] {85, 221, 255},
		CLOTHES5 = new float[] {65, 134, 236},
		CLOTHES6 = new float[] {102, 0, 255},
		CLOTHES7 = new float[] {212, 42, 255},
		CLOTHES8 = new float[] {51, 51, 51},
	};
	
	static float[] HAT0, HAT1, HAT2, HAT3, HAT4, HAT5, HAT6, HAT7, HAT8;

	public static float[][] HAT = {
		
		HAT0 = new float[] {255, 221, 85},
		HAT1 = new float[] {55, 62, 72},
		HAT2 = new float[] {93, 67, 48},
		HAT3 = new float[] {255, 102, 0},
		HAT4 = new float[] {141, 211, 95},
		HAT5 = new float[] {55, 113, 200},
		HAT6 = new float[] {68, 33, 120},
		HAT7 = new float[] {171, 55, 200},
		HAT8 = new float[] {228, 69, 132},
	};
}
