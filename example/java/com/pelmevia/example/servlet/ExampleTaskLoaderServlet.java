package com.pelmevia.example.servlet;

import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.quartz.QuartzManager;
import com.pelmevia.common.servlet.BaseTaskLoaderServlet;

import java.util.HashMap;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The example portlet's task loader: one cron task; on each run it asks the node's taskNameFilter
 * whether the task is for this node.
 */
public class ExampleTaskLoaderServlet extends BaseTaskLoaderServlet {
	public static final String TASK = "example.tick";

	@Override
	public void initTasks() {
		HashMap<String, Object> hash = new HashMap<String, Object>();
		// The servlet goes into the job data so each run can reach testTaskName, and with it the
		// node's taskNameFilter.
		hash.put("loader", this);
		try {
			// A Quartz cron with a seconds field, so it fires every 10 seconds. A scheduling
			// failure is only logged, and init goes on without the task.
			QuartzManager.addJob(TASK, TickJob.class, hash, "*/10 * * * * ?");
		} catch (Exception e) {
			CommonErrorHandler.printException(e);
		}
	}

	public static class TickJob implements Job {
		@Override
		public void execute(JobExecutionContext ctx) {
			BaseTaskLoaderServlet loader = (BaseTaskLoaderServlet) ctx.getJobDetail().getJobDataMap().get("loader");
			String name = ctx.getJobDetail().getKey().getName();
			// testTaskName only changes what is printed. The job itself fires on every node.
			System.out.println("[example] task " + name + (loader.testTaskName(name) ? " ran" : " skipped by taskNameFilter"));
		}
	}
}
