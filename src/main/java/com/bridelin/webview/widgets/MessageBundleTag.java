/*
 * Tag handler that builds a MessageBundle for the value stack and passes it the tag's messages
 * expression; setMessages must run before populateParams for the value to reach the component.
 */
package com.bridelin.webview.widgets;

import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.components.Component;

/**
 *Tag for {@link MessageBundle}
 */
public class MessageBundleTag extends JsonBundleTag {

    /**
     * Register this classes version Info.
     */

    static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/MessageBundleTag.java#1 $");}


	@Override
	public Component getBean(ValueStack p_stack, HttpServletRequest p_req,
			HttpServletResponse p_res) {
		return new MessageBundle(p_stack);
	}

	@Override
	protected void populateParams() {
		// The parent runs first, so inherited parameters are already on the component before the
		// messages expression is copied.
		super.populateParams();
		MessageBundle messageBundle = (MessageBundle) component;
		messageBundle.setMessages(m_messages);
	}

	private String m_messages;

	public void setMessages(String p_messages) {
		m_messages = p_messages;
	}
}
