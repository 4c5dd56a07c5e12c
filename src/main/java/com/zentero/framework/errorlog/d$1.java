package com.zentero.framework.errorlog;

import java.util.Comparator;
import java.util.Map;

class d$1 implements Comparator {
	public int compareKeys(Map.Entry first, Map.Entry second) {
		return ((String)first.getKey()).toString()
				.compareTo((String)second.getKey());
	}

	@Override
	public int compare(Object first, Object second) {
		return compareKeys((Map.Entry)first, (Map.Entry)second);
	}
}
