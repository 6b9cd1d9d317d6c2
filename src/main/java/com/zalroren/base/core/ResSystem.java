package com.zalroren.base.core;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @ClassName: ResSystem
 * @Description: 系统资源，提供全局日志
 */
public class ResSystem {

	private static final Log LOG = new Log();

	private ResSystem() {

	}

	/**
	 * 
	 * @Description: 获取系统日志
	 * @return Log 系统日志
	 */
	public static Log getLog() {
		return LOG;
	}

	/**
	 * @ClassName: Log
	 * @Description: 系统日志，通过java.util.logging输出
	 */
	public static class Log {

		/**
		 * The logger is named after ResSystem, so a handler added under that name receives every
		 * reportException record, as XMLUtilsTest relies on.
		 */
		private final Logger logger = Logger.getLogger(ResSystem.class.getName());

		/**
		 * 
		 * @Description: 记录异常及其堆栈
		 * @param throwable
		 *            异常
		 * @param message
		 *            日志信息
		 */
		public void reportException(final Throwable throwable, final String message) {
			logger.log(Level.SEVERE, message, throwable);
		}
	}
}
