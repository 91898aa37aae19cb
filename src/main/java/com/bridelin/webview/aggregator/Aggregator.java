package com.bridelin.webview.aggregator;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * Joins several web resources into one cached file. Each instance is registered under both its
 * source key and its generated file name.
 */
public class Aggregator {
	public final static Aggregator getAggregator(String p_fileName) {
		return m_fileCache.get(p_fileName);
	}
	
	/**
	 * Retrieve an instance of <code>Aggregator</code> for the specified key.<br/>
	 */
	public final static Aggregator getAggregator(List<String> p_entries) {
		// A key that was never registered still gets an aggregator, so unknown lists are served
		// rather than failing; the "aggrError_" prefix marks it in the file name.
		String l_sourceKey = generateKey(p_entries);
		Aggregator l_ret = m_sourceCache.get(l_sourceKey);
		if (l_ret == null) {
			XSSLog.log(22, "Aggregator:63", "Unable to find aggregator for \"" + l_sourceKey + "\" in aggregator listing.");
			// The suffix counts the sources already cached so file names stay unique, for example
			// "aggrError_1700000000000_3".
			l_ret = new Aggregator(l_sourceKey, "aggrError_" + LOAD_TIME + "_" + Integer.toString(m_sourceCache.size()));
			addAggregator(l_ret);
		}
		return l_ret;
	}
	
	/**
	 * Checks if the aggregator's cache is expired (or doesn't exist).  If so, the contents will
	 * be regenerated<br/>
	 * 
	 * @param p_context
	 * @return the cache file
	 * @throws com.bridelin.common.api.BridelinException
	 */
	public synchronized File checkAndGenerateCache(ServletContext p_context) throws BridelinException {
		File l_cache = getCachedSource(p_context);
		long l_cacheModified = l_cache.lastModified();
		
		// The first call after loading always rebuilds, because m_missingEntries is only set by
		// generateCache; a lastModified of 0 means the cache file does not exist.
		boolean l_contentExpired = m_missingEntries == null || l_cacheModified == 0;
		
		// Assure that we have a list of the content sources.
		if (m_sources.size() == 0) {
			// The source key is the sources joined by ", ", so splitting on it restores the list;
			// a path that itself contains ", " would be split apart.
			String[] l_tokens = getSourceKey().split(", ");
			for (String l_file : l_tokens) {
				
				File l_sourceFile = null;
				// Any parent-directory segment rejects the whole key and clears the partly built
				// list, so the next call checks again from the start.
				if (l_file.contains("../") || l_file.contains("..\\")) {
					m_sources.clear();
					throw new WFSSecurityException("Aggregator:90 - Invalid file requested: '" + l_file + "'"); 						
				}
				
				String l_realPath = p_context.getRealPath(l_file);
				if (l_realPath != null) {
					l_sourceFile = new File(l_realPath);
					// A source without a real file is kept with a null file and later read through
					// the context as a resource.
					if (!l_sourceFile.exists()) {
						l_sourceFile = null;
					}
				}

				m_sources.add(new AggregatorSource(l_file, l_sourceFile));
			}
		}
		
		// Source timestamps are only compared when the Bridelin.Aggregator.CheckTimestamp system
		// property is true; otherwise an existing cache is never refreshed.
		if (!l_contentExpired && CHECK_TIMESTAMP) {
			for (AggregatorSource l_file : m_sources) {
				if (isContentExpired(l_file.m_file, l_cacheModified)) {
					l_contentExpired = true;
					break;
				}
			}
		}
		
		if (l_contentExpired) {
			generateCache(p_context, l_cache);
		}

		return l_cache;
	}
	
	public String getSourceKey() {
		return m_key;
	}
	
	public String getFileName() {
		return m_fileName;
	}

	/**
	 * Retrieve a listing of entries that were not found in the sources of the aggregator.
	 * @return List of entries cannot be modified.
	 */
	public List<String> getMissingEntries() {
		// Throws NullPointerException until checkAndGenerateCache has run at least once.
		return Collections.unmodifiableList(m_missingEntries);
	}
	
	/**
	 * Registers an aggregation of the specified list of sources.<br/>
	 *
	 * @param p_sources List of sources.
	 */
	public static void registerAggregator(List<String> p_sources) {
		// Check to see whether it's already registered.
		String l_sourceKey = generateKey(p_sources);
		
		if (!m_sourceCache.containsKey(l_sourceKey)) {
			// The file name is the class load time plus a counter, so names change each time the
			// class is loaded, which invalidates earlier cached URLs.
			String l_fileName = LOAD_TIME + "_" + Integer.toString(m_sourceCache.size());
			addAggregator(new Aggregator(l_sourceKey, l_fileName));
		}
	}
	
	/**
	 * Static routine that retrieves a Filename=>Source key listing.<br/>
	 *
	 * @return the Filename to Source key listing.
	 */
	public static Map<String, String> getAggregatorList() {
		Map<String, String> l_ret = new Hashtable<String, String>();
		
		for (Aggregator l_aggr : m_sourceCache.values()) {
			l_ret.put(l_aggr.getFileName(), l_aggr.getSourceKey());
		}
		
		return l_ret;
	}
	
	/**
	 * Source file holder.<br/>
	 *
	 */
	protected static class AggregatorSource {
		public String m_href;
		public File m_file;
		
		public AggregatorSource(String p_href, File p_file){
			m_href = p_href;
			m_file = p_file;
		}
	}
	
	/**
	 * Load aggregator entry listing from properties.<br/>
	 */
	protected static void loadAggregators() {
		Properties l_prop = new Properties();
		// If the properties file is missing, the error is logged and no aggregators are preloaded.
		try {
			l_prop.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("aggr.properties"));
		} catch (Exception l_ex) {
			WebviewUtil.log("Aggregator:153", "Failed to load aggregator listing.", l_ex);
		}
		
		for (Map.Entry<Object, Object> l_entry : l_prop.entrySet()) {
			String l_fileName = (String) l_entry.getKey();
			String l_sourceFiles = (String) l_entry.getValue();
			
			addAggregator(new Aggregator(l_sourceFiles, l_fileName));
		}
	}
	
	/**
	 * Internal routine for adding the aggregator to the group cache.<br/>
	 *
	 * @param p_aggr
	 */
	protected static void addAggregator(Aggregator p_aggr) {
		// Both maps are plain HashMaps updated without locking, so registrations from several
		// threads can race.
		m_fileCache.put(p_aggr.getFileName(), p_aggr);
		m_sourceCache.put(p_aggr.getSourceKey(), p_aggr);
	}
	
	/**
	 * Generate the key used to retrieve this aggregator.<br/>
	 *
	 * @param p_entries Entries to be placed into this aggregator.
	 *
	 * @return Key used for retrieval.
	 */
	protected static String generateKey(List<String> p_entries) {
		// Joins entries as "a.js, b.js". An empty list throws because the substring end would be
		// -2.
		StringBuffer l_nameBuffer = new StringBuffer(2083); 
		for (String l_source : p_entries) {
			l_nameBuffer.append(l_source);
			l_nameBuffer.append(", ");
		}
		
		return l_nameBuffer.substring(0, l_nameBuffer.length()-2);
	}
	
	/**
	 * Add a source to the aggregator.
	 * @param p_src
	 */
	protected void addSource(String p_src, ServletContext p_context) {
		File l_sourceFile = null;
		String l_realPath = p_context.getRealPath(p_src);
		if (l_realPath != null) {
			l_sourceFile = new File(l_realPath);
			if (!l_sourceFile.exists()) {
				l_sourceFile = null;
			}
		}
		
		m_sources.add(new AggregatorSource(p_src, l_sourceFile));
	}
	
	/**
	 * Check if the content is expired.  A null file is treated as not modified.
	 * @param p_src
	 * @param p_cacheModified
	 * @return true if the cache is expired.
	 */
	protected boolean isContentExpired(File p_src, long p_cacheModified) {
		// A cache file that does not exist is always treated as expired.
		if (p_cacheModified == 0) {
			return true;
		}

		if (p_src == null) {
			return false; // Missing file means it can't be created so it's not modified.
		}

		long l_srcModifed = p_src.lastModified();
		if (l_srcModifed == 0) {
			return false; // Missing file means it can't be created so it's not modified.
		}
		
		
		// Expired only when a source is strictly newer than the cache file.
		return p_cacheModified < l_srcModifed;
	}
	
	/**
	 * Generate the cached file from each source aggregated in the sources.  Cache the
	 * entries that were not found.
	 */
	protected void generateCache(ServletContext p_context, File p_cacheFile) throws BridelinException {
		try {
			ArrayList<String> l_missingFiles = new ArrayList<String>();
			
			InputStream l_input = null;
			OutputStream l_output = getCacheOutput(p_cacheFile);
			Writer l_write = new OutputStreamWriter(l_output);
			
			// A comment holding the source key goes first; it is flushed so the header comes
			// before any raw bytes written straight to the output stream.
			l_write.write("/* ");
			l_write.write(getSourceKey());
			l_write.write(" */\n");
			l_write.flush();
			
			for (AggregatorSource l_file : m_sources) {
				try {
					if (l_file.m_file != null) {
						l_input = new FileInputStream(l_file.m_file);
					} else {
						l_input = p_context.getResourceAsStream(l_file.m_href);
					}
					
					// Missing sources are skipped and recorded instead of failing the whole cache.
					if (l_input == null) {
						l_missingFiles.add(l_file.m_href);
						if (WebuiLog.m_bTraceOn) {
							WebuiLog.logTrace("BridelinAggregator:169", "Unable to find content for \"" + l_file.m_href + "\"");
						}
					} else {
						writeSourceEntry(l_input, l_output);
					}
				} finally {
					if (l_input != null) {
						l_input.close();
						l_input = null;
					}
				}
			}
			
			// The output is not closed if a read throws, and the earlier missing-entry list is
			// kept in that case.
			l_output.close();
			
			m_missingEntries = l_missingFiles;
		} catch (IOException l_exIO) {
			throw new WFSSecurityException("BridelinAggregator:82 - Unable to generate cache for '" + getSourceKey() + "'", l_exIO);
		}
	}
	
	/**
	 * Write the entry into the aggregator stream.
	 * @param p_source Source of the content.
	 * @param p_output Stream of the cache file.
	 */
	protected void writeSourceEntry(InputStream p_source, OutputStream p_output) throws BridelinException {
		try {
			
			byte[] l_buffer = new byte[4096];
			int l_readLen = 0;
			// Stops at end of stream (-1); a read of 0 bytes would also end the copy early.
			while ((l_readLen = p_source.read(l_buffer)) > 0) {
				p_output.write(l_buffer, 0, l_readLen);
			}
			p_output.flush();
		} catch (IOException l_exIO) {
			throw new WFSSecurityException("BridelinAggregator:93 - Unable to place " + p_source + " into the aggregator cache.", l_exIO);
		}
	}
	
	/**
	 * Retrieve the location of the cached file.
	 */
	protected File getCachedSource(ServletContext p_context) {
		// Uses the container's temp directory, so caches live under "aggr/" in that directory.
		File l_tempDir = (File)p_context.getAttribute(CONTEXT_TEMPDIR); 
		String l_path = "aggr/" + m_fileName;
		return new File(l_tempDir, l_path);
	}
	
	/**
	 * Routine to retrieve an output stream from the specified cache file.<br/>
	 *
	 * @param p_cacheFile Cache file that will be written to in the output stream.
	 */
	protected OutputStream getCacheOutput(File p_cacheFile) throws BridelinException {
		try {
			if (!p_cacheFile.exists()) {
				File l_parent = p_cacheFile.getParentFile();
				// The aggr directory is created on first use; a failure of mkdirs shows up when
				// the stream is opened.
				if (!l_parent.exists()) {
					l_parent.mkdirs();
				}
			}
			return new FileOutputStream(p_cacheFile);
		} catch (IOException l_exIO) {
			throw new WFSSecurityException("BridelinAggregator:67 - Failed to open cache file.", l_exIO);
		}
	}
	
	private Aggregator(String p_key, String p_fileName) {
		m_key = p_key;
		m_fileName = p_fileName;
	}
	
	/** List of sources represented in the aggregator. */
	private List<AggregatorSource> m_sources = new LinkedList<AggregatorSource>();
	/** Key used to find the aggregators (list of the source files) */
	private String m_key;
	/** File name that will be used to find the aggregators */
	private String m_fileName;
	/** Cache of missing entries. */
	private List<String> m_missingEntries;
	
	/** Startup time of the class */
	private final static long LOAD_TIME = System.currentTimeMillis();
	
	/** Cache of aggregators */
	private static HashMap<String, Aggregator> m_sourceCache = new HashMap<String, Aggregator>();
	/** Cache of aggregators (by file name) */
	private static HashMap<String, Aggregator> m_fileCache = new HashMap<String, Aggregator>();
	
	/** Servlet context attribute name for the temp directory. */
	private final static String CONTEXT_TEMPDIR = "javax.servlet.context.tempdir";

	/** If set then the file should be checked if it was modified.  DEFAULT=false */
	private final static boolean CHECK_TIMESTAMP = Boolean.valueOf(System.getProperty("Bridelin.Aggregator.CheckTimestamp", "false"));

	
	static {
		loadAggregators();
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/aggregator/Aggregator.java#1 $");
	}
}
