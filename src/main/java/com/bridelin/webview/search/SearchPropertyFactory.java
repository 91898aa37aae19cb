package com.bridelin.webview.search;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.DocumentClassComparator;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.SearchInputException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewBigdecimalUtil;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.main.UiAbilities;
import com.bridelin.webview.util.UsersUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * This class sets out the basic search operators, datatypes and properties
 * for DMS.
 * 
 */
public class SearchPropertyFactory {

	public SearchPropertyFactory() {
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// OPERATORS
	/////////////////////////////////////////////////////////////////////////////////////////
	public static final String OPERATOR_EQ = "EQ";

	public static final String OPERATOR_LT = "LT";

	public static final String OPERATOR_GT = "GT";

	public static final String OPERATOR_CONTAINS = "CONTAINS";

	public static final String OPERATOR_LIKE = "LIKE"; // dav standard for prop
														// name

	public static final String OPERATOR_LIKEWILDCARD = "LIKEWD"; // fake facade
																	// operator

	public static final String OPERATOR_NAME_OR_CONTENT_CONTAINS = "NAME_CONTENT_CONTAINS"; // fake
																							// facade
																							// operator

	public static final String OPERATOR_COMMENT_CONTAINS = "COMMENTCONTAINS";

	public static final String OPERATOR_DEFINED = "DEFINEDOP";

	public static final String OPERATOR_UNDEFINED = "UNDEFINEDOP";

	// support for multi select props
	public static final String OPERATOR_ANY_EQ = "ANYEQ";

	public static final String OPERATOR_SOME_LIKE = "SOMELIKE";

	public static final String OPERATOR_ANY_LT = "ANYLT";

	public static final String OPERATOR_ANY_GT = "ANYGT";

	// tags
	public static final String OPERATOR_TAG_MATCH = "TAGMATCH";

	// relative dates
	public static final String OPERATOR_DATE_WITHIN = "DATEWITHIN";

	public static final String OPERATOR_ANY_DATE_WITHIN = "ANYDATEWITHIN";

	// special operators for collections
	public static final String OPERATOR_IS_COLLECTION = "ISCOLLECTION";

	public static final String OPERATOR_IS_NOT_COLLECTION = "ISNOTCOLLECTION";

	// used to specify what to use as a property list for the search property
	// array
	public static final String XY_STANDARD_PROPERTIES = "XY_STANDARD_PROPERTIES";

	public static final String XY_ALL_PROPERTIES = "XY_ALL_PROPERTIES";

	/////////////////////////////////////////////////////////////////////////////////////////
	// DATA TYPES
	/////////////////////////////////////////////////////////////////////////////////////////
	// the facade doesnt care except that it recognizes the user datatype
	// and doesnt do anything weird with it unlike user entered string data
	public static final int DATATYPE_USER = 1000;

	/////////////////////////////////////////////////////////////////////////////////////////
	// PROPERTIES
	/////////////////////////////////////////////////////////////////////////////////////////

	public static final String DOCUMENT_CLASS_PROPERTY_NAME = "documentclass";

	private static final String NAVIGATION_EXPANSION = "NavigationExpansion";

	/**
	 * Stores the name of the file info property.
	 */
	public static String FILE_INFO_EXPANSION = "FileInfoExpansion";

	/**
	 * Stores the name of the directory info property.
	 */
	public static String DIRECTORY_INFO_EXPANSION = "DirectoryInfoExpansion";

	public static final String LAST_SEARCH_PROPERTY_NAME = "LastSearch";

	public static final String BOOKMARKED_SEARCHES = "SavedSearches";

	/**
	 * This method generats SearchProperty's for standard (DAV) properties in
	 * DMS, custom properties are handled elsewhere.
	 * 
	 * @param p_id
	 *            The id of the search property
	 * @param p_namespace
	 *            Property namespace
	 * @param p_name
	 *            Property name
	 * @param p_uiAbilities
	 *            Permissions for the user in question *
	 * @param p_msgBun
	 *            MessageBundle for translations *
	 * @param p_vServer
	 *            The virtualserver in question *
	 * @param p_context
	 *            The context in question
	 */
	public static SearchProperty getStandardSearchPropertyForName(int p_id, String p_namespace, String p_name,
			UiAbilities p_uiAbilities, MessageBundle p_msgBun, VirtualServer p_vServer, Context p_context)
			throws BridelinException {
		// creates a search property based on the given property's name and
		// namespace. Any name/namespace combination left out here has not yet
		// been supported.
		if (p_name.equals("displayname") && "D".equals(p_namespace))
			return new SearchProperty(p_id, "D", "displayname",
					new String[] { SearchPropertyFactory.OPERATOR_LIKEWILDCARD, SearchPropertyFactory.OPERATOR_LIKE },
					PropertyDefinition.STRING, p_msgBun.getString("XM_COLUMN_NAME"),
					p_msgBun.getString("SEARCH_LABEL_FILENAME"));
		else if (p_name.equals("getlastmodified") && "D".equals(p_namespace))
			return new SearchProperty(p_id, "D", "getlastmodified",
					new String[] { SearchPropertyFactory.OPERATOR_EQ, SearchPropertyFactory.OPERATOR_LT,
							SearchPropertyFactory.OPERATOR_GT, SearchPropertyFactory.OPERATOR_DATE_WITHIN },
					PropertyDefinition.TIMESTAMP, p_msgBun.getString("LAST_MODIFIED"),
					p_msgBun.getString("LAST_MODIFIED_INPUT"));
		else if (p_name.equals("creationdate") && "D".equals(p_namespace))
			return new SearchProperty(p_id, "D", "creationdate",
					new String[] { SearchPropertyFactory.OPERATOR_EQ, SearchPropertyFactory.OPERATOR_LT,
							SearchPropertyFactory.OPERATOR_GT, SearchPropertyFactory.OPERATOR_DATE_WITHIN },
					PropertyDefinition.TIMESTAMP, p_msgBun.getString("CREATION_DATE"),
					p_msgBun.getString("CREATION_DATE_INPUT"));
		else if (p_name.equals("getcontentlength") && "D".equals(p_namespace))
			return new SearchProperty(p_id, "D", "getcontentlength",
					new String[] { SearchPropertyFactory.OPERATOR_EQ, SearchPropertyFactory.OPERATOR_LT,
							SearchPropertyFactory.OPERATOR_GT },
					PropertyDefinition.LONG, p_msgBun.getString("FILE_SIZE"),
					p_msgBun.getString("FILE_SIZE_INPUT"));
		else if (p_name.equals("createdby") && "X".equals(p_namespace))
			return new SearchProperty(p_id, "X", "createdby",
					new String[] { SearchPropertyFactory.OPERATOR_EQ }, SearchPropertyFactory.DATATYPE_USER,
					p_msgBun.getString("CREATED_BY"), p_msgBun.getString("XM_SEARCH_CREATED_BY_INPUT"));
		else if (p_name.equals("lastmodifiedby") && "X".equals(p_namespace))
			return new SearchProperty(p_id, "X", "lastmodifiedby",
					new String[] { SearchPropertyFactory.OPERATOR_EQ }, SearchPropertyFactory.DATATYPE_USER,
					p_msgBun.getString("LAST_MODIFIED_BY"), p_msgBun.getString("XM_SEARCH_LAST_MODIFIED_BY_INPUT"));
		else if (p_name.equals("owner") && "D".equals(p_namespace))
			return new SearchProperty(p_id, "D", "owner", new String[] { SearchPropertyFactory.OPERATOR_EQ },
					SearchPropertyFactory.DATATYPE_USER, p_msgBun.getString("OWNER"), p_msgBun.getString("OWNER"));
		else if (p_name.equals("Tags") && "X".equals(p_namespace))
			return new SearchProperty(p_id, "X", "Tags",
					new String[] { SearchPropertyFactory.OPERATOR_TAG_MATCH }, PropertyDefinition.STRING,
					p_msgBun.getString("XM_COLUMN_TAGS"), p_msgBun.getString("XM_SEARCH_TAGS_INPUT"));
		else if (p_name.equals(DOCUMENT_CLASS_PROPERTY_NAME) && "X".equals(p_namespace)) {
			if (p_uiAbilities.canViewDocClasses()) {
				DocumentClass[] l_docClasses = new DocumentClass[0];
				l_docClasses = ClassificationManager.getAllDocumentClasses(p_vServer, p_context);

				// Document classes are ordered by DocumentClassComparator with "DESCENDING" before
				// they become the list of choices.
				Arrays.sort(l_docClasses, new DocumentClassComparator("DESCENDING"));

				List<SearchProperty.DisplayedValue> l_allowedValuesList = new ArrayList<SearchProperty.DisplayedValue>();
				for (DocumentClass l_docClass : l_docClasses) {
					String l_value = l_docClass.getName();
					String l_displayValue = l_value;
					// TODO is having to translate like this whats supposed to
					// happen? to me it seems like we'd keep XY_ on it, hmmm
					if (l_value != null && l_value.startsWith("XY_"))
						l_displayValue = p_msgBun.getString(l_displayValue);
					l_allowedValuesList.add(new SearchProperty.DisplayedValue(l_displayValue, l_value));
				}
				SearchProperty l_prop = new SearchProperty(p_id, "X",
						DOCUMENT_CLASS_PROPERTY_NAME, new String[] { OPERATOR_EQ, OPERATOR_DEFINED },
						PropertyDefinition.STRING, p_msgBun.getString("DOCUMENT_CLASS"),
						p_msgBun.getString("DOCUMENT_CLASS"));
				l_prop.setAllowedValues(l_allowedValuesList
						.toArray(new SearchProperty.DisplayedValue[l_allowedValuesList.size()]));
				return l_prop;
			}
		}
		// Null is returned both for pairs that aren't supported and for the document class when
		// the user can't view classes. Callers must handle null.
		return null;
	}

	public static SearchProperty getClassificationSearchProperty(int p_id, PropertyDefinition p_propDef,
			MessageBundle p_msgBun, Context p_context) throws BridelinException {
		// The bundle entry for the property name is used as the label if one exists. Otherwise the
		// raw name is shown.
		String displayName = p_msgBun.containsKey(p_propDef.getPropertyName()) ? p_msgBun.getString(p_propDef
				.getPropertyName()) : p_propDef.getPropertyName();
		return getSearchProperty(p_id, p_propDef, "C", displayName, p_context, p_msgBun);
	}

	/**
	 * Generates a search property for a given operator that also qualifies as a
	 * property across the board
	 * 
	 * @param p_op
	 *            the operator string corresponding to operator to get a
	 *            searchProperty for
	 * @param p_msgBun
	 *            The MessageBundle with all the correctly translated labels *
	 * @return the searchProperty for the operator
	 */
	public static SearchProperty getStandardSearchPropertyForOperator(int p_id, String p_op, MessageBundle p_msgBun) {
		if (OPERATOR_CONTAINS.equals(p_op)) {
			// These properties have no namespace or name, and the operator alone defines the
			// search.
			return new SearchProperty(p_id, "", "", // namespace + propertyname
					new String[] { OPERATOR_CONTAINS }, PropertyDefinition.STRING,
					p_msgBun.getString("XM_SEARCH_CONTENT_CONTAINS"),
					p_msgBun.getString("XM_SEARCH_CONTENT_CONTAINS_INPUT"));
		} else if (OPERATOR_COMMENT_CONTAINS.equals(p_op)) {
			return new SearchProperty(p_id, "", "", // namespace + propertyname
					new String[] { OPERATOR_COMMENT_CONTAINS }, PropertyDefinition.STRING,
					p_msgBun.getString("COMMENT_CONTAINS"), p_msgBun.getString("COMMENT_CONTAINS_INPUT"));
		} else if (OPERATOR_NAME_OR_CONTENT_CONTAINS.equals(p_op)) {
			return new SearchProperty(p_id, "", "", // namespace + propertyname
					new String[] { OPERATOR_NAME_OR_CONTENT_CONTAINS }, PropertyDefinition.STRING,
					p_msgBun.getString("XM_SEARCH_NAME_OR_CONTENT_CONTAINS"),
					p_msgBun.getString("XM_SEARCH_NAME_OR_CONTENT_CONTAINS_INPUT"));
		}
		// anything else, we cant support it
		else
			return null;
	}

	/**
	 * This generates a collection of searching properties based on the given
	 * document class. This method will use the ClassificationManager to see if
	 * this class really exists or not.<BR>
	 * <BR>
	 * Additionally, it fills out the list of standards properties that can be
	 * searched upon.
	 * 
	 * @param p_docClassName
	 *            The name of the document class to generate search parameters
	 *            for, or XY_STANDARD_PROPERTIES / XY_ALL_PROPERTIES.
	 * @param p_uiAbilities
	 *            Permissions for the user in question *
	 * @param p_msgBun
	 *            MessageBundle for translations *
	 * @param p_vserver
	 *            The virtual server in question *
	 * @param p_context
	 *            The context in question
	 * @return an array of supported Properties for a search operation
	 */
	public static SearchProperty[] getSearchProperties(String p_docClassName, UiAbilities p_uiAbilities,
			MessageBundle p_msgBun, VirtualServer p_vserver, Context p_context) throws BridelinException {
		final boolean l_isStandard = (XY_STANDARD_PROPERTIES.equals(p_docClassName));
		final boolean l_isAll = (XY_ALL_PROPERTIES.equals(p_docClassName));

		// collection used to assemble the properties; a sorted set when all
		// properties are requested, a list otherwise
		Collection<SearchProperty> l_list;
		// When all properties are requested a TreeSet is used, so the result order and duplicate
		// removal come from SearchProperty's own ordering, not from the ids handed out by index.
		// The list keeps insertion order and keeps duplicates.
		if (!l_isAll)
			l_list = new ArrayList<SearchProperty>();
		else
			l_list = new TreeSet<SearchProperty>();

		int index = 0;
		// if were looking for all properties, we're also going to look at basic
		// stuff
		if (l_isStandard || l_isAll) {
			// The order of these calls fixes both the ids (0, 1, 2, ...) and, for the standard
			// list, the order the properties are shown in. Each call here is expected to return
			// non-null, because every name/namespace pair used has a branch in
			// getStandardSearchPropertyForName.
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "D",
					"displayname", p_uiAbilities, p_msgBun, p_vserver, p_context));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "D", "creationdate",
					p_uiAbilities, p_msgBun, p_vserver, p_context));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "D",
					"getcontentlength", p_uiAbilities, p_msgBun, p_vserver, p_context));

			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForOperator(index++,
					SearchPropertyFactory.OPERATOR_CONTAINS, p_msgBun));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForOperator(index++,
					SearchPropertyFactory.OPERATOR_COMMENT_CONTAINS, p_msgBun));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForOperator(index++,
					SearchPropertyFactory.OPERATOR_NAME_OR_CONTENT_CONTAINS, p_msgBun));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "X",
					"Tags", p_uiAbilities, p_msgBun, p_vserver, p_context));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "D",
					"getlastmodified", p_uiAbilities, p_msgBun, p_vserver, p_context));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "X",
					"createdby", p_uiAbilities, p_msgBun, p_vserver, p_context));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "X",
					"lastmodifiedby", p_uiAbilities, p_msgBun, p_vserver, p_context));
			l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "D", "owner",
					p_uiAbilities, p_msgBun, p_vserver, p_context));

			// getStandardSearchPropertyForName returns null for the document class when the user
			// can't view document classes, so this guard keeps null out of the collection. A
			// TreeSet would throw on a null element.
			if (p_uiAbilities.canViewDocClasses())
				l_list.add(SearchPropertyFactory.getStandardSearchPropertyForName(index++, "X",
						DOCUMENT_CLASS_PROPERTY_NAME, p_uiAbilities, p_msgBun, p_vserver, p_context));

		}
		// not asking just for standard properties means you need privs to see
		// the stuff
		if (!l_isStandard && p_uiAbilities.canViewDocClasses()) {
			DocumentClass[] l_docClasses = new DocumentClass[0];

			// For any other class name, a name that isn't found leaves the array empty, so only
			// the standard properties (if any) are returned, not an error.
			if (l_isAll)
				l_docClasses = ClassificationManager.getAllDocumentClasses(p_vserver, p_context);
			else {
				DocumentClass l_docClass = ClassificationManager.findDocumentClass(p_docClassName, p_vserver, p_context);
				if (l_docClass != null)
					l_docClasses = new DocumentClass[] { l_docClass };
			}
			for (DocumentClass l_docClass : l_docClasses) {
				DocumentClassProperty[] l_docclass_props = l_docClass.getDocumentClassProperties();
				if (l_docclass_props != null) {
					for (DocumentClassProperty l_docprop : l_docclass_props) {
						// index is incremented before the duplicate check, so a property that gets
						// skipped still uses up an id and the ids can have gaps. For example, ids
						// 11 and 12 used by skipped duplicates leave the next kept property at 13.
						SearchProperty l_prop = getClassificationSearchProperty(index++,
								l_docprop.getDefinition(p_context), p_msgBun, p_context);

						// bridges the gap between classifications and
						// propertydefs
						if (l_isAll) {
							// Only the all-properties case removes duplicates, because several
							// document classes can share one property definition. A single class
							// gives its properties as they are.
							if (!l_list.contains(l_prop))
								l_list.add(l_prop);
						} else
							l_list.add(l_prop);
					}
				}
			}
		}
		if (l_isAll) {
			// in the case of looking for custom properties, we will iterate
			// over property defs and exclude any propertydefs that we know are
			// not custom.
			PropertyDefinition[] l_defs = PropertyDefinitionManager.searchForPropertyDefinitions("%",
					"http://www.bridelin.com/namespaces/custom/", true, true, p_context);

			// This filter is the same one customPropertiesExist uses. Changing isSystemProperty
			// changes both what is offered here and whether custom properties are reported at all.
			for (PropertyDefinition l_def : l_defs) {
				if (!isSystemProperty(l_def.getPropertyName())) {
					SearchProperty l_prop = getGenericSearchProperty(index++, l_def, p_vserver,
							p_msgBun.getFormattedString("XM_LABEL_CUSTOM_PROP", l_def.getPropertyName()), p_context,
							p_msgBun);
					// skip properties already added
					if (!l_list.contains(l_prop))
						l_list.add(l_prop);
				}
			}
		}

		// have to convert into real array for methods
		return l_list.toArray(new SearchProperty[l_list.size()]);
	}

	/**
	 * Returns true as soon as one property definition in the custom namespace isn't on the system
	 * list.
	 */
	public static boolean customPropertiesExist(Context p_context) throws BridelinException {
		// go through the list of propdefs, if all are system stuff then we say
		// false
		PropertyDefinition[] l_defs = PropertyDefinitionManager.searchForPropertyDefinitions("%",
				"http://www.bridelin.com/namespaces/custom/", true, true, p_context);

		for (PropertyDefinition l_def : l_defs) {
			if (!isSystemProperty(l_def.getPropertyName())) {
				return true;
			}
		}

		return false;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// STRING TO OPERATOR CONVERSIONS
	/////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return A String representing the DAV: or BRIDELIN: namespace prefixed
	 *         operator
	 * @param p_op
	 *            One of the above constants starting with OPERATOR_*
	 */
	public static String lookupOperator(String p_op) {
		// p_op must not be null, because it is dereferenced here. An operator this method doesn't
		// know maps to an empty string, not an exception.
		if (p_op.equals(OPERATOR_EQ)) {
			return "D:eq";
		} else if (p_op.equals(OPERATOR_LT)) {
			return "D:lt";
		} else if (p_op.equals(OPERATOR_GT)) {
			return "D:gt";
		} else if (p_op.equals(OPERATOR_CONTAINS)) {
			return "D:contains";
		} else if (p_op.equals(OPERATOR_LIKE)) {
			return "D:like";
		} else if (p_op.equals(OPERATOR_LIKEWILDCARD)) {
			// same as LIKE
			return "D:like";
		} else if (p_op.equals(OPERATOR_COMMENT_CONTAINS)) {
			return "X:comment-contains";
		} else if (p_op.equals(OPERATOR_DEFINED) || p_op.equals(OPERATOR_UNDEFINED)) {
			// DEFINED and UNDEFINED share one query operator. Which of the two was meant is
			// recovered only through lookupNot, so callers need both lookups.
			return "D:is-defined";
		} else if (p_op.equals(OPERATOR_ANY_EQ)) {
			return "X:some-eq";
		} else if (p_op.equals(OPERATOR_ANY_LT)) {
			return "X:some-lt";
		} else if (p_op.equals(OPERATOR_ANY_GT)) {
			return "X:some-gt";
		} else if (p_op.equals(OPERATOR_SOME_LIKE)) {
			return "X:some-like";
		} else if (p_op.equals(OPERATOR_TAG_MATCH)) {
			// A tag match is sent as a some-eq comparison on the multi-valued tag property.
			return "X:some-eq";
		} else if (p_op.equals(OPERATOR_DATE_WITHIN)) {
			return "X:relative-date";
		} else if (p_op.equals(OPERATOR_ANY_DATE_WITHIN)) {
			return "X:some-relative-date";
		} else {
			return "";
		}
	}

	/**
	 * We need to know if an operator is negated. Real operators on the facade
	 * are just is-defined.
	 */
	public static boolean lookupNot(String p_op) {
		// UNDEFINED is the only operator that is negated.
		if (p_op.equals(OPERATOR_UNDEFINED)) {
			return true;
		}
		return false;
	}

	/**
	 * @param p_op
	 *            The operator to lookup a wildcard for
	 * @return A percentage for the wildcard LIKE operators, an empty string
	 *         otherwise
	 * 
	 */
	public static String lookupWildcard(String p_op) {
		// Null or any other operator gives an empty string, so the result can always be appended
		// without a check.
		if (SearchPropertyFactory.OPERATOR_LIKEWILDCARD.equals(p_op) || SearchPropertyFactory.OPERATOR_SOME_LIKE.equals(p_op))
			return "%";
		// nothing else has a wildcard
		else
			return "";
	}

	/**
	 * @return An attribute that is to be included in the property definition
	 *         tag, or null if none is needed.
	 * @param p_namespace
	 *            namespace of the property in question *
	 * @param p_name
	 *            name of the property in question *
	 * @param p_op
	 *            The associated operator, some cases such as date-within
	 *            requires information apart from dates so this is necessary
	 * @param p_datatype
	 *            Used to determine whether a case insensitive search is
	 *            requested
	 * @param p_extra1
	 *            This is the units that the client passes to us, right now this
	 *            is used for relative date searches
	 */
	public static String lookupAttribute(String p_namespace, String p_name, String p_op, int p_datatype, String p_extra1) {
		// The case-insensitive attribute wins over the unit attribute. The returned text starts
		// with a space so it can be appended directly inside a tag. Null means no attribute should
		// be written.
		if (("D".equals(p_namespace) && "displayname".equals(p_name)) || p_datatype == DATATYPE_USER)
			// facade doesnt know how to case insensitive search, so we need to
			// add an attribute over here to tell it to do it
			return " casesensitive=\"0\"";
		else if (OPERATOR_DATE_WITHIN.equals(p_op) || OPERATOR_ANY_DATE_WITHIN.equals(p_op))
			return " unit=\"" + escapeXmlAttribute(p_extra1) + "\"";
		// nothing special for any operator atm
		else
			return null;

	}

	private static String escapeXmlAttribute(String p_value) {
		// A null unit becomes the text "null" here instead of throwing. Example: a<"b becomes
		// a&lt;&quot;b.
		String l_value = String.valueOf(p_value);
		StringBuilder l_sb = new StringBuilder(l_value.length());
		for (int i = 0; i < l_value.length(); i++) {
			char l_c = l_value.charAt(i);
			switch (l_c) {
			case '&': l_sb.append("&amp;"); break;
			case '<': l_sb.append("&lt;"); break;
			case '>': l_sb.append("&gt;"); break;
			case '"': l_sb.append("&quot;"); break;
			case '\'': l_sb.append("&apos;"); break;
			default: l_sb.append(l_c);
			}
		}
		return l_sb.toString();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// MISC HELPER METHODS
	/////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Generates a message for the user regarding the validity of the value to
	 * be passed to the property and operator.
	 * 
	 * @exception SearchInputException
	 *                Thrown with the proper messageId set depending on the
	 *                exception. <BR>
	 *                List of messageId's:
	 *                <LI>DATE_NOT_VALID
	 *                <LI>NUMBER_NOT_VALID
	 *                <LI>USER_DOES_NOT_EXIST_SEARCH
	 *                <LI>NEGATIVE_NUMBER_NOT_ALLOWED_FILE_SIZE_SEARCH
	 */
	public static String formatValue(String p_namespace, String p_name, int p_datatype, String p_op, String p_value,
			DateFormat p_dateFormat, Context p_context) throws SearchInputException, BridelinException {
		// date type
		if (p_datatype == PropertyDefinition.TIMESTAMP) {
			// catches attempts of relative dates while specifying a date
			if (OPERATOR_DATE_WITHIN.equals(p_op) || OPERATOR_ANY_DATE_WITHIN.equals(p_op)) {
				// verify for the presence of a non negative number in the value
				// field
				try {
					// valueOf will complain for us
					if (Long.valueOf(p_value) < 0)
						throw new SearchInputException("SearchPropertyFactory:341", "NUMBER_NOT_VALID",
								new String[] { p_value });
					// the relative amount is passed on unchanged
					return p_value;
				} catch (NumberFormatException l_ne) {
					// A NumberFormatException from Long.valueOf ends up here. The negative-number
					// exception is not a NumberFormatException, so it passes through this catch
					// unchanged.
					throw new SearchInputException("SearchPropertyFactory:341", "NUMBER_NOT_VALID",
							new String[] { p_value });
				}
			} else {
				try {
					// GT on a date uses the "Next" parser, except in namespace "P". LT, EQ and GT
					// in namespace "P" use the plain parser. Both results are sent on as ISO 8601
					// text.
					if (OPERATOR_GT.equals(p_op) && !"P".equals(p_namespace))
						return ServletUtil.formatDateToISO8601(FileManagerUtil.parseCalendarInputStringNext(p_value,
								p_dateFormat));
					else
						return ServletUtil.formatDateToISO8601(FileManagerUtil.parseCalendarInputString(p_value,
								p_dateFormat));
				} catch (Exception l_e) {
					throw new SearchInputException("SearchPropertyFactory:281", "DATE_NOT_VALID",
							new String[] { p_value });
				}
			}
		} else if (p_datatype == PropertyDefinition.LONG) {
			// int types require the value to be a number; negatives are
			// rejected only for the file size
			try {
				// The value has to fit in a long, so "99999999999999999999" gives NUMBER_NOT_VALID
				// even though it is made of digits. Negatives are allowed for every int property
				// except the content length.
				long l_value = Long.valueOf(p_value);
				if (("getcontentlength".equals(p_name) && "D".equals(p_namespace)) && (l_value < 0))
					throw new SearchInputException("SearchPropertyFactory:288",
							"NEGATIVE_NUMBER_NOT_ALLOWED_FILE_SIZE_SEARCH", new String[] { p_value });
				return p_value;
			} catch (NumberFormatException l_ne) {
				throw new SearchInputException("SearchPropertyFactory:641", "NUMBER_NOT_VALID", new String[] { p_value });
			}
		} else if (p_datatype == PropertyDefinition.BIGDECIMAL) {
			// decimal types
			try {
				// The parse only checks the text. The original string is returned, so forms
				// BigDecimal accepts, such as "1E3" or "-0.50", are sent on as typed.
				new BigDecimal(p_value);
				return p_value;
			} catch (NumberFormatException l_ne) {
				throw new SearchInputException("SearchPropertyFactory:361", "NUMBER_NOT_VALID", new String[] { p_value });
			}
		}
		// the user type is not a datatype expressible to the user, but rather a
		// datatype we invented up to handle certain cases such as created by
		else if (p_datatype == DATATYPE_USER) {
			// look up the principal id for the entered user
			List<String> l_values = UsersUtil.getPrincipalIds(p_value);
			// we just need 1, we will ignore second if there is a second
			if (l_values == null || l_values.isEmpty() || l_values.get(0) == null)

			{
				throw new SearchInputException("SearchPropertyFactory:297", "USER_DOES_NOT_EXIST_SEARCH",
						new String[] { p_value });
			}
			return l_values.get(0);
		}
		// strings, doesnt matter what
		else {
			// display names need to be escaped for the like syntax
			if ("D".equals(p_namespace) && "displayname".equals(p_name)) {
				// Only the display name goes through LIKE escaping, because its operators become
				// D:like. Any trailing "%" is added afterwards from lookupWildcard, so it is not
				// escaped.
				return WebuiUtil.escapeDaslLikeString(p_value);
			}

			return p_value;
		}
	}

	// special method to validate value for contains
	public static void validateValueForOperatorContains(String p_value) throws SearchInputException, BridelinException {
		// if indexing is unconfigured, you shant be allowed to perform any
		// contains
		String l_param = Parameters.getGlobalParameter(Parameters.INDEX_LOCATION).getValue();
		// A missing value and an empty value both mean the index is not configured, and then every
		// contains search is refused before the value is looked at.
		boolean l_indexConfigured = !(l_param == null) && !(l_param.equals(""));

		if (!l_indexConfigured)
			throw new SearchInputException("SearchPropertyFactory:379", "XM_ERROR_ADVSEARCH_NO_INDEX");

		// null is accepted
		if (p_value != null && (p_value.startsWith("*") || p_value.startsWith("?"))) {
			// content searches may not start with a wildcard
			throw new SearchInputException("SearchPropertyFactory:320", "CONTENT_SEARCH_CANT_START_WITH_WILDCARD");
		}
	}

	/**
	 * @return whether or not an operator requires a value
	 */
	public static boolean doesOperatorNeedValue(String p_op) {
		// These four operators test only for presence or for the resource kind, so no value field
		// is needed. Every other operator, and null, needs one.
		return !(OPERATOR_DEFINED.equals(p_op) ||
				OPERATOR_UNDEFINED.equals(p_op) || OPERATOR_IS_COLLECTION.equals(p_op) || OPERATOR_IS_NOT_COLLECTION
					.equals(p_op));
	}

	/**
	 * decides if the property in question is a system property. the definition
	 * of system property here is a weak one, however a highly useful one.
	 * Basically they cant be custom properties, they are used from some other
	 * part of the application.
	 * 
	 * @param p_propName
	 *            The property that is to be tested
	 */
	protected static boolean isSystemProperty(String p_propName) {
		// Matching is exact and case-sensitive. A property whose name differs only in case counts
		// as custom.
		final String[] l_systemProperties = new String[] { FILE_INFO_EXPANSION, DIRECTORY_INFO_EXPANSION,
				"SortPropertyName", "SortPropertyNamespace", "SortOrder",
				"Sort", "SortOnOtherProperty",
				// old stuff
				NAVIGATION_EXPANSION,
				// other old stuff
				BOOKMARKED_SEARCHES,
				LAST_SEARCH_PROPERTY_NAME, "XY_USER_PREFERENCE_UPLOAD",
				"XY_TITLE", "XY_TITLE_RENAME",
				"UserSelectedColumns", "RM_TASK_SORT_PROP",
				"FINAL_DISP_TASK_SORT_PROP", "FINAL_DISP_TASK_VIEW_PROP",
				"UserMenuButtons", "XY_USER_EMAIL_AUTO_COMPLETE", "RecordsEmailServer",
				"RecordsEmailPassword", "RecordsEmailFolder", "RecordsEmailDelete", };

		// while there's still things to check, check it
		for (String l_sysProp : l_systemProperties) {
			if (l_sysProp.equals(p_propName))
				return true;
		}
		// made it this far, its gotta be a custom property
		return false;

	}

	protected static SearchProperty getGenericSearchProperty(int p_id, PropertyDefinition p_propDef,
			VirtualServer p_vs, String p_displayName, Context p_context, MessageBundle p_msgBun) throws BridelinException {
		// If no namespace matches, the prefix stays null and is passed on as null.
		String l_namespace = null, l_propNamespace = p_propDef.getPropertyNamespaceName();

		if ("DAV:".equals(l_propNamespace))
			l_namespace = "D";
		else if ("http://www.bridelin.com/namespaces/custom/".equals(l_propNamespace))
			l_namespace = "S";
		else if ("http://www.bridelin.com/namespaces/StorageServer".equals(l_propNamespace))
			l_namespace = "X";
		// Only if it isn't any of the above, does it have a chance of being in
		// a document class.
		else {
			// check whether the prop def lives in the document class namespace
			String l_classyNamespace = ClassificationManager.getDocumentClassPropertyNamespace(p_vs);
			// A null document-class namespace never matches, so such properties keep a null
			// prefix.
			if (l_classyNamespace != null && l_classyNamespace.equals(l_propNamespace))
				l_namespace = "C";
		}
		return getSearchProperty(p_id, p_propDef, l_namespace, p_displayName, p_context, p_msgBun);
	}

	protected static SearchProperty getSearchProperty(int p_id, PropertyDefinition p_propDef, String p_namespace,
			String p_displayName, Context p_context, MessageBundle p_msgBun) throws BridelinException {
		SearchProperty l_ret_prop;
		int l_dataType, l_searchdatatype;
		PropertyDefinitionValidator2 l_validate;
		List<String> l_oplist;
		boolean l_bAllowContains;

		l_dataType = p_propDef.getDatatype();
		l_validate = p_propDef.getPropertyDefinitionValidator2();
		// With no validator every property allows like searches. With a validator, its
		// allowLikeSearch decides, and that only affects the string and multi-valued string cases
		// below.
		l_bAllowContains = (l_validate == null) || l_validate.allowLikeSearch();

		l_oplist = new ArrayList<String>();

		// Types that aren't handled below keep string search semantics and get only the defined
		// and undefined operators.
		l_searchdatatype = PropertyDefinition.STRING;
		if (l_dataType == PropertyDefinition.BOOLEAN) {
			// boolean only let's the user check if it is yes or no
			l_oplist.add(OPERATOR_EQ);
			// add special datatype for checking
			l_searchdatatype = PropertyDefinition.BOOLEAN;
		} else if (l_dataType == PropertyDefinition.LONG || l_dataType == PropertyDefinition.BIGDECIMAL) {
			// these types can be greater/less/equal to
			l_searchdatatype = l_dataType; // right datatype for this
			l_oplist.add(OPERATOR_EQ);
			l_oplist.add(OPERATOR_GT);
			l_oplist.add(OPERATOR_LT);
		} else if (l_dataType == PropertyDefinition.SHORT_STRING || l_dataType == PropertyDefinition.STRING) {
			l_oplist.add(OPERATOR_EQ);
			// allow wildcards if allowed
			if (l_bAllowContains)
				l_oplist.add(OPERATOR_LIKEWILDCARD);
		} else // date type
		if (l_dataType == PropertyDefinition.TIMESTAMP) {
			l_searchdatatype = PropertyDefinition.TIMESTAMP;
			l_oplist.add(OPERATOR_EQ);
			l_oplist.add(OPERATOR_LT);
			l_oplist.add(OPERATOR_GT);
			l_oplist.add(OPERATOR_DATE_WITHIN);
		} else if (l_dataType == PropertyDefinition.SHORT_STRING_ARRAY || l_dataType == PropertyDefinition.STRING_ARRAY) {
			l_oplist.add(OPERATOR_ANY_EQ);
			if (l_bAllowContains) {
				l_oplist.add(OPERATOR_SOME_LIKE);
			}
			l_searchdatatype = PropertyDefinition.STRING;
		} else if (l_dataType == PropertyDefinition.TIMESTAMP_ARRAY || l_dataType == PropertyDefinition.LONG_ARRAY || l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY) {
			l_oplist.add(OPERATOR_ANY_EQ);
			l_oplist.add(OPERATOR_ANY_GT);
			l_oplist.add(OPERATOR_ANY_LT);
			// these can be compared like their single prop counterparts
			if (l_dataType == PropertyDefinition.TIMESTAMP_ARRAY) {
				l_searchdatatype = PropertyDefinition.TIMESTAMP;
				l_oplist.add(OPERATOR_ANY_DATE_WITHIN);
			} else if (l_dataType == PropertyDefinition.LONG_ARRAY) {
				l_searchdatatype = PropertyDefinition.LONG;
			} else {
				l_searchdatatype = PropertyDefinition.BIGDECIMAL;
			}
		}
		// these can be null; booleans are left out
		if (l_dataType != PropertyDefinition.BOOLEAN) {
			l_oplist.add(OPERATOR_DEFINED);
			l_oplist.add(OPERATOR_UNDEFINED);
		}

		String[] l_op_array = new String[0];
		l_op_array = l_oplist.toArray(l_op_array);
		l_ret_prop = new SearchProperty(p_id, p_namespace, p_propDef.getPropertyName(), l_op_array, l_searchdatatype,
				p_displayName, p_displayName);

		// if validation needs to happen, do it
		if (l_validate != null) {
			// When there is a validator, setAllowedValues and setSelectedValue are always called,
			// even with null, so the property's earlier values are replaced.
			SearchProperty.DisplayedValue[] l_choices = null;
			String l_default = null;

			// if choices is not null do the conversion to displayedvalues
			{
				Object[] l_rawChoices = l_validate.getValueChoices();
				if (l_rawChoices != null) {
					l_choices = new SearchProperty.DisplayedValue[l_rawChoices.length];
					for (int i = 0; i < l_rawChoices.length; i++) {
						// For types other than boolean and decimal the display text stays null,
						// and only the raw value is kept.
						String l_value = String.valueOf(l_rawChoices[i]), l_display = null;
						if (l_dataType == PropertyDefinition.BOOLEAN)
							l_display = "true".equals(l_value) ? p_msgBun.getString("YES") : p_msgBun.getString("NO");
						else if (l_dataType == PropertyDefinition.BIGDECIMAL || l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
							l_display = WebviewBigdecimalUtil.localize((BigDecimal) l_rawChoices[i], p_msgBun
									.getLocale());
						l_choices[i] = new SearchProperty.DisplayedValue(l_display, l_value);
					}
					// The choices are sorted by DisplayedValue's natural order, not by the
					// validator's order.
					Arrays.sort(l_choices);
				}
			}

			// if there is a default value set it, do a little with translation
			{
				// The default is stored as its display form (a translated yes/no or a localized
				// number), while the choices keep the raw value next to the display text.
				Object l_rawDefault = l_validate.getDefaultValue();
				if (l_rawDefault != null) {
					if (l_dataType == PropertyDefinition.BOOLEAN)
						l_default = "true".equals(String.valueOf(l_rawDefault)) ? p_msgBun.getString("YES") : p_msgBun.getString("NO");
					else if (l_dataType == PropertyDefinition.BIGDECIMAL || l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
						l_default = WebviewBigdecimalUtil.localize((BigDecimal) l_rawDefault, p_msgBun.getLocale());
					else
						l_default = String.valueOf(l_rawDefault);
				}
			}

			l_ret_prop.setAllowedValues(l_choices);
			l_ret_prop.setSelectedValue(l_default);
		}

		return l_ret_prop;
	}

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/SearchPropertyFactory.java#1 $");
	}
}
