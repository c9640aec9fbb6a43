/*
 * Routes reported throwables through one replaceable static handler: handle forwards to whichever
 * instance setDefaultHandler installed last, and subclasses override handleException. The built-in
 * handler flushes standard output, then prints the sender and the stack trace to standard error.
 */
package boone.util;

/**
 * Incorporates a default behavior for a catching and processing Exceptions found
 * in Boone and on the stack. Public methods can call the default handler for an
 * Exception, while specialized handlers can be registered by the user program using
 * <code>{@link #setDefaultHandler(boone.util.ExceptionHandler)}</code>.
 */
public class ExceptionHandler {

	protected static ExceptionHandler defaultHandler = new ExceptionHandler();


	public static void handle(Throwable t, String sender) {
		defaultHandler.handleException(t, sender);
	} // handle()


	public static void setDefaultHandler(ExceptionHandler eh) {
		defaultHandler = eh;
	} // setDefaultHandler()


	public static ExceptionHandler getDefaultHandler() {
		return defaultHandler;
	} // getDefaultHandler()


	public void handleException(Throwable t, String sender) {
		System.out.flush();
		System.err.println("Exception at " + sender + ":");
		t.printStackTrace();
	} // handleException()

} // class ExceptionHandler
