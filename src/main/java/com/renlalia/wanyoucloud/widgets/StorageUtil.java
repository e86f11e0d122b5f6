/*
 * Formats sizes where 1024 of one unit make the next, as MB, GB or TB strings.
 */
package com.renlalia.wanyoucloud.widgets;

import java.math.BigDecimal;

public class StorageUtil {
	public static String convertSize(double size) {
		String p1 = "TB";
		String p2 = "GB";
		String p3 = "MB";
		String retn = "";
		double t1 = 1024.0 * 1024;
		if (size > t1) {
			// Floor truncates to two decimals; BigDecimal half-up at scale 2 then trims binary
			// noise.
			size = Math.floor(size * 100 / t1) / 100;
			BigDecimal bd = new BigDecimal(size);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			size = bd.doubleValue();
			retn = size + p1;
			return retn;
		}
		
		double t2 = 1024.0;
		if (size > t2) {
			// 1536 gives floor(150)/100 = 1.5, printed as "1.5GB"; exactly 1024 is not greater, so
			// it stays MB.
			size = Math.floor(size * 100 / t2) / 100;
			BigDecimal bd = new BigDecimal(size);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			size = bd.doubleValue();
			retn = size + p2;
			return retn;
		}
		retn = size + p3;
		return retn;
	}

	public static String convertGB(double size) {
		String p1 = "GB";
		String retn = "";
		double t1 = 1024.0;

		// Always divides by 1024 and reports GB, so 512 becomes "0.5GB".
		size = Math.floor(size * 100 / t1) / 100;
		BigDecimal bd = new BigDecimal(size);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		size = bd.doubleValue();
		retn = size + p1;
		return retn;

	}
}
