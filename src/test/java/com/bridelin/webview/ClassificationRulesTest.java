/*
 * Tests document class rules against the file store through the webview models. Each test runs in
 * a request of alice and works in a fresh folder under /alice. startRequest first binds the
 * request and keeps the security context that every helper passes to FileSystem and
 * PropertyDefinitionManager, and leaveRequest unbinds it afterwards. The tests build models from
 * ClassPropertiesInfo rows or folder paths, apply them with setDocumentClassAndProperties or the
 * allowable-class calls, and then read the entries back by path to check what was stored.
 */
package com.bridelin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.webview.bbCSBridge.metadata.BbMetadataManager;
import com.bridelin.webview.bbCSBridge.metadata.BbMetadataProperty;
import com.bridelin.webview.bbCSBridge.metadata.BbMetadataSet;
import com.opensymphony.xwork2.ActionContext;

import java.io.ByteArrayInputStream;

import java.math.BigDecimal;

import java.util.ArrayList;
import java.util.List;

import java.util.Map;

import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The document class rules of the classification panels (ClassificationModel, AllowableClassModel)
 * and the learning platform's metadata sets of the summary (BbMetadataManager), on the stand-in's
 * store.
 */
public class ClassificationRulesTest
{
    /**
     * Alice's security context, set before each test and used by every helper that reaches the
     * store.
     */
    private Context m_context;
    /**
     * Path of this test's folder, for example "/alice/rules123456789".
     */
    private String m_folder;

    @Before
    public void startRequest() throws Exception
    {
        m_context = request("alice");
        // The nanoTime suffix gives each test its own folder name, so entries from another test
        // don't share the path.
        m_folder = createFolder("/alice", "rules" + System.nanoTime());
    }

    @After
    public void leaveRequest()
    {
        // Unbinds the thread's action context so the next test doesn't start as the previous user.
        ActionContext.setContext(null);
    }

    @Test
    public void valuesOfTheWrongTypeAreRefusedAndNoneKeepsTheValues() throws Exception
    {
        String l_file = createFile(m_folder);
        // Two rows: ContractNumber, a mandatory string with "C-7", and Amount, an optional decimal
        // with "a lot", which cannot be parsed as a number.
        ClassificationModel l_model = model(l_file, row("ContractNumber", PropertyDefinition.STRING, true, "C-7"), row("Amount", PropertyDefinition.BIGDECIMAL, false, "a lot"));
        assertFalse(l_model.setDocumentClassAndProperties("Contract"));
        // The expected text is the message key followed by its arguments in brackets, which is how
        // texts come out in this setup.
        assertEquals("XM_ERROR_DECIMAL_FORMAT [Amount, a lot]", l_model.getErrorMessage());
        // A refused save stores nothing, so Amount still has no value.
        assertEquals(null, value(l_file, "Amount"));

        // This time Amount is valid, but the mandatory number is an empty string, which counts as
        // missing.
        l_model = model(l_file, row("ContractNumber", PropertyDefinition.STRING, true, ""), row("Amount", PropertyDefinition.BIGDECIMAL, false, "12.5"));
        assertFalse(l_model.setDocumentClassAndProperties("Contract"));
        assertEquals("XM_ERROR_MANDATORY_PROPERTY_MISSING [ContractNumber]", l_model.getErrorMessage());

        assertTrue(model(l_file, row("ContractNumber", PropertyDefinition.STRING, true, "C-7"), row("Amount", PropertyDefinition.BIGDECIMAL, false, "12.5"))
            .setDocumentClassAndProperties("Contract"));
        assertEquals("Contract", entry(l_file).getDocumentClass().getName());
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // "12.5" and "12.50" would differ.
        assertEquals(0, new BigDecimal("12.5").compareTo(new BigDecimal(value(l_file, "Amount"))));

        // no class: the class goes, the values stay
        assertTrue(model(l_file).setDocumentClassAndProperties("NONE"));
        assertNull(entry(l_file).getDocumentClass());
        // The model here has no rows, yet the value stored by the earlier save is read back
        // unchanged.
        assertEquals("C-7", value(l_file, "ContractNumber"));
    }

    @Test
    public void allowedClassesAreAllOrNothingAndReachTheSubfolders() throws Exception
    {
        // The child exists before any classes are allowed, so it can only receive them through the
        // subfolder flag.
        String l_child = createFolder(m_folder, "child");
        AllowableClassModel l_model = new AllowableClassModel();
        l_model.setEntryName(m_folder);
        try
        {
            // One unknown name in the comma-separated list makes the whole call throw, and the
            // folder is left with no allowed classes (null rather than an empty array).
            l_model.addAllowableClasses("Invoice,No such class", true);
            fail("unknown class");
        }
        catch (AllowableClassException l_e)
        {
            assertNull(((FileSystemDirectory) entry(m_folder)).getAllowedDocumentClasses());
        }

        // With false only the folder gets Invoice; the true in the next call also passes Memo to
        // the child, which is why the child holds just Memo.
        assertTrue(l_model.addAllowableClasses("Invoice", false));
        assertTrue(l_model.addAllowableClasses("Memo", true));
        // The folder keeps both classes, listed with the later addition first.
        assertEquals("[Memo, Invoice]", names(((FileSystemDirectory) entry(m_folder)).getAllowedDocumentClasses()));
        assertEquals("[Memo]", names(((FileSystemDirectory) entry(l_child)).getAllowedDocumentClasses()));

        // the default must be one of them
        l_model.seedFromEntry();
        // The model is seeded from the folder before the default is chosen; Invoice is one of the
        // folder's allowed classes, so it becomes the default.
        l_model.setDefaultDocumentClassName("Invoice");
        assertTrue(l_model.setDefaultAllowableClass(false));
        assertEquals("Invoice", ((FileSystemDirectory) entry(m_folder)).getDefaultAllowedDocumentClass().getName());
        // Contract is not among the allowed classes: the call still returns true, but the folder
        // ends up with no default at all.
        l_model.setDefaultDocumentClassName("Contract");
        assertTrue(l_model.setDefaultAllowableClass(false));
        assertNull(((FileSystemDirectory) entry(m_folder)).getDefaultAllowedDocumentClass());
    }

    @Test
    public void metadataSetsGroupTheLearningPlatformsProperties() throws Exception
    {
        String l_file = createFile(m_folder);
        // Names with a dot are grouped into a set named by the part before the dot. NoSet has no
        // dot and lands in no set. Course.Room shares the prefix but is in another namespace, so
        // it is left out.
        addProperty(l_file, BbMetadataManager.BLACKBOARD_NAMESPACE, "Course.Instructor", "Ann");
        addProperty(l_file, BbMetadataManager.BLACKBOARD_NAMESPACE, "Course.Term", "Fall");
        addProperty(l_file, BbMetadataManager.BLACKBOARD_NAMESPACE, "Audience.Level", "2");
        addProperty(l_file, BbMetadataManager.BLACKBOARD_NAMESPACE, "NoSet", "x");
        addProperty(l_file, "http://www.bridelin.com/namespaces/custom/", "Course.Room", "12");

        // TreeMaps sort the sets and their properties by name, so the compared string doesn't
        // depend on the order in which load returns them.
        Map<String, String> l_sets = new TreeMap<String, String>();
        for (BbMetadataSet l_set : new BbMetadataManager().load(entry(l_file), m_context))
        {
            Map<String, Object> l_properties = new TreeMap<String, Object>();
            for (BbMetadataProperty l_property : l_set.getProperties())
            {
                l_properties.put(l_property.getName(), l_property.getValue());
            }
            l_sets.put(l_set.getName(), l_properties.toString());
        }
        assertEquals("{Audience={Level=2}, Course={Instructor=Ann, Term=Fall}}", l_sets.toString());
    }

    //--------------------------------------------------------------------- helpers

    private static Context request(String p_user) throws Exception
    {
        return ActionRequest.start(p_user);
    }

    private String createFolder(String p_parent, String p_name) throws Exception
    {
        // The creator is alice's principal ID, taken from the context's user.
        FileSystem.createDirectory(new CreateDirectoryData(VirtualServer.getDefaultVirtualServer(), p_parent, p_name,
            m_context.getContextUser().getPrincipalID()), m_context);
        // The path is a plain join, so p_parent must not end with a slash.
        return p_parent + "/" + p_name;
    }

    private String createFile(String p_folder) throws Exception
    {
        // A nanoTime name keeps each created file distinct within the folder.
        String l_name = "f" + System.nanoTime() + ".txt";
        // The content is the single byte 'x', with type text/plain.
        FileSystem.createFile(new CreateFileData(VirtualServer.getDefaultVirtualServer(), p_folder, l_name, "text/plain",
            m_context.getContextUser().getPrincipalID(), new ByteArrayInputStream(new byte[] { 'x' })), m_context);
        return p_folder + "/" + l_name;
    }

    private FileSystemEntry entry(String p_name) throws Exception
    {
        return FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), p_name, false, m_context);
    }

    private void addProperty(String p_entry, String p_namespace, String p_name, String p_value) throws Exception
    {
        // An existing definition for the namespace and name is reused; only when none is found is
        // a string definition created, so adding the same name twice doesn't create it twice.
        PropertyDefinition l_definition = PropertyDefinitionManager.findPropertyDefinition(p_namespace, p_name, m_context);
        if (l_definition == null)
        {
            l_definition = PropertyDefinitionManager.createPropertyDefinition(p_namespace, p_name, PropertyDefinition.STRING, false, true, true, false,
                false, false, p_name, m_context);
        }
        entry(p_entry).addStringProperty(l_definition, p_value, false, m_context);
    }

    /** The value of a property of the class's namespace, null when the entry has none. */
    private String value(String p_entry, String p_name) throws Exception
    {
        // Only the name is compared, not the namespace, and the first match wins.
        for (Property l_property : entry(p_entry).getProperties(false, m_context))
        {
            if (l_property.getName().equals(p_name))
            {
                return l_property.getValue();
            }
        }
        return null;
    }

    private static ClassPropertiesInfo row(String p_name, int p_dataType, boolean p_mandatory, String p_value)
    {
        ClassPropertiesInfo l_row = new ClassPropertiesInfo();
        l_row.setPropertyName(p_name);
        l_row.setDataType(p_dataType);
        l_row.setMandatory(p_mandatory);
        // Each row carries a value array with exactly one element.
        l_row.setPropertyValues(new String[] { p_value });
        return l_row;
    }

    /**
     * The rows are copied into a new ArrayList; with no rows the model gets an empty list, as the
     * "NONE" case uses.
     */
    private static ClassificationModel model(String p_entry, ClassPropertiesInfo... p_rows)
    {
        ClassificationModel l_model = new ClassificationModel();
        l_model.setEntryName(p_entry);
        List<ClassPropertiesInfo> l_rows = new ArrayList<ClassPropertiesInfo>();
        for (ClassPropertiesInfo l_row : p_rows)
        {
            l_rows.add(l_row);
        }
        l_model.setClassProperties(l_rows);
        return l_model;
    }

    /**
     * Joins the class names in array order in List.toString form, for example "[Memo, Invoice]"; a
     * null array throws NullPointerException in the loop.
     */
    private static String names(DocumentClass[] p_classes)
    {
        List<String> l_names = new ArrayList<String>();
        for (DocumentClass l_class : p_classes)
        {
            l_names.add(l_class.getName());
        }
        return l_names.toString();
    }
}
