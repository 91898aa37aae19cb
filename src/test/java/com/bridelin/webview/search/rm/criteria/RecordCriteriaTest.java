/*
 * Checks how records-search criteria turn an operator and a typed value into DASL, and which input
 * they refuse. Each test runs against a user found by display name and a thread-bound XWork
 * ActionContext that setUp builds and tearDown clears. Criteria come from the factory or straight
 * from a definition and are parsed. They are then written with a fixed two-prefix namespace map
 * and compared after whitespace is flattened. Refusals are compared by user message, which the
 * test action renders as key plus arguments. Several tests also parse DOM elements back into
 * criteria or groups and check the operator and value they recover.
 */
package com.bridelin.webview.search.rm.criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.webui.SearchInputException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.search.rm.RecordQueryGroup;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The records-search criteria: the DASL each type writes for its operators, and the input each
 * refuses (InvalidCriteriaValue / InvalidCriteriaOperator), as alice sees them.
 */
public class RecordCriteriaTest
{
    /**
     * Namespace URI that namespaces() binds to the D prefix.
     */
    private static final String DAV = "DAV:";
    /**
     * namespaces() gives this URI no prefix, so the DASL shows a generated one: ns1 in the Pages
     * and Project expectations.
     */
    private static final String CUSTOM = "http://www.bridelin.com/namespaces/custom/";

    /** The action the criteria read texts, locale, user and date format from; texts are their keys. */
    private static class TestAction extends BridelinAction
    {
        /**
         * Returning the bare key lets tests assert on message keys rather than on localized text.
         */
        @Override
        public String getText(String p_key)
        {
            return p_key;
        }

        /**
         * Arguments are appended in list form; keys RECORD_INVALID_CRITERIA and [Marketing,
         * Department, ""] yield "RECORD_INVALID_CRITERIA[Marketing, Department, ]", which is the
         * form every refusal assertion expects.
         */
        @Override
        public String getText(String p_key, String[] p_args)
        {
            return p_key + Arrays.toString(p_args);
        }
    }

    /**
     * Shared by the factory, the proxied ActionInvocation and the message checks; replaced before
     * each test.
     */
    private TestAction m_action;
    private RecordCriteriaFactory m_factory;
    /**
     * Stays null if no user has the display name the loop looks for; it is then passed on as it
     * is.
     */
    private UserBase m_alice;

    @Before
    public void setUp() throws Exception
    {
        // Every user is scanned, and with duplicate display names the last match wins.
        for (UserBase l_user : PrincipalManager.getAllUsers())
        {
            if ("Alice".equals(l_user.getDisplayName()))
                m_alice = l_user;
        }
        Context l_context = ContextFactory.create(m_alice, null);
        m_action = new TestAction();
        // Final local the anonymous handler captures and hands back from getAction.
        final Object l_action = m_action;
        // A dynamic proxy stands in for the invocation: getAction returns the test action and any
        // other call returns null.
        ActionInvocation l_invocation = (ActionInvocation) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { ActionInvocation.class }, new InvocationHandler()
            {
                public Object invoke(Object p_proxy, Method p_method, Object[] p_args)
                {
                    return "getAction".equals(p_method.getName()) ? l_action : null;
                }
            });
        Map<String, Object> l_map = new HashMap<String, Object>();
        l_map.put(BridelinAction.CONTEXT_KEY, l_context);
        l_map.put(BridelinAction.USER_BASE_KEY, m_alice);
        // Locale US matches the input the tests type, such as 12/25/2024 and 1,234.5.
        l_map.put(ActionContext.LOCALE, Locale.US);
        ActionContext l_actionContext = new ActionContext(l_map);
        l_actionContext.setActionInvocation(l_invocation);
        // XWork keeps this context per thread; it is set before the factory is built so the action
        // and factory can read it.
        ActionContext.setContext(l_actionContext);
        m_factory = new RecordCriteriaFactory(m_action);
    }

    @After
    public void tearDown()
    {
        // Clears the thread's context so no later test inherits this one's user or locale.
        ActionContext.setContext(null);
    }

    @Test
    public void stringAndUniqueIdCriteria() throws Exception
    {
        assertEquals("<D:eq><D:prop><D:displayname/></D:prop><D:literal><![CDATA[a.txt]]></D:literal></D:eq>", dasl(criteria("FILE", CriteriaDefinition.OPERATOR_EQUALS, "a.txt")));
        assertEquals("<D:not><D:eq><D:prop><D:displayname/></D:prop><D:literal><![CDATA[a.txt]]></D:literal></D:eq></D:not>", dasl(criteria("FILE", CriteriaDefinition.OPERATOR_NOTEQUALS, "a.txt")));
        // Contains wraps the value in %, and the embedded "]]>" is split across two CDATA
        // sections: "%a]]" ends the first, and the second starts with ">b%".
        assertEquals("<D:like><D:prop><D:displayname/></D:prop><D:literal><![CDATA[%a]]]]><![CDATA[>b%]]></D:literal></D:like>", dasl(criteria("FILE", CriteriaDefinition.OPERATOR_CONTAINS, "a]]>b")));
        // Defined and undefined write no literal, so their value is ignored, whether null here or
        // "ignored" below.
        assertEquals("<D:is-defined><D:prop><D:displayname/></D:prop></D:is-defined>", dasl(criteria("FILE", CriteriaDefinition.OPERATOR_DEFINED, null)));
        assertEquals("<D:not><D:is-defined><D:prop><D:displayname/></D:prop></D:is-defined></D:not>", dasl(criteria("FILE", CriteriaDefinition.OPERATOR_UNDEFINED, "ignored")));
        // An empty value is refused, with an empty third message argument.
        assertInvalidValue("FILE", CriteriaDefinition.OPERATOR_EQUALS, "");
        assertInvalidOperator("FILE", CriteriaDefinition.OPERATOR_LESSTHAN, "a");

        // a choice list refuses other values, a unique identifier takes any text
        PropertyDefinition l_department = ClassificationManager.searchDocumentClassPropertyDefinitions("Department", m_action.getVServer(), BridelinAction.getContext())[0];
        RecordCriteria l_choice = new StringCriteriaDefinition("Department", "Department", l_department.getPropertyNamespaceName(), l_department).createSearchCriteriaInstance("0", m_action);
        l_choice.parse(CriteriaDefinition.OPERATOR_EQUALS, "Legal");
        // contains, not equals, because the Department prefix is generated.
        assertTrue(dasl(l_choice), dasl(l_choice).contains(":Department/></D:prop><D:literal><![CDATA[Legal]]>"));
        assertInvalid(l_choice, CriteriaDefinition.OPERATOR_EQUALS, "Marketing", "RECORD_INVALID_CRITERIA[Marketing, Department, ]");
        RecordCriteria l_id = m_factory.createInstance("0", "XY_RECORD_ID");
        assertTrue(l_id instanceof UniqueIDRecordCriteria);
        l_id.parse(CriteriaDefinition.OPERATOR_EQUALS, "R-1");
        // The regex allows any generated nsN prefix for the record-id property.
        assertTrue(dasl(l_id), dasl(l_id).matches("<D:eq><D:prop><ns\\d+:XY_RECORD_ID/></D:prop><D:literal><!\\[CDATA\\[R-1]]></D:literal></D:eq>"));
    }

    @Test
    public void numberCriteria() throws Exception
    {
        assertEquals("<D:gt><D:prop><D:getcontentlength/></D:prop><D:literal><![CDATA[1024]]></D:literal></D:gt>", dasl(criteria("FILE_SIZE", CriteriaDefinition.OPERATOR_GREATERTHAN, "1024")));
        assertEquals("<D:lt><D:prop><D:getcontentlength/></D:prop><D:literal><![CDATA[10]]></D:literal></D:lt>", dasl(criteria("FILE_SIZE", CriteriaDefinition.OPERATOR_LESSTHAN, "10")));
        // A non-numeric size names RECORD_EXPECT_LONG as the expected form.
        assertInvalidValue("FILE_SIZE", CriteriaDefinition.OPERATOR_EQUALS, "ten", "RECORD_EXPECT_LONG");
        assertInvalidOperator("FILE_SIZE", CriteriaDefinition.OPERATOR_CONTAINS, "10");

        // No property definition is given, so only the name and namespace shape the DASL.
        RecordCriteria l_long = new LongCriteriaDefinition("Pages", "Pages", CUSTOM, null).createSearchCriteriaInstance("0", m_action);
        l_long.parse(CriteriaDefinition.OPERATOR_EQUALS, "-7");
        assertEquals("<D:eq><D:prop><ns1:Pages/></D:prop><D:literal><![CDATA[-7]]></D:literal></D:eq>", dasl(l_long));
        // Twenty digits exceed Long.MAX_VALUE (19 digits), so the value is refused as not a long.
        assertInvalid(l_long, CriteriaDefinition.OPERATOR_EQUALS, "99999999999999999999", "RECORD_INVALID_CRITERIA[99999999999999999999, Pages, RECORD_EXPECT_LONG]");

        PropertyDefinition l_amount = ClassificationManager.searchDocumentClassPropertyDefinitions("Amount", m_action.getVServer(), BridelinAction.getContext())[0];
        RecordCriteria l_decimal = new BigDecimalCriteriaDefinition("Amount", "Amount", l_amount.getPropertyNamespaceName(), l_amount).createSearchCriteriaInstance("0", m_action);
        // The grouping comma is dropped; the regex accepts 1234.5 with any number of trailing
        // zeros.
        l_decimal.parse(CriteriaDefinition.OPERATOR_GREATERTHAN, "1,234.5");
        assertTrue(dasl(l_decimal), dasl(l_decimal).matches(".*:Amount/></D:prop><D:literal><!\\[CDATA\\[1234\\.50*]]></D:literal></D:gt>"));
        assertInvalid(l_decimal, CriteriaDefinition.OPERATOR_GREATERTHAN, "much", "RECORD_INVALID_CRITERIA[much, Amount, RECORD_EXPECT_BIG_DECIMAL]");

        // a timespan is typed in days, months and years and searched in milliseconds
        RecordCriteria l_span = m_factory.createInstance("0", "XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD");
        assertTrue(l_span instanceof TimespanRecordCriteria);
        // The value is already in milliseconds: 2 days × 24 × 3600 × 1000 = 172800000.
        l_span.parse(CriteriaDefinition.OPERATOR_LESSTHAN, String.valueOf(2L * 24 * 3600 * 1000));
        assertTrue(dasl(l_span), dasl(l_span).endsWith("<D:literal><![CDATA[172800000]]></D:literal></D:lt>"));
        // Text with units is refused; only a plain long is accepted here.
        assertInvalid(l_span, CriteriaDefinition.OPERATOR_LESSTHAN, "2 days", "RECORD_INVALID_CRITERIA[2 days, XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD, RECORD_EXPECT_LONG]");
    }

    @Test
    public void booleanCriteria() throws Exception
    {
        PropertyDefinition l_paid = ClassificationManager.searchDocumentClassPropertyDefinitions("Paid", m_action.getVServer(), BridelinAction.getContext())[0];
        BoolCriteriaDefinition l_definition = new BoolCriteriaDefinition("Paid", "Paid", l_paid.getPropertyNamespaceName(), l_paid);
        RecordCriteria l_bool = l_definition.createSearchCriteriaInstance("0", m_action);
        // True and false are operators of their own; the empty value is ignored and an eq with a
        // true or false literal is written.
        l_bool.parse(CriteriaDefinition.OPERATOR_TRUE, "");
        assertTrue(dasl(l_bool), dasl(l_bool).endsWith(":Paid/></D:prop><D:literal><![CDATA[true]]></D:literal></D:eq>"));
        l_bool.parse(CriteriaDefinition.OPERATOR_FALSE, "");
        assertTrue(dasl(l_bool), dasl(l_bool).endsWith("<D:literal><![CDATA[false]]></D:literal></D:eq>"));
        // EQUALS is not among the boolean operators, so it is refused by name.
        assertInvalid(l_bool, CriteriaDefinition.OPERATOR_EQUALS, "true", "RECORD_INVALID_OPERATOR[Paid, EQUALS]");

        // an eq read back from DASL is true for "1" and false otherwise
        String l_ns = l_paid.getPropertyNamespaceName();
        // The namespace declared on C must be the property's own for the read-back to match it.
        RecordCriteria l_read = l_definition.createSearchCriteriaInstance("0", element("<D:eq xmlns:D=\"DAV:\" xmlns:C=\"" + l_ns + "\"><D:prop><C:Paid/></D:prop><D:literal>1</D:literal></D:eq>"), m_action);
        assertEquals(CriteriaDefinition.OPERATOR_TRUE, l_read.getOperator());
    }

    @Test
    public void timestampCriteria() throws Exception
    {
        // Equality on a day is written as an and of a gt and an lt. The time part is left open in
        // the regex; only the dates are checked.
        RecordCriteria l_day = criteria("CREATION_DATE", CriteriaDefinition.OPERATOR_EQUALS, "12/25/2024");
        String l_dasl = dasl(l_day);
        assertTrue(l_dasl, l_dasl.matches("<D:and><D:gt><D:prop><D:creationdate/></D:prop><D:literal><!\\[CDATA\\[2024-12-25T[^]]*]]></D:literal></D:gt>"
            + "<D:lt><D:prop><D:creationdate/></D:prop><D:literal>2024-12-26T[^<]*</D:literal></D:lt></D:and>"));
        // Less-than 12/25 compares against the start of 12/26, and greater-than 12/25 against
        // 12/25.
        assertTrue(dasl(criteria("CREATION_DATE", CriteriaDefinition.OPERATOR_LESSTHAN, "12/25/2024")).matches("<D:lt>.*2024-12-26T.*</D:lt>"));
        assertTrue(dasl(criteria("LAST_MODIFIED", CriteriaDefinition.OPERATOR_GREATERTHAN, "12/25/2024")).matches("<D:gt>.*2024-12-25T.*</D:gt>"));
        assertInvalidValue("CREATION_DATE", CriteriaDefinition.OPERATOR_EQUALS, "Christmas", "RECORD_EXPECT_DATE");
        assertInvalidOperator("CREATION_DATE", CriteriaDefinition.OPERATOR_CONTAINS, "12/25/2024");

        // the one-day range it writes reads back as the day itself
        RecordCriteria l_read = m_factory.createInstance("0", element("<D:and xmlns:D=\"DAV:\">"
            + l_day.toDASL(namespaces()).replaceFirst("(?s)^\\s*<D:and>", "").replaceFirst("(?s)</D:and>\\s*$", "") + "</D:and>"));
        assertNotNull(l_read);
        assertEquals(CriteriaDefinition.OPERATOR_EQUALS, l_read.getOperator());
        // The range reads back as EQUALS with the same value the criteria was parsed from.
        assertEquals(l_day.getValue(), l_read.getValue());
    }

    @Test
    public void principalCriteria() throws Exception
    {
        // The typed login is resolved to the user's principal ID, which becomes the literal.
        assertEquals("<D:eq><D:prop><X:createdby/></D:prop><D:literal><![CDATA[" + m_alice.getPrincipalID() + "]]></D:literal></D:eq>",
            dasl(criteria("CREATED_BY", CriteriaDefinition.OPERATOR_EQUALS, "alice")));
        assertTrue(dasl(criteria("LAST_MODIFIED_BY", CriteriaDefinition.OPERATOR_UNDEFINED, null)).startsWith("<D:not><D:is-defined>"));
        // The nanoTime suffix makes a user name that no account is expected to have; the expected
        // third argument is empty.
        assertInvalidValue("CREATED_BY", CriteriaDefinition.OPERATOR_EQUALS, "nobody-" + System.nanoTime(), "");
        assertInvalidOperator("LAST_MODIFIED_BY", CriteriaDefinition.OPERATOR_CONTAINS, "alice");
    }

    @Test
    public void tagsCommentAndContentsCriteria() throws Exception
    {
        // The value is split on blanks, with leading and trailing ones ignored. Each word becomes
        // a case-insensitive some-eq, and the some-eq tests are joined by and, here under
        // GREATERTHAN.
        assertEquals("<D:and><X:some-eq casesensitive=\"0\"><D:prop><X:Tags/></D:prop><D:literal><![CDATA[draft]]></D:literal></X:some-eq>"
            + "<X:some-eq casesensitive=\"0\"><D:prop><X:Tags/></D:prop><D:literal><![CDATA[q4]]></D:literal></X:some-eq></D:and>",
            dasl(criteria("TAGS", CriteriaDefinition.OPERATOR_GREATERTHAN, " draft  q4 ")));
        assertEquals("<X:comment-contains><![CDATA[approved]]></X:comment-contains>", dasl(criteria("COMMENT_CONTAINS", CriteriaDefinition.OPERATOR_EQUALS, "approved")));
        assertEquals("<D:contains><![CDATA[budget 2024]]></D:contains>", dasl(criteria("CONTENTS", CriteriaDefinition.OPERATOR_EQUALS, "budget 2024")));
        // these take any value: an empty one adds no test to the query
        assertEquals("", dasl(criteria("TAGS", CriteriaDefinition.OPERATOR_CONTAINS, "")));
        assertEquals("", dasl(criteria("COMMENT_CONTAINS", CriteriaDefinition.OPERATOR_CONTAINS, "")));
        assertEquals("", dasl(criteria("CONTENTS", CriteriaDefinition.OPERATOR_CONTAINS, null)));

        // tags read back from the DASL they write
        RecordCriteria l_read = m_factory.createInstance("0", element("<D:and xmlns:D=\"DAV:\" xmlns:X=\"http://www.bridelin.com/namespaces/StorageServer\">"
            + "<X:some-eq><D:prop><X:Tags/></D:prop><D:literal>a</D:literal></X:some-eq><X:some-eq><D:prop><X:Tags/></D:prop><D:literal>b</D:literal></X:some-eq></D:and>"));
        assertEquals("TAGS", l_read.getType());
        // Read-back literals are joined with single spaces.
        assertEquals("a b", l_read.getValue());
    }

    @Test
    public void customCriteria() throws Exception
    {
        // The Project property is created only when missing, so repeated runs reuse it.
        if (PropertyDefinitionManager.findPropertyDefinition(CUSTOM, "Project", BridelinAction.getContext()) == null)
            PropertyDefinitionManager.createPropertyDefinition(CUSTOM, "Project", PropertyDefinition.STRING, false, true, true, false, false, false, "test", BridelinAction.getContext());
        CustomRecordCriteria l_custom = (CustomRecordCriteria) m_factory.createInstance("0", "CUSTOM_PROP");
        // Custom criteria take the property name as an extra argument between operator and value.
        l_custom.parse(CriteriaDefinition.OPERATOR_CONTAINS, "Project", "apollo");
        assertEquals("<D:like><D:prop><ns1:Project/></D:prop><D:literal><![CDATA[%apollo%]]></D:literal></D:like>", dasl(l_custom));
        l_custom.parse(CriteriaDefinition.OPERATOR_NOTEQUALS, "Project", "x");
        assertTrue(dasl(l_custom).startsWith("<D:not><D:eq>"));
        try
        {
            // A name made unique with nanoTime must be refused as an invalid value.
            l_custom.parse(CriteriaDefinition.OPERATOR_EQUALS, "NoSuchProperty" + System.nanoTime(), "x");
            fail("an unknown custom property is accepted");
        }
        catch (InvalidCriteriaValue l_e)
        {
            assertTrue(l_e.getUserMessage(m_action).startsWith("RECORD_INVALID_CRITERIA[NoSuchProperty"));
        }

        // read from DASL: eq, not eq, like, is-defined; lt is no custom test
        Element l_notEq = element("<D:not xmlns:D=\"DAV:\" xmlns:S=\"" + CUSTOM + "\"><D:eq><D:prop><S:Project/></D:prop><D:literal>x</D:literal></D:eq></D:not>");
        assertEquals(CriteriaDefinition.OPERATOR_NOTEQUALS, new CustomCriteriaDefinition().createSearchCriteriaInstance("0", l_notEq, m_action).getOperator());
        Element l_lt = element("<D:lt xmlns:D=\"DAV:\" xmlns:S=\"" + CUSTOM + "\"><D:prop><S:Project/></D:prop><D:literal>x</D:literal></D:lt>");
        // An lt test is not read as a custom criteria, so null is returned.
        assertNull(new CustomCriteriaDefinition().createSearchCriteriaInstance("0", l_lt, m_action));
    }

    @Test
    public void groupsJoinTheirCriteria() throws Exception
    {
        RecordQueryGroup l_group = new RecordQueryGroup(m_action, m_factory);
        try
        {
            // A group with no criteria refuses to write DASL.
            l_group.toDASL(false, namespaces());
            fail("an empty group writes DASL");
        }
        catch (SearchInputException l_e)
        {
            // expected
        }
        l_group.addCriteria(criteria("FILE", CriteriaDefinition.OPERATOR_EQUALS, "a"));
        l_group.addCriteria(criteria("FILE_SIZE", CriteriaDefinition.OPERATOR_GREATERTHAN, "1"));
        // Expected inner DASL, built from fresh criteria given the same input as the two added to
        // the group.
        String l_both = dasl(criteria("FILE", CriteriaDefinition.OPERATOR_EQUALS, "a")) + dasl(criteria("FILE_SIZE", CriteriaDefinition.OPERATOR_GREATERTHAN, "1"));
        // ALL joins the criteria with and, and ANY with or.
        l_group.setOperator(RecordQueryGroup.OPERATOR_ALL);
        assertEquals("<D:and>" + l_both + "</D:and>", flat(l_group.toDASL(false, namespaces())));
        l_group.setOperator(RecordQueryGroup.OPERATOR_ANY);
        assertEquals("<D:or>" + l_both + "</D:or>", flat(l_group.toDASL(false, namespaces())));
        l_group.setOperator(RecordQueryGroup.OPERATOR_NONE);
        // NONE writes not around an or; true adds the namespace declarations on the outer element
        // so element() can parse it below.
        String l_none = l_group.toDASL(true, namespaces());
        assertEquals("<D:not xmlns:D=\"DAV:\" xmlns:X=\"http://www.bridelin.com/namespaces/StorageServer\"><D:or>" + l_both + "</D:or></D:not>", flat(l_none));

        // a group reads back from the DASL it writes
        RecordQueryGroup l_read = new RecordQueryGroup(element(l_none), m_factory, m_action);
        assertEquals(RecordQueryGroup.OPERATOR_NONE, l_read.getOperator());
        assertEquals(2, l_read.getCriteriaCount());
    }

    // ------------------------------------------------------------------ helpers

    private RecordCriteria criteria(String p_type, int p_operator, String p_value) throws BridelinException
    {
        // Each criteria gets the id "0"; the type doubles as the failure message when the factory
        // returns null.
        RecordCriteria l_criteria = m_factory.createInstance("0", p_type);
        assertNotNull(p_type, l_criteria);
        l_criteria.parse(p_operator, p_value);
        return l_criteria;
    }

    private void assertInvalidValue(String p_type, int p_operator, String p_value, String... p_expecting) throws BridelinException
    {
        // Third message argument, an empty string when the caller passes none.
        String l_expecting = p_expecting.length > 0 ? p_expecting[0] : "";
        assertInvalid(m_factory.createInstance("0", p_type), p_operator, p_value,
            "RECORD_INVALID_CRITERIA[" + p_value + ", " + p_type + ", " + l_expecting + "]");
    }

    private void assertInvalidOperator(String p_type, int p_operator, String p_value) throws BridelinException
    {
        RecordCriteria l_criteria = m_factory.createInstance("0", p_type);
        // The operator's name comes from the criteria's definition, for example EQUALS.
        assertInvalid(l_criteria, p_operator, p_value, "RECORD_INVALID_OPERATOR[" + p_type + ", "
            + l_criteria.getCriteriaDefinition().getOperatorName(p_operator) + "]");
    }

    private void assertInvalid(RecordCriteria p_criteria, int p_operator, String p_value, String p_message)
    {
        try
        {
            p_criteria.parse(p_operator, p_value);
            // Reached only when parse accepts the input.
            fail(p_criteria.getType() + " takes operator " + p_operator + " with '" + p_value + "'");
        }
        catch (InvalidCriteriaValue l_e)
        {
            assertEquals(p_message, l_e.getUserMessage(m_action));
        }
        catch (InvalidCriteriaOperator l_e)
        {
            assertEquals(p_message, l_e.getUserMessage(m_action));
        }
        catch (BridelinException l_e)
        {
            // Any other BridelinException from parse fails the test, wrapped in an AssertionError.
            throw new AssertionError(l_e);
        }
    }

    private static NamespaceMap namespaces()
    {
        // A new map on each call keeps each criteria's output independent of what was written
        // before.
        NamespaceMap l_map = new NamespaceMap();
        l_map.setNamespaceID(DAV, "D");
        l_map.setNamespaceID("http://www.bridelin.com/namespaces/StorageServer", "X");
        return l_map;
    }

    private static String dasl(RecordCriteria p_criteria)
    {
        return flat(p_criteria.toDASL(namespaces()));
    }

    /** The DASL without the line breaks and indentation between its elements. */
    private static String flat(String p_dasl)
    {
        // Drops whitespace between tags, spaces before "/>" and runs of spaces; "<a>\n  <b />"
        // becomes "<a><b/>".
        return p_dasl.replaceAll(">\\s+<", "><").replaceAll("\\s+/>", "/>").replaceAll("  +", " ").trim();
    }

    private static Element element(String p_xml) throws Exception
    {
        // Parses the XML with WebuiUtil and returns its root, the form the read-back constructors
        // take.
        return WebuiUtil.getDocument(p_xml).getDocumentElement();
    }
}
