package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;

/**
 * Utility methods for probing basic configuration parameters of a web application.
 *
 */
public class ServletContextConfigUtil 
{

	/**
	 * Get the name of the HTTP parameter in which a Java I-Select library
	 * might pass a user name. Specify the parameter in the config as:<br/>
	 * <code>&lt;context-param&gt;
     *       &lt;param-name&gt;parameter_user_name&lt;/param-name&gt;
     *       &lt;param-value&gt;[uuuuuuuu]&lt;/param-value&gt;
     *  &lt;/context-param&gt;</code>
	 * @param p_contextConfig The context configuration to query for the parameter.
	 * @return an HTTP parameter name, from the configuration, or the default value "XY_username".
	 */
	public static String getUserNameParamName(ContextConfigData p_contextConfig)
    {
		// Only a missing parameter falls back to the default; a configured empty value is returned
		// as is.
		String l_ret = p_contextConfig.getContextParamValue("parameter_user_name");
		if(l_ret == null)
        {
			l_ret = "XY_username";//TODO: move this constant to Context Config Data.
		}
		return l_ret;
	}

    /**
     * Get the name of the HTTP parameter in which a Java I-Select library
     * would pass a password (for non-SSO apps). Specify the parameter in the config as:<br/>
     * <code>&lt;context-param&gt;
     *     &lt;param-name&gt;parameter_password&lt;/param-name&gt;
     *     &lt;param-value&gt;[pppppppp]&lt;/param-value&gt;
     * &lt;/context-param&gt;</code>
     * @param p_contextConfig The context configuration to query for the parameter.
     * @return an HTTP parameter name, from the configuration, or the default value "XY_password".
     */
	public static String getPasswordParamName(ContextConfigData p_contextConfig)
    {
        // As with the user name parameter, only null triggers the default.
        String l_ret = p_contextConfig.getContextParamValue("parameter_password");
        if(l_ret == null)
        {
            l_ret = "XY_password";//TODO: move this constant to Context Config Data.
        }
        return l_ret;
    }

    /**
     * Get the name of the HTTP parameter in which a Java I-Select library
     * would pass a directly requested Bridelin Path (for non-SSO apps). Specify the parameter in the config as:<br/>
     * <code>&lt;context-param&gt;
     *     &lt;param-name&gt;parameter_location&lt;/param-name&gt;
     *     &lt;param-value&gt;bridelin_location&lt;/param-value&gt;
     * &lt;/context-param&gt;</code>
     * @param p_contextConfig The context configuration to query for the parameter.
     * @return an HTTP parameter name, from the configuration, or the default value "XY_location".
     */
	public static String getLocationParamName(ContextConfigData p_contextConfig)
    {
	    // As with the user name parameter, only null triggers the default.
	    String l_ret = p_contextConfig.getContextParamValue("parameter_location");
        if(l_ret == null)
        {
	        l_ret = "XY_location";//TODO: move this constant to Context Config Data.
	    }
	    return l_ret;
	}

    /**
     * Figures out whether the web app is configured to accept sessions transferred
     * from other web application contexts.
     * 
     * Specify the parameter in the config with a value of "true" as:<br/>
     * <code>&lt;context-param&gt;
     *     &lt;param-name&gt;trust_other_applications&lt;/param-name&gt;
     *     &lt;param-value&gt;true&lt;/param-value&gt;
     * &lt;/context-param&gt;</code>
     * @param p_contextConfig The context configuration to query for the parameter.
     * @return true if session data from other apps can be used
     * 
     */
    public static boolean isTrustOtherApplications(ContextConfigData p_contextConfig)
    {
        String l_ret = p_contextConfig.getContextParamValue("trust_other_applications");
        // Any value other than "true" in any letter case means false, and so does a missing
        // parameter. equalsIgnoreCase returns false for a null argument.
        return "true".equalsIgnoreCase(l_ret);
    }

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/ServletContextConfigUtil.java#1 $");
	}
}
