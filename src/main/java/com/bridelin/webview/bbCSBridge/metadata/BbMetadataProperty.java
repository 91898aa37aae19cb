package com.bridelin.webview.bbCSBridge.metadata;

import com.bridelin.common.api.ClassVersionCache;

/**
 * One learning-platform metadata property of a file: its base name (without the metadata set qualifier)
 * and its value. Two properties with the same name and value are equal, so a metadata set holds
 * each of them once.
 */
public class BbMetadataProperty {

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/bbCSBridge/metadata/BbMetadataProperty.java#1 $"); //$NON-NLS-1$
  }

  private final String m_name;
  private final Object m_value;

  /**
   * Creates a new <code>BbMetadataProperty</code>.
   * 
   * @param p_name
   *          the base name of the metadata property
   * @param p_value
   *          the value of the property as the platform holds it (may be null)
   */
  public BbMetadataProperty(String p_name, Object p_value) {
    m_name = p_name;
    m_value = p_value;
  }

  public String getName() {
    return m_name;
  }

  public Object getValue() {
    return m_value;
  }

  @Override
  public boolean equals(Object p_other) {
    if (this == p_other) {
      return true;
    }
    if (!(p_other instanceof BbMetadataProperty)) {
      return false;
    }
    BbMetadataProperty l_other = (BbMetadataProperty) p_other;
    return same(m_name, l_other.m_name) && same(m_value, l_other.m_value);
  }

  @Override
  public int hashCode() {
    // Consistent with equals: a null name or value counts as 0. For example, name "a" (hash 97)
    // with a null value gives 97 * 31 + 0 = 3007.
    return ((m_name == null) ? 0 : m_name.hashCode()) * 31 + ((m_value == null) ? 0 : m_value.hashCode());
  }

  @Override
  public String toString() {
    // A null value shows as nothing after "=", while a null name prints as "null".
    return m_name + "=" + ((m_value == null) ? "" : String.valueOf(m_value));
  }

  private static boolean same(Object p_a, Object p_b) {
    // Null equals only null; anything else is compared with its own equals.
    return (p_a == null) ? p_b == null : p_a.equals(p_b);
  }
}
