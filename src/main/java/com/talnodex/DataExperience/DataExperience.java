/*
 * Holds fixed sample chart data as public two-dimensional String arrays. Each filled array has
 * seven rows, each made of a day label followed by three numeric strings, while every PIE_ array
 * has zero rows. Values are strings, so readers must parse them, including negatives such as "-5".
 */
package com.talnodex.DataExperience;

public class DataExperience {
	/**
	 * final fixes only the array reference, so any caller can still overwrite rows or cells of
	 * this shared table.
	 */
	public static final String[][] TREECOLOR_FAMER = new String[][] {
			{"6月20日","689","2263","842"},
			{"6月21日","689","2264","842"},
			{"6月22日","678","2268","847"},
			{"6月23日","674","2269","856"},
			{"6月24日","673","2278","861"},
			{"6月25日","671","2269","862"},
			{"6月26日","649","2269","864"}
			};
	
	/**
	 * In every TRENDS_ row the last value is the second minus the third, e.g. the second row gives
	 * 0 - 5 = -5.
	 */
	public static final String[][] TRENDS_FAMER = new String[][] {
			{"6月20日","5","0","5"},
			{"6月21日","0","5","-5"},
			{"6月22日","3","9","-6"},
			{"6月23日","2","5","-3"},
			{"6月24日","5","1","4"},
			{"6月25日","5","2","3"},
			{"6月26日","0","2","-2"}
			};
	
	/**
	 * Zero rows: a loop over it does nothing, and indexing element 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[][] PIE_FAMER_CUSTOMER = new String[][] {
			};
	
	public static final String[][] PIE_FAMER_SOW = new String[][] {
			};
	
	public static final String[][] PIE_FAMER_PIGS = new String[][] {
			};
			

	
	public static final String[][] PIE_FAMER_HABIT = new String[][] {
			};
	
	
	public static final String[][] TREECOLOR_FRANCHISER = new String[][] {
			{"6月20日","142","376","313"},
			{"6月21日","143","373","319"},
			{"6月22日","139","375","320"},
			{"6月23日","136","378","329"},
			{"6月24日","137","374","334"},
			{"6月25日","123","378","335"},
			{"6月26日","126","378","349"}
			};
	
	/**
	 * The same second-minus-third rule holds here, e.g. the sixth row gives 0 - 14 = -14.
	 */
	public static final String[][] TRENDS_FRANCHISER = new String[][] {
			{"6月20日","0","6","-6"},
			{"6月21日","6","1","5"},
			{"6月22日","5","9","-4"},
			{"6月23日","2","5","-3"},
			{"6月24日","2","1","1"},
			{"6月25日","0","14","-14"},
			{"6月26日","5","2","3"}
			};
	
	/**
	 * Like the other PIE_ arrays, it has zero rows.
	 */
	public static final String[][] PIE_FRANCHISER_STATE = new String[][] {
			};	
			
	public static final String[][] PIE_FRANCHISER_MONEY = new String[][] {
			};	
			

			
	public static final String[][] PIE_FRANCHISER_COOPERATION = new String[][] {
			};
			
			
	public static final String[][] PIE_FRANCHISER_TIME = new String[][] {
			};
			

			
	public static final String[][] PIE_FRANCHISER_AGE = new String[][] {
			};
			

			
	public static final String[][] PIE_FRANCHISER_QUALIFICATION = new String[][] {
			};
	
			/**
			 *  表格数据
			 *  第一列：时间
			 */
			public static final String[][] TREECOLOR_SOW = new String[][] {
				{"6月20日","2978","4268","630"},
				{"6月21日","2990","4260","686"},
				{"6月22日","2890","4262","706"},
				{"6月23日","2999","4005","835"},
				{"6月24日","3050","4167","976"},
				{"6月25日","3120","4009","1080"},
				{"6月26日","3090","4088","1109"}
				};
			/**
			 *  表格数据
			 *  第一列：时间
			 */
			public static final String[][] TRENDS_SOW = new String[][] {
				{"6月20日","12","4","8"},
				{"6月21日","68","12","56"},
				{"6月22日","120","100","20"},
				{"6月23日","20","-109","129"},
				{"6月24日","90","-51","141"},
				{"6月25日","34","-70","104"},
				{"6月26日","59","30","29"}
				};
		
	/**
	 * Same row layout as the other TREECOLOR_ arrays: a day label followed by three counts.
	 */
	public static final String[][] TREECOLOR_PIGS = new String[][]{
			{"6月20日","27720","50800","23253"}, 
			{"6月21日","27800","50830","23341"},   
			{"6月22日","27850","50850","23511"}, 
			{"6月23日","27903","50820","23578"},
			{"6月24日","28200","50800","23591"},  
			{"6月25日","28100","50850","23825"},  
			{"6月26日","28010","50850","24074"} 
			}; 

	/**
	 * The last value is again second minus third, e.g. 134 - 234 = -100 in the sixth row.
	 * TRENDS_SOW follows the same rule with negative middle values, e.g. 20 - (-109) = 129.
	 */
	public static final String[][] TRENDS_PIGS = new String[][]{
			{"6月20日","42","102","-60"},
			{"6月21日","168","88","80"},  
			{"6月22日","220","170","50"},  
			{"6月23日","120","67","53"},  
			{"6月24日","310","13","297"},  
			{"6月25日","134","234","-100"},  
			{"6月26日","159","249","-90"}  
			}; 

	
}
