package com.bridelin.webview.bbCSBridge.metadata;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.webview.bbCSBridge.BbConnectException;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Class to manage Metadata.
 */
public class BbMetadataManager {

  /** namespace prefix for Blackboard metadata sets */
  public final static String BLACKBOARD_NAMESPACE = "blackboard.com"; //$NON-NLS-1$

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/bbCSBridge/metadata/BbMetadataManager.java#1 $");
  }

  /**
   * Gets all the BB MetadataSets on the file. Filters out properties outside the Blackboard namespace and any
   * property for which no metadata set name can be determined.
   * 
   * @param p_entry
   *          the entry to get MetadataSets for
   * @param p_context
   *          the bridelin user context
   * @return an array of metadata sets
   * @throws BridelinException
   */
  public BbMetadataSet[] load(FileSystemEntry p_entry, Context p_context) throws BridelinException {
    try {
      // Every property on the entry is read; the filtering by namespace happens afterwards in the
      // loop.
      Property[] l_properties = p_entry.getProperties(true, p_context);
      HashMap<String, BbMetadataSet> l_metadataSets = new HashMap<String, BbMetadataSet>();
      for (Property l_property : l_properties) {
        if (BLACKBOARD_NAMESPACE.equals(l_property.getNamespaceName())) {
          // A null set name means the property belongs to no known metadata set, and it is
          // dropped.
          String l_setname = getMetadataSetName(l_property.getName());
          if (l_setname != null) {
            // One set per name: later properties with the same set name are added to the set
            // created first.
            BbMetadataSet l_set = l_metadataSets.get(l_setname);
            if (l_set != null) {
              l_set.add(new BbMetadataProperty(getMetadataPropertyName(l_property.getName()), l_property.getValue()));
            } else {
              l_set = new BbMetadataSet(l_setname);
              l_set.add(new BbMetadataProperty(getMetadataPropertyName(l_property.getName()), l_property.getValue()));
              l_metadataSets.put(l_setname, l_set);
            }
          }
        }
      }
      // Returns an empty array, never null, when no Blackboard properties exist; the order of sets
      // is not defined.
      return l_metadataSets.values().toArray(new BbMetadataSet[0]);
    } catch (Exception e) {
      // Any failure, including reflective ones, is wrapped so callers only deal with
      // BridelinException.
      throw new BbConnectException("caught exception trying to get metadata", e);
    }
  }

  /**
   * using reflection, gets the name of the metadata set for a given metadata property
   * 
   * @param p_propName
   *          the qualified metadata property name
   * @return the metadata set name. Can be null.
   * @throws Exception
   *           when the reflective call fails
   */
  private String getMetadataSetName(String p_propName) throws Exception {

    Class l_class = Class.forName("blackboard.cms.metadata.MetadataInfoManager");
    // A fresh manager instance is created for every property name, so each property costs two
    // reflective instantiations.
    Object l_metadataInfoManager = l_class.newInstance();
    Method getMetadataSetNameMethod = l_metadataInfoManager.getClass().getMethod("getMetadataSetName", new Class[] { String.class });
    return (String) getMetadataSetNameMethod.invoke(l_metadataInfoManager, p_propName);
  }

  /**
   * using reflection, gets the base name of the property
   * 
   * @param p_propName
   *          the qualified metadata property name
   * @return the base property name
   * @throws Exception
   *           when the reflective call fails
   */
  private String getMetadataPropertyName(String p_propName) throws Exception {

    Class l_class = Class.forName("blackboard.cms.metadata.MetadataInfoManager");
    // Same lookup as getMetadataSetName; the returned base name drops the set qualifier.
    Object l_metadataInfoManager = l_class.newInstance();
    Method l_getMetadataPropertyNameMethod = l_metadataInfoManager.getClass().getMethod("getMetadataPropertyName", new Class[] { String.class });
    return (String) l_getMetadataPropertyNameMethod.invoke(l_metadataInfoManager, p_propName);
  }

}
