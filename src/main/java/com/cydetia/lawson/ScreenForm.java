package com.cydetia.lawson;

import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.LawsonBrowserPanel;
import com.cydetia.lawson.api.Util;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** 
 * Representation of DASdl form in memory. Parse list of data lines and convert them into a tree and table structures.
 */
public class ScreenForm implements IScreenForm{
    private static final char DEFNLINE_FORM           = '2';  // DASdl form line
    private static final char DEFNLINE_FIELD          = '1';  // DASdl field line
    private static final char DEFNLINE_ITEM           = 'a';  // DASdl item line
    private static final char DEFNLINE_FOLDER         = '4';  // DASdl folder line
    private static final char DEFNLINE_FOLDER_REGION  = '3';  // DASdl folder region line
    private static final char DEFNLINE_LABEL          = '6';  // DASdl label line
    private static final char DEFNLINE_BEGIN_DETAIL   = 'b';  // DASdl detail begin line
    private static final char DEFNLINE_END_DETAIL     = 'c';  // DASdl detail end line
    private static final char DEFNLINE_LOCATION       = '7';  // DASdl location line

    private ILogger logger;
    
    private String productLine;
    private String token;
    private String screen;
    private int formNumber;
    private List fields;        //ScreenFormField, parsed from 1 DASdl definition lines
    private List inputFields;   //ScreenFormField (subset of fields), fields open for input 
    private HashMap values;     //String,  values for fields, values(fieldID, fieldValue) 
    private List list;          //String,  DASdl definition lines
    
    private String title;       //form title
    private String windowType;  //form window type
    private Map formProps;      //String,  form properties from 2 DASdl line
    
    private Map folders;        //ScreenFormFolder, map of all available folders in the form: folder names => folders
    private Map regions;        //ScreenFormRegion, map of all available regions in the form: region names => regions
    private Map details;        //ScreenFormGroup,  map of all available details in the form: detail names => details
    private List elements;      //IScreenFormElement, list of all elements (folders, fields, groups) directly contained in form
    private List data;          //Object[], list of data to build data table
    
    private TableModel model;   //table model for fields table
    private JTable pTable; //properties
    private JTable dTable; //data


    /** Process list of data lines to build data structures.
        Extract form title, type.
        Parse and default field settings.
        Catch field values from input item definitions (a)
        Detects field groups.
        Build folder hierarchy.
    */
    private final void processLines(){
        /** State variable: processing fields */
        final int ST_NORMAL = 1;
        /** State variable: processing detail lines */
        final int ST_DETAIL = 2;
        /** State variable: processing occurrence lines */
        final int ST_OCCURS = 3;

        //current group being processed
        ScreenFormGroup group = null;
        //processing state
        int state = ST_NORMAL;
        //group counter, for naming
        int groupCounter = 0;

        // Lines are handled strictly in input order: a field's item lines must follow that field,
        // and region, folder and detail lines must come before the elements naming them as parent,
        // or those elements are logged as orphans and dropped from the tree.
        ListIterator i = list.listIterator();
        while (i.hasNext()){
            String buffer = (String) i.next();
            // Null and empty lines are skipped so that charAt(0) below cannot throw; any other
            // first character that matches no case is ignored.
            if (buffer == null || buffer.length() < 1) continue;
            switch (buffer.charAt(0)){
                case DEFNLINE_FORM: 
                    parseForm(buffer);
                    break;

                // Label and location lines carry nothing this form uses, so they are dropped on
                // purpose rather than falling through to the unknown-line branch.
                case DEFNLINE_LABEL: 
                case DEFNLINE_LOCATION: 
                    break;

                case DEFNLINE_FOLDER_REGION: 
                    ScreenFormRegion region = new ScreenFormRegion(logger, buffer);
                    // A later region with the same name replaces the earlier one in the map;
                    // addElement refuses regions, so they are only ever used to resolve a parent
                    // name.
                    regions.put(region.getName(), region);
                    logger.debug(new StringBuffer("Adding region ").append(region.getName()).toString());
                    addElement(region, region.getParent());
                    break; 

                case DEFNLINE_FOLDER: 
                    ScreenFormFolder folder = new ScreenFormFolder(logger, buffer);
                    folders.put(folder.getName(), folder);
                    logger.debug(new StringBuffer("Adding folder ").append(folder.getName()).toString()); 
                    // Inside a detail block the folder goes into the detail group and not under
                    // the folder named in its own line.
                    if (state == ST_DETAIL) {
                        // Relies on a begin-detail line having set group; ST_DETAIL is only
                        // entered there, so group is non-null here.
                        group.addElement(folder);
                        logger.debug(new StringBuffer("Adding folder '").append(folder.getName()).append("' to detail line.").toString()); 
                    }else{
                        //no detail line active, add folder to folder specified in the definition
                        addElement(folder, folder.getParent());
                    }
                    break;

                case DEFNLINE_FIELD: 
                    ScreenFormField formField = new ScreenFormField(logger, buffer);
                    // Every field line is kept in fields, including ones that are neither input
                    // nor output, so toString and parseItem see all of them.
                    fields.add(formField);
                    //only process input or output fields
                    if (formField.isInput() || formField.isOutput()){
                        //process the field depending on the state flag
                        switch (state){
                            case ST_NORMAL:
                                //check if this field can be a part of group of fields
                                //create a new group and start field occurrence
                                if (formField.hasOccurrence()){
                                    state = ST_OCCURS;
                                    group = new ScreenFormGroup(logger, formField.getParent(),"GR" + groupCounter++);
                                    // Occurs is the zero-based occurrence index plus one; a field
                                    // at index 0 gives a group occurring once.
                                    group.setOccurs(formField.getOccurrence() + 1);
                                    group.addElement(formField);
                                    if (logger.isInfoEnabled()) logger.info(new StringBuffer("Creating group starting with '").append(formField.getName()).append("' field.").toString());
                                }else{
                                    //simple input field
                                    inputFields.add(formField);
                                    addElement(formField, formField.getParent());
                                }
                                break;

                            case ST_DETAIL:
                                // Detail fields go into the group and into inputFields, but not
                                // into the element tree directly; the group itself is attached
                                // when the detail ends.
                                group.addElement(formField);
                                inputFields.add(formField);
                                break;
                        
                            case ST_OCCURS:
                                //occurs line state
                                //if this field doesn't have occurrence, but occurrence line is "open"
                                //close occurrence group and process this field normally 
                                if (!formField.hasOccurrence()){
                                    state = ST_NORMAL;
                                    //add single field to normal list
                                    inputFields.add(formField);
                                    addElement(formField, formField.getParent());
                                    if (logger.isInfoEnabled())  logger.info(new StringBuffer("Closing (1) group with ").append(group.size()).append(" fields occuring ").append(group.getOccurs()).append(" times.").toString());
                                    //close current occurrence groups, add it to all groups
                                    addElement(group, group.getParent());
                                }else{
                                    //process items for the field, take occurrence into account 
                                    int occursIdx = formField.getOccurrence();
                                    // Occurs follows the most recent index seen, not the largest;
                                    // fields at indices 0, 1, 2 leave occurs at 3.
                                    group.setOccurs(occursIdx + 1);
                                    // Only index-0 fields become group members; later occurrences
                                    // only raise the count, so each repeated column appears once
                                    // in the group.
                                    if (occursIdx == 0){ 
                                        //first occurrence field, keep it and add count all other occurrences
                                        group.addElement(formField);
                                        logger.info(new StringBuffer("adding '").append(formField.getName()).append("' to group.").toString());
                                    }else{ 
                                        //this field is occurrence, ignore it, keep count though
                                        if (logger.isDebugEnabled()) logger.debug(new StringBuffer("skipping field '").append(formField.getName()).append("' occurrence # ").append(occursIdx).toString()); 
                                    }
                                }
                                break;
                        }
                    }
                    //field has NO occurrence, but OCCURS line is open - make sure to close it
                    if (state == ST_OCCURS && !formField.hasOccurrence()){
                        //trigger group add on processing this field
                        state = ST_NORMAL;
                        if (logger.isInfoEnabled()) logger.info(new StringBuffer("Closing (2) group with ").append(group.size()).append(" fields occuring ").append(group.getOccurs()).append(" times.").toString());
                        //close current occurrence groups, add it to all groups
                        addElement(group, group.getParent());
                    }
                    break;

                case DEFNLINE_ITEM: 
                    parseItem(buffer);
                    break; 

                case DEFNLINE_BEGIN_DETAIL:
                    //detail region, table model group element
                    if (state == ST_OCCURS){
                        if (logger.isInfoEnabled())  logger.info(new StringBuffer("Closing (3) group with ").append(group.size()).append(" fields occuring ").append(group.getOccurs()).append(" times.").toString());
                        //close current occurrence groups, add it to all groups
                        addElement(group, group.getParent());
                    }
                    state = ST_DETAIL;
                    //begin detail
                    logger.debug(new StringBuffer("begin detail: ").append(buffer).toString());
                    // The detail group takes its name, parent and occurs from the begin line
                    // itself, not from the occurs counter.
                    group = new ScreenFormGroup(logger, buffer);
                    details.put(group.getName(), group);
                    logger.debug(new StringBuffer("Adding detail ").append(group.getName()).toString()); 
                 
                    if (logger.isInfoEnabled()) logger.info(new StringBuffer("Entering detail region with ").append(group.getOccurs()).append(" lines.").toString()); 
                    break;

                case DEFNLINE_END_DETAIL:
                    //detail end, group element
                    state = ST_NORMAL;
                    if (logger.isInfoEnabled()) logger.info(new StringBuffer("Closing detail region with ").append(group.size()).append(" fields occuring ").append(group.getOccurs()).append(" times.").toString());
                    logger.debug(new StringBuffer("end detail: ").append(buffer).toString());
                    addElement(group, group.getParent());
                    break;

                default:
                    //unknown line, ignore
            }
        }

        //finished list processing

        logger.info("End of processing.");
        //close open occurrence group
        if (state == ST_OCCURS) {
            if (logger.isInfoEnabled()) logger.info(new StringBuffer("Closing open group with ").append(group.size()).append(" fields occuring ").append(group.getOccurs()).append(" times.").toString());
            addElement(group, group.getParent());
        }

    }
    
    /**
    * Add new element e to element add to parent. If parent name doesn't exist add to the root.
    */
    private final void addElement(IScreenFormElement e, String parent){
        // Regions never become tree elements; their children are passed up to the region's parent
        // instead.
        if (e instanceof ScreenFormRegion) return;
        // Assumes parent is non-null; an empty parent name means the element sits at the top of
        // the form.
        if (parent.length() <= 0){
            //no parent folder - add to the root
            elements.add(e);
            // Used only in the log message below.
            parent = "ROOT";
        }else{
            //have parent
            ScreenFormFolder folder = (ScreenFormFolder)folders.get(parent);
            if (folder != null){
                folder.addElement(e);
            }else{
                //look for region
                ScreenFormRegion region = (ScreenFormRegion)regions.get(parent);
                if (region != null){
                    //just go up to region parent
                    addElement(e, region.getParent());
                }else{
                    //look for detail
                    ScreenFormGroup detail = (ScreenFormGroup)details.get(parent);
                    if (detail != null){
                        detail.addElement(e);
                    }else{
                        logger.error(new StringBuffer("Form element '").append(e.getName()).append("' parent '").append(parent).append("' not found.").toString());
                        // An element whose parent cannot be resolved is left out of the tree and
                        // is only logged.
                        return;    
                    }
                }
            }   
        }
        if (logger.isInfoEnabled()) logger.info(new StringBuffer("Adding form element '").append(e.getName()).append("' to parent folder '").append(parent).append("' .").toString());
    }
    
    /** Get title and other properties from the form properties string */
    private final void parseForm(String line){
        final int ST_TOKEN = 1;
        final int ST_TITLE = 2;
        final int ST_TYPE = 3;
        int i;
        boolean inQuotes = false;
        int state = ST_TOKEN;
        String name = "", value;
        StringBuffer sb = new StringBuffer(40);
        // Parsing starts at index 2, skipping the type character and the separator after it.
        for (i = 2; i < line.length(); i++){
            char c = line.charAt(i);
            switch (c){
                case '"':
                    // Quote characters only toggle quoting and are never copied into values;
                    // inside quotes, '=' and ',' are kept as text.
                    inQuotes = !inQuotes;
                    break;
                
                case '=':
                    if (inQuotes){
                        sb.append(c);
                    }else{
                        // The text before '=' becomes the name for the next value; no name is
                        // reset between properties, so a value without '=' is stored under the
                        // previous name.
                        name = sb.toString();
                        sb.setLength(0);
                    }
                    break;
                
                case ',':
                    if (inQuotes){
                        sb.append(c);
                    }else{
                        // Fields are positional: first the token (dropped), then the title, then
                        // the window type; from the fourth on, values go into formProps as
                        // name=value pairs.
                        switch (state){
                            case ST_TITLE:
                                title = sb.toString();
                                if (logger.isInfoEnabled()) logger.info(new StringBuffer("parserForm: Processing form '").append(title).append("'.").toString());
                                break;

                            case ST_TYPE:
                                windowType = sb.toString();
                                if (logger.isInfoEnabled()) logger.info(new StringBuffer("parserForm: type '").append(windowType).append("'.").toString());
                                break;

                            case ST_TOKEN://skip from token ,
                                break;
                            
                            default:
                                value = sb.toString();
                                formProps.put(name, value);
                                logger.debug(new StringBuffer("parserForm: addind form property ").append(name).append(':').append(value).toString());
                        }
                        // State only advances on commas outside quotes, so for a line "2,TK,My
                        // Title,W,s=AP" the title is "My Title" and the type is "W".
                        state++;
                        sb.setLength(0);
                    }
                    break;

                default:
                    sb.append(c);
            }
        }
        //last property value
        value = sb.toString();
        // The text after the last comma is stored under the last name seen; when the line has
        // fewer than four fields this stores the title or type text under an empty name.
        formProps.put(name, value);
        logger.debug(new StringBuffer("parserForm: addind form last property ").append(name).append(':').append(value).toString());
    }
    
    /** Get item field ID, value and description */
    private final void parseItem(String line){
        final int ST_FIELDNUMBER = 1;
        final int ST_VALUE = 2;
        int i;
        String fieldNumber = "", value = "", translation = "";
        boolean inQuotes = false;
        int state = ST_FIELDNUMBER;
        StringBuffer sb = new StringBuffer(40);
        // Item lines are read from index 2 with the same quote rules: field number, then value,
        // then translation.
        for (i = 2; i < line.length(); i++){
            char c = line.charAt(i);
            switch (c){
                case '"':
                    inQuotes = !inQuotes;
                    break;
                
                case ',':
                    if (inQuotes){
                        sb.append(c);
                    }else{
                        switch (state){
                            case ST_FIELDNUMBER:
                                fieldNumber = sb.toString();
                                break;

                            case ST_VALUE:
                                value = sb.toString();
                                break;

                            // Extra comma-separated fields after the value are dropped; only the
                            // text after the last comma becomes the translation.
                            default:
                        }  
                        state++;
                        sb.setLength(0);
                    }
                    break;

                default:
                    sb.append(c);
            }
        }
        //last item translation
        translation = sb.toString();
        // An item belongs to the field line just before it. An item line that appears before any
        // field line makes this get throw, because size() - 1 is -1.
        ScreenFormField field = (ScreenFormField)fields.get(fields.size() - 1);
        if (field != null && field.getID().equals(fieldNumber)){
            field.addItem(value, translation);
        }else{
            // Item lines whose field number differs from the last field's ID are logged and
            // dropped.
            logger.error(new StringBuffer("parseItem: item field ").append(fieldNumber).append(" doesn't belong to last field ").append(field.getID()).toString());
        }
    }
    
    /** 
     *  Give access to DASdl data lines
     */ 
    public String[] getLines(){
        String[] lines = new String[list.size()];
        // Returns a new array, so callers cannot change the stored line list through it.
        return (String[]) list.toArray(lines);
    }
    
    public int getFieldsNumber(){
        // Counts inputFields, which also holds output-only fields taken from the field branch, so
        // the name does not exactly match the content.
        return inputFields.size();
    }

    public Vector getFieldVector(int index){
        // Index follows the order of inputFields; an index out of range throws.
        ScreenFormField field = (ScreenFormField)inputFields.get(index);
        return field.toVector();
    }

    public String getToken(){
        return token;
    }

    public String getTitle(){
        return title;
    }
    
    public String getName(){
        // With no title parsed the name reads "token - null".
        return new StringBuffer().append(token).append(" - ").append(title).toString();
    }

    /**
     * @return product line
     */
    public String getProductLine(){
        return productLine;
    }
    
    public String getSystem(){
        // Key "s" is a form property read from the form line; null when the line had none.
        return (String)formProps.get("s");
    }
    
    /**
     * Get screen program name from form token
     * @return
     */
    public String getScreen(){
        return screen;        
    }
    /**
     * If this form was selected from Multiform package this method returns true
     * @return
     */
    public boolean hasFormNumber(){
        boolean z = false;
        // Any form number of 0 or more counts, so a token ending in ".0" has a form number.
        if ( formNumber >= 0) z = true;
        return z;
    }

    /**
     * Get form number when  fform was selected from Multiform package.
     * Returns -1 if form wasn't selected from Multiform package. 
     * @return
     */
    public int getFormNumber(){
        return formNumber;        
    }
    
    
    /**
     * Get program type, MENU or ONLINE
     * @return
     */
    public String getProgramType(){
        // Key "exe" comes from the form line; null when it was absent.
        return (String)formProps.get("exe");
    }
    /**
     * Does this program expects open transaction- Lawson ONLINE program
     * @return
     */
    public boolean isProgramOnline(){
        String exe = getProgramType();
        // Throws NullPointerException when the form line had no "exe" property.
        return exe.equalsIgnoreCase("ONLINE");
    }
    
    /**
     * List of elements ( instances of IScreenFormElement) 
     * in this form in workspace ot Browser Panel.
     * @return
     */    
    public List getElements(){
        //return a copy of the list of elements
        return new LinkedList(elements);
    }
    
    /**
     * Store value entered by user for field id.
     */    
    public void setFieldIDValue(String id, String value){
        //as user types, put value into value hashmap 
        values.put(id, value);
    }
    
    /**
     * Build productLine element for productLine. 
     * @param productLine
     * @return
     */
    private static final String getProductLineXML(String productLine){
        // The product line is written without escaping, so characters such as '<' or '&' in it
        // produce malformed XML.
        StringBuffer sb = new StringBuffer(40);
        sb.append('<');
        sb.append("productLine");
        sb.append('>');
        sb.append(productLine);
        sb.append("</");
        sb.append("productLine");
        sb.append('>');
        return sb.toString();
    }
    
    

    /**
     * Build empty XML request for product productLine and token. This XML can be send to server 
     * to get initial response containing default values to be presented to the user.
     * @param productLine
     * @param token
     * @return
     */
    public static String getEmptyXML(String productLine, String token){
        // Has the same productLine and token shape as toXML but with no form elements, for a
        // request asking the server for defaults.
        StringBuffer sb = new StringBuffer();

        //header
        sb.append("<iwaylawson>");
        sb.append(Util.NEWLINE);

        //body
        sb.append(Util.IDENT[1]);
        sb.append(Util.get1AttrOpenTag("productLine", "name", productLine));
        sb.append(Util.NEWLINE);

        sb.append(Util.IDENT[2]);
        sb.append(Util.get1AttrOpenTag("token", "name", token));
        sb.append(Util.NEWLINE);

        sb.append(Util.IDENT[2]);
        sb.append(Util.getCloseTag("token"));
        sb.append(Util.NEWLINE);

        sb.append(Util.IDENT[1]);
        sb.append(Util.getCloseTag("productLine"));
        sb.append(Util.NEWLINE);
        
        //end
        sb.append("</iwaylawson>");
        
        return sb.toString();
    }

    
    public String toXML(){
        StringBuffer sb = new StringBuffer();

        //header
        sb.append("<iwaylawson>");
        sb.append(Util.NEWLINE);

        //body
        sb.append(Util.IDENT[1]);
        sb.append(Util.get1AttrOpenTag("productLine", "name", productLine));
        sb.append(Util.NEWLINE);

        sb.append(Util.IDENT[2]);
        // No newline follows the token open tag here; each element's own XML is expected to supply
        // its line breaks, and one is added before the close tag.
        sb.append(Util.get1AttrOpenTag("token", "name", token));

        //append all form elements
        if (!elements.isEmpty()){
            //print field elements
            IScreenFormElement e;
            ListIterator i = elements.listIterator();
            while (i.hasNext()){
                e = (IScreenFormElement)i.next();
                // Level 3 matches the nesting depth under iwaylawson, productLine and token, and
                // is set again on each call because XSD output uses a different level.
                e.setLevel(3);
                sb.append(e.toXML());
            }
        }
        


        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[2]);
        sb.append(Util.getCloseTag("token"));
        sb.append(Util.NEWLINE);

        sb.append(Util.IDENT[1]);
        sb.append(Util.getCloseTag("productLine"));
        sb.append(Util.NEWLINE);
        
        //end
        sb.append("</iwaylawson>");
        
        return sb.toString();
    }
    
    /**
     * XMLSchema for the "Request" for this form. This is the suggested XML structure that could be sent
     * to the server to perform a transaction in Lawson (or other data source behind Access Layer). 
     * @see #toXML()
     */
    public String toRequestXSD(){
        // Request and response share one schema, built by toXSD.
        return toXSD();
    }
    
    /**
     * XMLSchema for the "Response" for this form. This is the suggested XML structure that could be sent
     * to the client application as a result of sending the request build by ScreenForm 
     * getEmptyXML( String, String )
     * 
     * @see getEmptyXML(String , String )
     */
    public String toResponseXSD(){
        return toXSD();
    }
    
    /**
     * The XMLSchema document that describes structure of all the XML's for this form
     * @see toRequestXSD()
     * @see toResponseXSD()
     * @return
     */
    public String toXSD(){
        // Returns a placeholder text rather than a schema when the form has no elements.
        if (elements.isEmpty()) return "NO ELEMENTS";
        StringBuffer sb = new StringBuffer();
        sb.append(Util.NEWLINE);
        // The root, productLine and token match what toXML writes, name attributes included.
        sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" >");
        //annotation
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[1]);
        sb.append("<xsd:annotation>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[2]);
        sb.append("<xsd:documentation>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[3]);
        
        //documentation
        sb.append("Generated by iWayLawson Adapter");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[2]);
        sb.append("</xsd:documentation>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[1]);
        sb.append("</xsd:annotation>");
        
        //element iwaylawson
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[1]);
        sb.append("<xsd:element name=\"iwaylawson\">");
        //start
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[2]);
        sb.append("<xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[3]);
        sb.append("<xsd:sequence>");
        //productLine
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[4]);
        sb.append("<xsd:element name=\"productLine\">");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[5]);
        sb.append("<xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[6]);
        sb.append("<xsd:sequence>");
        
        //token
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[7]);
        sb.append("<xsd:element name=\"token\">");
        //token start
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[8]);
        sb.append("<xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[9]);
        sb.append("<xsd:sequence>");

        //print form elements XSD representation
        IScreenFormElement e;
        ListIterator i = elements.listIterator();
        while (i.hasNext()){
            e = (IScreenFormElement)i.next();
            // Level 10 matches the nine levels of schema wrappers above; it overwrites the level
            // toXML set, so the two methods can be called in any order.
            e.setLevel(10);
            sb.append(e.toXS());
        }
        
        //token end XML
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[9]);
        sb.append("</xsd:sequence>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[9]);
        sb.append("<xsd:attribute name=\"name\" type=\"xsd:string\"/>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[8]);
        sb.append("</xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[7]);
        sb.append("</xsd:element>");
        
        //productLine end XML
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[6]);
        sb.append("</xsd:sequence>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[6]);
        sb.append("<xsd:attribute name=\"name\" type=\"xsd:string\"/>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[5]);
        sb.append("</xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[4]);
        sb.append("</xsd:element>");
        
        //iwaylawson end XML
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[3]);
        sb.append("</xsd:sequence>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[2]);
        sb.append("</xsd:complexType>");
        sb.append(Util.NEWLINE);
        sb.append(Util.IDENT[1]);
        sb.append("</xsd:element>");
        
        //end xsd:schema
        sb.append(Util.NEWLINE);
        sb.append("</xsd:schema>");
        
        return sb.toString();
    }
    

    
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(token);
        sb.append(" From product ");
        sb.append(productLine);
        sb.append(" has ");
        sb.append(fields.size());
        sb.append(" fields (");
        sb.append(inputFields.size());
        sb.append(" input).");
        ScreenFormField field;
        ListIterator i = fields.listIterator();
        while (i.hasNext()){
            field = (ScreenFormField) i.next();
            sb.append(Util.NEWLINE);
            sb.append(field.toString());
        }
        return sb.toString();
    }
    
    public JComponent getTree(LawsonBrowserPanel panel){
        return new com.cydetia.lawson.browser.token.Tree(panel, this);
    }
    
    
    public JComponent getConsole(LawsonBrowserPanel panel){
        return com.cydetia.lawson.browser.console.ConsoleManager.getInstance();
    }
    
    public JComponent getPropertiesTable(){
        // Built once on first call; later changes to title or properties are not shown.
        if (pTable == null){
            //populate props
            Object[][] properties = {
                {"Name", token},
                {"Title", title},
                {"Product Line", productLine},
                {"System", getSystem()},
                {"Type", getProgramType()}        
            };
    
            pTable = new com.cydetia.lawson.browser.property.PropertyTable(
                new com.cydetia.lawson.browser.property.PropertyModel(properties)
            );
        }
        return pTable;
    }
    
    public JTable getDataTable(){
        if (dTable == null){
            //build datatable
            //get all input fields
            List fields = new LinkedList();
            ListIterator i = elements.listIterator();
            IScreenFormElement field;
            while (i.hasNext()){
                field = (IScreenFormElement)i.next();
                
                if (field instanceof ScreenFormField && ((ScreenFormField)field).isInput()){
                    fields.add(field);    
                }
            }
            data = new LinkedList();
            // The data holds one row whose cells are the field objects themselves; tableConfig
            // reads the same row to size the columns.
            data.add(fields.toArray());
            
            dTable = new com.cydetia.lawson.browser.data.DataTable(
                new com.cydetia.lawson.browser.data.DataModel(data)
            );
            // Must run after dTable is assigned, because tableConfig reads it and data.
            tableConfig();
        }
        return dTable;
    }

    /**
     * Set column width depending on value displayed in the column.
     */
    private final void tableConfig(){
        //column width proportional to the value it display in the column
        dTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        model = dTable.getModel();
        TableColumnModel columnModel = dTable.getColumnModel();
        //get header
        JTableHeader header = dTable.getTableHeader();
        header.setReorderingAllowed(false);
        //resize all columns
        int i;
        int viewWidth = 0; //current width depending on preferred width of each column
        int colWidth = 0; //field name and field size, one of them is greatest 
        TableColumn column = null; // column to be procescced
        // Assumes column i shows cols[i]; this holds only while the data model makes one column
        // per field of row 0.
        Object[] cols = (Object[])data.get(0);

        for (i=0;i<model.getColumnCount();i++){
            //get field shown in the column
            ScreenFormField field = (ScreenFormField)cols[i];
            column = columnModel.getColumn(i);
            //col length is max
            colWidth = Math.max(10*field.getName().length(), 10*field.getSize());
            column.setPreferredWidth(colWidth);
            viewWidth += colWidth;
        }
        //data not resizable, set view size to fit all columns
        dTable.setPreferredScrollableViewportSize(new Dimension(Math.min(500, viewWidth), 150));
        //add row spacing
        dTable.setRowHeight(dTable.getRowHeight() + 5);
    }

    /**
     * Build a tree using screen token into screen modules.
     * Details, Folders and Regions are groups, Items are subnodes in the fields.
     */
    public ScreenForm(ILogger logger, String productLine, String token, List lines){
        this.logger = logger;
        this.productLine = productLine;
        this.token = token;
        fields = new LinkedList();
        inputFields = new LinkedList();
        values = new HashMap(); 
        // Lines are copied, so later changes to the caller's list do not affect this form; a null
        // list throws here.
        list = new LinkedList(lines);
        formProps = new HashMap();
        folders = new HashMap();
        regions = new HashMap();
        details = new HashMap();
        elements = new LinkedList();
        
        // Parsing runs before the token split, so screen and formNumber are still unset while
        // lines are processed.
        processLines();

        int idx = 0;
        // A token like "AP10.2" gives screen "AP10" and form number 2; a non-numeric suffix makes
        // parseInt throw NumberFormatException and construction fails.
        if ((idx = token.indexOf('.')) != -1){
            screen = token.substring(0, idx);
            formNumber = Integer.parseInt(token.substring(idx+1));

            if (logger.isInfoEnabled()) {
                logger.info(new StringBuffer("contructed for product ").append(productLine).append(" and token ").append(token).append('.').toString());
                logger.info(new StringBuffer("form has ").append(inputFields.size()).append(" input fields.").toString());
            }
        }else{
            screen = token;
            // -1 marks a form without a form number; hasFormNumber checks for values of 0 or more.
            formNumber = -1;
        }
    }
}
