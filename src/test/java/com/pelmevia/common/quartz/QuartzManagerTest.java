/*
 * Exercises QuartzManager's static scheduling calls, first by running its own main and then by
 * scheduling a counting job under reused names. CountJob counts each run in the shared RUNS map,
 * keyed by the job data value "k". This shows which of two jobs added under one name actually
 * fired.
 */
package com.pelmevia.common.quartz;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class QuartzManagerTest {
	/**
	 * A concurrent map, because Quartz runs the jobs on its worker threads while the test thread
	 * reads the counts.
	 */
	static final Map<Object, AtomicInteger> RUNS = new ConcurrentHashMap<>();

	public static class CountJob implements Job {
		@Override
		public void execute(JobExecutionContext ctx) {
			RUNS.computeIfAbsent(ctx.getJobDetail().getJobDataMap().get("k"), k -> new AtomicInteger()).incrementAndGet();
		}
	}

	static HashMap<String, Object> data(String k) {
		HashMap<String, Object> h = new HashMap<>();
		h.put("k", k);
		return h;
	}

	static int runs(String k) {
		// Gives 0 for a job that never ran, since computeIfAbsent creates the counter only on the
		// first run.
		return RUNS.containsKey(k) ? RUNS.get(k).get() : 0;
	}

	@Test
	public void main() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			QuartzManager.main(null);
		} finally {
			System.setOut(out);
		}
		String s = buf.toString();
		out.print(s);
		// A split limit of -1 keeps trailing empty strings, so the piece count minus one is the
		// exact number of "job:demo\n" lines.
		assertEquals(1, s.split("job:demo\n", -1).length - 1);
		assertTrue(s.split("job:demoInterval\n", -1).length - 1 >= 2);
		assertTrue(s.contains("{testInterval="));
		assertFalse(QuartzManager.hasJob("testInterval"));
	}

	@Test
	public void jobs() throws Exception {
		QuartzManager.startSchedule();
		// A second add under the same name must replace the first job. After 2.5 s only d2 has
		// run, exactly once, and the one-shot job is no longer listed.
		QuartzManager.addJob("h6delay", CountJob.class, data("d1"), 1);
		QuartzManager.addJob("h6delay", CountJob.class, data("d2"), 1);
		assertTrue(QuartzManager.hasJob("h6delay"));
		Thread.sleep(2500);
		assertEquals(0, runs("d1"));
		assertEquals(1, runs("d2"));
		assertFalse(QuartzManager.hasJob("h6delay"));

		// The same replacement rule holds for cron jobs. The every-second expression gives c2 at
		// least two runs within 2.5 s.
		QuartzManager.addJob("h6cron", CountJob.class, data("c1"), "*/1 * * * * ?");
		QuartzManager.addJob("h6cron", CountJob.class, data("c2"), "*/1 * * * * ?");
		assertTrue(QuartzManager.infoJobList().containsKey("h6cron"));
		Thread.sleep(2500);
		assertTrue(runs("c2") >= 2);
		QuartzManager.removeJob("h6cron");
		assertFalse(QuartzManager.hasJob("h6cron"));

		// After stopSchedule, startSchedule must give a working scheduler again: a job with zero
		// delay runs once within a second.
		QuartzManager.stopSchedule();
		QuartzManager.startSchedule();
		QuartzManager.addJob("h6again", CountJob.class, data("a"), 0);
		Thread.sleep(1000);
		assertEquals(1, runs("a"));
	}
}
