package fr.la.configfilereader;

/**
 * Exception relative &agrave; la classe ConfigFileReader.
 * 
 */
public class ConfigFileReaderException extends Exception {

	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 * 
	 * @param pString
	 *            Message de l'exception.
	 */
	ConfigFileReaderException(String pString) {
		// Package-private, so only code in fr.la.configfilereader can create this exception.
		super(pString);
	}
}
