package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonableBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action class for use in AJAX. It is subclassed by similar classes to define an execute method. It provides a method
 * to get the result of the execute method as JSON.
 */
public class AjaxActionBase extends BridelinAction
{
    /**
     * Registers this source file's revision string with the class version cache once, when the
     * class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/AjaxActionBase.java#1 $");
    }

    /**
     * Indicates the result of an action.
     */
    protected class ActionResult extends JsonableBase
    {
        /**
         * The status values are plain strings that are sent to the page unchanged, so renaming one
         * changes the JSON the client compares against.
         */
        public static final String STATUS_SUCCESS = "STATUS_SUCCESS";
        public static final String STATUS_FAIL = "STATUS_FAIL";

        /**
         * Default constructor.
         */
        public ActionResult()
        {
            //note these are the default values, so this is to remind us/me they exsist
            m_status = STATUS_SUCCESS;
            m_message = "";

        }

        /**
         * Creates an action result with the specified setings.
         *
         * @param status  Cound be STATUS_SUCESS or STATUS_FAIL.
         * @param message A message to be conveyed. Can be empty.
         */
        public ActionResult(String status, String message)
        {
            m_status = status;
            m_message = message;
        }

        /**
         * Returns the status of this result. Could be STATUS_SUCCESS or STATUS_FAIL.
         *
         * @return the status of this result
         */
        public String getStatus()
        {
            return m_status;
        }

        /**
         * Sets the status of this result. Could be STATUS_SUCESS or STATUS_FAIL.
         *
         * @param status the status of this result
         */
        public void setStatus(String status)
        {
            m_status = status;
        }

        /**
         * Gets the message conveyed by this result.
         *
         * @return the message conveyed by this result
         */
        public String getMessage()
        {
            return m_message;
        }

        /**
         * Sets the message conveyed by this result. It should be safe to send back. I.e. do not send backend generated
         * messages that are not stripped of potentially harmful html characters.
         *
         * @param message the message conveyed by this result
         */
        public void setMessage(String message)
        {
            m_message = message;
        }

        /**
         * Returns this instance as a JSON object.
         *
         * @return this instance as a JSONObject
         * @throws JSONException if there is an error creating a JSON object
         */
        @Override
        public JSONObject toJSON() throws JSONException
        {
            // Always emits both keys, so the calling page can read "status" and "message" without
            // checking that they exist.
            JSONObject object = new JSONObject();

            object.put("status", getStatus());
            object.put("message", getMessage());

            return object;
        }


        /**
         * These initializers run before either constructor body, so both fields start as
         * STATUS_SUCCESS and "" even if a constructor changes later.
         */
        private String m_status = STATUS_SUCCESS;
        private String m_message = "";
    }


    /**
     * Returns the result of this action as a JSON string sutaible for consumption by the calling page.
     *
     * @return the result of this action as a JSON string
     */
    public String getJson()
    {
        // Falls back to an empty object when no result was set or serialization failed, so the
        // page always gets parseable JSON.
        String l_json = "{}";

        try
        {
            if (m_actionResult != null)
            {
                l_json = m_actionResult.toJSON().toString();
            }
        }
        catch (Exception l_ex)
        {
            WebviewUtil.log("AjaxActionBase.getJson:49", l_ex);
        }

        return l_json;
    }

    /**
     * Default constructor. Does nothing.
     */
    public AjaxActionBase()
    {
    }

    /**
     * Executes this action. Returns did nothing => success. This method should be overriden to implement the desired
     * functionality.
     *
     * @return "success"
     */
    public String exectue()
    {
        return "success";
    }

    /**
     * Sets the status of this action.
     *
     * @param actionResult the result of this action
     */
    public void setActionResult(ActionResult actionResult)
    {
        m_actionResult = actionResult;
    }

    /**
     * Remains null until an action calls setActionResult, which makes getJson return "{}".
     */
    private ActionResult m_actionResult = null;
}
