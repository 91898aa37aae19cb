package com.bridelin.webview.wiki;

import com.bridelin.common.api.BridelinException;

import java.util.Map;

/**
 * Interface for the logical representation of an HTML wiki page. A Template
 * consists of one or more Panels and adds the code required to render the
 * Template and its Panels in HTML.
 */
public interface Template extends Panel
{

    /**
     * Get the number of contained Panels.
     *
     * @return the number of Panels contained in the Template
     */
    public int getNumPanels();

    /**
     * Get an array of all contained Panel objects.
     *
     * @return array of all contained Panel objects
     */
    public Panel[] getPanels();

    /**
     * Get a Panel object by its number.
     *
     * @param p_nr panel number
     */
    public Panel getPanel( int p_nr );

    /**
     * Add a Panel object to the Template.
     *
     * @param p_panel panel to be added
     */
    public void addPanel( Panel p_panel );

    /**
     * Get the inner HTML required for an edit page of a single Panel,
     * excluding surrounding edit page code for the Template.
     *
     * @param p_panelNumber number of the Panel to be edited
     * @return Inner HTML required for an edit page
     */
    public String getEditHtml( int p_panelNumber );

    /**
     * Get the Javascript needed for an edit page of a single Panel, excluding
     * surrounding HTML code that would be output once for the Template.
     *
     * @param p_panelNumber number of the Panel to be edited
     * @return the edit page Javascript code
     */
    public String getEditScript( int p_panelNumber );

    /**
     * Get a Map&lt;String,Object&gt; collection with form parameters for a
     * single Panel that can be submitted for subsequent editing. On publish
     * or save of the Panel, the HTTP Post data corresponding to this Map
     * should thus be reinserted in a corresponding HashMap and sent to the
     * Panel#editCallback. The Map implementation of this method should thus
     * delegate over Panel#getPanelParameters().
     *
     * @param p_nr panel number for which parameter Map should be generated
     * @return the parameter Map for the Panel
     */
    public Map<String,Object> getSinglePanelEditParameters( int p_nr );

    /**
     * Reorder all Panels in enclosed Panel list.
     *
     * @param p_panelBefore Panel number of Panel to be placed before
     * @param p_panelAfter Panel number of Panel to be placed after
     * @throws BridelinException
     */
    public void reorderPanels ( int p_panelBefore, int p_panelAfter) throws BridelinException;
} // Template
