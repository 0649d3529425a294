/*
 * Decides whether a log event passes, using a minimum level, an optional exact tag list, an
 * optional class or package list, and an optional message substring. The constructor keeps sorted
 * copies of the arrays so accept can use binary search. Package names derived from class names are
 * cached in a concurrent map that is reused across calls.
 */
package com.talnodex.log;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class Filter {
	private int level = Logger.DEBUG;

	private String message;

	private String[] tags;

	private String[] classNames;

	private String[] packageNames;

	private ConcurrentHashMap<String, String> classNameToPackageNameMap = new ConcurrentHashMap<String, String>();

	public Filter(String[] tags, String message, int level,
			String[] classNames, String[] packageNames) {
		this.message = message;
		this.level = level;

		// The copies keep later changes to the caller's arrays out of the filter, and sorting is
		// what binarySearch requires.
		if (tags != null) {
			this.tags = tags.clone();
			Arrays.sort(this.tags);
		}

		if (classNames != null) {
			this.classNames = classNames.clone();
			Arrays.sort(this.classNames);
		}

		if (packageNames != null) {
			this.packageNames = packageNames.clone();
			Arrays.sort(this.packageNames);
		}
	}

	public Filter() {
		this(null, null, 1, null, null);
	}

	/**
	 * A null tags array accepts any tag. The class and package test applies only when a class name
	 * is given and at least one of those lists is set. An exact class match passes at once;
	 * otherwise, if package names are set, the package derived from the class must be among them.
	 * For example, with tags {"net","ui"} and level DEBUG, a DEBUG event tagged "ui" whose message
	 * contains the filter's message is accepted.
	 */
	boolean accept(String tag, String message, int level, String className) {
		/**
		 * 只接受message和level均满足筛选条件、className或packageName也满足筛选条件的log
		 */
		boolean result = false;


		//level
		if (level >= this.level) {
			//tag
			if (tags == null || Arrays.binarySearch(tags, tag) >= 0) {

				//className && packageName
				if (className != null && (classNames != null || packageNames != null)) {

					//className
					boolean isContainedInClassNames = false;
					if (classNames != null) {
						if (Arrays.binarySearch(classNames, className) >= 0) {
							isContainedInClassNames = true;
						}
					}

					//packageName
					if (!isContainedInClassNames && packageNames != null) {
						String packageName = classNameToPackageNameMap
								.get(className);
						if (packageName == null) {
							packageName = Util.getPackageName(className);
							classNameToPackageNameMap.put(className,
									packageName);
						}
						if (Arrays.binarySearch(packageNames, packageName) < 0) {
							return result;
						}
					}
				}

				//message
				result = (this.message == null || message.contains(this.message));
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return "Filter [tags=" + Arrays.toString(tags) + ", message="
				+ this.message + ", level=" + this.level + ", classNames="
				+ Arrays.toString(classNames) + ", packageNames="
				+ Arrays.toString(packageNames) + "]";
	}
}
