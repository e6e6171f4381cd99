/*
 * Converts between comma-separated text, arrays and lists of numbers or strings. The parsing
 * methods turn unreadable pieces into zero instead of failing, and the array forms are built from
 * the list forms.
 */
package com.pelmevia.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversUtil {
	
	public static boolean isNumberArray(String str){
		// Accepts unsigned decimals separated by commas with no spaces: 1,2.5 passes, while 1, 2
		// and -1 and the empty string fail. The anchors make find act as a full match.
		String numP = "[\\d]{1,}(\\.[\\d]{1,})?";
		Pattern pattern = Pattern.compile("^"+numP+"(,"+numP+"){0,}"+"$");
		Matcher matcher = pattern.matcher(str);
		if (matcher.find())
			return true;
		else
			return false;
	}
	
	public static <T> List<T> arr2List(T[] arr){
		List<T> list = new ArrayList<T>();
		for (T element : arr) {
			list.add(element);
		}
		return list;
	}
	
	public static List<Long> arr2List(long[] arr){
		List<Long> list = new ArrayList<Long>();
		for (long element : arr) {
			list.add(element);
		}
		return list;
	}
	
	public static List<Integer> arr2List(int[] arr){
		List<Integer> list = new ArrayList<Integer>();
		for (int element : arr) {
			list.add(element);
		}
		return list;
	}
	
	public static String strFromArray(int[] arr){
		if(arr == null){
			return "";
		}
		// Strips the brackets from Arrays.toString, so {1,2} gives 1, 2 with a space. null and an
		// empty array both give the empty string.
		String str = Arrays.toString(arr);
		return str.substring(1,str.length()-1);
	}
	
	public static String strFromArray(long[] arr){
		if(arr == null){
			return "";
		}
		String str = Arrays.toString(arr);
		return str.substring(1,str.length()-1);
	}
	
	public static String strFromArray(String[] arr){
		if(arr == null){
			return "";
		}
		String str = Arrays.toString(arr);
		return str.substring(1,str.length()-1);
	}
	
	/**
	 * Joins the items with commas in list order: [1,2,3] gives "1,2,3". An empty list gives "".
	 */
	public static String strFormLongList(List<Long> list) {
		String str = "";
		for (Long s : list) {
			str = str + "," + s;
		}
		str = str.replaceFirst(",", "");
		return str;
	}
	
	/**
	 * Same join as strFormLongList. Removing the first comma drops only the leading one added
	 * before the first item.
	 */
	public static String strFormIntList(List<Integer> list) {
		String str = "";
		for (Integer s : list) {
			str = str + "," + s;
		}
		str = str.replaceFirst(",", "");
		return str;
	}
	
	/**
	 * String items are joined as they are, so ["", "b"] gives ,b, and items that contain commas
	 * can no longer be told apart.
	 */
	public static String strFormStrList(List<String> list) {
		String str = "";
		for (String s : list) {
			str = str + "," + s;
		}
		str = str.replaceFirst(",", "");
		return str;
	}
	
	/**
	 * Each piece that does not parse, including pieces with spaces and out-of-range values,
	 * becomes 0, so 1,x,3 gives [1, 0, 3]. null gives an empty list and the empty string gives
	 * [0]. split drops trailing empty pieces, so 1,2, gives [1, 2].
	 */
	public static List<Long> str2longList(String str) {
		List<Long> idList = new ArrayList<Long>();
		if (str != null) {
			String[] splitStr = str.split(",");
			for (int i = 0; i < splitStr.length; i++) {
				long id = 0;
				try {
					id = Long.parseLong(splitStr[i]);
				} catch (NumberFormatException e) {
					
				}
				idList.add(id);
			}
			return idList;
		}
		return idList;
	}
	
	/**
	 * Keeps the order and zero rules of str2longList, unboxed into an array.
	 */
	public static long[] str2longArray(String str) {
		List<Long> idList = str2longList(str);
		long[] ids = new long[idList.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = idList.get(i);
		}
		return ids;
	}
	
	/**
	 * Int version of str2longList. A value beyond int range, such as 3000000000, becomes 0.
	 */
	public static List<Integer> str2intList(String str) {
		List<Integer> idList = new ArrayList<Integer>();
		if (str != null) {
			String[] splitStr = str.split(",");
			for (int i = 0; i < splitStr.length; i++) {
				int id = 0;
				try {
					id = Integer.parseInt(splitStr[i]);
				} catch (NumberFormatException e) {
					
				}
				idList.add(id);
			}
			return idList;
		}
		return idList;
	}
	
	public static int[] str2intArray(String str) {
		List<Integer> idList = str2intList(str);
		int[] ids = new int[idList.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = idList.get(i);
		}
		return ids;
	}
}
