package fr.la.applicationlogger;

import java.util.logging.Logger;

/**
 * ApplicationLogger : logger d'un programme.<br/>
 * Enveloppe un {@link Logger} de <em>java.util.logging</em>, auquel le
 * programme ajoute ses gestionnaires (fichiers de logs...).
 */
public class ApplicationLogger {
	/** Logger java.util.logging sous-jacent. */
	private Logger logger;

	/**
	 * Constructeur de <em>ApplicationLogger</em>.
	 * 
	 * @param pName
	 *            Nom du logger.
	 */
	public ApplicationLogger(String pName) {
		// java.util.logging returns one shared Logger per name, so two ApplicationLogger objects
		// with the same name share their handlers.
		logger = Logger.getLogger(pName);
	}

	/**
	 * Récupérer le logger sous-jacent.
	 * 
	 * @return Logger java.util.logging.
	 */
	public Logger getLogger() {
		// Callers attach their handlers to this logger and must close them themselves to flush log
		// files.
		return logger;
	}

	/**
	 * Logger un message de niveau information.
	 * 
	 * @param pMsg
	 *            Message de log.
	 */
	public void info(String pMsg) {
		logger.info(pMsg);
	}

	/**
	 * Logger un message de niveau avertissement.
	 * 
	 * @param pMsg
	 *            Message de log.
	 */
	public void warning(String pMsg) {
		logger.warning(pMsg);
	}
}
