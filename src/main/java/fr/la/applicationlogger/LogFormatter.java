package fr.la.applicationlogger;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * LogFormatter : mise en forme des journaux d'activité.<br/>
 * Une ligne par enregistrement&nbsp;: date et heure, niveau, message.
 */
public class LogFormatter extends Formatter {

	/**
	 * Mettre en forme un enregistrement de log.
	 * 
	 * @param pRecord
	 *            Enregistrement de log.
	 * @return Ligne <code>yyyy-MM-dd HH:mm:ss NIVEAU message</code>.
	 */
	@Override
	public String format(LogRecord pRecord) {
		// The single Date argument feeds both %1$tF (yyyy-MM-dd) and %1$tT (HH:mm:ss).
		// formatMessage fills in the record's parameters, and %n ends the line with the platform
		// separator.
		return String.format("%1$tF %1$tT %2$s %3$s%n",
				new Date(pRecord.getMillis()), pRecord.getLevel(),
				formatMessage(pRecord));
	}
}
