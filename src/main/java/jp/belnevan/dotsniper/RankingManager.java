/*
 * Keeps a fixed-size high-score table for each stage: every row holds four ints and rows are
 * ordered by the first value, highest first. insert() places a new row by shifting lower rows
 * down. save() and load() store each stage in its own private app file as comma-separated lines.
 * The constructor builds zero-filled tables and then calls load(), so stored scores replace the
 * zeros.
 */
package jp.belnevan.dotsniper;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class RankingManager {
	/**
	 * One stage's table, held as four parallel arrays indexed by rank.
	 */
	public final class RankingData {
		/* 値 */
		int[] value0;
		int[] value1;
		int[] value2;
		int[] value3;

		public RankingData(int max) {
			value0 = new int[max];
			value1 = new int[max];
			value2 = new int[max];
			value3 = new int[max];

            for (int i = 0; i < max; i++) {
    			value3[i] = value2[i] = value1[i] = value0[i] = 0;
            }
		}
		
		/**
		 * An out-of-range rank is ignored without an error.
		 */
		public void set(int i, int value0_, int value1_, int value2_, int value3_)
		{
			if ((i < 0) || (i >= value0.length))
				return;

			value0[i] = value0_;
			value1[i] = value1_;
			value2[i] = value2_;
			value3[i] = value3_;
		}
		
		/**
		 * Walks every slot and, wherever the stored first value is less than or equal to the
		 * carried row, swaps the two rows, so lower rows ripple down and the last one falls off.
		 * For example, with [50,30,10], inserting 30 swaps at 1 and 2, giving [50,30,30] and
		 * returning rank 1. A ties goes above the existing equal row, and -1 means the row ranked
		 * below every slot.
		 */
		public int insert(int value0_, int value1_, int value2_, int value3_)
		{
			/* 順位 */
			int rank = -1;

			/* 上位値が入ってきた場合は順位を入れ替える */
			int value0 = value0_;
			int value1 = value1_;
			int value2 = value2_;
			int value3 = value3_;
			int len = this.value0.length;
			for (int i = 0; i < len; i++) {
				if (this.value0[i] <= value0)
				{
					/* 一度比較した値(rank0)を一時退避 */
					int tmp0 = this.value0[i];
					this.value0[i] = value0;
					value0 = tmp0;

					int tmp1 = this.value1[i];
					this.value1[i] = value1;
					value1 = tmp1;

					int tmp2 = this.value2[i];
					this.value2[i] = value2;
					value2 = tmp2;

					int tmp3 = this.value3[i];
					this.value3[i] = value3;
					value3 = tmp3;
					
					if (rank == -1) {
						rank = i;
					}
				}
			}

			return rank;
		}
	}

	Context context;
	RankingData[] data;

	public RankingManager(Context context_, int stage_max, int rank_max)
	{
		context = context_;

		data = new RankingData[stage_max];
        for (int i = 0; i < stage_max; i++) {
        	data[i] = new RankingData(rank_max);
        }

        load();
	}

	/**
	 * Accessors return 0 for any out-of-range stage or rank instead of throwing.
	 */
	public int v0(int stage, int i)
	{
		return stage >= 0 && stage < data.length && i >= 0 && i < data[stage].value0.length ? data[stage].value0[i] : 0;
	}
	public int v1(int stage, int i)
	{
		return stage >= 0 && stage < data.length && i >= 0 && i < data[stage].value1.length ? data[stage].value1[i] : 0;
	}
	public int v2(int stage, int i)
	{
		return stage >= 0 && stage < data.length && i >= 0 && i < data[stage].value2.length ? data[stage].value2[i] : 0;
	}
	public int v3(int stage, int i)
	{
		return stage >= 0 && stage < data.length && i >= 0 && i < data[stage].value3.length ? data[stage].value3[i] : 0;
	}

	public void set(int stage, int i, int value0_, int value1_, int value2_, int value3_)
	{
		if (stage < 0 || stage >= data.length)
			return;

		data[stage].set(i, value0_, value1_, value2_, value3_);
	}

	/**
	 * Returns -1 both for a bad stage and for a row that did not make the table.
	 */
	public int insert(int stage, int value0_, int value1_, int value2_, int value3_) {
		if (stage < 0 || stage >= data.length)
			return -1;

		return data[stage].insert(value0_, value1_, value2_, value3_);
	}

	public void save()
	{
		for (int stage = 0; stage < data.length; stage++) {
			/* データを文字列に変換 */
			String filedata = new String();
			// Writes one file per stage, named by the stage index, with one "v0,v1,v2,v3" line per
			// rank. Write errors are ignored.
			String filename = "ranking" + stage + ".dat";

			int rank_num = data[stage].value0.length;
			for (int j = 0; j < rank_num; j++) {
	            String line = new StringBuilder()
	                .append(data[stage].value0[j]).append(",")
	                .append(data[stage].value1[j]).append(",")
	                .append(data[stage].value2[j]).append(",")
	                .append(data[stage].value3[j]).append("\n")
	                .toString();
	            filedata += line;
	        }

			/* 書き込み */
			try {
				FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
				fileOutputStream.write(filedata.getBytes("UTF-8"));
				fileOutputStream.close();
			} catch(FileNotFoundException e) {
			} catch(IOException e) {
			}
		}
	}

	public void load()
	{
		for (int stage = 0; stage < data.length; stage++) {
			String filename = "ranking" + stage + ".dat";

	        // Stages without a file keep their zero rows.
	        if (context.getFileStreamPath(filename).exists()) {
                /* 読み込み */
            	try {
        			FileInputStream fileInputStream = context.openFileInput(filename);
        			// The whole file is read in a single call, sized from available().
        			byte[] buf = new byte[fileInputStream.available()];
        			fileInputStream.read(buf);
        			fileInputStream.close();
        			String[] lines = new String(buf).split("\n");
        			
        			int rank_num = data[stage].value0.length;
    				// Extra lines beyond the table size are ignored, and lines with fewer than
    				// four fields leave that rank unchanged.
    				for (int j = 0; j < rank_num && j < lines.length; j++) {
        				String[] queries = lines[j].split(",");
		        		if (queries.length >= 4) {
    	                	data[stage].set(j,
    	        					Integer.parseInt(queries[0]),
    	        					Integer.parseInt(queries[1]),
    	        					Integer.parseInt(queries[2]),
    	        					Integer.parseInt(queries[3]));
		        		}
        			}
            	} catch(FileNotFoundException e) {
            	} catch(IOException e) {
            	}
	        }
		}
	}
}
