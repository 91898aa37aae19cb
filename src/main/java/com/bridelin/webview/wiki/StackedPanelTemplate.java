/*
 * Lays out every top-level panel of a page one after another, on both the edit page and the
 * published page. On the edit page each non-embedded panel gets a wrapper div and, when the page
 * has more than one panel, move and delete buttons built by inline scripts. Embedded panels are
 * written instead as hidden inputs that carry their getPanelParameters values, plus a
 * content-changed flag. On the published page only non-embedded panels render, each with title,
 * description, edit link and last-modified HTML around its own publish HTML.
 */
package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * A Template subclass that stacks all page contents vertically on the
 * publish page.
 */
public class StackedPanelTemplate extends TemplateImpl
{

    /*
     * Override getEditHtml() to assemble edit HTML from all Panels. For each
     * Panel that is not embedded, append a Div containing Panel#getEditHtml().
     * For embedded Panels append hidden form elements required to preserve
     * the panel parameters.
     */
    @Override
    public String getEditHtml ()
    {
        StringBuffer l_editBuffer = new StringBuffer();
        Panel l_panels [] = getPanels ();
        // l_panelBefore holds the index of the last non-embedded panel already written, and stays
        // -1 until then. It is updated only when buttons are generated, which needs at least two
        // panels.
        int l_panelBefore = -1;
        int l_panelAfter = -1;

        for ( int i = 0; i < l_panels.length; i++ )
        {
            if ( isNOTembedded ( l_panels [ i ] ) )
            {
                l_editBuffer.append("<div class=\"wiki_editPanel\">\n");

                l_editBuffer.append("<h4 class=\"readerElement\">");
                l_editBuffer.append(getMessageBundle().getFormattedString("XM_ALT_WIKI_PANEL", Integer.valueOf(i+1)));
                l_editBuffer.append("</h4>");

                // With a single panel no move or delete buttons appear, so the only panel cannot
                // be removed from this page.
                if (l_panels.length > 1)
                {
                    l_editBuffer.append("<div class=\"reorder_buttons\">\n");
                    // If there is a panel before this then add a
                    // "Move Current Panel Up" button.
                    if (l_panelBefore >= 0)
                    {
                        l_editBuffer.append
                            ("<div id=\"movePanelUp" + l_panels [ i ].getPanelNumber() +"\"></div>\n");
                    }

                    /* If there is a panel after this then add a
                     * "Move Current Panel Down" button.  Skip over any
                     * panels that are embedded in this one.
                     */
                    l_panelAfter = i + 1;
                    // The down target skips embedded panels. For panels A, B (embedded) and C,
                    // this loop at A moves from index 1 to 2, so A's down button calls
                    // movePanel(C, A) by panel number. At C l_panelBefore is 0, so C's up button
                    // also calls movePanel(C, A).
                    while (l_panelAfter < l_panels.length && isEmbedded (l_panels [ l_panelAfter ] ) )
                    {
                        l_panelAfter++;
                    }
                    if (l_panelAfter < l_panels.length)
                    {
                        l_editBuffer.append
                            ("<div id=\"movePanelDown" + l_panels [ i ].getPanelNumber() +"\"></div>\n");
                    }

                    l_editBuffer.append ("</div>\n");
                    l_editBuffer.append( "<div id=\"deletePanelBtn" + l_panels [ i ].getPanelNumber() + "\" class=\"right_button\"></div>\n");
                    l_editBuffer.append("<script type=\"text/javascript\">\n");
                    // The buttons are created in an onDOMReady handler because the divs they
                    // attach to by id, written just above, must exist first.
                    l_editBuffer.append("YAHOO.util.Event.onDOMReady(function() {");

                    if (l_panelBefore >= 0)
                    {
                        l_editBuffer.append( "new xy.widget.ImageButton({" );
                        l_editBuffer.append( "    id : \"movePanelUp" + l_panels [ i ].getPanelNumber() + "\", \n" );
                        l_editBuffer.append( "    imageCssClass: 'icon_up_arrow'," );
                        l_editBuffer.append( "    text : \"" + getMessageBundle().getString("ADA_MOVE_UP") + "\", \n" ); //tooltip text
                        l_editBuffer.append( "    onclickHandlerString : \"Bridelin.Wiki.Edit.movePanel(");
                        l_editBuffer.append(l_panels [ i ].getPanelNumber());
                        l_editBuffer.append(", ");
                        l_editBuffer.append(l_panels [l_panelBefore].getPanelNumber());
                        l_editBuffer.append(")\" });\n");
                    }

                    if (l_panelAfter < l_panels.length)
                    {
                        l_editBuffer.append( "new xy.widget.ImageButton({" );
                        l_editBuffer.append( "    id : \"movePanelDown" + l_panels [ i ].getPanelNumber() + "\", \n" );
                        l_editBuffer.append( "    imageCssClass: 'icon_down_arrow'," );
                        l_editBuffer.append( "    text : \"" + getMessageBundle().getString("ADA_MOVE_DOWN") + "\", \n" ); //tooltip text
                        l_editBuffer.append( "    onclickHandlerString : \"Bridelin.Wiki.Edit.movePanel(");
                        l_editBuffer.append(l_panels [ l_panelAfter ].getPanelNumber());
                        l_editBuffer.append(", ");
                        l_editBuffer.append(l_panels [ i ].getPanelNumber());
                        l_editBuffer.append(")\" });\n");
                    }

                    //Add the "Delete Panel" button
                    l_editBuffer.append( "  new xy.widget.Button({\n" );
                    l_editBuffer.append( "    id : \"deletePanelBtn" + l_panels [ i ].getPanelNumber() + "\", \n" );
                    l_editBuffer.append( "    text : \"" + getMessageBundle().getString("DELETE_PANEL") + "\", \n" );
                    l_editBuffer.append( "    onclickHandlerString : "+
                        "\"Bridelin.Wiki.Edit.deletePanel(" + l_panels [ i ].getPanelNumber() +
                        ")\" });\n" );

                    l_editBuffer.append("});");
                    l_editBuffer.append("</script>\n");
                    l_panelBefore = i;
                }

                // The panel's own edit form follows its buttons inside the same wrapper div.
                l_editBuffer.append ( l_panels [ i ].getEditHtml () );
                l_editBuffer.append ( "</div>\n" );
            }
            else
            {
                // For an embedded panel, save its state in hidden input
                // fields.  And also generate the input field here to mark the
                // content as changed.

                Map<String,Object> l_params = l_panels [ i ].getPanelParameters ();
                Iterator<String> l_it = l_params.keySet ().iterator ();

                while ( l_it.hasNext () )
                {
                    String l_key = l_it.next ();
                    l_editBuffer.append ( "<INPUT TYPE=\"HIDDEN\" NAME=\"" );
                    l_editBuffer.append ( l_key );
                    l_editBuffer.append ( "\" ID=\"" );
                    l_editBuffer.append ( l_key );
                    l_editBuffer.append ( "\" VALUE=\"" );

                    // Each value is cast to String, so any panel that can be embedded must return
                    // only String values from getPanelParameters. Values are made HTML-safe and
                    // Unicode-escaped, while keys are written unescaped into the name and id
                    // attributes.
                    String l_value = (String) l_params.get( l_key );
                    l_editBuffer.append(
                        WikiUtil.escapeUnicode(
                          ServletUtil.makeHtmlSafe( l_value ) ) );

                    l_editBuffer.append ( "\">\n" );
                }

                // Also add a field to tell if content of panel has changed

                l_editBuffer.append ( "<input type=\"hidden\" name=\"" );
                // For an embedded panel this flag is always written as "true".
                l_editBuffer.append ( "panel_CONTENT_CHANGED_"
                    + l_panels [ i ].getPanelNumber() );
                l_editBuffer.append ( "\" id=\"" );
                l_editBuffer.append ( "panel_CONTENT_CHANGED_"
                    + l_panels [ i ].getPanelNumber() );
                l_editBuffer.append ( "\" value=\"true\">\n" );
            }
        }
        return l_editBuffer.toString ();

    }


    @Override
    public String getPublishHtml () throws BridelinException
    {
        StringBuffer l_publishBuffer = new StringBuffer ();
        Panel l_panels [] = getPanels ();

        for ( int i = 0; i < l_panels.length; i++ )
        {
           if ( isNOTembedded ( l_panels [ i ] ) )
           {
              // Only non-embedded panels are filtered and rendered here, and filterHtml runs
              // before any of the panel's HTML is gathered.
              l_panels [ i ].filterHtml ();
              l_publishBuffer.append ( "<br><br>");
              l_publishBuffer.append ( getPanelTitleHtml( l_panels[ i ] ) );
              l_publishBuffer.append ( "<br><hr>");
              l_publishBuffer.append ( getPanelDescriptionHtml ( l_panels[ i ] ));
              l_publishBuffer.append( getPanelEditLink( l_panels[ i ]) );
              l_publishBuffer.append ( l_panels [ i ].getPublishHtml() );
              l_publishBuffer.append ( getPanelLastModifiedHtml ( l_panels[ i ] ));
           }
        }
        return l_publishBuffer.toString ();
    }

    static
    {
        ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/StackedPanelTemplate.java#1 $" );
    }

} //StackedPanelTemplate
