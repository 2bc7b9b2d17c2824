/*
 * Builds the token values used to fill a template for generated COBOL exit code, and answers the
 * template's condition and value lookups. A subclass constructor sets prefix and then calls
 * createTokens, which walks the exit's elements. Each included field adds a header literal to INFO
 * and a STRING clause to DATA. Each occurs group adds SEGMENT and ENDSEG literals, a PERFORM in
 * DATA and a paragraph in SEGMENT_ROUTINES. Running totals len (header bytes) and reclen (record
 * bytes) are kept across the walk and published as tokens. getValue checks define entries before
 * tokens, so set can override a generated token.
 */
package com.cydetia.lawson.generator;

import com.cydetia.common.ILogger;
import com.cydetia.lawson.IScreenFormElement;
import com.cydetia.lawson.ScreenFormField;
import com.cydetia.lawson.ScreenFormGroup;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.Util;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

public class
COBOLEvaluator
implements
Evaluator
{
  /**
   * Header total in bytes above which a warning is logged once; output is still generated.
   */
  private static final int
  BUFFER_LIMIT = 4 * 1024;

  /**
   * state is ST_GROUP while addGroup walks a group's children. addField then writes to the segment
   * routine instead of DATA, and addElements skips any group nested inside one.
   */
  private static final int
  ST_NORMAL = 1;

  private static final int
  ST_GROUP = 2;

  private
  ILogger
  logger;

  private
  Properties
  define;

  private
  Properties
  tokens;

  private
  ExitGeneration
  exit;

  private
  Map
  fields;

  protected
  String
  prefix;

  private
  String
  formPrefix;

  private
  String
  screen;

  private
  IScreenForm
  form;

  private
  int
  formNumber;

  private
  int
  numberOfForms;

  private
  StringBuffer
  info;

  private
  StringBuffer
  data;

  private
  StringBuffer
  segRtn;

  /**
   * Running total of the header literal lengths written to INFO, checked against BUFFER_LIMIT.
   */
  private
  int
  len;

  /**
   * Record length so far; the next top-level STRING starts its pointer at reclen + 1.
   */
  private
  int
  reclen;

  private
  int
  fldCounter;

  private
  int
  segCounter;

  /**
   * Set by the first over-limit warning, so that warning is logged once.
   */
  private
  boolean
  gt4K;

  /**
   * True when the next top-level field must open a new STRING statement. False while one is open
   * and still needs its INTO and WITH POINTER tail.
   */
  private
  boolean
  beginString;

  private
  int
  state;

  /**
   * prefix must already be set, because Properties rejects null values and prefix is embedded
   * throughout. SCREEN is put before the transaction tokens that read it. SYSTEM_LC needs a screen
   * of at least two characters.
   */
  protected void
  createTokens(
    final char                                              kind)
  {
    tokens.put("PRODUCT",       exit.getProduct());
    tokens.put("SCREEN",        screen);
    tokens.put("TOKEN",         exit.getToken());
    tokens.put("PREFIX",        prefix);
    tokens.put("SYSTEM",        exit.getSystem());
    tokens.put("SYSTEM_LC",     exit.getScreen().substring(0, 2).toLowerCase());
    tokens.put("FORM_NUMBER",   "" + formNumber);

    List
    elements = exit.getElements();

    addElements(elements);

    tokens.put("LEN",           String.valueOf(len));
    tokens.put("RECLEN",        String.valueOf(reclen));
    // Scratch buffer size covers whichever of header or record is longer; for example, len 300 and
    // reclen 120 give 300.
    tokens.put("TMP_BUFFER",    "" + Math.max(len, reclen));
    tokens.put("INFO",          info.toString());
    tokens.put("DATA",          data.toString());
    tokens.put("PRE_TRANSACTIONS",  getPreTransactionToken(kind));
    tokens.put("POST_TRANSACTIONS", getPostTransactionToken(kind));
    tokens.put("SEGMENT_ROUTINES",  segRtn.toString());
  }

  /**
   * Recursive. An element with no selected fields is skipped together with all its children.
   */
  private final void
  addElements(
    final List                                              elements)
  {
    ListIterator
    i = elements.listIterator();

    while (i.hasNext())
    {
      final IScreenFormElement
      e = (IScreenFormElement) i.next();

      if (e.getSelectedFieldCount() <= 0)
      {
        logger.debug("No selected elements in '" + e.getName() + "' form element.");

        continue;
      }

      if (! (e instanceof ScreenFormField))
      {
        if (e instanceof ScreenFormGroup)
        {
          // A group met while state is ST_GROUP is nested, and it is skipped along with its
          // fields.
          if (state == ST_GROUP)
          {
            logger.warn("Skipping recursive group '" + e.getName() + "'.");

            continue;
          }

          state = ST_GROUP;

          addGroup((ScreenFormGroup) e);

          state = ST_NORMAL;
        }
        else
        {
          addElements(e.getChildren());  // recursive
        }
      }
      else
      {
        final ScreenFormField
        field = (ScreenFormField) e;

        final String
        name = e.getName();

        // For XML-driven exits, a field is included when its name is a key of the fields map,
        // whatever its selection flag. Otherwise the selection flag decides.
        if (exit.isFromXML() && fields.containsKey(name))  // this is for pre-filtering
        {
          addField(field);
        }
        else if (! exit.isFromXML() && field.isSelected())
        {
          addField(field);
        }
        else
          logger.info("Skipping field " + name);
      }
    }

    // Closes a STRING opened by a top-level field. This runs at the end of every list level, so
    // each level finishes any STRING left open.
    if (! beginString)
    {
      beginString = true;
      data.append(" INTO " + prefix + "-TMP-BUFFER");
      data.append(Util.NEWLINE);
      data.append(" WITH POINTER " + prefix + "-POINTER.");
      data.append(Util.NEWLINE);
    }
  }

  private final void
  addGroup(
    final ScreenFormGroup                                   group)
  {
    String
    name = group.getName();

    int
    occurs = group.getOccurs();

    int
    reclenBefore = reclen;

    logger.info("Entering occurs group '" + name + "'.");
    logger.info("Current recLen is " + reclenBefore + '.');
    logger.info("Occurs group repeats " + occurs + " times.");

    String
    segLine2 = buildSeg2("SEGMENT", name, occurs);

    // Subtracting 3 drops the two quotes and the period, leaving the literal's content length for
    // PIC X. For group GRP occurring 3 times, the trimmed line is the quoted SEGMENT,GRP,A3,$ plus
    // a period: 19 characters, so PIC X(16).
    int
    segLen = segLine2.trim().length() - 3;

    len += segLen;

    info.append(buildSeg1(segCounter, segLen, 'S'));
    info.append(Util.NEWLINE);
    info.append(segLine2);
    info.append(Util.NEWLINE);

    segRtn.append(Util.NEWLINE);
    segRtn.append("******* Routine for handling group ");
    segRtn.append(name);
    segRtn.append(Util.NEWLINE);
    segRtn.append("       " + prefix + "-SEG");
    segRtn.append(segCounter);
    segRtn.append("-BUFFER-RTN.");
    segRtn.append(Util.NEWLINE);
    segRtn.append("           STRING ");
    segRtn.append(Util.NEWLINE);

    // Any STRING still open for earlier fields is finished before the PERFORM is written.
    if (! beginString)
    {
      beginString = true;
      data.append(" INTO " + prefix + "-TMP-BUFFER");
      data.append(Util.NEWLINE);
      data.append(" WITH POINTER " + prefix + "-POINTER.");
      data.append(Util.NEWLINE);
    }

    data.append(Util.NEWLINE);
    // The PERFORM runs the group's routine once per occurrence, with prefix-IDX as the subscript
    // for its fields.
    data.append("MOVE 1 TO " + prefix + "-IDX.");
    data.append(Util.NEWLINE);
    data.append("PERFORM " + prefix + "-SEG");
    data.append(segCounter);
    data.append("-BUFFER-RTN");
    data.append(Util.NEWLINE);
    data.append("        VARYING ");
    data.append(prefix + "-IDX");
    data.append("  FROM 1 BY 1");
    data.append(Util.NEWLINE);
    data.append("        UNTIL (");
    data.append(prefix + "-IDX");
    data.append(" > ");
    data.append(occurs);
    data.append(").");
    data.append(Util.NEWLINE);

    // Children are visited with state ST_GROUP, so their fields go into segRtn and each adds its
    // size to reclen once.
    addElements(group.getChildren());  // recursive

    int
    reclenAfter = reclen;

    int
    reclenDiff = reclenAfter - reclenBefore;

    segRtn.append("              INTO ");
    segRtn.append(prefix + "-TMP-BUFFER");
    segRtn.append(Util.NEWLINE);
    segRtn.append("              WITH POINTER " + prefix + "-POINTER.");
    segRtn.append(Util.NEWLINE);
    segRtn.append("       " + prefix + "-END-SEG");
    segRtn.append(segCounter);
    segRtn.append("-BUFFER-RTN.");
    segRtn.append(Util.NEWLINE);

    segLine2 = buildSeg2("ENDSEG", name, occurs);

    segLen = segLine2.trim().length() - 3;

    int
    mLen = segLen + len;

    // The ENDSEG length is counted here and stored into len below; the SEGMENT length was added
    // before the children.
    if (mLen > BUFFER_LIMIT && (! gt4K))
    {
      gt4K = true;

      logger.warn("Metadata length ("
                    + mLen + ") is greater than buffer limit of "
                    + BUFFER_LIMIT + '.');
    }

    info.append(buildSeg1(segCounter, segLen, 'E'));
    info.append(Util.NEWLINE);
    info.append(segLine2);
    info.append(Util.NEWLINE);

    // The counter advances only after both the SEGMENT and ENDSEG lines have used the same number.
    segCounter++;

    // The children added one occurrence to reclen, and this adds the rest. For example, reclen 10
    // before and 15 after with occurs 3 gives 15 + 5 * 2 = 25.
    reclen += (reclenDiff * (occurs - 1));
    len = mLen;

    logger.info("recLen after occurs is " + reclenAfter + '.');
    logger.info("Done with occurs group '" + name + "'.");
  }

  private final void
  addField(
    final ScreenFormField                                   field)
  {
    String
    name = field.getName();

    String
    id = field.getID();

    int
    size = field.getSize();

    int
    dec = field.getDecimal();

    // Built before the decimal adjustment, so the header keeps the full size and decimal count;
    // size 7 and decimal 2 give A7.2.
    String
    infoLine2 = buildInfo2(name, id, size, dec);

    if (field.hasDecimal())
    {
      logger.debug("Removing decimal point from field '" + name + "' length.");

      // The record then counts one byte less: size 7 becomes 6, which is added to reclen and used
      // as the (1:6) substring.
      size--;
    }

    int
    infoLen = infoLine2.trim().length() - 3;

    int
    mLen = infoLen + len;

    if (mLen > BUFFER_LIMIT && (! gt4K))
    {
      gt4K = true;

      logger.warn("Metadata length ("
                    + mLen + ") is greater than buffer limit of "
                    + BUFFER_LIMIT + '.');
    }

    info.append(buildInfo1(fldCounter, infoLen));  // append the info line 1
    info.append(Util.NEWLINE);
    info.append(infoLine2);
    info.append(Util.NEWLINE);

    // Top-level fields extend DATA. Group fields go to the current segment routine with the IDX
    // subscript.
    if (state != ST_GROUP)
    {
      if (beginString)
      {
        data.append(Util.NEWLINE);
        // The pointer starts right after the record bytes already counted; for example, reclen 25
        // gives MOVE 26.
        data.append("MOVE ");
        data.append(reclen + 1);
        data.append(" TO ");
        data.append(prefix + "-POINTER.");
        data.append(Util.NEWLINE);
        data.append("STRING ");
        beginString = false;
      }
      else
      {
        // A continuation clause of the STRING that is already open.
        data.append("       ");
      }

      data.append(formPrefix);

      if (field.hasDecimal())
        name +=  "(1:" + size + ')';

      data.append(Util.pad(name, ' ', 20));
      data.append(" DELIMITED BY SIZE");
      data.append(Util.NEWLINE);
    }
    else  // occurs
    {
      segRtn.append("             ");
      segRtn.append(' ');
      segRtn.append(formPrefix);
      segRtn.append(name);
      segRtn.append('(' + prefix + "-IDX)");
      // As above, a decimal field gives only its first size characters.
      if (field.hasDecimal())
        segRtn.append("(1:" + size + ')');
      segRtn.append(" DELIMITED BY SIZE");
      segRtn.append(Util.NEWLINE);
    }

    fldCounter++;
    reclen += size;
    len = mLen;
  }

  private final String
  buildSeg1(
    final int                                               counter,
    final int                                               length,
    final char                                              type)
  {
    StringBuffer
    sb = new StringBuffer(60);

    sb.append("05 ");
    sb.append(prefix);
    sb.append("-HDR-SEG");
    sb.append(counter);
    sb.append(type);
    sb.append(" PIC X(");
    sb.append(length);
    sb.append(") VALUE");

    return sb.toString();
  }

  private final String
  buildSeg2(
    final String                                            name,
    final String                                            id,
    final int                                               occurs)
  {
    StringBuffer
    sb = new StringBuffer(60);

    sb.append("   \"");
    sb.append(name);
    sb.append(',');
    sb.append(id);
    sb.append(',');
    sb.append('A');
    sb.append(occurs);
    sb.append(",$\".");

    return sb.toString();
  }

  private final String
  buildInfo1(
    final int                                               counter,
    final int                                               length)
  {
    StringBuffer
    sb = new StringBuffer(60);

    sb.append("05 ");
    sb.append(prefix);
    sb.append("-HDR-FLD");
    sb.append(counter);
    sb.append(" PIC X(");
    sb.append(length);
    sb.append(") VALUE");

    return sb.toString();
  }

  private final String
  buildInfo2(
    final String                                            name,
    final String                                            id,
    final int                                               size,
    final int                                               dec)
  {
    StringBuffer
    sb = new StringBuffer(60);

    sb.append("   \"");
    sb.append(name);
    sb.append(',');
    sb.append(id);
    sb.append(',');
    sb.append('A');
    sb.append(size);

    if (dec > 0)
    {
      sb.append('.');
      sb.append(dec);
    }

    sb.append(",$\".");

    return sb.toString();
  }

  protected String
  getPreTransactionToken(
    final char                                              kind)
  {
    // Emits an empty section stub for each form numbered before this one. formNumber 3 gives stubs
    // for 1 and 2, and formNumber 1 gives an empty string. Section names join screen, kind, S and
    // the form number.
    String
    tkPrefix = tokens.getProperty("SCREEN");

    StringBuffer
    sb = new StringBuffer();

    for (int i=1; i < formNumber; i++)
    {
      sb.append(Util.NEWLINE);
      sb.append(tkPrefix);
      sb.append(kind);
      sb.append('S');
      sb.append(i);
      sb.append("-TRANSACTION              SECTION.");
      sb.append(Util.NEWLINE);
      sb.append(tkPrefix);
      sb.append(kind);
      sb.append('S');
      sb.append(i);
      sb.append("-START.");
      sb.append(Util.NEWLINE);
      sb.append(tkPrefix);
      sb.append(kind);
      sb.append('S');
      sb.append(i);
      sb.append("-TRANSACTION-END.");
      sb.append(Util.NEWLINE);
    }

    return sb.toString();
  }

  protected String
  getPostTransactionToken(
    final char                                              kind)
  {
    // Emits stubs for the forms after this one, up to numberOfForms; form 2 of 4 gives stubs for 3
    // and 4.
    String
    tkPrefix = tokens.getProperty("SCREEN");

    StringBuffer
    sb = new StringBuffer();

    for (int i=formNumber + 1; i <= numberOfForms; i++)
    {
      sb.append(Util.NEWLINE);
      sb.append(tkPrefix);
      sb.append(kind);
      sb.append('S');
      sb.append(i);
      sb.append("-TRANSACTION              SECTION.");
      sb.append(Util.NEWLINE);
      sb.append(tkPrefix);
      sb.append(kind);
      sb.append('S');
      sb.append(i);
      sb.append("-START.");
      sb.append(Util.NEWLINE);
      sb.append(tkPrefix);
      sb.append(kind);
      sb.append('S');
      sb.append(i);
      sb.append("-TRANSACTION-END.");
      sb.append(Util.NEWLINE);
    }

    return sb.toString();
  }

//
// Evaluator implementation
//
  public boolean
  getCondition(
    final String                                            str)
  {
    // True for any key stored through set, including one set with null, which is stored as an
    // empty string.
    return define.containsKey(str);
  }

  public String
  getValue(
    final String                                            str)
  {
    // DATE is computed fresh on every call and cannot be overridden. Other names are looked up in
    // define first.
    if (str.equals("DATE"))
    {
      return new Date().toString();
    }
    else
    {
      final String
      value = define.getProperty(str);

      if (value != null)
        return value;
    }

    // These three names join SCREEN with a postfix from define. They are reached only when define
    // has no entry for the name itself.
    if (str.equals("WSNAME"))
    {
      return tokens.getProperty("SCREEN") + define.getProperty("WS_POSTFIX");
    }
    else if (str.equals("PDNAME"))
    {
      return tokens.getProperty("SCREEN") + define.getProperty("PD_POSTFIX");
    }
    else
    if (str.equals("SHNAME"))
    {
      return tokens.getProperty("SCREEN") + define.getProperty("SH_POSTFIX");
    }
    else
    {
      return tokens.getProperty(str);
    }
  }

  public void
  set(
    final String                                            str,
    String                                                  value)
  {
    // Properties cannot hold null, so null is stored as an empty string.
    if (value == null)
      value = "";

    define.setProperty(str, value);
  }

  /**
   * Counters start at 1, and beginString starts true so the first top-level field opens a STRING.
   */
  private final void
  initFields()
  {
    info            = new StringBuffer();
    data            = new StringBuffer();
    segRtn          = new StringBuffer();
    len             = 0;
    reclen          = 0;
    fldCounter      = 1;
    segCounter      = 1;
    beginString     = true;
    state           = ST_NORMAL;
  }

  public
  COBOLEvaluator(
    final ExitGeneration                                    exit)
  {
    // Buffers are reset before any token is built. Tokens are not built here, because prefix is
    // assigned only by the subclass.
    initFields();

    tokens          = new Properties();
    define          = new Properties();

    this.exit       = exit;
    logger          = exit.getLogger();
    formNumber      = exit.getFormNumber();
    // Prefix for form field names in emitted clauses; screen SCR and form 2 give SCRF2-.
    formPrefix      = exit.getScreen() + 'F' + formNumber + '-';
    fields          = exit.getFields();
    screen          = exit.getScreen();
    numberOfForms   = exit.getNumberOfForms();
  }
}
