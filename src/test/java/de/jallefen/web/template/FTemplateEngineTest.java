/*
 * Writes a template file and a non-template file into a folder under target, registers the folder
 * with the template engine singleton, and checks placeholder replacement and when changed files
 * are read again.
 */
package de.jallefen.web.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.jallefen.util.FFileUtils;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class FTemplateEngineTest {

	@Test
	public void replacesTokensAndKeepsLines() throws Exception {
		File tFolder = new File("target/templates-test");
		tFolder.mkdirs();
		File tFile = new File(tFolder, "mail.tpl");
		FFileUtils.writeFile(tFile, "Hi ${name},\nyou owe ${amount} ${unknown}.\nbye");
		FFileUtils.writeFile(new File(tFolder, "other.txt"), "not a template");

		FTemplateEngine tEngine = FTemplateEngine.getInstance();
		tEngine.addTemplateFolder("target/templates-test");
		// other.txt lacks the .tpl extension, so no template of that name is found.
		assertNull(tEngine.getTemplate("other"));
		FTemplateDocument tTemplate = tEngine.getTemplate("mail");
		Properties tValues = new Properties();
		tValues.setProperty("name", "Ann");
		tValues.setProperty("amount", "5 €");
		// A placeholder without a value stays as written, and line breaks are kept.
		assertEquals("Hi Ann,\nyou owe 5 € ${unknown}.\nbye", tTemplate.parseTemplate(tValues));

		// changes are seen with reload only
		FFileUtils.writeFile(tFile, "Dear ${name}");
		// Without reload the cached content is still returned after the file changed.
		assertEquals("Hi Ann,", tEngine.getTemplate("mail").parseTemplate(tValues).split("\n")[0]);
		tEngine.setReload(true);
		try {
			assertEquals("Dear Ann", tEngine.getTemplate("mail").parseTemplate(tValues));
		} finally {
			// The engine is a singleton, so reload is switched off again for later users.
			tEngine.setReload(false);
		}
	}
}
