/*
 * Hands out view ids from 1 up to 0xFFFFFF and then wraps back to 1. A compare-and-set loop
 * retries whenever another thread advanced the counter first.
 */
package com.apps.mainpage;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

	private static final AtomicInteger counter = new AtomicInteger(1);
	public static int nextId() {
	    for (;;) {
	      int current = counter.get();
	      int next = current + 1;
	      if (next > 0xFFFFFF) {
	    	  next = 1;
	      }
	      if (counter.compareAndSet(current, next)) {
	        return current;
	      }
	    }
	}
}
