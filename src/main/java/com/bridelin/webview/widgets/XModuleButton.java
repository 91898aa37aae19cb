package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;

import org.json.JSONObject;

/**
 * This is a convenience class which is meant to be used by the 'X' team.  This class automatically
 * wraps the javascript handler in an anonymous function call.
 *
 *
 */
public class XModuleButton extends Button {

    public static enum Section{ LEFT,RIGHT };

    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/XModuleButton.java#1 $");}

    /**
     * Constructor.  The default {@link Section} is the 'right' section.
     *
     * @param p_text
     * @param p_handler
     */
    public XModuleButton(String p_text, String p_handler) {
        // No id is passed to the superclass, so these buttons get whatever id Button assigns when
        // given none.
        super(null, p_text, null);
       //Some buttons can have both a "dropDown" and "onclick" property.  Many of these are simply anonymous functions that call a function,
       //just to be consistent, embed the javascript into an anonymous function (but not dropDowns).
        setOnclickHandler( new Button.FunctionString("function(){" + p_handler + "}") );
    }

    /**
     * Constructor
     *
     * @param p_text
     * @param p_handler
     * @param p_default - whether or not this is the default button
     */
    public XModuleButton(String p_text, boolean p_default, String p_handler) {
        super(null, p_text, null);
       //Some buttons can have both a "dropDown" and "onclick" property.  Many of these are simply anonymous functions that call a function,
       //just to be consistent, embed the javascript into an anonymous function (but not dropDowns).
        setOnclickHandler( new Button.FunctionString("function(){" + p_handler + "}") );
        m_isDefault = p_default;
    }

    /**
     * Constructor
     *
     * @param p_text
     * @param p_handler
     * @param p_default - whether or not this is the default button
     * @param p_section - which side of the bottombar to put the button
     */
    public XModuleButton(String p_text, boolean p_default, Section p_section, String p_handler) {
        super(null, p_text, null);
       //Some buttons can have both a "dropDown" and "onclick" property.  Many of these are simply anonymous functions that call a function,
       //just to be consistent, embed the javascript into an anonymous function (but not dropDowns).
        setOnclickHandler( new Button.FunctionString("function(){" + p_handler + "}") );
        m_isDefault = p_default;
        m_section = p_section;
    }

    /**
     * Indicates whether this button is the default button.
     *
     * @return whether this button is the default
     */
    public boolean isDefault(){
        return m_isDefault;
    }

    /**
     * Set whether or not this button is the default
     *
     * @param p_isDefault
     */
    public void setDefault(boolean p_isDefault){
        m_isDefault = p_isDefault;
    }

    /**
     * Get which side of the bottombar this button goes (LEFT or RIGHT)
     *
     *
     * @return side of bottom bar
     */
    public Section getSection(){
        return m_section;
    }

    /**
     * Set which side of the bottombar this button goes (LEFT or RIGHT)
     *
     * @param p_section
     */
    public void setSection(Section p_section){
        m_section = p_section;
    }

    /**
     * Returns JSONObject including {@link #isDefault()}, {@link #getSection()}, everything in
     * super.toJSON()
     */
    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject l_ret = super.toJSON();

        // "isDefault" is written only when true, so a missing key means the button is not the
        // default.
        if (m_isDefault) {
            l_ret.put("isDefault", true);
        }

        // The section is written only when it is not the default RIGHT, so clients must treat a
        // missing "section" as RIGHT. A null section is not equal to RIGHT, so it reaches put as
        // well.
        if (m_section != Section.RIGHT) {
            l_ret.put("section", m_section);
        }

        return l_ret;
    }


    private boolean m_isDefault = false;
    private Section m_section = Section.RIGHT;

}
