package com.bridelin.webview.mail.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.mail.MultipartMimeMessageWrapper;
import com.bridelin.webui.mail.WUIMail;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.servlet.http.HttpServletResponse;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/** 
 * This action performs three actions:
 * 
 * - Parses e-mail parts and converts to HTML for display in EDM
 * - Forwards to the viewEmailRecord JSP to display
 * - Streams requested e-mail attachment out of view to file download
 * 
 * viewMultipart, getEmailParts: Parse e-mail file parts, return HTML string describing part contents
 * viewAttachment: On form POST request for attachment download, begin streaming attachment
 * 
 */
public class ViewEmailRecordAction extends BridelinAction
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/mail/actions/ViewEmailRecordAction.java#1 $");
	}


	//--------------------------------------------------------
	// Public Action Commands
	///////////////////////////////////////////////////////////

	/**
	 * This method allows the client to request the preview-capable parts of an e-mail file for display
	 * 
	 * @return String - forward - success
	 */
	public String viewMultipart()
	{
		return "success";
	}
	
	/**
	 * viewAttachment streams the requested e-mail part to the response.
	 * 
	 * It is expected that the e-mail part number to stream will be passed in as an HTML form parameter
	 * 
	 * @return String - forward - success, or error on failure
	 */
	public String viewAttachment()
	{
		try
		{
			// get MimeMessage for e-mail
			MultipartMimeMessageWrapper l_mw = WUIMail.getMultipartWrapperFromFile( (FileSystemFile)getEntry(), false, true, getContext() );
			
			// navigate parts looking for file attachment
			MimeBodyPart l_part = null;
			int l_partNum = getPartNumber();
			for( int i=0; i <= l_partNum; i++ )
			{
				// only initialize on the first iteration
				l_part = l_mw.getNextBodyPart(( i==0 ));
			}
			
			// stream attachment out of view
			printAttachment( l_part );
		}		
		catch( Exception l_e )
		{
			WebuiLog.logError("ViewEmailRecordAction:70", "Error viewing Attachment", l_e);
			return "error";
		}

		// return view attachment page
		return "success";
	}
	

	//--------------------------------------------------------
	// Client Methods
	///////////////////////////////////////////////////////////

	/**
	 * Return List<String> of HTML formatted String objects describing all of the e-mail parts for convenient display
	 * 
	 * @return - List of HTML describing e-mail parts
	 */
	public List<String> getEmailParts()
	{
		List<String> l_parts = new ArrayList<String>();

		MimeBodyPart l_nextPart = null;
		boolean l_firstPart = true;
		int l_count = 0;
		
		try
		{
			// get MimeMessage for e-mail
			MultipartMimeMessageWrapper l_mw = WUIMail.getMultipartWrapperFromFile( (FileSystemFile)getEntry(), false, true, getContext() );
			
			// navigate all parts
			while(( l_nextPart = l_mw.getNextBodyPart( l_firstPart )) != null )
			{
				l_parts.add( getHtmlForPart( l_nextPart, l_count++, l_mw.getBoundry() ));
				l_firstPart = false;
			}
		}		
		catch( Exception l_e )
		{
			WebuiLog.logError("ViewEmailRecordAction:90", "Error getting Email Parts", l_e);
		}
		
		return l_parts;
	}

	public int getPartNumber()
	{
		return m_partNum;
	}
	public void setPartNumber( int p_partNum )
	{
		m_partNum = p_partNum;
	}	

	public String getViewAttachmentPath()
	{
		return getActionPath( getEntryName(), "viewAttachment", getSecurityToken() );
	}
	
	/**
	 * Return the From property from the File object's metadata
	 * @return String
	 */
	public String getFrom()
	{
		String l_return = "";

		try
		{
			// find property defintion to return
			PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
					ClassificationManager.getDocumentClassPropertyNamespace(getVServer()),
					"XY_AUTHOR",
					getContext()
					);

			// if we find the property, get value from File object
			if( l_propDef != null )
			{
				ShortStringProperty l_prop = (ShortStringProperty)getEntry().getProperty( l_propDef, false, getContext() );
				
				if( l_prop != null )
				{
					l_return = l_prop.getValue();
				}
			}
		}
		catch( Exception l_e )
		{
			WebuiLog.logError("ViewEmailRecordAction:124", "Error getting Email 'From'", l_e);
		}		
		
		return l_return;
	}

	/**
	 * Return the To property from the File object's metadata
	 * @return String[]
	 */
	public String[] getTo()
	{
		String[] l_return = null;

		try
		{
			// find property defintion to return
			PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
					ClassificationManager.getDocumentClassPropertyNamespace(getVServer()),
					"XY_ADDRESSEES",
					getContext()
					);

			// if we find the property, get value from File object
			if( l_propDef != null )
			{
				ShortStringArrayProperty l_prop = (ShortStringArrayProperty)getEntry().getProperty( l_propDef, false, getContext() );
				
				if( l_prop != null )
				{
					l_return = l_prop.getStringValues();
				}
			}
		}
		catch( Exception l_e )
		{
			WebuiLog.logError("ViewEmailRecordAction:142", "Error getting Email 'To'", l_e);
		}		
		
		return l_return;
	}

	/**
	 * Return the Cc property from the File object's metadata
	 * @return String[]
	 */
	public String[] getCc()
	{
		String[] l_return = null;

		try
		{
			// find property defintion to return
			PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
					ClassificationManager.getDocumentClassPropertyNamespace(getVServer()),
					"XY_OTHER_ADDRESSEES",
					getContext()
					);

			// if we find the property, get value from File object
			if( l_propDef != null )
			{
				ShortStringArrayProperty l_prop = (ShortStringArrayProperty)getEntry().getProperty( l_propDef, false, getContext() );
				
				if( l_prop != null )
				{
					l_return = l_prop.getStringValues();
				}
			}
		}
		catch( Exception l_e )
		{
			WebuiLog.logError("ViewEmailRecordAction:159", "Error getting Email 'Cc'", l_e);
		}		
		
		return l_return;
	}

	/**
	 * Return the Subject property from the File object's metadata
	 * @return String
	 */
	public String getSubject()
	{
		String l_return = "";

		try
		{
			// find property defintion to return
			PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
					ClassificationManager.getDocumentClassPropertyNamespace(getVServer()),
					"XY_SUBJECT",
					getContext()
					);

			// if we find the property, get value from File object
			if( l_propDef != null )
			{
				StringProperty l_prop = (StringProperty)getEntry().getProperty( l_propDef, false, getContext() );
				
				if( l_prop != null )
				{
					l_return = l_prop.getValue();
				}
			}
		}
		catch( Exception l_e )
		{
			WebuiLog.logError("ViewEmailRecordAction:177", "Error getting Email 'Subject'", l_e);
		}		
		
		return l_return;
	}

	/**
	 * Return the Date/Time Sent property from the File object's metadata
	 * @return String
	 */
	public String getSent()
	{
		String l_return = "";

		try
		{
			// find property defintion to return
			PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
					ClassificationManager.getDocumentClassPropertyNamespace(getVServer()),
					"XY_PUBLICATION_DATE",
					getContext()
					);

			// if we find the property, get value from File object
			Timestamp l_timestamp = null;
			if( l_propDef != null )
			{
				TimestampProperty l_prop = (TimestampProperty)getEntry().getProperty( l_propDef, false, getContext() );
				
				if( l_prop != null )
				{
					// convert to time format for display
					l_timestamp = l_prop.getTimestampValue();
					l_return = WebviewUtil.getCalendarString( l_timestamp, getDateFormat());
				}
			}
		}
		catch( Exception l_e )
		{
			WebuiLog.logError("ViewEmailRecordAction:198", "Error getting Email 'Sent'", l_e );
		}		
		
		return l_return;
	}

	
	//--------------------------------------------------------
	// Private Utility Methods
	///////////////////////////////////////////////////////////

	/**
	 * Return the body of a text or HTML part as it may stand in the page: text is escaped, and
	 * HTML keeps only the markup of a safe list (no scripts, event handlers or styles)
	 */
	private String getSafeBody( String p_contentType, String p_body )
	{
		if( p_contentType.equals(WUIMail.MIME_TYPE_HTML) )
		{
			return Jsoup.clean( p_body, Safelist.relaxed() );
		}
		return ServletUtil.makeHtmlSafe( p_body );
	}

	/**
	 * Return HTML for a single e-mail part: the content, made safe by getSafeBody, for text and HTML parts,
	 * otherwise a form with a link to download the attachment
	 * 
	 * @param p_part
	 * @param p_partNumber
	 * @param p_boundry
	 * @return
	 * @throws MessagingException 
	 * @throws IOException 
	 */
	private String getHtmlForPart( MimeBodyPart p_part, int p_partNumber, String p_boundry ) throws MessagingException, IOException
	{
		// check for previewable or non previewable 
		String l_partContentType = p_part.getDataHandler().getContentType();		
		if( l_partContentType.equals(WUIMail.MIME_TYPE_TEXT) ||
			l_partContentType.equals(WUIMail.MIME_TYPE_HTML) )
		{
			// get content from BodyPart
			Object l_content = p_part.getContent();
			
			if( l_content instanceof String )
			{
				return getSafeBody( l_partContentType, (String)l_content );
			}
			else if( l_content instanceof byte[] )
			{
				return getSafeBody( l_partContentType, new String((byte[])l_content) );
			}
			return getSafeBody( l_partContentType, l_content.toString() );
		}
		else
		{
			String l_formName = "form_" + p_partNumber;
			
			StringBuffer l_form = new StringBuffer();
			
			l_form.append( "<form name=\"" );
			l_form.append( l_formName );
			l_form.append( "\" id=\"" );					
			l_form.append( l_formName );					
			l_form.append( "\" action=\"" );
			l_form.append( getViewAttachmentPath());
			l_form.append( "\" method=POST>\n" );

			l_form.append( "<input type=hidden name=\"boundry\" value=\"" );
			l_form.append( p_boundry );
			l_form.append( "\">\n" );

			l_form.append( "<input type=hidden name=\"partNumber\" value=\"" );
			l_form.append( p_partNumber );
			l_form.append( "\">\n" );
			
			l_form.append( "<a href=\"javascript:document." );
			l_form.append( l_formName );
			l_form.append( ".submit()\">" );
			l_form.append( getMessageBundle().getFormattedString( "ATTACHMENT_VIEW_LINK", ServletUtil.makeHtmlSafe( p_part.getFileName() )));
			l_form.append( "</a>\n" );

			l_form.append( "</form>\n" );

			return l_form.toString();			
		}
	}
	/**
	 * Using content type available in bodypart, stream attachment directly to output stream
	 * 
	 * @param p_bodyPart
	 * @throws IOException
	 */
	private void printAttachment( MimeBodyPart p_bodyPart ) throws IOException, MessagingException
	{
		HttpServletResponse l_res = getHttpServletResponse();
		
		l_res.setStatus(HttpServletResponse.SC_OK);
		l_res.setContentType( p_bodyPart.getDataHandler().getContentType() );
			
		String l_fileName = ServletUtil.string2HttpSafe(p_bodyPart.getFileName());			
			
		l_res.setHeader("Content-Type", p_bodyPart.getDataHandler().getContentType() + "; name=\"" + l_fileName + "\"" );
		l_res.setHeader("Content-Disposition", p_bodyPart.getDisposition() + "; filename=" + l_fileName );

		OutputStream l_out = l_res.getOutputStream();

		// get content
		Object l_content = p_bodyPart.getContent();
		
		if( l_content instanceof String )
		{
			l_out.write(((String)l_content).getBytes());
		}
		else if( l_content instanceof byte[] )
		{
			l_out.write(((byte[])l_content));
		}
		else
		{
			InputStream l_in = null;
			if( l_content instanceof InputStream )
			{
				l_in = (InputStream)l_content;
			}
			else
			{
				l_in = p_bodyPart.getInputStream();
			}
			
			byte[] l_bytes = new byte[1024];
			int l_read = 0;
			
			// copy until end of stream; a read may return less than a full buffer
			while(( l_read = l_in.read( l_bytes )) > 0 )
			{
				l_out.write( l_bytes, 0, l_read );
			}
		}
		l_out.flush();
	}
	
	//--------------------------------------------------------
	// Members
	///////////////////////////////////////////////////////////

	private int m_partNum;
}
