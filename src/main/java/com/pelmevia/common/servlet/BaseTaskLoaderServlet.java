/*
 * Restarts the Quartz scheduler when the container initializes this servlet, then has the subclass
 * register its jobs through initTasks. After that it stores the "taskNameFilter" init parameter,
 * which testTaskName uses to decide which task names this node accepts. Because the filter is
 * stored only after initTasks returns, testTaskName called during the first initTasks sees a null
 * filter and accepts every name. destroy stops the scheduler.
 */
package com.pelmevia.common.servlet;

import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.quartz.QuartzManager;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.quartz.SchedulerException;

public abstract class BaseTaskLoaderServlet implements Servlet {
	
	/**
	 * Null means no filter, so testTaskName accepts every name.
	 */
	protected String localTaskNameFilter = null;
	@Override
	public void destroy() {
		System.out.println("************************destroy Quartz");
		try{
			QuartzManager.stopSchedule();
		}catch (SchedulerException e) {
			CommonErrorHandler.printException(e);
		}
		System.out.println("************************destroy Quartz over");
	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public String getServletInfo() {
		return null;
	}

	@Override
	public void init(ServletConfig conf) throws ServletException {
		System.out.println("************************init Quartz start");
			try{
				// If either scheduler call throws, init fails with a ServletException before
				// initTasks and the filter setup run.
				QuartzManager.stopSchedule();
				QuartzManager.startSchedule();
			}catch (SchedulerException e) {
				CommonErrorHandler.printException(e);
				throw new ServletException(e);
			}		
			initTasks();
		String taskNameFilter = conf.getInitParameter("taskNameFilter");
		initLocalFilter(taskNameFilter);
		System.out.println("************************init Quartz over");
	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException,
			IOException {

	}
	
	private void initLocalFilter(String taskNameFilter){

		localTaskNameFilter = taskNameFilter;
		
		System.out.println("************************init Quartz local taskNameFilter:" + localTaskNameFilter);
	}
	
	public String getLocalTaskNameFilter(){
		return localTaskNameFilter;
	}
	
	public boolean testTaskName(String taskName){
		if(localTaskNameFilter == null){
			return true;
		}else{
			// The pattern is rebuilt and compiled on every call.
			return Pattern.matches(getTaskFilterRegStr(localTaskNameFilter), taskName);
		}
	}
	
	/**
	 * A null filter is handled as "#".
	 */
	public String getTaskFilterRegStr(String taskNameFilter){
		String taskNameFilterRegex = taskNameFilter;
		if(taskNameFilterRegex == null) {
			taskNameFilterRegex = "#";
		}
		// '*' is replaced first, so the '#' pass never sees its output. For example, "job*"
		// becomes ^job[a-zA-Z\d]{0,}$, which matches "job1" but not "job.1". "#" becomes
		// ^[a-zA-Z\d\.]{0,}$, which allows dots and also the empty name.
		taskNameFilterRegex = "^" + taskNameFilterRegex.replace("*", "[a-zA-Z\\d]{0,}").replace("#", "[a-zA-Z\\d\\.]{0,}") + "$";
		return taskNameFilterRegex;
	}
	public abstract void initTasks();
}
