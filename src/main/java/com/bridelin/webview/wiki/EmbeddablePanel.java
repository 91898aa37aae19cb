package com.bridelin.webview.wiki;

/**
 * A {@link Panel} that can be embedded.
 */
public interface EmbeddablePanel extends Panel
{
    /** The embedded prop key prefix. */
    public static final String IS_EMBEDDED_PROP = "panel_is_embedded_";
    /** 
     * Get the embedded status of this panel. 
     * 
     * @return True if the panel is embedded. Otherwise, false.
     */
    public boolean isEmbedded();
    /**
     * Set whether this panel is embedded.
     * @param p_embedded flag.
     */
    public void setEmbedded(boolean p_embedded);
}
