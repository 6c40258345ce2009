package fr.la.configfilereader;

import fr.la.applicationlogger.ApplicationLogger;
import fr.la.applicationlogger.LogFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;

/**
 * ConfigFileReader : classe de lecture d'un fichier de configuration.
 * <em>ConfigFileReader</em> permet de r&eacute;cup&eacute;rer des fichiers de
 * parametres Nom parametre = valeur<br/>
 */

public class ConfigFileReader {
	/** Indicateur de log. */
	private static boolean log = true;
	/** Logger de la classe */
	protected static ApplicationLogger logger = new ApplicationLogger(
			"fr.la.configfilereader.ConfigFileReader");
	/** Fichier de config */
	private String file;
	/**
	 * Parametres du fichier, la cle est le nom du parametre et la valeur
	 * correspond a la valeur du paramètre.
	 */
	private Map<String, String> params;

	/**
	 * Constructeur de <em>ConfigFileReader</em> par la donnée explicite du
	 * chemin des logs.
	 * 
	 * @param pLog
	 *            <p>
	 *            Indicateur de log.<br/>
	 *            Si <em>pLog</em> est à <em>true</em>, le logger est créé.<br/>
	 *            Sinon, aucune activité de log n'a lieu lors de l'exécution du
	 *            programme.
	 *            </p>
	 * @param pLogDirectory
	 *            <p>
	 *            Chemin vers le répertoire de log.<br/>
	 *            Les journaux d'activité seront inscrits dans le fichier
	 *            <em>configFileReader_yyyyMMddHHmmss.log<em> crée dans le
	 *            répertoire <em>pLogDirectory</em>.
	 *            </p>
	 * @param pFile
	 *            <p>
	 *            Fichier de config.<br/>
	 *            Le fichier de configuration doit être structuré de la manière
	 *            suivante&nbsp;:<br/>
	 *            <table style="text-align: center;" border="1"
	 *            cellpadding="2" cellspacing="0">
	 *            <tbody>
	 *            <tr align="left" valign="middle">
	 *            <td style="text-align: center;"><strong>Paramètre</strong></td>
	 *            <td style="text-align: center;"><strong>Valeur</strong></td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 1]</td>
	 *            <td>valeur 1</td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 2]</td>
	 *            <td>valeur 2</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 *            Le nom du paramètre doit être placé entre les crochets. De ce
	 *            fait, le nom du paramètre ne peut pas contenir de crochet].
	 *            Seules les lignes commençant (hors espaces) par un crochet [
	 *            sont prises en compte. Ce qui suit le premier crochet fermant
	 *            ] (jusqu'au crochet fermant suivant) est considéré comme la
	 *            valeur du paramètre.
	 *            </p>
	 * @param pAppendFileHandler
	 *            <p>
	 *            Indicateur de mise à la suite des fichiers de logs d'un
	 *            programme.
	 *            </p>
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe <em>ConfigFileReader</em>
	 * @throws IOException
	 */
	public ConfigFileReader(boolean pLog, String pLogDirectory, String pFile,
			boolean pAppendFileHandler) throws ConfigFileReaderException,
			IOException {

		// The flag is static, so this assignment turns logging on or off for every
		// ConfigFileReader in the JVM, including instances built earlier.
		log = pLog;

		// A null or blank path is rejected before any log file is opened, so a refused call
		// creates no log file.
		if (null != pFile && !pFile.trim().equals("")) {
			if (true == log) {
				// Identification du fichier de logs du programme
				String lLogFileName = String.format(
						"configFileReader_%1$tY%1$tm%1$td%1$tH%1$tM%1$tS.log",
						new Date());

				// The directory is concatenated without a separator, so it must end with one: "./"
				// gives "./configFileReader_<14 digits>.log", while "logs" gives
				// "logsconfigFileReader_<14 digits>.log". The whole string is a FileHandler
				// pattern, so a '%' in the directory is read as a pattern code. Each construction
				// with logging on adds another handler to the shared logger, so later messages go
				// to every log file opened so far.
				Handler lLogHandler = new FileHandler(pLogDirectory
						+ lLogFileName, pAppendFileHandler);
				lLogHandler.setFormatter(new LogFormatter());
				// Ajout du gestionnaire de fichiers de logs au logger
				logger.getLogger().addHandler(lLogHandler);
			}

			// Logged only after the handler is attached, so the start banner reaches the log file.
			log("info", "\n\n>>> ConfigFileReader start : " + (new Date())
					+ " <<<");

			// Fichier de config
			this.file = pFile;
			log("info", "File : " + this.file);
			// Parametres du fichier de config
			params = new HashMap<String, String>();

			// A missing config file does not fail construction: read() logs a warning and params
			// stays empty. Other I/O errors propagate as IOException.
			read();

		} else {
			throw new ConfigFileReaderException(
					"Invalid parameters for ConfigFileReader creation.");
		}

	}

	/**
	 * Constructeur de <em>ConfigFileReader</em> par la donnée explicite du
	 * chemin des logs et avec append &agrave; <em>true</em> pour le gestionnaire
	 * de fichiers de sauvegarde des logs ({@link FileHandler}).
	 * 
	 * @param pLog
	 *            <p>
	 *            Indicateur de log.<br/>
	 *            Si <em>pLog</em> est à <em>true</em>, le logger est créé.<br/>
	 *            Sinon, aucune activité de log n'a lieu lors de l'exécution du
	 *            programme.
	 *            </p>
	 * @param pLogDirectory
	 *            <p>
	 *            Chemin vers le répertoire de log.<br/>
	 *            Les journaux d'activité seront inscrits dans le fichier
	 *            <em>configFileReader_yyyyMMddHHmmss.log<em> crée dans le
	 *            répertoire <em>pLogDirectory</em>.
	 *            </p>
	 * @param pFile
	 *            <p>
	 *            Fichier de config.<br/>
	 *            Le fichier de configuration doit être structuré de la manière
	 *            suivante&nbsp;:<br/>
	 *            <table style="text-align: center;" border="1"
	 *            cellpadding="2" cellspacing="0">
	 *            <tbody>
	 *            <tr align="left" valign="middle">
	 *            <td style="text-align: center;"><strong>Paramètre</strong></td>
	 *            <td style="text-align: center;"><strong>Valeur</strong></td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 1]</td>
	 *            <td>valeur 1</td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 2]</td>
	 *            <td>valeur 2</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 *            Le nom du paramètre doit être placé entre les crochets. De ce
	 *            fait, le nom du paramètre ne peut pas contenir de crochet].
	 *            Seules les lignes commençant (hors espaces) par un crochet [
	 *            sont prises en compte. Ce qui suit le premier crochet fermant
	 *            ] (jusqu'au crochet fermant suivant) est considéré comme la
	 *            valeur du paramètre.
	 *            </p>
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe <em>ConfigFileReader</em>
	 * @throws IOException
	 */
	public ConfigFileReader(boolean pLog, String pLogDirectory, String pFile)
			throws ConfigFileReaderException, IOException {

		// Default: an existing log file with the same name is appended to rather than overwritten.
		this(pLog, pLogDirectory, pFile, true);

	}

	/**
	 * Constructeur de <em>ConfigFileReader</em> avec le répertoire de logs
	 * courant (<em>./</em>).
	 * 
	 * @param pFile
	 *            <p>
	 *            Fichier de config.<br/>
	 *            Le fichier de configuration doit être structuré de la manière
	 *            suivante&nbsp;:<br/>
	 *            <table style="text-align: center;" border="1"
	 *            cellpadding="2" cellspacing="0">
	 *            <tbody>
	 *            <tr align="left" valign="middle">
	 *            <td style="text-align: center;"><strong>Paramètre</strong></td>
	 *            <td style="text-align: center;"><strong>Valeur</strong></td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 1]</td>
	 *            <td>valeur 1</td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 2]</td>
	 *            <td>valeur 2</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 *            Le nom du paramètre doit être placé entre les crochets. De ce
	 *            fait, le nom du paramètre ne peut pas contenir de crochet].
	 *            Seules les lignes commençant (hors espaces) par un crochet [
	 *            sont prises en compte. Ce qui suit le premier crochet fermant
	 *            ] (jusqu'au crochet fermant suivant) est considéré comme la
	 *            valeur du paramètre.
	 *            </p>
	 * @param pAppendFileHandler
	 *            <p>
	 *            Indicateur de mise à la suite des fichiers de logs d'un
	 *            programme.
	 *            </p>
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe <em>ConfigFileReader</em>
	 * @throws IOException
	 */
	public ConfigFileReader(String pFile, boolean pAppendFileHandler)
			throws ConfigFileReaderException, IOException {

		// Logging is forced on here. "./" already ends with a separator, as the log file name
		// concatenation requires.
		this(true, "./", pFile, pAppendFileHandler);

	}

	/**
	 * Constructeur de <em>ConfigFileReader</em> par la donnée explicite du
	 * chemin des logs et avec append &agrave; <em>true</em> pour le gestionnaire
	 * de fichiers de sauvegarde des logs ({@link FileHandler}).
	 * 
	 * @param pLogDirectory
	 *            <p>
	 *            Chemin vers le répertoire de log.<br/>
	 *            Les journaux d'activité seront inscrits dans le fichier
	 *            <em>configFileReader_yyyyMMddHHmmss.log<em> crée dans le
	 *            répertoire <em>pLogDirectory</em>.
	 *            </p>
	 * @param pFile
	 *            <p>
	 *            Fichier de config.<br/>
	 *            Le fichier de configuration doit être structuré de la manière
	 *            suivante&nbsp;:<br/>
	 *            <table style="text-align: center;" border="1"
	 *            cellpadding="2" cellspacing="0">
	 *            <tbody>
	 *            <tr align="left" valign="middle">
	 *            <td style="text-align: center;"><strong>Paramètre</strong></td>
	 *            <td style="text-align: center;"><strong>Valeur</strong></td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 1]</td>
	 *            <td>valeur 1</td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 2]</td>
	 *            <td>valeur 2</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 *            Le nom du paramètre doit être placé entre les crochets. De ce
	 *            fait, le nom du paramètre ne peut pas contenir de crochet].
	 *            Seules les lignes commençant (hors espaces) par un crochet [
	 *            sont prises en compte. Ce qui suit le premier crochet fermant
	 *            ] (jusqu'au crochet fermant suivant) est considéré comme la
	 *            valeur du paramètre.
	 *            </p>
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe <em>ConfigFileReader</em>
	 * @throws IOException
	 */
	public ConfigFileReader(String pLogDirectory, String pFile)
			throws ConfigFileReaderException, IOException {

		// Logging is forced on, and log files are appended to.
		this(true, pLogDirectory, pFile, true);

	}

	/**
	 * Constructeur de <em>ConfigFileReader</em> avec le répertoire de logs
	 * courant (<em>./</em>) et avec append &agrave; <em>true</em> pour le
	 * gestionnaire de fichiers de sauvegarde des logs ({@link FileHandler}).
	 * 
	 * @param pLog
	 *            <p>
	 *            Indicateur de log.<br/>
	 *            Si <em>pLog</em> est à <em>true</em>, le logger est créé.<br/>
	 *            Sinon, aucune activité de log n'a lieu lors de l'exécution du
	 *            programme.
	 *            </p>
	 * @param pFile
	 *            <p>
	 *            Fichier de config.<br/>
	 *            Le fichier de configuration doit être structuré de la manière
	 *            suivante&nbsp;:<br/>
	 *            <table style="text-align: center;" border="1"
	 *            cellpadding="2" cellspacing="0">
	 *            <tbody>
	 *            <tr align="left" valign="middle">
	 *            <td style="text-align: center;"><strong>Paramètre</strong></td>
	 *            <td style="text-align: center;"><strong>Valeur</strong></td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 1]</td>
	 *            <td>valeur 1</td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 2]</td>
	 *            <td>valeur 2</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 *            Le nom du paramètre doit être placé entre les crochets. De ce
	 *            fait, le nom du paramètre ne peut pas contenir de crochet].
	 *            Seules les lignes commençant (hors espaces) par un crochet [
	 *            sont prises en compte. Ce qui suit le premier crochet fermant
	 *            ] (jusqu'au crochet fermant suivant) est considéré comme la
	 *            valeur du paramètre.
	 *            </p>
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe <em>ConfigFileReader</em>
	 * @throws IOException
	 */
	public ConfigFileReader(boolean pLog, String pFile)
			throws ConfigFileReaderException, IOException {

		this(pLog, "./", pFile, true);

	}

	/**
	 * Constructeur de {@link ConfigFileReader} avec le répertoire de logs
	 * courant (<em>./</em>) et avec append &agrave; <em>true</em> pour le
	 * gestionnaire de fichiers de sauvegarde des logs ({@link FileHandler}).
	 * 
	 * @param pFile
	 *            <p>
	 *            Fichier de config.<br/>
	 *            Le fichier de configuration doit être structuré de la manière
	 *            suivante&nbsp;:<br/>
	 *            <table style="text-align: center;" border="1"
	 *            cellpadding="2" cellspacing="0">
	 *            <tbody>
	 *            <tr align="left" valign="middle">
	 *            <td style="text-align: center;"><strong>Paramètre</strong></td>
	 *            <td style="text-align: center;"><strong>Valeur</strong></td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 1]</td>
	 *            <td>valeur 1</td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 2]</td>
	 *            <td>valeur 2</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 *            Le nom du paramètre doit être placé entre les crochets. De ce
	 *            fait, le nom du paramètre ne peut pas contenir de crochet].
	 *            Seules les lignes commençant (hors espaces) par un crochet [
	 *            sont prises en compte. Ce qui suit le premier crochet fermant
	 *            ] (jusqu'au crochet fermant suivant) est considéré comme la
	 *            valeur du paramètre.
	 *            </p>
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe {@link ConfigFileReader}
	 * @throws IOException
	 */
	public ConfigFileReader(String pFile) throws ConfigFileReaderException,
			IOException {

		// Resolves to (true, "./", pFile, true).
		this(pFile, true);

	}

	/**
	 * Logger la <em>pMsg</em>.
	 * 
	 * @param pLevel
	 *            <p>
	 *            Niveau de logging.<br/>
	 *            Les niveaux de logging doivent respecter une des valeurs
	 *            suivantes&nbsp;:
	 *            <ul>
	 *            <li>info</li>
	 *            <li>warning</li>
	 *            </ul>
	 *            </p>
	 * @param pMsg
	 *            Message de log.
	 * @throws ConfigFileReaderException
	 */
	private static void log(String pLevel, String pMsg)
			throws ConfigFileReaderException {
		// With logging off nothing is checked, so an unknown level only throws when logging is on.
		// Levels are trimmed and case-insensitive, so " WARNING " is accepted.
		if (true == log && null != pLevel && null != pMsg) {
			String lLevel = pLevel.trim().toLowerCase();
			if (lLevel.equals("info")) {
				logger.info(pMsg);
			} else {
				if (lLevel.equals("warning")) {
					logger.warning(pMsg);
				} else {
					throw new ConfigFileReaderException("Niveau de message ("
							+ lLevel + ") inconnu.");
				}
			}
		}
	}

	/**
	 * Constructeur à partir du fichier de config et d'un logger.<br/>
	 * Le logger fourni remplace le logger de la classe.<br/>
	 * 
	 * @param pFile
	 *            <p>
	 *            Fichier de configuration.<br/>
	 *            Le fichier de configuration doit être structuré de la manière
	 *            suivante&nbsp;:<br/>
	 *            <table style="text-align: center;" border="1"
	 *            cellpadding="2" cellspacing="0">
	 *            <tbody>
	 *            <tr align="left" valign="middle">
	 *            <td style="text-align: center;"><strong>Paramètre</strong></td>
	 *            <td style="text-align: center;"><strong>Valeur</strong></td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 1]</td>
	 *            <td>valeur 1</td>
	 *            </tr>
	 *            <tr align="left" valign="middle">
	 *            <td>[paramètre 2]</td>
	 *            <td>valeur 2</td>
	 *            </tr>
	 *            </tbody>
	 *            </table>
	 *            Le nom du paramètre doit être placé entre les crochets. De ce
	 *            fait, le nom du paramètre ne peut pas contenir de crochet].
	 *            Seules les lignes commençant (hors espaces) par un crochet [
	 *            sont prises en compte. Ce qui suit le premier crochet fermant
	 *            ] (jusqu'au crochet fermant suivant) est considéré comme la
	 *            valeur du paramètre.
	 *            </p>
	 * @param pLogger
	 *            <p>
	 *            Logger.<br/>
	 *            Equivalent au {@link ApplicationLogger} utilisé par le
	 *            programme propriétaire de la classe, afin de logger les
	 *            operations effectuees par l'appelant en plus de celles de la
	 *            classe. Cela est utile lorsque des classes filles écrivent
	 *            leurs logs dans le même fichier.
	 *            </p>
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe {@link ConfigFileReader}
	 * @throws IOException
	 */
	public ConfigFileReader(String pFile, ApplicationLogger pLogger)
			throws ConfigFileReaderException, IOException {

		// The whole construction, including reading the file, logs through the class's own logger.
		// The supplied logger only receives later messages. Because the logger is static, it is
		// replaced for every instance.
		this(pFile);
		setLogger(pLogger);

	}

	/**
	 * Liste des paramètres.
	 * 
	 * @return
	 */
	public Map<String, String> getParams() {
		// The internal map itself is returned, so changes made by the caller are seen by
		// getParamValue and written by write().
		return params;
	}

	/**
	 * Récupérer la valeur d'un paramètre.
	 * 
	 * @param pName
	 *            Nom du paramètre.
	 * @return Valeur du paramètre, ou null s'il n'est pas défini.
	 */
	public String getParamValue(String pName) {
		String lValue = "";
		// A name added with a null value also yields null, so a null result cannot tell an absent
		// name from a null value.
		if (params.containsKey(pName)) {
			lValue = params.get(pName);
		} else {
			lValue = null;
		}
		return lValue;
	}

	/**
	 * Ajouter un paramètre.
	 * 
	 * @param pName
	 *            Nom du paramètre.
	 * @param pValue
	 *            Valeur du paramètre.
	 */
	public void addParam(String pName, String pValue) {
		// First value wins: a name repeated in the file keeps its first value. An existing value
		// can only be changed by removing it first.
		if (!params.containsKey(pName)) {
			params.put(pName, pValue);
		}
	}

	/**
	 * Supprimer un paramètre.
	 * 
	 * @param pName
	 */
	public void removeParam(String pName) {
		params.remove(pName);
	}

	/**
	 * Récupérer le nom du fichier de configuration.
	 * 
	 * @return
	 */
	public String getFile() {
		return file;
	}

	/**
	 * Mettre à jour le fichier de configuration avec les paramètres définis :
	 * 
	 * <pre>
	 * <code>[nom paramètre]valeur paramètre</code>
	 * </pre>
	 * 
	 * @throws IOException
	 */
	public void write() throws IOException {

		// FileWriter truncates the file. Lines are rewritten in HashMap order, not the original
		// order, and lines that were not parameters are not kept.
		FileWriter lConfigFile = new FileWriter(file);

		Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, String> param = it.next();
			// No space is written after the bracket. Reading trims the value, so "[a]b" and "[a]
			// b" read back the same. A null value is written as the text "null", and a value
			// containing ']' is cut at that bracket when read again.
			String lParamLine = "[" + param.getKey() + "]" + param.getValue();
			lConfigFile.write(lParamLine, 0, lParamLine.length());
			// Un paramètre par ligne
			lConfigFile.write(System.lineSeparator());
		}

		lConfigFile.close();

	}

	/**
	 * Créer un <em>FileReader</em> et instancier des <em>BufferedReader</em>
	 * pour la manipulation facilitée du fichier de configuration, puis appeller
	 * <em>readLine</em> sur chaque ligne du fichier.
	 * 
	 * @throws IOException
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe {@link ConfigFileReader}
	 */
	private void read() throws IOException, ConfigFileReaderException {

		File lConfigFile = new File(file);

		// Lecture du fichier de configuration
		// ----------------------------------------------------------------------
		BufferedReader lConfigBuffer = null;

		try {
			FileReader lConfFileReader = new FileReader(lConfigFile);
			lConfigBuffer = new BufferedReader(lConfFileReader);

			String lConfigLine = null;

			// The do-while passes the final null from readLine() to readLine(String) once; that
			// call only logs a non-parameter line. FileReader decodes with the platform default
			// charset.
			do {
				lConfigLine = lConfigBuffer.readLine();
				readLine(lConfigLine);
			} while (lConfigLine != null);

		} catch (FileNotFoundException e) {
			// Only a missing file is tolerated; the map is left as it was.
			log("warning", "File " + file + " doesn't exist.");

		} finally {
			// Null when FileReader failed, so there is nothing to close.
			if (null != lConfigBuffer) {
				lConfigBuffer.close();
			}
		}
	}

	/**
	 * Récupération ligne par ligne du fichier de configuration.<br/>
	 * Les paramètres de configuration (param) sont recueillis lorsque la ligne,
	 * espaces de début ignorés, respecte le format suivant&nbsp;:<br/>
	 * 
	 * <pre>
	 * [param] valeur_param
	 * </pre>
	 * 
	 * Les autres lignes sont ignorées.
	 * 
	 * @param pConfLine
	 *            Ligne du fichier de configuration.
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe {@link ConfigFileReader}
	 */
	private void readLine(String pConfLine) throws ConfigFileReaderException {

		// Worked example: "  [host] db1 ] x" splits on ']' into "  [host", " db1 ", " x". The name
		// is the text after the first '[', which is "host". The name is not trimmed, so "[ host ]"
		// gives " host ". The value is the trimmed second piece, "db1", and anything after a
		// second ']' is dropped. "[host] " gives an empty value.
		if (null != pConfLine && pConfLine.trim().startsWith("[")) {
			try {
				// Split du nom du parametre
				String[] lParamLine = pConfLine.split("\\]");
				String lParamName = lParamLine[0].split("\\[")[1];
				// Suppression des espaces en debut et en fin de chaine
				String lParamValue = lParamLine[1].trim();

				log("info", "Configuration line parameter. Name : '"
						+ lParamName + "'.  Value : '" + lParamValue + "'.");

				addParam(lParamName, lParamValue);
			} catch (ArrayIndexOutOfBoundsException e) {
				// Ligne incomplete (nom ou valeur absent)
				if (pConfLine.trim().startsWith("//")
						|| pConfLine.trim().startsWith("")) {
					// Every bracket line lacking a name or a value ends up here, for example
					// "[host]" alone, because split drops the trailing empty piece. Such a line is
					// logged and skipped, and no exception is raised.
					log("info", "Not parameter configuration line "
							+ pConfLine + ".");
				} else {
					throw new ConfigFileReaderException(
							"Invalid configuration line : " + pConfLine);
				}
			}

		} else {
			// Also reached by blank lines, comment lines and the final null from read().
			log("info", "Not parameter configuration line " + pConfLine + ".");
		}
	}

	/**
	 * @return the logger
	 */
	public static ApplicationLogger getLogger() {
		// Static: one logger shared by all instances.
		return logger;
	}

	/**
	 * @param pLogger
	 *            the logger to set
	 */
	public static void setLogger(ApplicationLogger pLogger) {
		// Static, so this affects every instance. Handlers already attached to the previous logger
		// stay on it.
		logger = pLogger;
	}

	/**
	 * Tester la classe <em>ConfigFileReader</em> par rapport à la classe
	 * <em>ConfigFileReader</em> passée en parametre.<br/>
	 * Les classes <em>ConfigFileReader</em> diffèrent si les fichiers de
	 * configurations sont différents ou si les paramètres de configuration ne
	 * sont pas strictement les mêmes.
	 * 
	 * @param pConfigFileReader
	 *            Classe de configuration par rapport à laquelle tester la
	 *            classe <em>ConfigFileReader</em>.
	 * @return Résultat booléen du test.
	 */
	public boolean equals(ConfigFileReader pConfigFileReader) {

		// This overloads rather than overrides Object.equals, so collections and equals(Object)
		// still compare by identity, and hashCode is unchanged. The argument must not be null. Map
		// equality ignores entry order.
		boolean lResult = false;

		// Stricts fichiers de configuration
		if (pConfigFileReader.getFile().equals(file)) {
			// Stricts paramètres de configuration
			if (pConfigFileReader.getParams().equals(params)) {
				lResult = true;
			}
		}

		return lResult;

	}

	/**
	 * Envoyer un email de rapport d'activité.<br/>
	 * Prérequis&nbsp;:
	 * <ul>
	 * <li>le paramètre <code>reportEmails</code> doit être défini dans le
	 * fichier de paramètre ;</li>
	 * <li>les emails de la liste de paramètre <code>reportEmails</code> doivent
	 * être séparées par des pipelines (|). Par exemple :
	 * <code>[reportEmails]alice@mail.example|bob@mail.example</code>
	 * ;</li>
	 * <li>les paramètres facultatifs <code>smtpHost</code> et
	 * <code>smtpPort</code> désignent le serveur SMTP (par défaut
	 * <code>smtp.mail.example</code> et <code>587</code>).</li>
	 * </ul>
	 * L'objet du mail est automatiquement mis en forme à partir du paramètre
	 * <em>pProgSender</em>&nbsp;:
	 * <ul>
	 * <li>sans pièce jointe<br/>
	 * <code>&lt;sujet&gt;&nbsp;:&nbsp;&lt;pProgSender&gt; report</code></li>
	 * <li>avec pièce jointe<br/>
	 * <code>&lt;sujet&gt;&nbsp;:&nbsp;&lt;pProgSender&gt; report&nbsp;(&lt;nom_fichier_pièce_jointe&gt;)</code></li>
	 * </ul>
	 * 
	 * @param pProgSender
	 *            Nom de l'exécutable à l'origine du mail.
	 * @param pMsg
	 *            Message.
	 * @param pAttachment
	 *            Chemin de la pièce jointe.
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe {@link ConfigFileReader}
	 */
	public void emailProgReport(String pProgSender, String pMsg,
			String pAttachment) throws ConfigFileReaderException {
		try {

			// Thrown inside the try so that the catch below rewraps it like any other mail error.
			if (!params.containsKey("reportEmails")) {
				throw new EmailException(
						"Email not parameterized in configuration file '"
								+ file + "'.");
			}

			String lSubject = pProgSender + " report";
			MultiPartEmail email = new MultiPartEmail();

			/* Mise en place des parametres du serveur SMTP */

			String lSmtpHost = params.get("smtpHost");
			// A non-numeric smtpPort makes Integer.parseInt throw NumberFormatException, which the
			// catch below does not wrap.
			String lSmtpPort = params.get("smtpPort");
			email.setHostName(null != lSmtpHost ? lSmtpHost
					: "smtp.mail.example");
			email.setSmtpPort(null != lSmtpPort ? Integer.parseInt(lSmtpPort)
					: 587);
			email.setAuthentication("SMTP_USERNAME", "SMTP_PASSWORD");

			// Liste des destinataires
			String[] lEmails = params.get("reportEmails").split("\\|");
			for (String lEmail : lEmails) {
				email.addTo(lEmail);
			}

			String lEmailMsg = "";
			// A null or empty message falls back to a default French text naming the sender
			// program.
			if (null != pMsg && !pMsg.isEmpty()) {
				lEmailMsg = pMsg;
			} else {
				lEmailMsg = "Bonjour," + "\n\n"
						+ "Cet email vous a été envoyé automatiquement par le"
						+ " programme '" + pProgSender + "'.\n";
			}

			email.setMsg(lEmailMsg);

			// Ajout de la pièce jointe
			if (null != pAttachment && !pAttachment.isEmpty()) {
				EmailAttachment attachment = new EmailAttachment();
				attachment.setPath(pAttachment);
				attachment.setDisposition(EmailAttachment.ATTACHMENT);
				// The attachment is named by the given path as is, while the subject shows only
				// the last path element: "out/report.csv" gives the subject "<pProgSender> report
				// (report.csv)".
				attachment.setName(pAttachment);
				email.attach(attachment);
				File lFileAttachment = new File(pAttachment);
				lSubject += " (" + lFileAttachment.getName() + ")";
			}

			// pProgSender becomes the local part of the sender address, so it must be valid there,
			// for example with no spaces.
			email.setFrom(pProgSender + "@company.example");
			email.setSubject(lSubject);

			// Envoi de l'email
			email.send();

		} catch (EmailException e) {
			// The exception takes only a message, so the cause and stack trace of the
			// EmailException are not chained.
			throw new ConfigFileReaderException("EmailException : "
					+ e.getMessage());
		}
	}

	/**
	 * Envoyer un email de rapport d'activité, sans pièce jointe.<br/>
	 * Prérequis&nbsp;:
	 * <ul>
	 * <li>le paramètre <code>reportEmails</code> doit être défini dans le
	 * fichier de paramètre ;</li>
	 * <li>les emails de la liste de paramètre <code>reportEmails</code> doivent
	 * être séparées par des pipelines (|). Par exemple :
	 * <code>[reportEmails]alice@mail.example|bob@mail.example</code>
	 * ;</li>
	 * <li>les paramètres facultatifs <code>smtpHost</code> et
	 * <code>smtpPort</code> désignent le serveur SMTP (par défaut
	 * <code>smtp.mail.example</code> et <code>587</code>).</li>
	 * </ul>
	 * L'objet du mail est automatiquement mis en forme à partir du paramètre
	 * <em>pProgSender</em>&nbsp;:
	 * <code>&lt;pProgSender&gt; report</code>
	 * 
	 * @param pProgSender
	 *            Nom de l'exécutable à l'origine du mail.
	 * @param pMsg
	 *            Message.
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe {@link ConfigFileReader}
	 */
	public void emailProgReport(String pProgSender, String pMsg)
			throws ConfigFileReaderException {
		// No attachment; the message is used unless null or empty.
		emailProgReport(pProgSender, pMsg, null);
	}

	/**
	 * Envoyer un email de rapport d'activité avec le message par défaut, sans
	 * pièce jointe.<br/>
	 * Prérequis&nbsp;:
	 * <ul>
	 * <li>le paramètre <code>reportEmails</code> doit être défini dans le
	 * fichier de paramètre ;</li>
	 * <li>les emails de la liste de paramètre <code>reportEmails</code> doivent
	 * être séparées par des pipelines (|). Par exemple :
	 * <code>[reportEmails]alice@mail.example|bob@mail.example</code>
	 * ;</li>
	 * <li>les paramètres facultatifs <code>smtpHost</code> et
	 * <code>smtpPort</code> désignent le serveur SMTP (par défaut
	 * <code>smtp.mail.example</code> et <code>587</code>).</li>
	 * </ul>
	 * L'objet du mail est automatiquement mis en forme à partir du paramètre
	 * <em>pProgSender</em>&nbsp;:
	 * <code>&lt;pProgSender&gt; report</code>
	 * 
	 * @param pProgSender
	 *            Nom de l'exécutable à l'origine du mail.
	 * @throws ConfigFileReaderException
	 *             Exception relative à la classe {@link ConfigFileReader}
	 */
	public void emailProgReport(String pProgSender)
			throws ConfigFileReaderException {
		// Default message and no attachment.
		emailProgReport(pProgSender, null, null);
	}
}
