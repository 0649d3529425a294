package com.talnodex.log;

/**
 * 一个HLog中包含多个Logger，每个Logger负责一份日志的写入操作<br>
 * 但是这些Logger来源于同一份原始日志Log
 */
public class Logger 
{
	private Filter filter;
	private Appender appender; //文件输出,console输出等。另外依赖于实现，这里只有文件输出
	private String loggerName; //由来源于LogName+_Version组成
	
	/**
	 * Level values double as indexes into LoggingEvent.levelStrings, so they must stay 0 to 5 and
	 * in the same order as that array.
	 */
	public static final int VERBOSE = 0;
	public static final int DEBUG 	= 1;
	public static final int INFO 	= 2;
	public static final int WARN 	= 3;
	public static final int ERROR 	= 4;
	public static final int WTF		= 5;
		
	/**
	 * 构造函数<br>
	 * 
	 * @param filter 过滤条件
	 * @param dir 日志输出目录
	 * @param loggerName logger名称，例如debug_push_1.0.0
	 */
	public Logger(Filter filter, String dir, String loggerName)
	{
		this.filter = filter;
		this.loggerName = loggerName;
		this.appender = new Appender(dir, loggerName);
	}
		
	/**
	 * 
	 * 打印日志<br>
	 * 
	 * @param tag 日志的tag
	 * @param threadName 线程名称
	 * @param level 日志级别
	 * @param msg 日志内容
	 * @param stackTrace 调用堆栈(可为null)
	 */
	public void log(String tag, String threadName, int level, String msg, StackTraceElement stackTrace)
	{
		// Only the class name of the stack frame reaches the filter; without a frame the filter
		// gets null.
		String className = (stackTrace == null ? null : stackTrace.getClassName());
		if(filter.accept(tag, msg, level, className))
		{
			// The event, and so its timestamp, is created only after the filter accepts the
			// message.
			LoggingEvent loggingEvent = new LoggingEvent(threadName, level, tag, msg, stackTrace);
			appender.addLoggingEvent(loggingEvent);
		}
	}
	
	/**
	 * 获取Logger名称<br>
	 * 
	 * @return String Logger名称，例如debug_push_1.0.0
	 */
	public String getLoggerName()
	{
		return loggerName;
	}
	
	/**
	 * 通知立即flush日志，即写入日志文件<br>
	 */
	public void flush()
	{
		appender.flush();
	}
	
	/**
	 * 强制切换新的日志文件<br>
	 */
	public void switchToNewLogFile()
	{
		appender.switchToNewFile();
	}
	
	/**
	 * 返回该Logger输出目录<br>
	 * return String
	 */
	public String getDir()
	{
		return appender.getDir();
	}
	
	@Override
	public String toString()
	{
		return "Logger [filter=" + filter + ", appender=" + appender
				+ ", loggerName=" + loggerName + "]";
	}	
}
