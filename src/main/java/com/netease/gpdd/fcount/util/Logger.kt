/*
 * Writes to Android logcat under one tag, skipping messages below FCount.LOG_LEVEL and prefixing
 * each with the caller's class, method and line. String overloads find the caller and log at once
 * on the calling thread. Lambda overloads capture the stack on the calling thread, then build the
 * prefix and run the lambda in a coroutine on FCountScope with Dispatchers.IO, so separate calls
 * may reach logcat out of order.
 */
package com.netease.gpdd.fcount.util

import android.os.SystemClock
import android.util.Log
import com.netease.gpdd.fcount.FCount
import com.netease.gpdd.fcount.repo.FCountScope
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object Logger {
	private const val TAG = "FCount"

	/**
	 * Compared against the android.util.Log priorities: with a value of 4 (INFO), debug checks 3 <
	 * 4 and returns, while info checks 4 < 4 and logs.
	 */
	val logLevel: Int
	get() {
		return FCount.LOG_LEVEL
	}

	/**
	 * Recomputed on each read from the current thread's stack, so it names the frame that called
	 * the logging method.
	 */
	private val logPrefix: Pair<String, String> get() = generateTagAndPrefix(null)

	fun debug(message: String) {
		if (Log.DEBUG < logLevel) return
		val (tag, prefix) = logPrefix
		Log.d(tag, "$prefix: $message")
	}

	fun verbose(msgGen: () -> String) {
		if (Log.VERBOSE < logLevel) return
		// Captured before launching, because inside the coroutine the stack would belong to an IO
		// worker and not to the caller.
		val stack = Thread.currentThread().stackTrace
		FCountScope.launch(Dispatchers.IO) {
			val (tag, prefix) = generateTagAndPrefix(stack)
			Log.v(tag, "$prefix: ${msgGen()}")
		}
	}

	fun debug(msgGen: () -> String) {
		if (Log.DEBUG < logLevel) return
		val stack = Thread.currentThread().stackTrace
		FCountScope.launch(Dispatchers.IO) {
			val (tag, prefix) = generateTagAndPrefix(stack)
			Log.d(tag, "$prefix: ${msgGen()}")
		}
	}

	fun info(message: String) {
		if (Log.INFO < logLevel) return
		val (tag, prefix) = logPrefix
		Log.i(tag, "$prefix: $message")
	}

	fun info(msgGen: () -> String) {
		if (Log.INFO < logLevel) return
		val stack = Thread.currentThread().stackTrace
		FCountScope.launch(Dispatchers.IO) {
			val (tag, prefix) = generateTagAndPrefix(stack)
			Log.i(tag, "$prefix: ${msgGen()}")
		}
	}

	fun warn(message: String) {
		if (Log.WARN < logLevel) return
		val (tag, prefix) = logPrefix
		Log.w(tag, "$prefix: $message")
	}

	fun warn(msgGen: () -> String) {
		if (Log.WARN < logLevel) return
		val stack = Thread.currentThread().stackTrace
		FCountScope.launch(Dispatchers.IO) {
			val (tag, prefix) = generateTagAndPrefix(stack)
			Log.w(tag, "$prefix: ${msgGen()}")
		}
	}

	fun tick() {
		// Logged at error priority with the elapsed realtime in nanoseconds, so it appears
		// whenever logLevel is at most ERROR.
		if (Log.ERROR < logLevel) return
		val (tag, prefix) = logPrefix
		Log.e(tag, "$prefix: ${SystemClock.elapsedRealtimeNanos()} Tick")
	}

	fun error(message: String) {
		if (Log.ERROR < logLevel) return
		val (tag, prefix) = logPrefix
		Log.e(tag, "$prefix: $message")
	}

	fun error(msgGen: () -> String) {
		if (Log.ERROR < logLevel) return
		val stack = Thread.currentThread().stackTrace
		FCountScope.launch(Dispatchers.IO) {
			val (tag, prefix) = generateTagAndPrefix(stack)
			Log.e(tag, "$prefix: ${msgGen()}")
		}
	}

	// Uses the first stack frame that is not part of the stack capture or of this logger.
	fun generateTagAndPrefix(srcStack: Array<StackTraceElement>?): Pair<String, String> {
		val stack = srcStack ?: Thread.currentThread().stackTrace
		stack.forEach { callerElement ->
			if (ignoredEntries.none { (className, methodName) ->
					callerElement.className == className && (methodName == null || callerElement.methodName == methodName)
				}) {
				// Example prefix: com.example.Foo.bar:42.
				return Pair(TAG, "${callerElement.className}.${callerElement.methodName}:${callerElement.lineNumber}")
			}
		}
		return Pair(TAG, "Logger.?:?")
	}

	/**
	 * A null method name ignores every method of that class.
	 */
	private val ignoredEntries = listOf(
		Pair("dalvik.system.VMStack", "getThreadStackTrace"),
		Pair("java.lang.Thread", "getStackTrace"),
		Pair(Logger::class.java.canonicalName ?: "", null)
	)

	fun formatException(throwable: Throwable): String {
		val writer = StringWriter()
		val printWriter = PrintWriter(writer)
		throwable.printStackTrace(printWriter)
		writer.flush()
		return writer.toString()
	}

	/**
	 * The trace comes from a new Exception, so it starts with this method's own frame.
	 */
	fun logCallStack() {
		val writer = StringWriter()
		val printWriter = PrintWriter(writer)
		Exception().printStackTrace(printWriter)
		writer.flush()
		if (Log.INFO >= logLevel) {
			val stack = Thread.currentThread().stackTrace
			FCountScope.launch(Dispatchers.IO) {
				val (tag, prefix) = generateTagAndPrefix(stack)
				Log.i(tag, "$prefix: $writer")
			}
		}
	}
}
