/*
 * Checks the shared pool from getInstance, which takes a user number with each submit or
 * invokeAll. Also checks the static WorkingTimeIntervals parser, which turns a comma-separated
 * list of H:mm ranges into intervals and answers whether a time falls inside one.
 */
package com.valnomex.esigna.api.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ValnomexThreadPoolTest {

	@Test
	void runsEachUsersTasks() throws Exception {
		ValnomexThreadPool pool = ValnomexThreadPool.getInstance();
		Future<String> one = pool.submit(1, () -> Thread.currentThread().getName());
		assertFalse(one.get(10, TimeUnit.SECONDS).isEmpty());
		List<Callable<Integer>> tasks = Arrays.asList(() -> 1, () -> 2, () -> 3);
		int sum = 0;
		// Summing the futures checks that every task ran and returned, whatever order the pool
		// used: 1 + 2 + 3 = 6.
		for (Future<Integer> f : pool.invokeAll(2, tasks))
			sum += f.get();
		assertEquals(6, sum);
	}

	@Test
	void workingHoursComeFromIntervals() throws Exception {
		SimpleDateFormat hm = new SimpleDateFormat("H:mm");
		WorkingTimeIntervals.setIntervalsAsString("8:00 - 14:00, 16:00 - 19:30");
		// Only the time of day matters: 9:15 and 19:00 fall inside the two ranges, and 15:00 falls
		// in the gap between 14:00 and 16:00.
		assertTrue(WorkingTimeIntervals.isDateBetween(hm.parse("9:15")));
		assertTrue(WorkingTimeIntervals.isDateBetween(hm.parse("19:00")));
		assertFalse(WorkingTimeIntervals.isDateBetween(hm.parse("15:00")));
		assertEquals(2, WorkingTimeIntervals.getIntervals().size());
		// An empty list is expected to mean no restriction, so the current time always counts as
		// inside.
		WorkingTimeIntervals.setIntervalsAsString("");
		assertTrue(WorkingTimeIntervals.isNowInside());
	}

	@Test
	void anIntervalWithoutDashIsAParseError() {
		// The second entry has no dash, so parsing it fails with ParseException.
		assertThrows(ParseException.class, () -> WorkingTimeIntervals.setIntervalsAsString("8:00 - 14:00, 16:00"));
	}
}
