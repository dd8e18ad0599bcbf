package de.jallefen.web.template;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * template document class
 * 
 * Template tokens are denoted by
 * <code>${}</code>. For Example
 * <code>&lt;html&gt;&lt;body&gt;${message}&lt;/body&gt;&lt;html&gt;</code>.
 * 
 * The <code>{</code> and <code>}</code> denote the beginning
 * and end of a token.
 * A dollar <code>$</code> sign denotes the start of a token if it is followed
 * immediately by a curly open bracket <code>{</code>.
 * 
 * A<code>$</code> followed by anything else is interpreted as a verbatim
 * <code>$</code>
 */
public class FTemplateDocument {
	
	private static final String STARTTOKEN = "${";

	private static final String ENDTOKEN = "}";

	private String mName = null;

	private String mFileName = null;

	List<String> mContent = new ArrayList<String>();

	List<String> mTokenList = new ArrayList<String>();
	
	Map<Integer, List<String>> mTokenMap = new HashMap<Integer, List<String>>();

	/**
	 * basic constructor
	 * 
	 * @param pName template name
	 * @param pFileName template file
	 */
	public FTemplateDocument(String pName, String pFileName) {
		mName = pName;
		mFileName = pFileName;
	}

	/**
	 * load template from file
	 * 
	 * @throws FTemplateException in case of IOException
	 */
	public void load() throws FTemplateException {
		this.load(mFileName);
	}

	/**
	 * load template 
	 * 
	 * @param pFileName template file
	 * @throws FTemplateException in case of IOException
	 */
	public void load(String pFileName) throws FTemplateException {
		this.load(new File(pFileName));
	}
	
	/**
	 * load template 
	 * 
	 * @param pFile template file
	 * @throws FTemplateException in case of IOException
	 */
	public void load(File pFile) throws FTemplateException {
		mContent.clear();
		// Clears only the line content; the token list and token map are not reset here.
		try (BufferedReader tReader = new BufferedReader(new FileReader(pFile))) {
			String tLine = null;
			int tCurrentContentIndex = 0;
			while ((tLine = tReader.readLine()) != null) {
				mContent.add(tLine);
				if (tLine.contains(STARTTOKEN)) {
					List<String> tTokenList = new ArrayList<String>();
					int tStartPos = 0;
					int tEndPos = 0;
					boolean tContains = true;
					while (tContains) {
						// Each search starts at the previous token's closing brace, so every
						// placeholder on a line is found once, in order.
						tStartPos = tLine.indexOf(STARTTOKEN, tEndPos);
						// The closing brace is searched from the token start, so a "}" earlier on
						// the line is ignored.
						tEndPos = tLine.indexOf(ENDTOKEN, tStartPos);
						// The name is the text between "${" and the next "}"; for "a ${x} b" start
						// is 2, end is 5, name is "x".
						String tToken = tLine.substring(tStartPos + STARTTOKEN.length(), tEndPos);
						if (!mTokenList.contains(tToken)) {
							mTokenList.add(tToken);
						}
						// The per-line list keeps order and duplicates, while mTokenList holds
						// each name only once.
						tTokenList.add(tToken);
						tContains = tLine.indexOf(STARTTOKEN, tEndPos) > 0;
					}
					// Keyed by zero-based line index, matching the position of that line in
					// mContent, which parseTemplate relies on.
					mTokenMap.put(tCurrentContentIndex, tTokenList);
				}
				tCurrentContentIndex++;
			}
		} catch (FileNotFoundException tException) {
			throw new FTemplateException("template [" + pFile.getName() + "] not found", tException);
		} catch (IOException tException) {
			throw new FTemplateException("error reading template [" + pFile.getName() + "]", tException);
		}
	}

	/**
	 * parse template
	 * 
	 * @param pProperties
	 * @return parsed template
	 */
	public String parseTemplate(Properties pProperties) {
		StringBuilder tContent = new StringBuilder();

		int tSize = mContent.size();
		for (int i = 0; i < tSize; i++) {
			if (mTokenMap.containsKey(i)) {
				String tContentLine = mContent.get(i);
				for (String tToken : mTokenMap.get(i)) {
					String tTokenValue = pProperties.getProperty(tToken);
					if (tTokenValue != null) {
						// Replaces every occurrence on the line; a name with no property leaves
						// its placeholder verbatim.
						tContentLine = tContentLine.replace(STARTTOKEN + tToken + ENDTOKEN, tTokenValue);
					}
				}
				tContent.append(tContentLine);
			} else {
				tContent.append(mContent.get(i));
			}
			// Lines are joined with '\n' and there is no trailing newline; readLine has already
			// stripped the original terminators.
			if (i < tSize - 1) {
				tContent.append('\n');
			}
		}
		return tContent.toString();
	};

	/**
	 * @return template name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return template file name
	 */
	public String getFileName() {
		return mFileName;
	}

}
