package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import java.util.List;
import java.util.Map;

import org.apache.struts2.StrutsException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *Extension to {@link JsonBundle} that takes a list of java property file keys and prints
 *the Java strings (after i18n'ing them) in the outgoing JSON;
 */
public class MessageBundle extends JsonBundle{

	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/MessageBundle.java#1 $");}

	private String m_messages;

	/**
	 * Initializes the component with the specified parameters.
	 *
	 * @param p_stack
	 *            the {@link ValueStack}
	 */
	public MessageBundle(ValueStack p_stack) {
		super(p_stack);
	}

	/**
	 * Get OGNL expression which returns a List<Strings>  that contains property keys
	 * @return
	 */
	public String getMessages() {
		return m_messages;
	}

	/**
	 * Set OGNL expression which returns a List<Strings>  that contains property keys
	 */
	public void setMessages(String p_messages) {
		m_messages = p_messages;
	}


	/**
	 * Resolved message keys are put first and parameter entries second, so a parameter whose name
	 * equals a message key overwrites that key's text.
	 */
	@Override
	protected JSONObject generateJSONObject() {
		// The object starts as a copy of the parameters, and the loop below then replaces each of
		// those values with its translated text.
		JSONObject l_ret= new JSONObject(getParameters());
		ValueStack l_stack = getStack();

		String l_messages = getMessages();
		if (l_messages != null){
			// When the expression does not yield a List, findValue gives null and the for loop
			// fails, so the expression must always yield a list of keys.
			List<String> l_messageList = (List<String>)l_stack.findValue(l_messages, List.class);
			for (String l_i18nKey : l_messageList) {
				try {
					l_ret.put(l_i18nKey, evalGetText(l_i18nKey));
				} catch (JSONException l_json) {
					throw new StrutsException("IOError while writing the body: " + l_json.getMessage(), l_json);
				}
			}
		}

		//now do the parameter Strings
		for (Map.Entry<?,?> l_entry : ((Map<?,?>)getParameters()).entrySet()){
			try{
				l_ret.put( (String) l_entry.getKey(), evalGetText(l_entry.getValue()));
			} catch (JSONException l_json) {
				throw new StrutsException("IOError while writing the body: " + l_json.getMessage(), l_json);
			}
		}

		return l_ret;
	}

	/**
	 * The key is pushed so that "getText(top)" sees it as the top of the stack. The finally block
	 * pops it even when evaluation fails, which keeps the stack balanced for the caller.
	 */
	protected Object evalGetText(Object p_i18nKey){
		ValueStack l_stack = getStack();
		String l_getText = "getText(top)";
		try{
			l_stack.push(p_i18nKey);
			return l_stack.findValue(l_getText);
		}
		finally{
			l_stack.pop();
		}
	}

}
