package fr.la.configfilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.la.applicationlogger.ApplicationLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.UserManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Tests de <em>ConfigFileReader</em>, un par usage offert à l'appelant.
 */
public class ConfigFileReaderTest {

	/** Répertoire temporaire des fichiers de config et de logs. */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Écrire un fichier de config dans le répertoire temporaire.
	 * 
	 * @param pLines
	 *            Lignes du fichier.
	 * @return Fichier écrit.
	 * @throws Exception
	 */
	private File writeConf(String... pLines) throws Exception {
		File lFile = folder.newFile();
		Files.write(lFile.toPath(), Arrays.asList(pLines),
				StandardCharsets.UTF_8);
		return lFile;
	}

	/**
	 * Messages reçus par une adresse du serveur GreenMail.
	 * 
	 * @param pServer
	 *            Serveur SMTP GreenMail.
	 * @param pName
	 *            Nom de l'adresse, dans le domaine mail.example.
	 * @return Messages de la boîte de réception.
	 * @throws Exception
	 */
	private List<StoredMessage> inbox(GreenMail pServer, String pName)
			throws Exception {
		UserManager lManager = pServer.getUserManager();
		return lManager.getImapHostManager().getInbox(
				lManager.getUserByEmail(pName + "@mail.example")).getMessages();
	}

	/**
	 * Lecture : seules les lignes [nom]valeur donnent des paramètres.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testRead() throws Exception {
		// The value is trimmed, and leading spaces before '[' are allowed. It stops at the next
		// ']', so "deux mots ]reste" gives "deux mots". Comments, empty lines, "[vide]" and
		// unbracketed lines give no parameter.
		File lFile = writeConf("[alpha] 1", "// commentaire", "",
				"   [beta]deux mots ]reste", "[vide]", "gamma 3");
		ConfigFileReader lReader = new ConfigFileReader(false,
				lFile.getPath());

		Map<String, String> lExpected = new HashMap<String, String>();
		lExpected.put("alpha", "1");
		lExpected.put("beta", "deux mots");
		assertEquals(lExpected, lReader.getParams());
		assertEquals(lFile.getPath(), lReader.getFile());
		assertNull(lReader.getParamValue("gamma"));

		// Fichier inexistant : aucun paramètre
		assertTrue(new ConfigFileReader(false, lFile.getPath() + ".absent")
				.getParams().isEmpty());

		// Nom de fichier vide : exception
		try {
			// A blank name throws, while a missing file only gives an empty map.
			new ConfigFileReader(false, " ");
			fail();
		} catch (ConfigFileReaderException e) {
			assertTrue(e.getMessage().startsWith("Invalid parameters"));
		}
	}

	/**
	 * Logs : fichier configFileReader_yyyyMMddHHmmss.log mis en forme par
	 * LogFormatter, à travers le logger fourni par l'appelant ; aucun fichier
	 * sans log.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testLog() throws Exception {
		File lFile = writeConf("[alpha] 1");
		File lLogDirectory = folder.newFolder();
		// The logger is static and shared by all readers, so it is restored in finally to keep
		// other tests from writing into this folder.
		ApplicationLogger lPrevious = ConfigFileReader.getLogger();
		ApplicationLogger lLogger = new ApplicationLogger("test");
		ConfigFileReader.setLogger(lLogger);
		try {
			new ConfigFileReader(true, lLogDirectory.getPath()
					+ File.separator, lFile.getPath(), false);
		} finally {
			ConfigFileReader.setLogger(lPrevious);
			// Closing the handlers flushes and releases the log file before it is listed and read.
			for (Handler lHandler : lLogger.getLogger().getHandlers()) {
				lHandler.close();
			}
		}

		File[] lLogs = lLogDirectory.listFiles();
		assertEquals(1, lLogs.length);
		// The 14 digits are the yyyyMMddHHmmss timestamp.
		assertTrue(lLogs[0].getName().matches(
				"configFileReader_\\d{14}\\.log"));
		List<String> lLines = Files.readAllLines(lLogs[0].toPath(),
				StandardCharsets.UTF_8);
		boolean lFound = false;
		for (String lLine : lLines) {
			// The line matches the LogFormatter output: date, time, level, then the message.
			lFound |= lLine.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"
					+ " INFO Configuration line parameter\\. Name : 'alpha'.*");
		}
		assertTrue(lFound);

		// Sans log : aucun fichier
		File lNoLogDirectory = folder.newFolder();
		new ConfigFileReader(false, lNoLogDirectory.getPath()
				+ File.separator, lFile.getPath());
		// With logging off, no file is created even when a directory is given.
		assertEquals(0, lNoLogDirectory.listFiles().length);
	}

	/**
	 * Édition : un nom existant garde sa valeur, un nouveau est ajouté, la
	 * suppression retire le paramètre.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testAddRemoveParam() throws Exception {
		ConfigFileReader lReader = new ConfigFileReader(false, writeConf(
				"[alpha]1").getPath());
		// addParam does not overwrite, so alpha keeps "1".
		lReader.addParam("alpha", "2");
		lReader.addParam("beta", "3");
		assertEquals("1", lReader.getParamValue("alpha"));
		assertEquals("3", lReader.getParamValue("beta"));
		lReader.removeParam("alpha");
		assertNull(lReader.getParamValue("alpha"));
	}

	/**
	 * Écriture : relire le fichier écrit redonne les mêmes paramètres.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testWrite() throws Exception {
		File lFile = writeConf("[alpha] 1", "[beta]two words", "[gamma]x");
		ConfigFileReader lReader = new ConfigFileReader(false,
				lFile.getPath());
		lReader.addParam("delta", "4");
		lReader.removeParam("alpha");
		// write() rewrites the same file, and rereading it checks the round trip with the edits
		// applied.
		lReader.write();

		Map<String, String> lExpected = new HashMap<String, String>();
		lExpected.put("beta", "two words");
		lExpected.put("gamma", "x");
		lExpected.put("delta", "4");
		assertEquals(lExpected, new ConfigFileReader(false, lFile.getPath())
				.getParams());
	}

	/**
	 * Comparaison : vrai seulement pour le même fichier et les mêmes
	 * paramètres.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testEquals() throws Exception {
		String lFile = writeConf("[alpha]1").getPath();
		ConfigFileReader lReader = new ConfigFileReader(false, lFile);
		ConfigFileReader lOther = new ConfigFileReader(false, lFile);
		assertTrue(lReader.equals(lOther));
		lOther.addParam("beta", "2");
		assertFalse(lReader.equals(lOther));
		// This reader has the same parameters but another file, so the two are not equal.
		assertFalse(lReader.equals(new ConfigFileReader(false, writeConf(
				"[alpha]1").getPath())));
	}

	/**
	 * Rapport par email, à travers un serveur SMTP GreenMail local : avec
	 * pièce jointe, avec le message par défaut, et sans
	 * <code>reportEmails</code>.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testEmailProgReport() throws Exception {
		// With port 0 and dynamicPort, GreenMail picks a free port, which is then written into
		// smtpPort.
		GreenMail lServer = new GreenMail(new ServerSetup(0, "localhost",
				ServerSetup.PROTOCOL_SMTP).dynamicPort());
		lServer.setUser("SMTP_USERNAME", "SMTP_PASSWORD");
		lServer.start();
		try {
			// reportEmails separates addresses with '|', and each one must get its own copy.
			ConfigFileReader lReader = new ConfigFileReader(false, writeConf(
					"[reportEmails]alice@mail.example|bob@mail.example",
					"[smtpHost]localhost",
					"[smtpPort]" + lServer.getSmtp().getPort()).getPath());
			File lAttachment = folder.newFile("rapport.txt");
			Files.write(lAttachment.toPath(), "contenu".getBytes("UTF-8"));

			lReader.emailProgReport("prog", "Rapport du jour",
					lAttachment.getPath());
			for (String lTo : new String[] { "alice", "bob" }) {
				List<StoredMessage> lInbox = inbox(lServer, lTo);
				assertEquals(1, lInbox.size());
				MimeMessage lMessage = lInbox.get(0).getMimeMessage();
				// The subject is "<program> report (<attachment name>)". Part 0 is the message and
				// part 1 the attached file.
				assertEquals("prog report (" + lAttachment.getName() + ")",
						lMessage.getSubject());
				MimeMultipart lParts = (MimeMultipart) lMessage.getContent();
				assertEquals("Rapport du jour", lParts.getBodyPart(0)
						.getContent());
				assertEquals("contenu", lParts.getBodyPart(1).getContent());
			}

			lReader.emailProgReport("prog");
			// Bob's inbox now holds two messages. Index 1 is the report with the default message
			// and no attachment suffix in its subject.
			MimeMessage lMessage = inbox(lServer, "bob").get(1)
					.getMimeMessage();
			assertEquals("prog report", lMessage.getSubject());
			assertTrue(((MimeMultipart) lMessage.getContent()).getBodyPart(0)
					.getContent().toString()
					.contains("programme 'prog'"));

			lReader.removeParam("reportEmails");
			try {
				// Without reportEmails, sending throws instead of being skipped.
				lReader.emailProgReport("prog", "Rapport");
				fail();
			} catch (ConfigFileReaderException e) {
				assertTrue(e.getMessage().startsWith(
						"EmailException : Email not parameterized"));
			}
		} finally {
			// The server is stopped in finally so its port is freed even when an assertion fails.
			lServer.stop();
		}
	}
}
