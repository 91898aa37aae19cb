package com.bridelin.webview.bbCSBridge.metadata;

import com.bridelin.common.api.ClassVersionCache;

import java.util.HashSet;

/**
 * Represents properties in one metadata set. 
 */
public class BbMetadataSet {

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/bbCSBridge/metadata/BbMetadataSet.java#1 $"); //$NON-NLS-1$
  }

  private String                        m_setName;
  /**
   * A HashSet, so equal properties collapse into one entry and iteration order is not defined.
   */
  private HashSet<BbMetadataProperty> m_metadataProps;

  /**
   * Creates a new <code>BbMetadataSet</code> with the specified set name.
   * 
   * @param p_setName
   */
  public BbMetadataSet(String p_setName){
    m_setName = p_setName;
    m_metadataProps = new HashSet<BbMetadataProperty>();
  }

  /**
   * Adding props to the internal set
   * 
   * @param p_property
   *          which property to add to set
   */
  public void add(BbMetadataProperty p_property) {
    // Adding a property equal to one already present leaves the set unchanged.
    m_metadataProps.add(p_property);
  }

  public String getName() {
    return m_setName;
  }

  /**
   * Returns an array of all the blackboard metadata properties on this file for this metadata set.
   * 
   * @return the blackboard metadata properties for this metadata set if found, never null
   */
  public BbMetadataProperty[] getProperties() {
    // Returns a new array each call; empty rather than null when nothing was added.
    return  m_metadataProps.toArray(new BbMetadataProperty[0]);
  }

}
