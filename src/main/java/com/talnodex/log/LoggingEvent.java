package com.talnodex.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志信息实体<br>
 * 
 */
class LoggingEvent 
{
	private String threadName; //线程名称
	private int level; //日志级别
	private String tag; //日志tag
	private Date date; //日志时间
	private String message; //日志内容
	private StackTraceElement stackTrace; //堆栈
	
	
	/**
	 * 数据格式<br>
	 * 日期 [线程名] 级别 tag 内容     |类名 L:行号
	 */
	private static String formatWithoutTrace = "%s [%s] %s %s %s"; 
	/**
	 * The trace form appends the frame's class name and line number after five spaces and a bar;
	 * getLineNumber can be negative when the line is unknown.
	 */
	private static String formatWithTrace    = "%s [%s] %s %s %s     |%s L:%d"; 
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.getDefault());
	
	private static String[] levelStrings = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR","WTF"}; //level对应的显示String
		
	/**
	 * 构造函数<br>
	 * 
	 * @param threadName 线程名称
	 * @param level 日志级别
	 * @param tag 日志tag
	 * @param message 日志内容
	 * @param stackTrace 调用堆栈(可为null)
	 */
	public LoggingEvent(String threadName, int level, String tag, String message, StackTraceElement stackTrace)
	{
		this.threadName = threadName;
		// The time is taken when the event is created, not when toString formats it, so a line
		// written later keeps its original time.
		this.date       = new Date();
		this.level      = level;
		this.tag        = tag;
		this.message    = message;
		this.stackTrace = stackTrace;
	}
	
	/**
	 * 转换成指定格式的字符串<br>
	 * 
	 */
	@Override
	public String toString()
	{
		String string  = null;
		String dateStr = formatter.format(date);
		if(stackTrace != null)
		{
			// level indexes levelStrings directly, so a value outside 0 to 5 throws
			// ArrayIndexOutOfBoundsException here.
			string = String.format(formatWithTrace, dateStr, threadName, levelStrings[level], tag, message, stackTrace.getClassName(), stackTrace.getLineNumber());
		}
		else
		{
			string = String.format(formatWithoutTrace, dateStr, threadName, levelStrings[level], tag, message);
		}
		return string;
	}	
}
