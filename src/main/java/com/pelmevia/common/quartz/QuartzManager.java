/*
 * Static helpers around the scheduler from one shared StdSchedulerFactory: start and stop it,
 * schedule a job on a cron expression or once after a delay in seconds, check for a job and remove
 * it, all in the "DEFAULT" group. Every trigger is named after its job, so a job's trigger can be
 * found from the job name alone. Re-adding a job name that already exists pauses its trigger,
 * replaces the job detail with the new data and swaps in the new trigger instead of scheduling a
 * duplicate. main shows the call order: start, add jobs, then stop.
 */
package com.pelmevia.common.quartz;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;

import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

@SuppressWarnings("all")
public class QuartzManager {
    private static SchedulerFactory sf = new StdSchedulerFactory();
    private static String JOB_GROUP_NAME = "DEFAULT";
    private static String TRIGGER_GROUP_NAME = "DEFAULT";

    public static void startSchedule() throws SchedulerException {
        Scheduler sched = sf.getScheduler();
        // Quartz cannot restart a scheduler that has been shut down, so start is only attempted
        // while it is still live.
        if(!sched.isShutdown()){
            sched.start();
        }
    }

    public static void stopSchedule() throws SchedulerException {
        Scheduler sched = sf.getScheduler();
        // Passing true makes shutdown wait for running jobs to finish.
        sched.shutdown(true);
    }
    
    public static HashMap infoJobList() throws SchedulerException {
    	Scheduler sched = sf.getScheduler();
    	HashMap hash = new HashMap();
    	// Job and trigger groups are both "DEFAULT" and triggers share the job's name, so this
    	// lookup finds each job's own trigger; the map goes from job name to trigger.
    	for(String n : sched.getJobNames(JOB_GROUP_NAME)){
			hash.put(n, sched.getTrigger(n, JOB_GROUP_NAME));
		}
    	System.out.println(hash);
    	return hash;
    }


    public static JobDetail createJobDetail(
            String jobName,
            Class jobClz,
            HashMap<String,?> hash
    ) throws SchedulerException {
        Scheduler sched = sf.getScheduler();

        // Caller entries are copied into a fresh data map, which replaces any map the job already
        // had; a null hash fails here.
        JobDataMap jobHash = new JobDataMap();
        for(String s : hash.keySet()){
            jobHash.put(s, hash.get(s));
        }
        JobDetail jobDetail = sched.getJobDetail(
                jobName, JOB_GROUP_NAME);
        // An existing job detail is reused, so jobClz only matters for a job name not yet
        // registered.
        if(jobDetail == null) {
            jobDetail = new JobDetail(
                    jobName, JOB_GROUP_NAME, jobClz);
        }
        jobDetail.setJobDataMap(jobHash);
        return jobDetail;
    }


    public static void addJob(String jobName, Class jobClz, HashMap<String, ?> hash, String time) throws SchedulerException, ParseException{
        addJob(createJobDetail(jobName, jobClz, hash), time);
    }
    public static void addJob(JobDetail jobDetail ,String time) throws SchedulerException, ParseException {
        Scheduler sched = sf.getScheduler();
        // The CronTrigger constructor parses the expression and throws ParseException for an
        // invalid one, before the scheduler is touched.
        Trigger trigger = new CronTrigger(jobDetail.getKey().getName(), TRIGGER_GROUP_NAME, time);
        System.out.println("cron job added:"+jobDetail.getKey()+"["+time+"]"+", "+toHash(jobDetail.getJobDataMap()));

        if(sched.getJobDetail(
                jobDetail.getKey().getName(), JOB_GROUP_NAME) != null){
            Trigger oTrigger = sched.getTrigger(
                    jobDetail.getKey().getName(), TRIGGER_GROUP_NAME);
            // The old trigger is paused, the job detail replaced in place (replace = true), and
            // the new trigger, bound to the same job, takes over under the old trigger's name.
            sched.pauseTrigger(oTrigger.getJobName(), TRIGGER_GROUP_NAME);
            sched.addJob(jobDetail, true);
            trigger.setJobName(oTrigger.getJobName());
            sched.rescheduleJob(
                    oTrigger.getKey().getName(), TRIGGER_GROUP_NAME, trigger);
        }else {
            sched.scheduleJob(jobDetail, trigger);
        }
    }

    public static void addJob(String jobName, Class jobClz, HashMap<String, ?> hash) throws SchedulerException {
        // A delay of 0 runs the job once as soon as the scheduler allows.
        addJob(createJobDetail(jobName, jobClz, hash), 0);
    }
    public static void addJob(JobDetail jobDetail) throws SchedulerException {
        addJob(jobDetail, 0);
    }

    public static void addJob(String jobName, Class jobClz, HashMap<String, ?> hash, int delay) throws SchedulerException {
        addJob(createJobDetail(jobName, jobClz, hash), delay);
    }
    public static void addJob(JobDetail jobDetail, int delay) throws SchedulerException {
        Scheduler sched = sf.getScheduler();

        // A SimpleTrigger built this way has no repeats, so the job runs once at the start time.
        Trigger trigger = new SimpleTrigger(jobDetail.getKey().getName(), TRIGGER_GROUP_NAME);
        Calendar c = Calendar.getInstance();
        // The start time is now plus delay seconds; for example, delay 5 at 12:00:00 starts the
        // job at 12:00:05.
        c.add(Calendar.SECOND, delay);
        trigger.setStartTime(c.getTime());
        System.out.println("job added:"+jobDetail.getKey()+", "+toHash(jobDetail.getJobDataMap()));
        if(hasJob(jobDetail.getKey().getName())){
            Trigger oTrigger = sched.getTrigger(jobDetail.getKey().getName(), TRIGGER_GROUP_NAME);
            sched.pauseTrigger(oTrigger.getJobName(), TRIGGER_GROUP_NAME);
            sched.addJob(jobDetail, true);
            trigger.setJobName(oTrigger.getJobName());
            sched.rescheduleJob(oTrigger.getKey().getName(), TRIGGER_GROUP_NAME, trigger);
        }else {
            sched.scheduleJob(jobDetail, trigger);
        }
    }

    public static boolean hasJob(String jobName) throws SchedulerException {
        Scheduler sched = sf.getScheduler();
        if(sched.getJobDetail(
                jobName, JOB_GROUP_NAME) != null){
            return true;
        }
        return false;
    }

    /**
     * The trigger carries the job's name, so pausing and unscheduling by jobName removes the
     * schedule before the job itself is deleted.
     */
    public static void removeJob(String jobName) throws SchedulerException {
        Scheduler sched = sf.getScheduler();
        sched.pauseTrigger(jobName, TRIGGER_GROUP_NAME);
        sched.unscheduleJob(jobName, TRIGGER_GROUP_NAME);
        sched.deleteJob(jobName, JOB_GROUP_NAME);
    }
    
    /**
     * Copies the data-map entries into a plain HashMap used only in the log lines.
     */
    private static HashMap toHash(JobDataMap jobHash) {
    	HashMap hash = new HashMap();
    	for(Object s : jobHash.keySet()){
    		hash.put(s, jobHash.get(s));
    	}
    	return hash;
	}


	public static void main(String[] args) throws SchedulerException, InterruptedException, ParseException {
        startSchedule();
        // "test" uses the one-shot path with no delay; "testInterval" uses a cron expression that
        // fires every second, so the two-second sleep lets it run a few times before the list is
        // printed and the scheduler stops.
        addJob(createJobDetail("test", 
        		DemoJob.class, 
        		new HashMap(){{put("name", "demo");}}));
		 
        addJob("testInterval", 
        		DemoJob.class, 
        		new HashMap(){{put("name", "demoInterval");}}, 
        		"*/1 * * * * ?");

        Thread.sleep(1000*2);
        infoJobList();
        stopSchedule();
    }

    
    /**
     * Prints the "name" value that createJobDetail copied into the job's data map.
     */
    public static class DemoJob implements Job{
        @Override
        public void execute(JobExecutionContext ctx) throws JobExecutionException {
            System.out.println("job:"+ctx.getJobDetail().getJobDataMap().get("name"));
        }
    }
}
