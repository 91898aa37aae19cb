package com.bridelin.webview.json;

import com.bridelin.common.api.ClassVersionCache;

import java.io.IOException;
import java.io.Writer;

public class JSONEscapingWriter extends Writer
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/json/JSONEscapingWriter.java#1 $");
	}
	private Writer m_output;
	
	public JSONEscapingWriter(Writer p_output)
	{
		m_output = p_output;
	}
	
	public void close() throws IOException
	{
		m_output.close();		
	}

	
	public void flush() throws IOException
	{
		m_output.flush();	
	}

	public void write(char[] p_cbuf, int p_off, int p_len) throws IOException
	{
		if(p_cbuf == null || p_len == 0)
		{
			m_output.write(p_cbuf, p_off, p_len);			
			return;
		}
		char l_curChar;
		int l_start = Math.max(p_off, 0);
		
		StringBuilder l_output=new StringBuilder(p_len+4);
		
		for(int i=0; i<p_len; i++)
		{
			l_curChar = p_cbuf[l_start + i];
			switch (l_curChar)
			{
				case '"':
				case '\\':
					l_output.append('\\');
					l_output.append(l_curChar);
					break;					
				case '\b':
					l_output.append("\\b");
					break;
				case '\t':
					l_output.append("\\t");
					break;
				case '\n':
					l_output.append("\\n");
					break;
				case '\f':
					l_output.append("\\f");
					break;
				case '\r':
					l_output.append("\\r");
					break;

				default:
					// Control characters and the U+2000 block are written as \\uXXXX escapes
				    if ((l_curChar>='\u0000' && l_curChar <'\u0020') || 
				    	(l_curChar>='\u0080' && l_curChar<'\u00a0') ||
				    	(l_curChar>='\u2000' && l_curChar<'\u2100'))                
				    {
				        String l_hexTransform = "000" + Integer.toHexString(l_curChar);
				        l_output.append("\\u" + l_hexTransform.substring(l_hexTransform.length() - 4));
				    }
				    else
					{
						//character good as is...
						l_output.append( l_curChar );						
					}					
			}
		}
		m_output.write(l_output.toString());								
	}
}
