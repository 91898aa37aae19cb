/* Stand-in for the document server platform: in-memory DASL (WebDAV SEARCH) evaluation. */
package com.bridelin.webdav.dasl.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.fileSystem.File;
import com.bridelin.fileSystem.Revision;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webdav.api.WebdavLogic;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A DASL <code>searchrequest</code> with a <code>basicsearch</code>, evaluated over the in-memory
 * store with the caller's context: only entries that the context may read are visited and
 * returned, and unreadable directories are not searched (except the root, whose readable
 * top-level directories are searched in any case).
 * <p>
 * Supported: select (ignored, entries are returned), from/scope (href of the webdav servlet,
 * depth 0, 1 or infinity, several scopes), where with DAV: and, or, not, eq, lt, gt, lte, gte,
 * like, contains, is-collection, is-defined and the server's (StorageServer namespace)
 * contains, comment-contains, some-eq, some-lt, some-gt, some-like, relative-date,
 * some-relative-date and some-in-range; orderby with ascending/descending; limit with nresults
 * and the server's range (1-based, inclusive from/to). Comparisons follow DASL's three-valued
 * logic: a test on a property the entry does not have is unknown, and so is its negation.
 */
public class DaslStatement
{
    /** Namespace of the server's own properties and operators. */
    private static final String SERVER_NS = "http://www.bridelin.com/namespaces/StorageServer";
    private static final String DAV_NS = "DAV:";
    /** Files larger than this are not read for content searches. */
    private static final long MAX_CONTENT_SEARCH_BYTES = 16L * 1024L * 1024L;

    private static final int FALSE = 0;
    private static final int TRUE = 1;
    private static final int UNKNOWN = 2;

    private final String m_dasl;
    private final Context m_context;
    private final VirtualServer m_virtualServer;
    private final List<Scope> m_scopes = new ArrayList<Scope>();
    private Element m_where = null;
    private final List<Order> m_orders = new ArrayList<Order>();
    private int m_nresults = -1;
    private int m_rangeFrom = -1;
    private int m_rangeTo = -1;
    /** Content text of the files read during one execution, by entry name. */
    private final Map<String, String> m_contentCache = new HashMap<String, String>();
    /** Trash directory of each top-level directory met during one execution ("" for none). */
    private final Map<String, String> m_trashPaths = new HashMap<String, String>();

    /**
     * Parses the statement. The search runs in executeDaslQuery.
     *
     * @param p_dasl the DASL searchrequest XML
     * @param p_context the caller's context; it decides which entries are visible
     * @throws QuerySchemaException if the request is not a DAV:basicsearch
     * @throws UnprocessableEntityException if the XML cannot be parsed or is malformed
     */
    public DaslStatement(String p_dasl, Context p_context) throws BridelinException
    {
        m_dasl = p_dasl;
        m_context = p_context;
        m_virtualServer = VirtualServer.getDefaultVirtualServer();
        parse();
    }

    /**
     * Runs the search, honouring the server's search restrictions.
     *
     * @param p_limit true to stop at the server's maximum result count (Parameters.getMaxDaslQuerySize())
     */
    public DaslResultSet executeDaslQuery(boolean p_limit) throws BridelinException
    {
        return executeDaslQuery(p_limit, true);
    }

    /**
     * Runs the search.
     *
     * @param p_limit true to stop at the server's maximum result count (Parameters.getMaxDaslQuerySize())
     * @param p_isHonorRestrictedSearch true to leave out the contents of trash directories, which
     *        only a search that is a plain listing (false) shows
     * @return the results; never null
     * @throws ScopeException if a scope does not name an existing, readable entry
     */
    public DaslResultSet executeDaslQuery(boolean p_limit, boolean p_isHonorRestrictedSearch) throws BridelinException
    {
        m_contentCache.clear();
        m_trashPaths.clear();
        List<FileSystemEntry> l_matches = new ArrayList<FileSystemEntry>();
        java.util.Set<String> l_seen = new java.util.HashSet<String>();
        for (Scope l_scope : m_scopes)
        {
            FileSystemEntry l_root = FileSystem.findEntry(m_virtualServer, l_scope.m_entryName, false, m_context);
            if (l_root == null)
            {
                throw new ScopeException("DaslStatement: search scope " + l_scope.m_href + " does not exist", m_context);
            }
            // the root holds every top-level directory: a context that may not read it still
            // searches the top-level directories it may read
            if (!"/".equals(l_root.getName()) && !m_context.isEntryReadable(l_root))
            {
                throw new ScopeException("DaslStatement: search scope " + l_scope.m_href + " cannot be read", m_context);
            }
            // a search started inside a trash directory searches that trash directory
            boolean l_honorRestrictions = p_isHonorRestrictedSearch && !isInTrash(l_root.getName());
            visit(l_root, l_scope.m_depth, l_honorRestrictions, l_matches, l_seen);
        }

        if (!m_orders.isEmpty())
        {
            sort(l_matches);
        }

        boolean l_moreRows = false;
        List<FileSystemEntry> l_page = l_matches;
        if (m_rangeFrom > 0 || m_rangeTo > 0)
        {
            int l_from = Math.max(1, m_rangeFrom);
            int l_to = m_rangeTo > 0 ? m_rangeTo : Integer.MAX_VALUE;
            if (l_from > l_page.size() || l_to < l_from)
            {
                l_page = new ArrayList<FileSystemEntry>();
            }
            else
            {
                l_page = l_page.subList(l_from - 1, Math.min(l_to, l_page.size()));
            }
            l_moreRows = l_matches.size() > l_to;
        }
        if (m_nresults >= 0 && l_page.size() > m_nresults)
        {
            l_page = l_page.subList(0, m_nresults);
            l_moreRows = true;
        }
        boolean l_stopped = false;
        if (p_limit)
        {
            int l_max = Parameters.getMaxDaslQuerySize();
            if (l_max > 0 && l_page.size() > l_max)
            {
                l_page = l_page.subList(0, l_max);
                l_stopped = true;
            }
        }
        m_contentCache.clear();
        return new DaslResultSet(l_page, l_moreRows, l_stopped);
    }

    // ------------------------------------------------------------------ parsing

    /** One from/scope: the entry name its href names and the depth (0, 1 or -1 for infinity). */
    private static class Scope
    {
        String m_href;
        String m_entryName;
        int m_depth;
    }

    /** One orderby/order: the property and the direction. */
    private static class Order
    {
        String m_namespace;
        String m_name;
        boolean m_descending;
        boolean m_caseless = true;
    }

    private void parse() throws BridelinException
    {
        if (m_dasl == null || m_dasl.trim().length() == 0)
        {
            throw new UnprocessableEntityException("DaslStatement: empty DASL statement", m_context);
        }
        Document l_doc;
        try
        {
            DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
            l_factory.setNamespaceAware(true);
            l_factory.setExpandEntityReferences(false);
            l_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder l_builder = l_factory.newDocumentBuilder();
            l_builder.setErrorHandler(null);
            l_doc = l_builder.parse(new InputSource(new StringReader(m_dasl.trim())));
        }
        catch (Exception l_e)
        {
            throw new UnprocessableEntityException("DaslStatement: the DASL statement is not well-formed XML: " + l_e.getMessage(), l_e, m_context);
        }
        Element l_root = l_doc.getDocumentElement();
        if (!isElement(l_root, DAV_NS, "searchrequest"))
        {
            throw new QuerySchemaException("DaslStatement: the document is not a DAV:searchrequest", m_context);
        }
        Element l_basic = firstChild(l_root, DAV_NS, "basicsearch");
        if (l_basic == null)
        {
            throw new QuerySchemaException("DaslStatement: the searchrequest holds no DAV:basicsearch", m_context);
        }

        Element l_from = firstChild(l_basic, DAV_NS, "from");
        if (l_from != null)
        {
            for (Element l_scopeElem : children(l_from))
            {
                if (isElement(l_scopeElem, DAV_NS, "scope"))
                {
                    m_scopes.add(parseScope(l_scopeElem));
                }
            }
        }
        if (m_scopes.isEmpty())
        {
            // no scope: the server's local path element, else the whole store
            Scope l_scope = new Scope();
            Element l_local = firstChild(l_root, SERVER_NS, "localpath");
            String l_path = l_local == null ? null : WebdavLogic.decodePath(text(l_local).trim());
            l_scope.m_entryName = (l_path == null || l_path.length() == 0) ? "/" : normalizeEntryName(l_path);
            l_scope.m_href = l_scope.m_entryName;
            l_scope.m_depth = -1;
            m_scopes.add(l_scope);
        }

        Element l_where = firstChild(l_basic, DAV_NS, "where");
        if (l_where != null)
        {
            List<Element> l_conditions = children(l_where);
            if (l_conditions.size() > 1)
            {
                throw new UnprocessableEntityException("DaslStatement: DAV:where holds more than one expression", m_context);
            }
            if (l_conditions.size() == 1)
            {
                m_where = l_conditions.get(0);
                validate(m_where);
            }
        }

        Element l_orderBy = firstChild(l_basic, DAV_NS, "orderby");
        if (l_orderBy != null)
        {
            for (Element l_orderElem : children(l_orderBy))
            {
                if (!isElement(l_orderElem, DAV_NS, "order"))
                {
                    continue;
                }
                Element l_prop = firstChild(l_orderElem, DAV_NS, "prop");
                Element l_name = l_prop == null ? null : firstElement(l_prop);
                if (l_name == null)
                {
                    throw new UnprocessableEntityException("DaslStatement: DAV:order without a property", m_context);
                }
                Order l_order = new Order();
                l_order.m_namespace = namespaceOf(l_name);
                l_order.m_name = propertyName(l_name);
                l_order.m_descending = firstChild(l_orderElem, DAV_NS, "descending") != null;
                String l_caseless = l_orderElem.getAttribute("caseless");
                if ("no".equalsIgnoreCase(l_caseless))
                {
                    l_order.m_caseless = false;
                }
                m_orders.add(l_order);
            }
        }

        Element l_limit = firstChild(l_basic, DAV_NS, "limit");
        if (l_limit != null)
        {
            Element l_nresults = firstChild(l_limit, DAV_NS, "nresults");
            if (l_nresults != null)
            {
                m_nresults = parseInt(text(l_nresults), "nresults");
            }
            Element l_range = firstChild(l_limit, SERVER_NS, "range");
            if (l_range != null)
            {
                Element l_rangeFrom = firstChild(l_range, SERVER_NS, "from");
                Element l_rangeTo = firstChild(l_range, SERVER_NS, "to");
                if (l_rangeFrom != null)
                {
                    m_rangeFrom = parseInt(text(l_rangeFrom), "range from");
                }
                if (l_rangeTo != null)
                {
                    m_rangeTo = parseInt(text(l_rangeTo), "range to");
                }
            }
        }
    }

    private Scope parseScope(Element p_scope) throws BridelinException
    {
        Element l_href = firstChild(p_scope, DAV_NS, "href");
        if (l_href == null)
        {
            throw new UnprocessableEntityException("DaslStatement: DAV:scope without DAV:href", m_context);
        }
        Scope l_scope = new Scope();
        l_scope.m_href = text(l_href).trim();
        l_scope.m_entryName = hrefToEntryName(l_scope.m_href);
        if (l_scope.m_entryName == null)
        {
            throw new ScopeException("DaslStatement: scope " + l_scope.m_href + " is not a URL of this server's webdav servlet", m_context);
        }
        Element l_depth = firstChild(p_scope, DAV_NS, "depth");
        String l_depthText = l_depth == null ? "infinity" : text(l_depth).trim();
        if ("infinity".equalsIgnoreCase(l_depthText))
        {
            l_scope.m_depth = -1;
        }
        else if ("0".equals(l_depthText) || "1".equals(l_depthText))
        {
            l_scope.m_depth = Integer.parseInt(l_depthText);
        }
        else
        {
            throw new UnprocessableEntityException("DaslStatement: unknown scope depth " + l_depthText, m_context);
        }
        return l_scope;
    }

    /**
     * The entry name an href of the webdav servlet names: an absolute URL or an absolute path,
     * starting with the servlet's prefix, the rest percent-decoded.
     */
    private String hrefToEntryName(String p_href)
    {
        String l_path = p_href;
        int l_scheme = l_path.indexOf("://");
        if (l_scheme > 0)
        {
            int l_slash = l_path.indexOf('/', l_scheme + 3);
            l_path = l_slash < 0 ? "/" : l_path.substring(l_slash);
        }
        int l_query = l_path.indexOf('?');
        if (l_query >= 0)
        {
            l_path = l_path.substring(0, l_query);
        }
        int l_fragment = l_path.indexOf('#');
        if (l_fragment >= 0)
        {
            l_path = l_path.substring(0, l_fragment);
        }
        if (!l_path.startsWith("/"))
        {
            return null;
        }
        String[] l_prefixes = new String[] { Parameters.getWebdavServletInPrefix(), Parameters.getWebdavServletOutPrefix() };
        for (String l_prefix : l_prefixes)
        {
            if (l_prefix == null || l_prefix.length() == 0)
            {
                continue;
            }
            if (l_path.equals(l_prefix))
            {
                return "/";
            }
            if (l_path.startsWith(l_prefix + "/"))
            {
                return normalizeEntryName(WebdavLogic.decodePath(l_path.substring(l_prefix.length())));
            }
        }
        return null;
    }

    private static String normalizeEntryName(String p_name)
    {
        String l_name = p_name.startsWith("/") ? p_name : "/" + p_name;
        while (l_name.length() > 1 && l_name.endsWith("/"))
        {
            l_name = l_name.substring(0, l_name.length() - 1);
        }
        return l_name;
    }

    private int parseInt(String p_text, String p_what) throws BridelinException
    {
        try
        {
            return Integer.parseInt(p_text.trim());
        }
        catch (NumberFormatException l_e)
        {
            throw new UnprocessableEntityException("DaslStatement: " + p_what + " is not a number: " + p_text, l_e, m_context);
        }
    }

    /** Checks the where expression once, so that evaluation meets only known operators. */
    private void validate(Element p_expr) throws BridelinException
    {
        String l_ns = namespaceOf(p_expr);
        String l_op = p_expr.getLocalName();
        if (DAV_NS.equals(l_ns))
        {
            if ("and".equals(l_op) || "or".equals(l_op))
            {
                for (Element l_child : children(p_expr))
                {
                    validate(l_child);
                }
                return;
            }
            if ("not".equals(l_op))
            {
                List<Element> l_kids = children(p_expr);
                if (l_kids.size() != 1)
                {
                    throw new UnprocessableEntityException("DaslStatement: DAV:not needs exactly one operand", m_context);
                }
                validate(l_kids.get(0));
                return;
            }
            if ("eq".equals(l_op) || "lt".equals(l_op) || "gt".equals(l_op) || "lte".equals(l_op) || "gte".equals(l_op)
                || "like".equals(l_op))
            {
                requirePropAndLiteral(p_expr);
                return;
            }
            if ("is-defined".equals(l_op))
            {
                requireProp(p_expr);
                return;
            }
            if ("contains".equals(l_op) || "is-collection".equals(l_op))
            {
                return;
            }
        }
        else if (SERVER_NS.equals(l_ns))
        {
            if ("contains".equals(l_op) || "comment-contains".equals(l_op))
            {
                return;
            }
            if ("some-eq".equals(l_op) || "some-lt".equals(l_op) || "some-gt".equals(l_op) || "some-like".equals(l_op)
                || "relative-date".equals(l_op) || "some-relative-date".equals(l_op))
            {
                requirePropAndLiteral(p_expr);
                return;
            }
            if ("some-in-range".equals(l_op))
            {
                requireProp(p_expr);
                if (firstChild(p_expr, SERVER_NS, "rangeStart") == null || firstChild(p_expr, SERVER_NS, "rangeEnd") == null)
                {
                    throw new UnprocessableEntityException("DaslStatement: some-in-range needs rangeStart and rangeEnd", m_context);
                }
                return;
            }
        }
        throw new UnprocessableEntityException("DaslStatement: unknown search operator {" + l_ns + "}" + l_op, m_context);
    }

    private void requireProp(Element p_expr) throws BridelinException
    {
        Element l_prop = firstChild(p_expr, DAV_NS, "prop");
        if (l_prop == null || firstElement(l_prop) == null)
        {
            throw new UnprocessableEntityException("DaslStatement: " + p_expr.getLocalName() + " needs a DAV:prop", m_context);
        }
    }

    private void requirePropAndLiteral(Element p_expr) throws BridelinException
    {
        requireProp(p_expr);
        if (firstChild(p_expr, DAV_NS, "literal") == null)
        {
            throw new UnprocessableEntityException("DaslStatement: " + p_expr.getLocalName() + " needs a DAV:literal", m_context);
        }
    }

    // ------------------------------------------------------------------ traversal

    private void visit(FileSystemEntry p_entry, int p_depth, boolean p_honorRestrictions, List<FileSystemEntry> p_matches,
                       java.util.Set<String> p_seen) throws BridelinException
    {
        if (p_honorRestrictions && isInTrash(p_entry.getName()))
        {
            return;
        }
        if (p_seen.add(p_entry.getName()) && m_context.isEntryReadable(p_entry)
            && (m_where == null || evaluate(m_where, p_entry) == TRUE))
        {
            p_matches.add(p_entry);
        }
        if (p_depth != 0 && p_entry instanceof FileSystemDirectory)
        {
            FileSystemEntry[] l_children = ((FileSystemDirectory) p_entry).getDirectoryContents(false, false);
            if (l_children == null)
            {
                return;
            }
            for (FileSystemEntry l_child : l_children)
            {
                if (l_child != null && m_context.isEntryReadable(l_child))
                {
                    visit(l_child, p_depth < 0 ? -1 : p_depth - 1, p_honorRestrictions, p_matches, p_seen);
                }
            }
        }
    }

    /** True if the entry name lies in (or is) the trash directory of its top-level directory. */
    private boolean isInTrash(String p_name)
    {
        if ("/".equals(p_name))
        {
            return false;
        }
        int l_second = p_name.indexOf('/', 1);
        String l_top = l_second < 0 ? p_name : p_name.substring(0, l_second);
        String l_trash = m_trashPaths.get(l_top);
        if (l_trash == null)
        {
            l_trash = "";
            try
            {
                FileSystemEntry l_topEntry = FileSystem.findEntry(m_virtualServer, l_top, false, m_context);
                if (l_topEntry instanceof FileSystemDirectory)
                {
                    String l_path = ((FileSystemDirectory) l_topEntry).getTrashcanPath();
                    l_trash = (l_path == null || l_path.length() == 0) ? "" : normalizeEntryName(l_path);
                }
            }
            catch (Exception l_e)
            {
                // no trash directory known: nothing is left out
            }
            m_trashPaths.put(l_top, l_trash);
        }
        return l_trash.length() > 0 && !"/".equals(l_trash) && isSameOrBelow(p_name, l_trash);
    }

    private static boolean isSameOrBelow(String p_name, String p_ancestor)
    {
        return p_name.equals(p_ancestor) || p_name.startsWith("/".equals(p_ancestor) ? "/" : p_ancestor + "/");
    }

    // ------------------------------------------------------------------ evaluation

    private int evaluate(Element p_expr, FileSystemEntry p_entry) throws BridelinException
    {
        String l_ns = namespaceOf(p_expr);
        String l_op = p_expr.getLocalName();
        boolean l_dav = DAV_NS.equals(l_ns);
        if (l_dav && "and".equals(l_op))
        {
            int l_result = TRUE;
            for (Element l_child : children(p_expr))
            {
                int l_value = evaluate(l_child, p_entry);
                if (l_value == FALSE)
                {
                    return FALSE;
                }
                if (l_value == UNKNOWN)
                {
                    l_result = UNKNOWN;
                }
            }
            return l_result;
        }
        if (l_dav && "or".equals(l_op))
        {
            int l_result = FALSE;
            for (Element l_child : children(p_expr))
            {
                int l_value = evaluate(l_child, p_entry);
                if (l_value == TRUE)
                {
                    return TRUE;
                }
                if (l_value == UNKNOWN)
                {
                    l_result = UNKNOWN;
                }
            }
            return l_result;
        }
        if (l_dav && "not".equals(l_op))
        {
            int l_value = evaluate(children(p_expr).get(0), p_entry);
            return l_value == UNKNOWN ? UNKNOWN : (l_value == TRUE ? FALSE : TRUE);
        }
        if (l_dav && "is-collection".equals(l_op))
        {
            return p_entry instanceof FileSystemDirectory ? TRUE : FALSE;
        }
        if ("contains".equals(l_op))
        {
            String l_terms = text(p_expr);
            if (contentContains(p_entry, l_terms))
            {
                return TRUE;
            }
            // the server's contains also looks at the name
            if (!l_dav && termsMatch(FileSystemUtil.getBaseName(p_entry.getName()), l_terms))
            {
                return TRUE;
            }
            return FALSE;
        }
        if (!l_dav && "comment-contains".equals(l_op))
        {
            return commentContains(p_entry, text(p_expr)) ? TRUE : FALSE;
        }

        Element l_propElem = firstElement(firstChild(p_expr, DAV_NS, "prop"));
        List<Object> l_values = getPropertyValues(p_entry, namespaceOf(l_propElem), propertyName(l_propElem));
        if ("is-defined".equals(l_op))
        {
            return l_values == null ? FALSE : TRUE;
        }
        if (l_values == null || l_values.isEmpty())
        {
            return UNKNOWN;
        }
        boolean l_caseless = isCaseless(p_expr);
        if ("some-in-range".equals(l_op))
        {
            boolean l_inclusive = !"false".equalsIgnoreCase(p_expr.getAttribute("inclusive"))
                && !"0".equals(p_expr.getAttribute("inclusive"));
            String l_start = text(firstChild(p_expr, SERVER_NS, "rangeStart"));
            String l_end = text(firstChild(p_expr, SERVER_NS, "rangeEnd"));
            int l_result = FALSE;
            for (Object l_value : l_values)
            {
                int l_cmpStart = compare(l_value, l_start, l_caseless);
                int l_cmpEnd = compare(l_value, l_end, l_caseless);
                if (l_cmpStart == Integer.MIN_VALUE || l_cmpEnd == Integer.MIN_VALUE)
                {
                    l_result = UNKNOWN;
                    continue;
                }
                boolean l_in = l_inclusive ? (l_cmpStart >= 0 && l_cmpEnd <= 0) : (l_cmpStart > 0 && l_cmpEnd < 0);
                if (l_in)
                {
                    return TRUE;
                }
            }
            return l_result;
        }

        String l_literal = text(firstChild(p_expr, DAV_NS, "literal"));
        String l_base = l_op.startsWith("some-") ? l_op.substring(5) : l_op;
        int l_result = FALSE;
        for (Object l_value : l_values)
        {
            int l_match;
            if ("like".equals(l_base))
            {
                l_match = likeMatches(toText(l_value), l_literal, l_caseless) ? TRUE : FALSE;
            }
            else if ("relative-date".equals(l_base))
            {
                l_match = withinRelativeDate(l_value, l_literal, p_expr.getAttribute("unit"));
            }
            else
            {
                int l_cmp = compare(l_value, l_literal, l_caseless);
                if (l_cmp == Integer.MIN_VALUE)
                {
                    l_match = UNKNOWN;
                }
                else if ("eq".equals(l_base))
                {
                    l_match = l_cmp == 0 ? TRUE : FALSE;
                }
                else if ("lt".equals(l_base))
                {
                    l_match = l_cmp < 0 ? TRUE : FALSE;
                }
                else if ("gt".equals(l_base))
                {
                    l_match = l_cmp > 0 ? TRUE : FALSE;
                }
                else if ("lte".equals(l_base))
                {
                    l_match = l_cmp <= 0 ? TRUE : FALSE;
                }
                else
                {
                    l_match = l_cmp >= 0 ? TRUE : FALSE;
                }
            }
            if (l_match == TRUE)
            {
                return TRUE;
            }
            if (l_match == UNKNOWN)
            {
                l_result = UNKNOWN;
            }
        }
        return l_result;
    }

    /** casesensitive="0" (the server's attribute) or caseless="yes" (DASL) ask for a caseless test. */
    private static boolean isCaseless(Element p_expr)
    {
        String l_sensitive = p_expr.getAttribute("casesensitive");
        String l_caseless = p_expr.getAttribute("caseless");
        return "0".equals(l_sensitive) || "false".equalsIgnoreCase(l_sensitive) || "yes".equalsIgnoreCase(l_caseless);
    }

    /**
     * Compares a property value with a literal in the value's type.
     *
     * @return negative, zero or positive, or Integer.MIN_VALUE when the literal does not convert
     */
    private static int compare(Object p_value, String p_literal, boolean p_caseless)
    {
        String l_literal = p_literal == null ? "" : p_literal;
        if (p_value instanceof BigDecimal)
        {
            try
            {
                return Integer.signum(((BigDecimal) p_value).compareTo(new BigDecimal(l_literal.trim())));
            }
            catch (NumberFormatException l_e)
            {
                return Integer.MIN_VALUE;
            }
        }
        if (p_value instanceof Timestamp)
        {
            Long l_time = parseTimestamp(l_literal);
            if (l_time == null)
            {
                return Integer.MIN_VALUE;
            }
            long l_value = ((Timestamp) p_value).getTime();
            return l_value < l_time.longValue() ? -1 : (l_value == l_time.longValue() ? 0 : 1);
        }
        if (p_value instanceof Boolean)
        {
            String l_trimmed = l_literal.trim();
            boolean l_literalValue;
            if ("true".equalsIgnoreCase(l_trimmed) || "1".equals(l_trimmed) || "yes".equalsIgnoreCase(l_trimmed))
            {
                l_literalValue = true;
            }
            else if ("false".equalsIgnoreCase(l_trimmed) || "0".equals(l_trimmed) || "no".equalsIgnoreCase(l_trimmed))
            {
                l_literalValue = false;
            }
            else
            {
                return Integer.MIN_VALUE;
            }
            return ((Boolean) p_value).booleanValue() == l_literalValue ? 0 : (((Boolean) p_value).booleanValue() ? 1 : -1);
        }
        String l_text = toText(p_value);
        int l_cmp = p_caseless ? l_text.compareToIgnoreCase(l_literal) : l_text.compareTo(l_literal);
        return Integer.signum(l_cmp);
    }

    private static int withinRelativeDate(Object p_value, String p_amount, String p_unit)
    {
        if (!(p_value instanceof Timestamp))
        {
            return UNKNOWN;
        }
        long l_amount;
        try
        {
            l_amount = Long.parseLong(p_amount.trim());
        }
        catch (NumberFormatException l_e)
        {
            return UNKNOWN;
        }
        String l_unit = p_unit == null ? "" : p_unit.trim().toUpperCase(Locale.ENGLISH);
        int l_field = Calendar.DATE;
        if (l_unit.startsWith("MINUTE"))
        {
            l_field = Calendar.MINUTE;
        }
        else if (l_unit.startsWith("HOUR"))
        {
            l_field = Calendar.HOUR_OF_DAY;
        }
        else if (l_unit.startsWith("WEEK"))
        {
            l_field = Calendar.WEEK_OF_YEAR;
        }
        else if (l_unit.startsWith("MONTH"))
        {
            l_field = Calendar.MONTH;
        }
        else if (l_unit.startsWith("YEAR"))
        {
            l_field = Calendar.YEAR;
        }
        long l_now = System.currentTimeMillis();
        Calendar l_calendar = Calendar.getInstance();
        l_calendar.setTimeInMillis(l_now);
        l_calendar.add(l_field, (int) -l_amount);
        long l_span = l_now - l_calendar.getTimeInMillis();
        long l_value = ((Timestamp) p_value).getTime();
        // within the span around now: the last N units for past dates, the next N for future ones
        return Math.abs(l_now - l_value) <= l_span ? TRUE : FALSE;
    }

    /**
     * Parses an ISO 8601 date and time (with or without fraction and zone; no zone means GMT),
     * an ISO date alone, or a number of milliseconds.
     */
    static Long parseTimestamp(String p_text)
    {
        String l_text = p_text == null ? "" : p_text.trim();
        if (l_text.length() == 0)
        {
            return null;
        }
        Matcher l_m = ISO_DATE.matcher(l_text);
        if (l_m.matches())
        {
            Calendar l_cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
            l_cal.clear();
            l_cal.set(Integer.parseInt(l_m.group(1)), Integer.parseInt(l_m.group(2)) - 1, Integer.parseInt(l_m.group(3)),
                      l_m.group(4) == null ? 0 : Integer.parseInt(l_m.group(4)),
                      l_m.group(5) == null ? 0 : Integer.parseInt(l_m.group(5)),
                      l_m.group(6) == null ? 0 : Integer.parseInt(l_m.group(6)));
            long l_millis = l_cal.getTimeInMillis();
            if (l_m.group(7) != null)
            {
                String l_fraction = (l_m.group(7) + "000").substring(0, 3);
                l_millis += Integer.parseInt(l_fraction);
            }
            String l_zone = l_m.group(8);
            if (l_zone != null && l_zone.length() > 0 && !"Z".equalsIgnoreCase(l_zone))
            {
                int l_sign = l_zone.charAt(0) == '-' ? -1 : 1;
                String l_digits = l_zone.substring(1).replace(":", "");
                int l_hours = Integer.parseInt(l_digits.substring(0, 2));
                int l_minutes = l_digits.length() >= 4 ? Integer.parseInt(l_digits.substring(2, 4)) : 0;
                l_millis -= l_sign * (l_hours * 3600000L + l_minutes * 60000L);
            }
            return Long.valueOf(l_millis);
        }
        try
        {
            return Long.valueOf(Long.parseLong(l_text));
        }
        catch (NumberFormatException l_e)
        {
            // fall through
        }
        try
        {
            java.text.SimpleDateFormat l_rfc1123 = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return Long.valueOf(l_rfc1123.parse(l_text).getTime());
        }
        catch (java.text.ParseException l_e)
        {
            return null;
        }
    }

    private static final Pattern ISO_DATE = Pattern.compile(
        "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * DASL like: % matches any run of characters, _ one character, and a backslash takes the
     * next character literally.
     */
    static boolean likeMatches(String p_value, String p_pattern, boolean p_caseless)
    {
        StringBuilder l_regex = new StringBuilder();
        String l_pattern = p_pattern == null ? "" : p_pattern;
        for (int i = 0; i < l_pattern.length(); i++)
        {
            char l_c = l_pattern.charAt(i);
            if (l_c == '\\' && i + 1 < l_pattern.length())
            {
                i++;
                l_regex.append(Pattern.quote(String.valueOf(l_pattern.charAt(i))));
            }
            else if (l_c == '%')
            {
                l_regex.append(".*");
            }
            else if (l_c == '_')
            {
                l_regex.append('.');
            }
            else
            {
                l_regex.append(Pattern.quote(String.valueOf(l_c)));
            }
        }
        int l_flags = Pattern.DOTALL;
        if (p_caseless)
        {
            l_flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }
        return Pattern.compile(l_regex.toString(), l_flags).matcher(p_value == null ? "" : p_value).matches();
    }

    /**
     * Full-text test: every term (whitespace separated, or a "quoted phrase") occurs in the text,
     * ignoring case; * in a term matches any run of non-space characters and ? one character.
     */
    private static boolean termsMatch(String p_text, String p_terms)
    {
        if (p_text == null || p_terms == null)
        {
            return false;
        }
        List<String> l_terms = new ArrayList<String>();
        Matcher l_m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(p_terms);
        while (l_m.find())
        {
            String l_term = l_m.group(1) != null ? l_m.group(1) : l_m.group(2);
            if (l_term.trim().length() > 0)
            {
                l_terms.add(l_term.trim());
            }
        }
        if (l_terms.isEmpty())
        {
            return false;
        }
        for (String l_term : l_terms)
        {
            StringBuilder l_regex = new StringBuilder();
            for (int i = 0; i < l_term.length(); i++)
            {
                char l_c = l_term.charAt(i);
                if (l_c == '*')
                {
                    l_regex.append("\\S*");
                }
                else if (l_c == '?')
                {
                    l_regex.append("\\S");
                }
                else if (Character.isWhitespace(l_c))
                {
                    l_regex.append("\\s+");
                }
                else
                {
                    l_regex.append(Pattern.quote(String.valueOf(l_c)));
                }
            }
            if (!Pattern.compile(l_regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(p_text).find())
            {
                return false;
            }
        }
        return true;
    }

    private boolean contentContains(FileSystemEntry p_entry, String p_terms) throws BridelinException
    {
        String l_text = getContentText(p_entry);
        return l_text != null && termsMatch(l_text, p_terms);
    }

    /** The text of a file's current version (markup removed from HTML and XML), or null. */
    private String getContentText(FileSystemEntry p_entry) throws BridelinException
    {
        if (!(p_entry instanceof File) || !(p_entry instanceof FileSystemFile))
        {
            return null;
        }
        String l_key = p_entry.getName();
        if (m_contentCache.containsKey(l_key))
        {
            return m_contentCache.get(l_key);
        }
        String l_text = null;
        File l_file = (File) p_entry;
        Revision l_revision = l_file.getRevision(l_file.getFileVersion());
        if (l_revision != null && l_revision.getSize() <= MAX_CONTENT_SEARCH_BYTES)
        {
            ByteArrayOutputStream l_out = new ByteArrayOutputStream();
            l_revision.getBytes(l_out, 0, l_revision.getSize(), false, false, false);
            l_text = new String(l_out.toByteArray(), StandardCharsets.UTF_8);
            String l_type = p_entry.getFileContentType();
            if (l_type != null && (l_type.toLowerCase(Locale.ENGLISH).contains("html") || l_type.toLowerCase(Locale.ENGLISH).contains("xml")))
            {
                l_text = l_text.replaceAll("(?s)<!--.*?-->", " ").replaceAll("(?s)<[^>]*>", " ")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
            }
        }
        m_contentCache.put(l_key, l_text);
        return l_text;
    }

    /** The server's comment-contains: the value is a like pattern matched anywhere in a comment. */
    private static boolean commentContains(FileSystemEntry p_entry, String p_value) throws BridelinException
    {
        Comment[] l_comments = p_entry.getComments();
        if (l_comments == null || p_value == null)
        {
            return false;
        }
        for (Comment l_comment : l_comments)
        {
            String l_text = l_comment == null ? null : l_comment.getCommentText();
            if (l_text != null && likeMatches(l_text, "%" + p_value + "%", true))
            {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ properties

    /**
     * The values of a property of an entry: live properties from the entry's getters, others
     * from the entry's dead properties with that namespace and name.
     *
     * @return the values (String, BigDecimal, Timestamp or Boolean), or null if not defined
     */
    private List<Object> getPropertyValues(FileSystemEntry p_entry, String p_namespace, String p_name) throws BridelinException
    {
        List<Object> l_values = new ArrayList<Object>();
        if (DAV_NS.equals(p_namespace))
        {
            if ("displayname".equals(p_name))
            {
                return single(displayName(p_entry));
            }
            if ("getcontentlength".equals(p_name))
            {
                return single(BigDecimal.valueOf(p_entry.getEntrySize()));
            }
            if ("creationdate".equals(p_name))
            {
                return single(p_entry.getCreationTimestamp());
            }
            if ("getlastmodified".equals(p_name))
            {
                return single(p_entry.getLastUpdateTimestamp());
            }
            if ("resourcetype".equals(p_name))
            {
                // ordered so that collections come before other resources
                return single(p_entry instanceof FileSystemDirectory ? "0 collection" : "1");
            }
            if ("getcontenttype".equals(p_name))
            {
                return p_entry instanceof FileSystemFile ? single(p_entry.getFileContentType()) : null;
            }
            if ("owner".equals(p_name))
            {
                return single(p_entry.getEntryOwnerPrincipalID());
            }
            if ("getetag".equals(p_name))
            {
                Timestamp l_modified = p_entry.getLastUpdateTimestamp();
                return single(p_entry.getEntryID() + "-" + (l_modified == null ? 0 : l_modified.getTime()));
            }
        }
        else if (SERVER_NS.equals(p_namespace))
        {
            if ("fullpath".equals(p_name))
            {
                return single(p_entry.getName());
            }
            if ("name".equals(p_name))
            {
                return single(displayName(p_entry));
            }
            if ("createdby".equals(p_name))
            {
                return single(p_entry.getCreatedByPrincipalID());
            }
            if ("lastmodifiedby".equals(p_name))
            {
                return single(p_entry.getLastUpdatedByPrincipalID());
            }
            if ("Tags".equals(p_name))
            {
                String[] l_tags = p_entry.getTags();
                if (l_tags == null || l_tags.length == 0)
                {
                    return null;
                }
                for (String l_tag : l_tags)
                {
                    l_values.add(l_tag);
                }
                return l_values;
            }
            if ("documentclass".equals(p_name))
            {
                DocumentClass l_class = p_entry.getDocumentClass();
                return l_class == null ? null : single(l_class.getName());
            }
            if ("xgetcontenttype".equals(p_name))
            {
                return single(p_entry.getFileContentType());
            }
            if ("version".equals(p_name) && p_entry instanceof FileSystemFile)
            {
                return single(BigDecimal.valueOf(((FileSystemFile) p_entry).getFileVersion()));
            }
            if ("latestversion".equals(p_name) && p_entry instanceof FileSystemFile)
            {
                return single(BigDecimal.valueOf(((FileSystemFile) p_entry).getLatestFileVersion()));
            }
        }
        Property l_property = findDeadProperty(p_entry, p_namespace, p_name);
        if (l_property == null)
        {
            return null;
        }
        addPropertyValues(l_property, l_values);
        return l_values.isEmpty() ? null : l_values;
    }

    private static String displayName(FileSystemEntry p_entry)
    {
        String l_name = p_entry.getName();
        return "/".equals(l_name) ? "/" : FileSystemUtil.getBaseName(l_name);
    }

    private static List<Object> single(Object p_value)
    {
        if (p_value == null)
        {
            return null;
        }
        List<Object> l_list = new ArrayList<Object>(1);
        l_list.add(p_value);
        return l_list;
    }

    private Property findDeadProperty(FileSystemEntry p_entry, String p_namespace, String p_name) throws BridelinException
    {
        Property[] l_properties = p_entry.getProperties(false, m_context);
        if (l_properties == null)
        {
            return null;
        }
        for (Property l_property : l_properties)
        {
            if (l_property != null && p_name.equals(l_property.getName())
                && (p_namespace == null ? l_property.getNamespaceName() == null : p_namespace.equals(l_property.getNamespaceName())))
            {
                return l_property;
            }
        }
        return null;
    }

    /** Adds the values of a dead property in their types, as its definition's datatype says. */
    private static void addPropertyValues(Property p_property, List<Object> p_values) throws BridelinException
    {
        if (p_property instanceof LongProperty)
        {
            Long l_value = ((LongProperty) p_property).getLongValue();
            if (l_value != null)
            {
                p_values.add(BigDecimal.valueOf(l_value.longValue()));
            }
            return;
        }
        if (p_property instanceof LongArrayProperty)
        {
            Long[] l_array = ((LongArrayProperty) p_property).getLongValues();
            if (l_array != null)
            {
                for (Long l_value : l_array)
                {
                    if (l_value != null)
                    {
                        p_values.add(BigDecimal.valueOf(l_value.longValue()));
                    }
                }
            }
            return;
        }
        if (p_property instanceof TimestampProperty)
        {
            Timestamp l_value = ((TimestampProperty) p_property).getTimestampValue();
            if (l_value != null)
            {
                p_values.add(l_value);
            }
            return;
        }
        if (p_property instanceof TimestampArrayProperty)
        {
            Timestamp[] l_array = ((TimestampArrayProperty) p_property).getTimestampValues();
            if (l_array != null)
            {
                for (Timestamp l_value : l_array)
                {
                    if (l_value != null)
                    {
                        p_values.add(l_value);
                    }
                }
            }
            return;
        }
        if (p_property instanceof StringArrayProperty || p_property instanceof ShortStringArrayProperty)
        {
            String[] l_array = p_property instanceof StringArrayProperty
                ? ((StringArrayProperty) p_property).getStringValues()
                : ((ShortStringArrayProperty) p_property).getStringValues();
            if (l_array != null)
            {
                for (String l_value : l_array)
                {
                    if (l_value != null)
                    {
                        p_values.add(l_value);
                    }
                }
            }
            return;
        }
        String l_value = p_property.getValue();
        if (l_value == null)
        {
            return;
        }
        int l_datatype = p_property.getPropertyDefinition() == null ? PropertyDefinition.STRING : p_property.getPropertyDefinition().getDatatype();
        if (l_datatype == PropertyDefinition.BIGDECIMAL || l_datatype == PropertyDefinition.BIGDECIMAL_ARRAY)
        {
            for (String l_part : splitArrayValue(l_value, l_datatype == PropertyDefinition.BIGDECIMAL_ARRAY))
            {
                try
                {
                    p_values.add(new BigDecimal(l_part.trim()));
                }
                catch (NumberFormatException l_e)
                {
                    p_values.add(l_part);
                }
            }
        }
        else if (l_datatype == PropertyDefinition.BOOLEAN || l_datatype == PropertyDefinition.BOOLEAN_ARRAY)
        {
            for (String l_part : splitArrayValue(l_value, l_datatype == PropertyDefinition.BOOLEAN_ARRAY))
            {
                p_values.add(Boolean.valueOf(l_part.trim()));
            }
        }
        else
        {
            p_values.add(l_value);
        }
    }

    /** An array property's value text holds its values separated by commas. */
    private static List<String> splitArrayValue(String p_value, boolean p_isArray)
    {
        List<String> l_parts = new ArrayList<String>();
        if (!p_isArray)
        {
            l_parts.add(p_value);
            return l_parts;
        }
        for (String l_part : p_value.split(","))
        {
            if (l_part.trim().length() > 0)
            {
                l_parts.add(l_part);
            }
        }
        return l_parts;
    }

    private static String toText(Object p_value)
    {
        if (p_value == null)
        {
            return "";
        }
        if (p_value instanceof BigDecimal)
        {
            return ((BigDecimal) p_value).toPlainString();
        }
        if (p_value instanceof Timestamp)
        {
            java.text.SimpleDateFormat l_format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            l_format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            return l_format.format((Timestamp) p_value);
        }
        return p_value.toString();
    }

    // ------------------------------------------------------------------ ordering

    private void sort(List<FileSystemEntry> p_entries) throws BridelinException
    {
        final Map<FileSystemEntry, List<List<Object>>> l_keys = new HashMap<FileSystemEntry, List<List<Object>>>();
        for (FileSystemEntry l_entry : p_entries)
        {
            List<List<Object>> l_entryKeys = new ArrayList<List<Object>>();
            for (Order l_order : m_orders)
            {
                l_entryKeys.add(getPropertyValues(l_entry, l_order.m_namespace, l_order.m_name));
            }
            l_keys.put(l_entry, l_entryKeys);
        }
        Collections.sort(p_entries, new Comparator<FileSystemEntry>()
        {
            public int compare(FileSystemEntry p_a, FileSystemEntry p_b)
            {
                List<List<Object>> l_a = l_keys.get(p_a);
                List<List<Object>> l_b = l_keys.get(p_b);
                for (int i = 0; i < m_orders.size(); i++)
                {
                    Order l_order = m_orders.get(i);
                    int l_cmp = compareKeys(l_a.get(i), l_b.get(i), l_order.m_caseless);
                    if (l_cmp != 0)
                    {
                        return l_order.m_descending ? -l_cmp : l_cmp;
                    }
                }
                return p_a.getName().compareTo(p_b.getName());
            }
        });
    }

    /** Orders two property values; an undefined value comes after every defined one. */
    private static int compareKeys(List<Object> p_a, List<Object> p_b, boolean p_caseless)
    {
        if (p_a == null || p_a.isEmpty())
        {
            return (p_b == null || p_b.isEmpty()) ? 0 : 1;
        }
        if (p_b == null || p_b.isEmpty())
        {
            return -1;
        }
        int l_size = Math.min(p_a.size(), p_b.size());
        for (int i = 0; i < l_size; i++)
        {
            int l_cmp = compareValues(p_a.get(i), p_b.get(i), p_caseless);
            if (l_cmp != 0)
            {
                return l_cmp;
            }
        }
        return p_a.size() - p_b.size();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object p_a, Object p_b, boolean p_caseless)
    {
        if (p_a.getClass() == p_b.getClass() && p_a instanceof Comparable && !(p_a instanceof String))
        {
            return ((Comparable) p_a).compareTo(p_b);
        }
        String l_a = toText(p_a);
        String l_b = toText(p_b);
        if (p_caseless)
        {
            int l_cmp = l_a.compareToIgnoreCase(l_b);
            if (l_cmp != 0)
            {
                return l_cmp;
            }
        }
        return l_a.compareTo(l_b);
    }

    // ------------------------------------------------------------------ DOM helpers

    private static String namespaceOf(Node p_node)
    {
        return p_node == null ? null : p_node.getNamespaceURI();
    }

    /** The property name an element stands for, undoing the escaping of element names. */
    private static String propertyName(Element p_element)
    {
        String l_local = p_element.getLocalName() != null ? p_element.getLocalName() : p_element.getNodeName();
        String l_name = Xml.unescapeStringForXmlElementName(l_local);
        return l_name == null ? l_local : l_name;
    }

    private static boolean isElement(Node p_node, String p_namespace, String p_localName)
    {
        return p_node instanceof Element && p_namespace.equals(p_node.getNamespaceURI()) && p_localName.equals(p_node.getLocalName());
    }

    private static List<Element> children(Element p_parent)
    {
        List<Element> l_list = new ArrayList<Element>();
        if (p_parent == null)
        {
            return l_list;
        }
        NodeList l_nodes = p_parent.getChildNodes();
        for (int i = 0; i < l_nodes.getLength(); i++)
        {
            if (l_nodes.item(i) instanceof Element)
            {
                l_list.add((Element) l_nodes.item(i));
            }
        }
        return l_list;
    }

    private static Element firstChild(Element p_parent, String p_namespace, String p_localName)
    {
        for (Element l_child : children(p_parent))
        {
            if (isElement(l_child, p_namespace, p_localName))
            {
                return l_child;
            }
        }
        return null;
    }

    private static Element firstElement(Element p_parent)
    {
        List<Element> l_children = children(p_parent);
        return l_children.isEmpty() ? null : l_children.get(0);
    }

    private static String text(Element p_element)
    {
        return p_element == null ? "" : p_element.getTextContent();
    }
}
