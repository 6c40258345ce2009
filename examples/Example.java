import fr.la.configfilereader.ConfigFileReader;

import java.util.Map;

/**
 * Exemple d'appelant de <em>ConfigFileReader</em>&nbsp;: lit le fichier de
 * config donn&eacute; en argument, affiche chaque param&egrave;tre et, si le
 * fichier d&eacute;finit <code>reportEmails</code>, envoie un rapport
 * d'activit&eacute;.
 */
public class Example {

	/**
	 * Lancer l'exemple.
	 * 
	 * @param pArgs
	 *            Chemin du fichier de config.
	 * @throws Exception
	 */
	public static void main(String[] pArgs) throws Exception {
		// Without an argument this throws ArrayIndexOutOfBoundsException before any file is read.
		ConfigFileReader lReader = new ConfigFileReader(pArgs[0]);

		// Affichage des parametres lus
		for (Map.Entry<String, String> lParam : lReader.getParams()
				.entrySet()) {
			System.out.println(lParam.getKey() + " = " + lParam.getValue());
		}

		// Rapport d'activite
		if (null != lReader.getParamValue("reportEmails")) {
			lReader.emailProgReport("example");
			System.out.println("Report sent to "
					+ lReader.getParamValue("reportEmails"));
		}
	}
}
