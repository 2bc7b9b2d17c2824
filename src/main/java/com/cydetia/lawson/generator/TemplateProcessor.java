package com.cydetia.lawson.generator;

import com.cydetia.common.ILogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
  * Implements simple state machine taking the preprocessor lines  
  * as input.
  */
public class TemplateProcessor {

  private static final String NEWLINE = 
    System.getProperty("line.separator");

  private ILogger logger;
  private Evaluator evaluator;
  private SimpleStack stack;
  private String inTemplate;
  private String line;
  private int lineNum;
  private String name;
  private StringBuffer source;
  private String currentToken;
  
  public String getSource() 
  {
    return source.toString();
  }
  
  public String getWSName() 
  {
    return evaluator.getValue("WSNAME");
  }
  
  public String getPDName() 
  {
    return evaluator.getValue("PDNAME");
  }
  
  public String getSHName() 
  {
    return evaluator.getValue("SHNAME");
  }
  
  /**
   * Processes the current line, a string that starts with '#'.
   * #ifndef WHATEVER - isNegation=true
   * #ifdef WHATEVER - isNegation=false
   * #else - 
   * #endif
   * #define KEY [VALUE]
   */
  private final void changeState()
  {
    // Trimming lets directives be indented. Directives are matched by prefix, so "#endifx" acts as
    // #endif.
    line = line.trim();
    if (line.startsWith("#endif")) {
      //
      stack.pop();
    } else if (line.startsWith("#else")) {
      // negate the previous state
      boolean prev = stack.shouldPrint(); 
      stack.pop();
      stack.push(!prev);
    } else if (line.startsWith("#if")) {
      boolean shouldNegate = 
        line.startsWith("#ifndef");
      int startFrom = 0;
      
      boolean result;
      // An #if with no condition pushes nothing, so its #endif pops the enclosing level instead.
      if ((startFrom = getFirstBlank(line)) >= 0) {
        result = evaluator.getCondition(line.substring(startFrom).trim());
        // #ifndef pushes the negated condition
        stack.push(shouldNegate ? !result : result);
      }
    } else if (line.startsWith("#define")) {
      int firstBlank = getFirstBlank(line);
      if (firstBlank >= 0) {
        String kv = line.substring(firstBlank).trim();
        // find out the first set of blanks
        firstBlank = getFirstBlank(kv);
        if (firstBlank >= 0) {
          String key = kv.substring(0, firstBlank);
          String value = kv.substring(firstBlank).trim();
          evaluator.set(key, value);
        } else {
          // A #define with only a key re-sets the current value when it is non-empty. If the key
          // has no value at all, nothing is set.
          String value = evaluator.getValue(kv);
          value = (value == null) ? "" : value.trim();
          if (value.length() > 0) evaluator.set(kv, value);
        }
      }
    }
  } 
  
  /**
   * Returns the index of the first space or tab, or a value at or below 0. A separator at index 0
   * counts as not found.
   */
  private final int getFirstBlank(String line)
  {
    // try blank
    int startFrom = line.indexOf(' ');
    if (startFrom <= 0) {
      // try TAB
      startFrom = line.indexOf('\t');
    } 
    if (startFrom <= 0) {
      System.out.println(
        "Warning! end of line reached: '"+line+"'. (line#"+lineNum+')');
    } 
    return startFrom;      
  }
  
  /**
    Search for ${...} entries.
    @return the line with all tokens evaluated.
  */
  private final String processLine()
  {
    // create a new line without ${...}
    StringBuffer result = new StringBuffer();
    int from = 0, end;
    int off;
    // Each ${name} is replaced by its value. If no '}' follows, the lookup returns -1, which is
    // below i, so the rest of the line is copied as it is.
    for (int i = line.indexOf("${"); i >= 0; i = line.indexOf("${", i+2)) {
      if ((end = line.indexOf('}', i+2)) < i) break;
      off = 0;
      // token preceded only by whitespace: indent its following lines
      if (line.substring(from, i).trim().length() == 0) 
        off = line.substring(from, i).length();  
      // line from the last token to the current token
      result.append(line.substring(from, i));
      // the current token
      currentToken = line.substring(i+2, end).trim();
      //
      appendToken(evaluator.getValue(currentToken), off, result);
      //
      from = end+1;
    }
    // the last '}' to the end of line.
    result.append(line.substring(from));
    return result.toString();
  }
  
  private final void appendToken(String token, int offset, StringBuffer sb)
  {
    // An undefined token leaves nothing, and its ${...} text is also dropped.
    if (token == null) {
      logger.debug("appendToken: token '" + currentToken + "' has empty value."); 
      return;
    }
    // Offsets longer than this padding string throw StringIndexOutOfBoundsException.
    String TAB = "                                                                                                                                                                                                                  ".substring(0, offset);
    // process each line one by one with indentation (if needed)
    try {
      BufferedReader br = new BufferedReader(new StringReader(token));
      int lineNr = 0;
      String tline;
      while ((tline = br.readLine()) != null) {
        //
        if (++lineNr > 1) {
          sb.append(NEWLINE);
          sb.append(TAB);
        }
        sb.append(tline);
      }
      br.close();
    } catch (IOException e) {
      System.out.println(e.getMessage());
    }
  }
  
  public boolean generate() 
  {
    try {
      BufferedReader br = new BufferedReader(new StringReader(inTemplate));
      // lineNum keeps counting if generate() is called again, and output is appended to the same
      // source buffer.
      while ((line = br.readLine()) != null) {
        ++lineNum;
        if (isPreprocessorLine(line)) {
          changeState();        	
        } else if (stack.shouldPrint()) {
        	appendln(source, processLine());
        }
      } //while
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  } 
  
  private final void appendln(StringBuffer sb, String line)
  {
  	sb.append(line);
  	sb.append(NEWLINE);
  }
  
  private static final boolean isPreprocessorLine(String line)
  {
    return line.trim().startsWith("#");
  }

  private final void init() 
  {
    evaluator = null;
    stack = null;
    inTemplate = null;
    line = null;
    lineNum = 0;
  }    
  
  public TemplateProcessor(ILogger logger, String in, Evaluator ev) 
  {
    init();
    this.logger = logger;
    stack = new SimpleStack();
    source = new StringBuffer();
    this.inTemplate = in;
    evaluator = ev;
  }
  
  /**
   * Simple Stack
   */
  private class SimpleStack 
  {
  	private boolean values[];
  	private int top;
  	
  	public void pop() 
  	{
  		if (top >= 0) --top;	
  	}
  	
  	public void push(boolean next)
  	{
   		// Inside a block that is not printed nothing is printed, whatever the condition.
   		boolean parent = shouldPrint();
   		if (top < 99) values[++top] = next && parent;
  	}
    
    public boolean shouldPrint()
    {
      boolean print = true;
      if (top >= 0) {
        print = values[top];
      }
      return print;
    }
    
    private final void init()
    {
      top = -1;
    }
    
    public SimpleStack()
    {
      init();
      values = new boolean[100];
    }
  }
}
