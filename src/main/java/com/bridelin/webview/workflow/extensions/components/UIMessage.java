/*
 * Holds a user interface message as a translation key, a MessageType and an ordered list of
 * substitution strings. getTranslatedMessage resolves the key through DocflowDispatcher and gives
 * an empty string for NO_MESSAGE. saveToXml writes a msg element carrying the type attribute and
 * the key, followed by one object element per substitution string. parseFromXml reads that same
 * shape back from an XmlParsingTree positioned on the enclosing element.
 */
package com.bridelin.webview.workflow.extensions.components;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.List;

public class UIMessage 
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/UIMessage.java#1 $");
    }

    // XML tags
    private static final String TAG_MESSAGE = "msg";
    private static final String TAG_OBJECT = "object";
    private static final String ATTR_MESSAGE_TYPE = "type";
    
    private String m_messageKey;
    private String []m_objects;
    
    /**
     * NO_MESSAGE marks an empty message; the constructor without arguments and createNoMessage
     * both start in that state.
     */
    private MessageType m_messageType;
    
    public enum MessageType
    {
        /** Doesn't contain any message **/
        NO_MESSAGE,
        
        /** Info message **/
        INFO,
        
        /** Error message **/
        ERROR,
        
        /** regular message **/
        REGULAR
    }
    
    
    public UIMessage()
    {
        m_messageKey = null;
        m_messageType = MessageType.NO_MESSAGE;
        m_objects = new String[ 0 ];
    }
    

    public UIMessage( MessageType p_messageType, String p_messageKey )
    {
        m_messageType = p_messageType;
        m_messageKey = p_messageKey;
        m_objects = new String[ 0 ];
    }

    

    public UIMessage( MessageType p_messageType, String p_messageKey, String []p_objects )
    {
        m_messageType = p_messageType;
        m_messageKey = p_messageKey;
        if ( p_objects != null )
        {
            // The arguments are copied element by element, so later changes to the caller's array
            // do not alter this message; a null array becomes an empty one.
            m_objects = new String[ p_objects.length ];
            for ( int i = 0, l_length = p_objects.length; i < l_length; i++ )
            {
                m_objects[ i ] = p_objects[ i ];
            }
        }
        else
        {
            m_objects = new String[ 0 ];
        }
    }




    public String getTranslatedMessage( Context p_context )
    {
        if ( isNoMessage() )
        {
            return "";
        }
        else
        {
            // With no substitution strings, the overload without arguments is used.
            if ( m_objects.length > 0 )
            {
                return DocflowDispatcher.trans( m_messageKey, m_objects, p_context );
            }
            else
            {
                return DocflowDispatcher.trans( m_messageKey, p_context );
            }
        }
    }    
    
    
    /**
     * For example, type ERROR, key K and objects a and b give <msg
     * type='ERROR'>K</msg><object>a</object><object>b</object>, with the key and objects escaped.
     */
    public String saveToXml()
    {
        StringBuffer l_sb = new StringBuffer( 200 );
        l_sb.append( "<" ).append( TAG_MESSAGE ).append( " " ).append( ATTR_MESSAGE_TYPE ).append( "='" ).
            append( m_messageType.toString() ).append( "'>" ).append( WorkflowUtils.escapeXml( m_messageKey ) ).
            append( "</" ).append( TAG_MESSAGE ).append( ">" );
        
        if ( m_objects != null )
        {
            for ( String l_object : m_objects )
            {
                l_sb.append( "<" ).append( TAG_OBJECT ).append( ">" ).append( WorkflowUtils.escapeXml( l_object ) ).
                    append( "</" ).append( TAG_OBJECT ).append( ">" );
            }
        }
        
        return l_sb.toString();
    }
    
    
    /**
     * Expects the tree cursor on the parent of msg and leaves it there. Without a msg child, only
     * the type is reset to NO_MESSAGE, and the key and objects stay unchanged.
     */
    public void parseFromXml( XmlParsingTree p_tree )
        throws WorkflowException
    {
        if ( p_tree.moveToFirstChild( TAG_MESSAGE ) )
        {
            String l_msgType = p_tree.getAttribute( ATTR_MESSAGE_TYPE );
            // An empty type attribute means no message, and the element text is then not read. A
            // non-empty value must be a MessageType name, since Enum.valueOf throws
            // IllegalArgumentException otherwise.
            if ( !"".equals( l_msgType ) )
            {
                m_messageType = MessageType.valueOf( l_msgType );
                m_messageKey = p_tree.getElementText();
            }
            else
            {
                m_messageType = MessageType.NO_MESSAGE;
            }
            
            // The object elements are siblings of msg, so the cursor returns to the parent before
            // searching for them.
            p_tree.moveToParent();
            
            List<String> l_objects = new ArrayList<String>();
            if ( p_tree.moveToFirstChild( TAG_OBJECT ) )
            {
                do
                {
                    l_objects.add( p_tree.getElementText() );
                }
                while( p_tree.moveToNextSibling( TAG_OBJECT ) );
                // Moves the cursor back to the parent after the last object.
                p_tree.moveToParent();
            }
            
            // The parsed strings replace any existing objects, leaving an empty array when none
            // are found.
            m_objects = l_objects.toArray( new String[ l_objects.size() ] );
        }
        else
        {
            m_messageType = MessageType.NO_MESSAGE;
        }
    }
    
    
    public boolean isRegularMessage()
    {
        return ( MessageType.REGULAR.equals( m_messageType ) );
    }
    
    
    public boolean isErrorMessage()
    {
        return ( MessageType.ERROR.equals( m_messageType ) );
    }
    
    public boolean isInfoMessage()
    {
        return ( MessageType.INFO.equals( m_messageType ) );
    }
    
    public boolean isNoMessage()
    {
        return ( MessageType.NO_MESSAGE.equals( m_messageType ) );
    }
    
    
    public static UIMessage createNoMessage()
    {
        return new UIMessage( MessageType.NO_MESSAGE, null );
    }
}
