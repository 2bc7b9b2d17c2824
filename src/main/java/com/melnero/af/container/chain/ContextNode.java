/*
 * Builds a CONTEXT chain node. At configuration time it splits a value template into literal,
 * context-key and document-path tokens. At processing time it joins the evaluated strings of those
 * tokens and stores the result in the context under the configured key. build must run before
 * handle, because it sets the logger and the token array that handle reads. After storing the
 * value, handle passes the in tree to the out document and clears the in document, so the next
 * node in a chain gets the same tree.
 */
package com.melnero.af.container.chain;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IWAFContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The ContextNode evaluates its value template, resolving ${key} from the
 * context and ${/path} from the document, and stores the result in the
 * context under its key.
 * Context node is the leaf in the Chain Node composite tree.
 *
 */
public class ContextNode implements IChainNode
{
  private static final String NAME = "CONTEXT";
  
  private ILogger logger;
  //  Required.
  private String key;
  private String value;
  /**
   * Filled by tokenizer during build. When the value attribute is missing it is an empty array,
   * never null, so handle then stores an empty string.
   */
  private Token[] tokens;
  
  /**
   * States of the tokenizer: plain text, just after a '$', and inside a '${...}' expression.
   */
  private static final int ST_CHAR = 0;
  private static final int ST_DOLLAR = 1;
  private static final int ST_EVAL = 2;
  
  public static void main(String[] args)
  {
    ILogger logger = new LoggerImpl();
    ContextNode cn = null;
    System.out.println("done");
  }
  
  public String toString()
  {
    return new StringBuffer(NAME).append(":").append(key)
    .append(value != null ? new StringBuffer(" value: '").append(value).append('\'').toString() : "''")
    .toString();
  }

  public String name()
  {
    return NAME;        
  }
  
  /**
   * Both the node name and a key attribute are required. A missing value attribute leaves tokens
   * empty.
   */
  public void build(ILogger logger, IWAFContainer iwaf, INode node)
  {
    if (!NAME.equalsIgnoreCase(node.getName()))
      throw new IllegalArgumentException(NAME+" node receive wrong INode representation.");
    
    this.key = node.getAttribute("key");  
    this.value = node.getAttribute("value");
    
    if (key == null)
      throw new IllegalArgumentException("context key cannot be null.");            
    
    // The logger must be set before tokenizer runs, because tokenizer logs each token it creates.
    this.logger = logger;
    logger.debug(toString());
    tokenizer(value);
  }  
  
  public void add(IChainNode node)
  {
    throw new IllegalStateException("Can't add nodes. This is a leaf object.");
  }  
  
  public IChainNode getChild(int index)
  {
    throw new IllegalStateException("Can't get child node. This is a leaf object.");
  }
  
  public void remove(IChainNode node)
  {
    throw new IllegalStateException("Can't remove nodes. This is a leaf object.");
  }
  
  public void activate() {}
  public void passivate() {}  
  
  public void handle(IDocument in, IDocument out, IContext ctx)
  {
    logger.info(new StringBuffer("ContextNode")
    .append(": ").append(toString())
    .append(" evaluating.")
    .toString());    
    //  Build the string from all 'tokens' and add it to the context.
    StringBuffer sb = new StringBuffer();
    // Each token adds its evaluated text in order. A key token whose context attribute is missing
    // yields null, which StringBuffer appends as the text null.
    for (int i = 0; i < tokens.length; i++)
      sb.append(tokens[i].evaluate(in, ctx));          
    String result = sb.toString();  
    logger.info(new StringBuffer("ContextNode")
    .append(": ").append(toString())
    .append(" evaluated value is '")
    .append(result)
    .append("'.")
    .toString());    
    ctx.setAttribute(key, result);
    logger.debug("ContextNode swapped in and out documents.");
    // The in tree is handed to out and in is cleared, so a parent that swaps documents passes this
    // tree on to its next child.
    out.setRootTree(in.getRootTree());
    in.setRootTree(null);
  }
  
  /** Splits the value into literal, context key and path tokens.
  */
  private final void tokenizer(String value)
  {
    if (value == null)
    {
      tokens = new Token[0];
      return;
    }
    List tokensList = new ArrayList();
    Token token = null;    
    // Worked example: 'Hi ${user} at ${/a/b}' gives EVAL_NONE 'Hi ', EVAL_KEY 'user', EVAL_NONE '
    // at ' and EVAL_PATH '/a/b'.
    int state = ST_CHAR;
    StringBuffer sb_data = new StringBuffer();
    StringBuffer sb_eval = new StringBuffer();
    char pc = 0;
    char c = 0;
    for (int i = 0; i < value.length(); i++)
    {      
      pc = c;
      c = value.charAt(i);
      switch (c)
      {
      // A second '$' right after one is kept as a literal '$' and the state stays ST_DOLLAR.
      // Inside an expression, '$' is part of the expression text.
      case '$':
        switch (state)
        {
        case ST_DOLLAR: sb_data.append(c); break;  //  Previous also a $, deal with it.
        case ST_EVAL: sb_eval.append(c); break;
        default: state = ST_DOLLAR;        
        }
        break;
      case '{': 
        switch (state)
        {
        case ST_DOLLAR: state = ST_EVAL; break;
        case ST_EVAL: sb_eval.append(c); break;
        default: sb_data.append(c);
        }
        break;
      case '}':      
        switch (state)
        {
        // A '$}' outside an expression is kept as literal text.
        case ST_DOLLAR:
          sb_data.append("$}");
          state = ST_CHAR;
          break;
        case ST_EVAL:
          // Pending literal text is flushed first so tokens keep the template's order. An empty
          // '${}' adds no token.
          if (sb_data.length() > 0)
          {
            token = new Token(Token.EVAL_NONE, sb_data.toString());
            tokensList.add(token);
            sb_data.setLength(0);
            logger.debug(new StringBuffer().append(tokensList.size()).append(' ').append(token).toString());
          }
          if (sb_eval.length() > 0)
          {
            // A leading '/' marks a document path; anything else is a context key.
            if (sb_eval.charAt(0) == '/')
              token = new Token(Token.EVAL_PATH, sb_eval.toString());
            else
              token = new Token(Token.EVAL_KEY, sb_eval.toString());
            tokensList.add(token);
            logger.debug(new StringBuffer().append(tokensList.size()).append(' ').append(token).toString());
            sb_eval.setLength(0);
          }
          state = ST_CHAR;
          break;        
        default: sb_data.append(c);
        }
        break;
      default: 
        switch (state)
        {
        // A '$' not followed by '{' is put back as literal text together with the current
        // character.
        case ST_DOLLAR: sb_data.append('$').append(c); state = ST_CHAR; break;
        case ST_EVAL: sb_eval.append(c); break;
        default: sb_data.append(c);
        }
      }
    }
    // Literal text after the last expression becomes the final token.
    if (sb_data.length() > 0)
    {
      token = new Token(Token.EVAL_NONE, sb_data.toString());
      tokensList.add(token);
      sb_data.setLength(0);
      logger.debug(new StringBuffer().append(tokensList.size()).append(' ').append(token).toString());
    }
    tokens = new Token[tokensList.size()];
    tokens = (Token[])tokensList.toArray(tokens);    
  }

  public boolean equals(Object o)
  {
    if (o == this)
      return true;
    if (!(o instanceof ContextNode))
      return false;
    ContextNode cn = (ContextNode)o;
    boolean equals = false;
    // Two nodes are equal when their key and value templates are equal. Tokens are not compared,
    // since they are derived from value.
    equals = cn.key.equals(key) &&
    cn.value.equals(value);
    return equals;
  }
  
  public int hashCode()
  {
    int result = 17;
    // Starts from 17 and folds in key, then value if present. For a node without value the result
    // is 17*37 + key.hashCode().
    result = 37*result + key.hashCode();
    if (value != null)
      result = 37*result + value.hashCode();
    return result;
  }
  
  ContextNode() {}
  
  private static class Token
  {
    /**
     * Indexed by the eval constants below, so its order must match EVAL_NONE, EVAL_KEY, EVAL_PATH.
     */
    private static final String[] names = {"EVAL_NONE", "EVAL_KEY", "EVAL_PATH"};
  
    private static final int EVAL_NONE = 0; 
    private static final int EVAL_KEY = 1; 
    private static final int EVAL_PATH = 2; 
    
    //  Required.
    private String value;
    //  Tells how to use value: in key, in path or direct concat.
    private int eval;
    
    public String toString()
    {
      return new StringBuffer().append(names[eval]).append(": '")
      .append(value).append('\'').toString();
    }
    
    /**
     * Returns the context attribute's toString for a key token, the path lookup in the document
     * for a path token, and the literal text otherwise.
     */
    private final String evaluate(IDocument doc, IContext ctx)
    {
      switch (eval)
      {
      case EVAL_KEY : 
        Object value2 = ctx.getAttribute(value);
        return value2 == null ? null : value2.toString();
      case EVAL_PATH : return ContainerUtils.path(doc, value);  
      }
      return value;
    }
    
    private Token(int eval, String value)
    {
      this.eval = eval;
      this.value = value;
    }
  }
}
