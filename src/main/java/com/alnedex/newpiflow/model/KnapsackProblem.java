/*
 * Picks which layout items go to the left column by a 0/1 knapsack over item heights. The table
 * finds the largest summed height of chosen items that fits within totalWeight, and backtracking
 * marks the chosen items. Call solve() after construction, then read the table, the best value and
 * the chosen list.
 */
package com.alnedex.newpiflow.model;

import com.alnedex.se.tools.LogTools;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class KnapsackProblem {
	private int n;// 物品的总个数;
	private ArrayList<PiDataItem> bags;
	private int totalWeight;// 背包的总承重;
	private int[][] bestValues;

	private ArrayList<PiDataItem> bestSolution;// 最优解。
	private int bestValue;// 最优值，也就是放入背包中的最大价值;

	public KnapsackProblem(ArrayList<PiDataItem> bags, int totalWeight) {
		this.bags = bags;
		this.totalWeight = totalWeight;
		n = bags.size();
		if (bestValues == null) {
			int[] dimensions = {n + 1, totalWeight + 1};
			// The table holds (n+1) x (totalWeight+1) ints; row 0 and column 0 stay zero as the
			// base case.
			bestValues = (int[][]) Array.newInstance(int.class, dimensions);
		}
	}

	public void solve() {

		LogTools.showLogB("给定总承重: " + totalWeight + " 需要排序的个数：" + n);

		for (int j = 0; j <= totalWeight; j++) {
			for (int i = 0; i <= n; i++) {
				if (i == 0 || j == 0) {
					bestValues[i][j] = 0;
				} else if (j < bags.get(i - 1).height) {
					bestValues[i][j] = bestValues[i - 1][j];
				} else {
					int iweight = bags.get(i - 1).height;
					// An item's value equals its height, so the best value is the largest total
					// height not above the capacity; for example, heights 3 and 4 with capacity 5
					// give max(3, 0+4)=4.
					int ivalue = bags.get(i - 1).height;

					bestValues[i][j] = Math.max(bestValues[i - 1][j], bestValues[i - 1][j - iweight]
							+ ivalue);
				}
			}
		}

		if (bestSolution == null) {
			bestSolution = new ArrayList<PiDataItem>();
		}
		int tempWeight = totalWeight;// 背包里面剩余的承重;
		int totalLeftHeight = 0, totalRightHeight = 0;
		PiDataItem tempRight = null;
		for (int i = n; i >= 1; i--) {
			// A cell larger than the one above means item i was taken. In the example, row 2 holds
			// 4 against 3, so the height-4 item is marked left and capacity drops to 1; the
			// height-3 item is then skipped. The left flags of unchosen items are not touched
			// here, and the loop stops as soon as capacity reaches exactly zero.
			if (bestValues[i][tempWeight] > bestValues[i - 1][tempWeight]) {
				PiDataItem dataItem = bags.get(i - 1);
				dataItem.left = true;
				bestSolution.add(dataItem);

				tempWeight -= dataItem.height;
				totalLeftHeight += dataItem.height;
			} else {
				totalRightHeight += bags.get(i - 1).height;
				if (tempRight == null) {
					tempRight = bags.get(i - 1);
				}
			}

			if (tempWeight == 0) {
				break;
			}
		}

		bestValue = bestValues[n][totalWeight];
	}

	public int getBestValue() {
		return bestValue;
	}

	public int[][] getBestValues() {
		return bestValues;
	}

	public ArrayList<PiDataItem> getBestSolution() {
		return bestSolution;
	}

}
