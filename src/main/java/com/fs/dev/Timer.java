/*
 * Measures elapsed milliseconds per label: time stores a start in a shared static map, and a later
 * timeEnd with the same label removes it and prints the difference.
 */
package com.fs.dev;

import java.util.HashMap;
import java.util.Map;

public class Timer {
	private static Map<String, Long> timer = new HashMap<String, Long>();

	private Timer() {
		super();

	}
	
	public static void time() {
		time("TIMER"); 
		
	}

	public static void time(String label) {
		timer.put(label, System.currentTimeMillis()); 
		
	}
	
	public static void timeEnd() {
		timeEnd("TIMER"); 
		
	}

	public static void timeEnd(String label) {
		Long start = timer.remove(label);
		if (start == null) {
			// With no matching time call, the start is zero, so the printed value is the current
			// epoch time in milliseconds.
			start = 0l;
		}
		
		Console.out.println(label + " : " + (System.currentTimeMillis() - start));
	}
	
	
}
