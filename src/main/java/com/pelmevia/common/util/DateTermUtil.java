/*
 * Works out school-term boundaries from the current date, with two six-month terms per school
 * year. The first term starts on the first of TERM_START_MONTH and the second on the first of
 * February. The other term methods start from getCurrentTermStartDate and shift it by months or
 * days, and getSchoolYear maps grade codes counted from 1001 onto years.
 */
package com.pelmevia.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 获取学年与日期
 */
public class DateTermUtil {
	
	/**
	 * Public and mutable. Every method reads it on each call, while the second-term start stays
	 * fixed at February.
	 */
	public static int TERM_START_MONTH = Calendar.AUGUST;
	
	/**
	 * Tries this year's first-term start, then February, then the previous year's first-term
	 * start. In March, August lies ahead and February has passed, so February is returned; in
	 * January neither has passed, so August of last year is returned.
	 */
	public static Date getCurrentTermStartDate(){
		Calendar c = Calendar.getInstance(); 
		c.setTime(DateUtil.getZeroTimeDate(c.getTime()));
		Date now = new Date();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, TERM_START_MONTH);
		if(c.getTime().before(now)){
			return c.getTime();
		}
		c.set(Calendar.MONTH, Calendar.FEBRUARY);
		if(c.getTime().before(now)){
			return c.getTime();
		}
		c.set(Calendar.MONTH, TERM_START_MONTH);
		c.add(Calendar.YEAR, -1);
		return c.getTime();
	}
	
	public static Date getCurrentTermEndDate(){
		Calendar c = Calendar.getInstance(); 
		c.setTime(getCurrentTermStartDate());
		// Six months on, minus one day, so an August start ends on the last day of January.
		c.add(Calendar.MONTH, 6);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return c.getTime();
	}
	
	public static int getCurrentTerm(){
		Calendar c = Calendar.getInstance(); 
		c.setTime(getCurrentTermStartDate());
		// Gives 0 for the first term and 1 for the second.
		return c.get(Calendar.MONTH) == TERM_START_MONTH?0:1;
	}
	
	/**
	 * 上个学期起始时间
	 * @return
	 */
	public static Date getLastTermStartDate(){
		Calendar c = Calendar.getInstance();
		c.setTime(getCurrentTermStartDate());
		c.add(Calendar.MONTH, -6);
		return c.getTime();
	}
	
	/**
	 * 上个学期结束时间
	 * @return
	 */
	public static Date getLastTermEndDate(){
		Calendar c = Calendar.getInstance(); 
		c.setTime(getCurrentTermStartDate());
		c.add(Calendar.DAY_OF_MONTH, -1);
		return c.getTime();
	}
	
	public static Date getMinDate(){
		Calendar c = Calendar.getInstance(); 
		c.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
		// Clearing milliseconds, with seconds set to zero above, makes repeated calls return equal
		// values.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	public static Date getMaxDate(){
		Calendar c = Calendar.getInstance(); 
		c.set(2100, Calendar.JANUARY, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	public static int getGradeStartYear() {
		return getSchoolYear(1001);
	}
	
	/**
	 * 根据年级获取所属学年
	 * @param grade
	 * @return
	 */
	public static int getSchoolYear(int grade) {
		Calendar c = Calendar.getInstance(); 
		c.setTime(getCurrentTermStartDate());
		int termStartYear = c.get(Calendar.YEAR);
		int currentTerm = getCurrentTerm();
		// 第二学期的起始年份要减1，年级以1001为起点
		return termStartYear-currentTerm+grade-1001;
	}
	
	/**
	 * 获取某届开始时间：某届，第几学期
	 * @param schoolYear 届数，如2017-2018第一学期->2017，2017-2018第二学期->2017
	 * @param term 学期（开始为第一学期）
	 * @return
	 */
	public static Date getTermStartDate(int schoolYear,int term) {
		// The term is clamped to 1..12, and each step adds six months from TERM_START_MONTH of
		// schoolYear. Term 2 is therefore February of the next year and term 3 is August of the
		// next year.
		if(term < 1){
			term = 1;
		}
		if(term > 12){
			term = 12;
		}
		Calendar tc = Calendar.getInstance();
		tc.setTime(DateUtil.getZeroTimeDate(tc.getTime()));
		tc.set(Calendar.DAY_OF_MONTH, 1);
		tc.set(Calendar.MONTH, TERM_START_MONTH);
		tc.set(Calendar.YEAR, schoolYear);
		tc.add(Calendar.MONTH, (term-1)*6);
		return tc.getTime();
	}
	
	public static void main(String[] args){
	}
}
