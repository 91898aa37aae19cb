package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;

/**
 * Designer handler which displays a simple form, consisting of
 * static text lines and text input lines
 * (see interface <code>FormHandlerLine</code> for the line types).
 *
 */
public abstract class SimpleFormDesignerHandler extends WorkflowDesignerUIHandler
{
	/**
	 * For derived classes: returns the lines in the form which this class is used for.
	 *
	 * @param p_stepData the <code>CustomStepBase</code>-derived object whose lines are
	 * displayed in this form
	 */
	public abstract FormHandlerLine[] getLines( CustomStepBase p_stepData );

	/**
	 * For dervived classes: for every text input field
	 * the form handler will call this method at some point.
	 *
	 * @param p_lineNumber number of the line, from 0 to (number of lines -1).
	 * @param p_lineData contents which arrived for this line.
	 * @param p_stepData <code>CustomStepBase</code>-derived object which this form is designing.
	 */
	public abstract void setDataItemForLine( int p_lineNumber, String p_lineData, CustomStepBase p_stepData );


	/**
	 * Method from <code>WorkflowDesignerUIHandler</code> to derive from.
	 */
	@Override
	public String getJSPToInclude()
	{
		return "com_bridelin_simpleform.jsp";
	}

    /**
     * @see com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler#updateDataByHTTPParameters
     */
	@Override
	public String updateDataByHTTPParameters( WebuiParameters p_dataFromJsp, RequestData p_dataForJsp, CustomStepBase p_step ) throws WorkflowException
	{
		FormHandlerLine[] l_lines = getLines( p_step );

		// Line i's input is read from the parameter "PAR" + i, so the JSP must name its fields by
		// line index, e.g. line 2 arrives as "PAR2". Static text lines are skipped and never
		// passed to setDataItemForLine.
		for(int i=0; i < l_lines.length; i++ )
			if (l_lines[i].getType() == FormHandlerLine.LineType.TEXT_INPUT_FIELD )
			{
				// A field absent from the request is passed on as whatever getParameterValue
				// returns for it; the handler receives it unchanged.
				String l_value = p_dataFromJsp.getParameterValue( PAR_NAME + i );

				setDataItemForLine( i, l_value, p_step );
			}

		// An empty string is returned whatever was received.
		return "";
	}


	/**
	 * Must match the field-name prefix used by the JSP returned from getJSPToInclude.
	 */
	private final static String PAR_NAME = "PAR"; // the prefix of the name of parameter passed

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/SimpleFormDesignerHandler.java#1 $");


	}
}
