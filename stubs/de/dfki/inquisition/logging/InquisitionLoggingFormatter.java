/*
 * Stand-in for the maker's inquisition library, which no registry serves: only the members
 * tweekreco calls, written from its callers.
 */
package de.dfki.inquisition.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: time, level, logger and message, followed by the stack trace of a thrown
 * exception.
 */
public class InquisitionLoggingFormatter extends Formatter
{
	@Override
	public String format(LogRecord record)
	{
		StringBuilder strbLine = new StringBuilder();
		strbLine.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.getMillis()))).append(' ');
		strbLine.append(record.getLevel()).append(' ').append(record.getLoggerName()).append(": ");
		strbLine.append(formatMessage(record)).append('\n');
		if (record.getThrown() != null)
		{
			StringWriter stackTrace = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(stackTrace));
			strbLine.append(stackTrace);
		}
		return strbLine.toString();
	}
}
