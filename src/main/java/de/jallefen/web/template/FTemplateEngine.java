/*
 * Keeps one shared registry of template documents, keyed by file name without extension, built by
 * scanning the configured folders under the working directory for ".tpl" files. Every change to
 * the folder list clears the registry and rescans all folders, loading each template. getTemplate
 * serves documents from the registry and, with reload on, rereads the file first. Until a folder
 * has been added or set, every lookup returns null.
 */
package de.jallefen.web.template;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Template engine singleton class
 */
public class FTemplateEngine {
	
	/** template file extension */
	private static final String EXTENSION = ".tpl";
	
	/** singleton instance */
	private static volatile FTemplateEngine sInstance = null;
	
	/**
	 * singleton constructor
	 * 
	 * @return singleton template engine instance
	 */
	public static FTemplateEngine getInstance() {
		// Double-checked locking: the volatile field makes the unlocked first check see only a
		// fully built instance, and the second check inside the lock stops two threads from each
		// creating one.
		if (sInstance == null) {
			synchronized (FTemplateEngine.class) {
				if (sInstance == null) {
					sInstance = new FTemplateEngine();
				}
			}
		}
		return sInstance;
	}
	
	private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
	
	/** template folder list */
	private List<String> mTemplateFolders = new ArrayList<String>();
	
	/** templates */
	private final Map<String, FTemplateDocument> mTemplates = new HashMap<String, FTemplateDocument>();

	private boolean mReload = false;
	
	/**
	 * private singleton constructor
	 */
	private FTemplateEngine() {
		super();
		sInstance = this;
	}

	/**
	 * initialize all configured template folders
	 * 
	 * if a template is found two times on the file system,
	 * only the template encountered first will be used
	 * 
	 * Also note: configured template paths must be relative to the directory
	 * of the running VM
	 */
	private void initialize() {
		mLogger.info("Initializing template engine ...");

		mTemplates.clear();

		for (String tFolderName : mTemplateFolders) {
			File tFolder = new File(System.getProperty("user.dir"), tFolderName);
			if (tFolder.isDirectory()) {
				mLogger.info("Scanning template folder [{}] ...", tFolderName);
				// Folders are scanned in list order, so when two folders hold the same template
				// name the earlier folder wins and the later file only logs a warning.
				File[] tFiles = tFolder.listFiles();
				for (File tFile : tFiles) {
					if (tFile.isFile()) {
						if (tFile.getName().endsWith(EXTENSION)) {
							String tFileName = tFile.getName();
							// The name is everything before the last dot, e.g. "mail.de.tpl" gives
							// "mail.de".
							String tTemplateName = tFileName.substring(0, tFileName.lastIndexOf("."));
							if (mTemplates.containsKey(tTemplateName)) {
								mLogger.warn("Template [{}] already registered", tTemplateName);
							} else {
								FTemplateDocument tTemplate = new FTemplateDocument(tTemplateName, tFile.getPath());
								try {
									tTemplate.load(tFile);
									mTemplates.put(tTemplateName, tTemplate);
									mLogger.info("Template [{}] registered", tTemplateName);
								} catch (FTemplateException tException) {
									// A template that fails to load is left out of the registry,
									// so getTemplate returns null for it.
									mLogger.error("error loading template [" + tFileName + "]", tException);
								}
							}
						}
					}
				}
			}
		}
	}

	public void addTemplateFolder(String pFolder) {
		if (!mTemplateFolders.contains(pFolder)) {
			mTemplateFolders.add(pFolder);
		}
		// Rescans even when the folder was already listed, so this call also reloads every
		// template from disk.
		initialize();
	}

	public void setTemplateFolders(List<String> pTemplateFolders) {
		// Keeps the caller's list object itself, so later addTemplateFolder calls add to that
		// list.
		this.mTemplateFolders = pTemplateFolders;
		initialize();
	}

	public FTemplateDocument getTemplate(String pTemplateName) {
		if (!mTemplates.containsKey(pTemplateName)) {
			return null;
		} else {
			FTemplateDocument tTemplateDocument = mTemplates.get(pTemplateName);
			if (mReload) {
				try {
					// Rereads from the stored path on every lookup so file edits show without a
					// rescan; a failed reread logs and returns null instead of the document.
					tTemplateDocument.load();
				} catch (FTemplateException tException) {
					mLogger.error("error loading template [" + tTemplateDocument.getFileName() + "]", tException);
					return null;
				}
			}
			return tTemplateDocument;
		}
	}

	public void setReload(boolean pReload) {
		mReload = pReload;
	}

}
