package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Base class for designer handlers which display a single static line of text.
 */
public abstract class SingleStaticLineDesignerHandler extends SimpleFormDesignerHandler
{
	/**
	 * For derived classes: returns the line to display text to the user while this
	 * plug is receiving data or deciding.
	 */
	public abstract String getLineToDisplay();


	/**
	 * The implementation of the storing the data item does nothing because
	 * there's only one, static line which we always display.
	 *
	 */
	@Override
	public final void setDataItemForLine( int p_lineNumber, String p_lineData, CustomStepBase p_stepData ) {}

	/**
	 * This implementation simply puts the only static line we'll use onto the list of lines.
	 */
	@Override
	public FormHandlerLine[] getLines( CustomStepBase p_stepData )
	{
		String l_display = getLineToDisplay();

		// A null display text gives an empty form with no lines rather than a line holding null.
		return ( l_display != null )? new FormLine[] { new FormLine( l_display ) } : new FormLine[0];
	}

	/**
	 * A static text line; the methods meant for input fields
	 * get a dummy implementation.
	 */
	static class FormLine implements FormHandlerLine
	{
		/**
		 * The text is the value shown; the constructor does not check it for null, which getLines
		 * already excludes.
		 */
		public FormLine( String p_text )
		{
			m_text = p_text;
		}

		/**
		 * @return null; a static text line has no label.
		 */
		public String getLabel()
		{
			return null;
		}

		/**
		 * @return line type: this is always a static text line.
		 */
		public LineType getType()
		{
			return LineType.STATIC_TEXT;
		}

		/**
		 * For static text lines, returns the contents of the line
		 *
		 * @return <code>getLineToDisplay()</code>'ed by the descendant of this class.
		 */
		public String getValue()
		{
			return m_text;
		}

		/**
		 * @return 0; this is a static text line which has no size offered to the user.
		 */
		public int getFieldSize()
		{
			// Size and max length are 0 since the line is never rendered as an input field.
			return 0;
		}

		/**
		 * @return 0; this is a static text line which has no length limit offered to the user.
		 */
		public int getFieldMaxlength()
		{
			return 0;
		}


		/**
		 * The only data: the text to display.
		 */
		private String m_text;
	}

}
