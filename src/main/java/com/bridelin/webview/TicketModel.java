package com.bridelin.webview;

import com.opensymphony.xwork2.validator.annotations.FieldExpressionValidator;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.webui.WebuiLog;

import java.sql.Timestamp;

/**
 * TicketModel is responsible for handling communication between the form fields on the jsp (eg, the ticket name, etc)
 * and the Ticket newly created ticket. Currently has the following default parameters:
 * <ul>
 * <li>lifetimeLimited: true</li>
 * <li>lifetimeQuantity: 30</li>
 * <li>lifetimeUnit: "DAYS"</li>
 * </ul>
 */
public class TicketModel {
    /**
     * default constructor seeds lifetimeLimited, lifetimeQuantity, and lifetimeUnit with default values
     */
    public TicketModel() {
        // Fields start as null or zero until seeded here, so the defaults of a 30 day limited
        // lifetime apply before any form values are bound.
        seedDefaultParameters();
    }

    /**
     * Exposed to validator expressions as canCreateTicket; when false it leaves a localized
     * message in the validation error and the other field validators pass.
     */
    public boolean getCanCreateTicket() {
        if (!WebviewUtil.ticketsEnabled()) {
            m_validationError = BridelinAction.getCurrentAction().getText("XM_ERROR_TICKETS_ARE_DISABLED");
            return false;
        }
        if (BridelinAction.getCurrentAction().isTicketUser()) {
            m_validationError = BridelinAction.getCurrentAction().getText("XM_ERROR_TICKET_USER_CANT_CREATE_TICKETS");
            return false;
        }
        return true;
    }

    /**
     * Creates a ticket on the currently selected entry
     *
     * @param p_entry the entry to create ticket on.
     * @return created ticket
     * @throws BridelinException
     */
    public Ticket createTicket(FileSystemEntry p_entry,
                               Context p_context) throws BridelinException {
        // Returned as-is only after the loop sets it; a failure other than a duplicate name leaves
        // the method by exception.
        Ticket l_ticket = null;
        FileSystemSecurityManager6 l_secMgr = null;
        try {
            // When the user cannot set permissions on the entry, the context's security manager is
            // swapped for the admin one, unless sharing requires admin permission; in that case
            // the call goes ahead with the user's own rights and is only logged.
            if (!BridelinAction.getCurrentAction().getContext().isEntryPermissionable(p_entry)) {
                if (Parameters.getSharingRequireAdminPermission()) {
                    //were pretending this CANT happen, but if it does, dump it to log, to maybe vaguely help find it. Should only happen by developer error calling
                    //through webview.
                    WebuiLog.logError("TicketModel:96",
                            "Call to createTicket when user cant create ticket and the sharing parameter wont either. Probablly developer error.");
                }
                else {
                    // Keeping the original manager non-null is what tells the finally block to
                    // restore it.
                    l_secMgr = p_context.getContextFileSystemSecurityManager6();
                    p_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
                }

            }
            String l_password = null;
            // An empty password from the form means no password, so null is passed instead of "".
            if (!"".equals(getPassword())) {
                l_password = getPassword();
            }
            boolean l_done = false;
            int l_count = 1;
            // Retries until the name is free: the first try uses the name as typed, later tries
            // pass the name and the counter 2, 3, ... to the uniqueifier message. The loop has no
            // upper bound and stops only on success or a non-duplicate exception.
            while (!l_done) {
                try {
                    // Create a ticket
                    String l_newTicketName = null;
                    if (l_count > 1) {
                        l_newTicketName = BridelinAction.getCurrentAction().getText("XM_TICKET_UNIQUEIFIER",
                                new String[]{getTicketName(), String.valueOf(l_count)});
                    }
                    else {
                        l_newTicketName = getTicketName();
                    }
                    l_ticket = p_entry.createTicket(l_newTicketName, l_password, getTicketExpiration());
                    // The model keeps the name actually used, so the form shows the uniquified
                    // name.
                    setTicketName(l_newTicketName);
                    // Report our success!
                    l_done = true;
                }
                catch (DuplicatePrincipalException l_dpe) {
                    l_count++;
                }
            }
            // Remember the ID of the ticket we just created.
            m_ticketPrincipalID = l_ticket.getPrincipalID();
        }
        finally {
            // Runs on success and on exception, so the context never keeps the admin manager after
            // this call.
            if (l_secMgr != null) {
                //set it back
                p_context.setFileSystemSecurityManager6(l_secMgr);
            }
        }

        return l_ticket;
    }

    /**
     * If the ticket was already created, look it up. If its not already created, then create it.
     *
     * @param p_entry the entry to create ticket on.
     * @param p_context context of user
     * @return looked up ticket, or created ticket
     * @throws BridelinException
     */
    public Ticket getTicket(FileSystemEntry p_entry,
                            Context p_context) throws BridelinException {
        Ticket l_ticket = null;

        // A null or empty ID, or an ID whose ticket no longer exists, falls through to creating a
        // new ticket.
        if (m_ticketPrincipalID != null && !"".equals(m_ticketPrincipalID)) {
            BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
            l_ticket = l_xyCoreInstance.findTicket(m_ticketPrincipalID);
            if (l_ticket != null) {
                // If ticket expiration has changed, update it.
                if (hasExpirationDateChanged(l_ticket)) {
                    // The new expiration is measured from now, so it is recomputed from the
                    // current time on each call.
                    l_ticket.setExpiration(getTicketExpiration());
                }
                // If our password has been changed, update it.
                String l_newPwd = getPassword();
                // Normalized the same way as in createTicket so that an empty field and a ticket
                // without a password compare as unchanged.
                if ("".equals(l_newPwd)) {
                    l_newPwd = null;
                }
                if (hasPasswordChanged(l_ticket, l_newPwd)) {
                    l_ticket.setPassword(l_newPwd);
                }

                return l_ticket;
            }
        }


        return createTicket(p_entry, p_context);
    }

    public boolean isAdvTicketOpts() {
        return m_advTicketOpts;
    }

    public void setAdvTicketOpts(boolean p_advTicketOpts) {
        m_advTicketOpts = p_advTicketOpts;
    }

    /**
     * @return name of ticket
     */
    @FieldExpressionValidator(
            message = "TICKET_ALREADY_EXISTS",
            key = "TICKET_ALREADY_EXISTS",
            expression = "!canCreateTicket || (canCreateTicket && (ticketPrincipalID != null || util.isTicketNameUnique(ticketName)))"
    )
    public String getTicketName() {
        // The name is generated lazily on first read; if generation fails the error is logged and
        // null is returned.
        if (m_ticketName == null) {
            try {
                setTicketName(generateDefaultName());
            }
            catch (BridelinException l_exBridelin) {
                // Null here makes isTicketNameUnique false, so the uniqueness validator then
                // reports the name as taken.
                WebviewUtil.log("TicketModel:117", "Failed to generate ticket name.", l_exBridelin);
            }
        }
        return m_ticketName;
    }

    /**
     * @param p_ticketName the name to set the ticket to
     */
    public void setTicketName(String p_ticketName) {
        m_ticketName = p_ticketName;
    }

    /**
     * @return true or false, whether or not the tickets lifetime is limited
     */
    public boolean isLifetimeLimited() {
        return m_lifetimeLimited;
    }

    /**
     * @param p_lifetimeLimited true or false, whether or not the tickets lifetime is limited
     */
    public void setLifetimeLimited(boolean p_lifetimeLimited) {
        m_lifetimeLimited = p_lifetimeLimited;
    }

    /**
     * @return int, specifies how many units the max length of ticket lifetime should be
     */
    @FieldExpressionValidator(
            message = "invalid.fieldvalue.ticketModel.lifetimeQuantity",
            key = "invalid.fieldvalue.ticketModel.lifetimeQuantity",
            expression = "!canCreateTicket || (canCreateTicket && lifetimeQuantity > 0)"
    )
    public int getLifetimeQuantity() {
        return m_lifetimeQuantity;
    }


    /**
     * @param p_lifetimeQuantity int, specifies how many units the max length of ticket lifetime should be
     */
    public void setLifetimeQuantity(int p_lifetimeQuantity) {
        m_lifetimeQuantity = p_lifetimeQuantity;
    }

    /**
     * @return String, one of "DAYS", "MONTHS", "YEARS", specifies the unit of how long the max length of ticket
     *         lifetime should be
     */
    public String getLifetimeUnit() {
        return m_lifetimeUnit;
    }

    /**
     * @param p_unit String, one of "DAYS", "MONTHS", "YEARS", specifies the unit of how long the max length of ticket
     *               lifetime should be
     */
    public void setLifetimeUnit(String p_unit) {
        m_lifetimeUnit = p_unit;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String p_password) {
        m_password = p_password;
    }

    @FieldExpressionValidator(
            message = "PASSWORDS_DONT_EQUAL",
            key = "PASSWORDS_DONT_EQUAL",
            expression = "!canCreateTicket || ((password == null && confirmPassword == null) || (password.equals(confirmPassword)))"
    )
    public String getConfirmPassword() {
        return m_confirmPassword;
    }

    public void setConfirmPassword(String p_confirmPassword) {
        m_confirmPassword = p_confirmPassword;
    }

    public String getValidationError() {
        return m_validationError;
    }

    public void setValidationError(String p_validationError) {
        m_validationError = p_validationError;
    }

    /**
     * Used to validate the ticket name is unique among the current user's tickets.
     *
     * @param p_ticketName t the generated name or name the user has typed in
     * @return true or false.
     * @throws BridelinException
     */
    public static boolean isTicketNameUnique(String p_ticketName) throws BridelinException {
        // Null or empty names count as not unique, so the name validator rejects them.
        if (p_ticketName == null || "".equals(p_ticketName)) {
            return false;
        }
        Ticket[] l_tickets = (BridelinAction.getCurrentAction()).getUserBase().getTickets();
        for (Ticket l_ticket : l_tickets) {
            // Compares against display names with exact, case-sensitive equality, and only among
            // the current user's tickets.
            if (l_ticket.getDisplayName().equals(p_ticketName)) {
                return false;
            }
        }
        return true;
    }

    public String getTicketPrincipalID() {
        return m_ticketPrincipalID;
    }

    public void setTicketPrincipalID(String p_ticketPrincipalID) {
        m_ticketPrincipalID = p_ticketPrincipalID;
    }

    /**
     * @return true if a ticket ID is set and the ticket still exists
     * @throws BridelinException
     */
    public boolean isTicketCreated() throws BridelinException {
        BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
        // Short-circuits, so findTicket is never called with a null or empty ID.
        return (m_ticketPrincipalID != null && !"".equals(m_ticketPrincipalID)) &&
                (l_xyCoreInstance.findTicket(m_ticketPrincipalID) != null);
    }

    /**
     * Initialize default values
     */
    protected void seedDefaultParameters() {
        m_lifetimeLimited = true;
        m_lifetimeQuantity = 30;
        m_lifetimeUnit = DAYS;
        m_password = null;
        m_confirmPassword = null;
    }

    /**
     * Generates a default name for the ticket from the current user and entry.
     *
     * @return generated ticket name
     */
    protected String generateDefaultName() throws BridelinException {

        BridelinAction l_action = BridelinAction.getCurrentAction();
        return FileSystemUtil.generateTicketName(l_action.getUserBase(), l_action.getEntry(), l_action.getContext());
    }

    /**
     * Helper function to convert the lifetime parameters into a timestamp, to determine when the ticket should expire.
     *
     * @return timestamp of when the ticket shuold expire
     */
    protected Timestamp getTicketExpiration() {
        // Null means no expiration; hasExpirationDateChanged treats two nulls as unchanged.
        if (!isLifetimeLimited()) {
            return null;
        }
        long l_unitSize = DAYS_UNIT_SIZE;
        if (MONTHS.equals(getLifetimeUnit())) {
            l_unitSize = MONTHS_UNIT_SIZE;
        }
        else if (YEARS.equals(getLifetimeUnit())) {
            l_unitSize = YEARS_UNIT_SIZE;
        }

        // The product is taken in long because the unit size is long; for example 30 DAYS adds 30
        // * 86,400,000 = 2,592,000,000 ms. Any unit other than MONTHS or YEARS is treated as days.
        return new Timestamp(System.currentTimeMillis() + getLifetimeQuantity() * l_unitSize);
    }

    /**
     * Helper function to determine if ticket expiration date has changed, and should be updated.
     *
     * @param p_ticket the ticket to check
     * @return true if it has changed, false otherwise.
     */
    private boolean hasExpirationDateChanged(Ticket p_ticket) {
        Timestamp l_newTimestamp = getTicketExpiration();
        Timestamp l_currentTimestamp = p_ticket.getExpiration();
        if (l_newTimestamp == null && l_currentTimestamp == null) {
            return false;
        }
        // A new null against an existing non-null expiration reports a change, so removing the
        // limit clears the expiration.
        if (l_newTimestamp != null && l_newTimestamp.equals(l_currentTimestamp)) {
            return false;
        }

        return true;
    }

    /**
     * Helper function to determine if the password set in the object is different than what was there in the ticket
     * before.
     *
     * @param p_ticket the existing ticket bean
     * @param p_newPwd the new password to be set in the ticket
     * @return true if the new password differs
     */
    private boolean hasPasswordChanged(Ticket p_ticket, String p_newPwd) {
        String l_currentPwd = p_ticket.getPassword();
        if (p_newPwd == null && l_currentPwd == null) {
            return false;
        }
        // Same null-aware comparison as for expiration; a null new password against an existing
        // one reports a change, which clears it.
        if (p_newPwd != null && p_newPwd.equals(l_currentPwd)) {
            return false;
        }

        return true;
    }

    // ivars
    private boolean m_advTicketOpts = false;

    private String m_ticketName;
    private boolean m_lifetimeLimited;
    private int m_lifetimeQuantity;
    private String m_lifetimeUnit;
    private String m_password;
    private String m_confirmPassword;
    private String m_ticketPrincipalID;

    private String m_validationError;

    // Constants
    public static final String DAYS = "DAYS";
    public static final String MONTHS = "MONTHS";
    public static final String YEARS = "YEARS";

    private static final long DAYS_UNIT_SIZE = 24L * 60 * 60 * 1000; // # of milliseconds in a day
    /**
     * A month is counted as 30 days and a year as 365 days, so expirations do not follow calendar
     * months or leap years.
     */
    private static final long MONTHS_UNIT_SIZE = 30 * DAYS_UNIT_SIZE; // this is just approx.
    private static final long YEARS_UNIT_SIZE = 365 * DAYS_UNIT_SIZE; // approx too

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/TicketModel.java#1 $");
    }
}
