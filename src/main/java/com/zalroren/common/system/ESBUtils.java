package com.zalroren.common.system;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @ClassName: ESBUtils
 * @Description: 日志与类加载相关工具类
 */
public class ESBUtils {

	private static final Logger LOGGER = Logger.getLogger(ESBUtils.class.getName());

	private ESBUtils() {

	}

	/**
	 * 
	 * @Description: 以INFO级别记录日志
	 * @param message
	 *            日志信息
	 */
	public static void logInfo(final String message) {
		LOGGER.log(Level.INFO, message);
	}

	/**
	 * 
	 * @Description: 通过当前线程的类加载器加载类
	 * @param className
	 *            类名
	 * @return Class 对应的类，类名为空时为null
	 * @throws ClassNotFoundException
	 *             className对应的类没有找到
	 */
	public static Class loadClass(final String className) throws ClassNotFoundException {
		// A null or empty name returns null rather than throwing, so callers must check for null.
		if (className == null || className.isEmpty()) {
			return null;
		}
		// Uses the context class loader and runs static initializers on load.
		return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
	}

	/**
	 * 
	 * @Description: 获取目标类
	 * @param className
	 *            类名
	 * @return Class 对应的类，无法加载时为null
	 */
	public static Class getTargetClass(final String className) {
		try {
			return loadClass(className);
		} catch (final ClassNotFoundException e) {
			// Only ClassNotFoundException becomes null; linkage and initializer errors still
			// propagate.
			return null;
		}
	}
}
