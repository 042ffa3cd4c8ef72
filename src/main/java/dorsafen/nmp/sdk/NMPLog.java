/*
 * Wraps android.util.Log so each message starts with the calling method's name and line number,
 * for example "load: 302 nmpsdk version: …". Each level has a plain form and a Throwable form; the
 * Throwable form appends a newline and the stack trace text before the prefix is added. When the
 * caller's frame cannot be found, the message is dropped.
 */
package dorsafen.nmp.sdk;

import android.util.Log;

/*****************************************************************************
 * thin wrapper to android.util.Log
 * prepends:
 * method name
 * line number
 *****************************************************************************/
public final class NMPLog
{
	public static void v(String tag, String msg) {
		String new_msg = generateMsg(msg);
		if(null != new_msg) {
			Log.v(tag, new_msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		String new_msg = generateMsg(msg + '\n' + Log.getStackTraceString(tr));
		if(null != new_msg) {
			Log.v(tag, new_msg);
		}
	}

	public static void d(String tag, String msg) {
		String new_msg = generateMsg(msg);
		if(null != new_msg) {
			Log.d(tag, new_msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		String new_msg = generateMsg(msg + '\n' + Log.getStackTraceString(tr));
		if(null != new_msg) {
			Log.d(tag, new_msg);
		}
	}

	public static void i(String tag, String msg) {
		String new_msg = generateMsg(msg);
		if(null != new_msg) {
			Log.i(tag, new_msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		String new_msg = generateMsg(msg + '\n' + Log.getStackTraceString(tr));
		if(null != new_msg) {
			Log.i(tag, new_msg);
		}
	}

	public static void w(String tag, String msg) {
		String new_msg = generateMsg(msg);
		if(null != new_msg) {
			Log.w(tag, new_msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		String new_msg = generateMsg(msg + '\n' + Log.getStackTraceString(tr));
		if(null != new_msg) {
			Log.w(tag, new_msg);
		}
	}

	public static void e(String tag, String msg) {
		String new_msg = generateMsg(msg);
		if(null != new_msg) {
			Log.e(tag, new_msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		String new_msg = generateMsg(msg + '\n' + Log.getStackTraceString(tr));
		if(null != new_msg) {
			Log.e(tag, new_msg);
		}
	}

	/**
	 * trace[0] is this method, trace[1] is the level method (v, d, i, w or e), and trace[2] is the
	 * caller. That holds only when generateMsg is called directly from a level method; adding
	 * another wrapper layer would report the wrong frame.
	 */
	private static String generateMsg(String msg) {
		StackTraceElement[] trace = (new Exception()).getStackTrace();
		// A VM may leave out stack frames. With fewer than three frames this returns null, and the
		// level method logs nothing.
		if(null == trace || trace.length < 3) {
			return null;
		}
		StackTraceElement stack = trace[2];
		StringBuffer sb = new StringBuffer(stack.getMethodName());
		sb.append(": ").append(stack.getLineNumber()).append(" ").append(msg);
		return sb.toString();
	}
}
