/*
 * Handles one target request: the constructor stores the manager, logger, operation code and the
 * input and output documents, then runs parse and build in that order. The code selects one of
 * three operation paths. Parse copies values from the input tree into instance fields through
 * validating setters. Build reads those fields, calls the manager, and writes a response tree
 * whose root is the operation name plus "Response". A code that matches none of the three cases
 * leaves the fields and the output document untouched.
 */
package com.melnero.af.container.ae;

import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.util.ae.AEMessageFactory;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.af.container.AEManager;
import com.melnero.af.container.ContainerUtils;

import java.util.Map;

public class AETargetMessage implements IAEMessage
{
   // input
   private AEManager ae;
   private ILogger logger;
   private int code;
   private IDocument in;
   private IDocument out;

   // intermediate and output
   private TargetID tid;
   /**
    * Holds one of the AEMessageFactory.ACTIONS entries once parsed; buildSETTARGETINFO compares it
    * with equals, so it must keep the exact table spelling.
    */
   private String action;
   private String target;
   private String name;
   private String description;
   /**
    * Input subtree kept after being snipped; SETTARGETINFO uses it as the root of a new document
    * and GETTARGET turns it into adapter parameters.
    */
   private INode  descriptor;
   /**
    * Parsed from the duration field; stays 0 when the field is absent, null or not numeric.
    */
   private long duration;

   public void parse()
   {
      // A code that matches no case is skipped here, and build skips it the same way, so no
      // response root is set.
      switch ( code )
      {
        case AEMessageFactory.GETTARGET : { parseGETTARGET();      break; }
        case AEMessageFactory.SETTARGETINFO : { parseSETTARGETINFO();  break; }
        case AEMessageFactory.GETTARGETINFO : { parseGETTARGETINFO();  break; }
      }
   } // parse

   public void build()
   {
      switch ( code )
      {
        case AEMessageFactory.GETTARGET : { buildGETTARGET();      break; }
        case AEMessageFactory.SETTARGETINFO : { buildSETTARGETINFO();  break; }
        case AEMessageFactory.GETTARGETINFO : { buildGETTARGETINFO();  break; }
      }
   } // build

   private final void parseSETTARGETINFO()
   {
      // Defaults the action to ACTIONS[1] before the loop, so a request with no action field, or
      // with a tid field ahead of its action field, is checked and built with that entry.
      this.action = AEMessageFactory.ACTIONS[1];
      INode  werNode  = this.in.getRootTree();
      INode  fieldNode= werNode.getFirstChildNode();
      String nodeName = "";
      String nodeVal  = "";
      // Fields are read two levels below the root: the root's first child wraps them, and its
      // children are the name/value pairs; names not listed below are ignored.
      fieldNode = fieldNode.getFirstChildNode();
      while ( fieldNode != null )
      {
         nodeName = fieldNode.getName();
         nodeVal  = fieldNode.getValue();
         if      ( nodeName.equals("action") ) { setAction(nodeVal); }
         else if ( nodeName.equals("tid")    ) { setTID(nodeVal);    }
         else if ( nodeName.equals("target") ) { setTarget(nodeVal); }
         else if ( nodeName.equals("name") )     { setName(nodeVal);   }
         else if ( nodeName.equals("description") ) { setDescription(nodeVal); }
         else if ( nodeName.equals("descriptor") ) { setDescriptor(fieldNode); }
         fieldNode = fieldNode.getRightNode();
      }
   } // parseSETTARGETINFO

   private final void parseGETTARGETINFO()
   {
      INode  werNode   = this.in.getRootTree();
      INode  targetNode= werNode.getFirstChildNode();
      // Only the root's first child is read; its value becomes the target passed to
      // listTargetInfo, and any siblings are ignored.
      if ( targetNode == null )
        throw new IllegalArgumentException( "GETTARGETINFO: target cannot be null." );
      this.target = targetNode.getValue();
      logger.debug( new StringBuffer("GETTARGETINFO: target is '")
                                      .append(this.target)
                                      .append("'.").toString() );
   } // parseGETTARGETINFO

   private final void parseGETTARGET()
   {
      INode  werNode  = this.in.getRootTree();
      INode  fieldNode= werNode.getFirstChildNode();
      String nodeName = "";
      String nodeVal  = "";
      // Unlike SETTARGETINFO, the fields here are the root's direct children; a missing duration
      // leaves 0 and a missing tid or descriptor leaves that field null.
      while ( fieldNode != null )
      {
         nodeName= fieldNode.getName();
         nodeVal = fieldNode.getValue();
         if    ( nodeName.equals("tid") ) { setTID(nodeVal); }
         else if ( nodeName.equals("descriptor") ) { setDescriptor(fieldNode); }
         else if ( nodeName.equals("duration") ) { setDuration(nodeVal); }
         fieldNode= fieldNode.getRightNode();
      }
   } // parseGETTARGET

   private final void buildSETTARGETINFO()
   {
      // The response root name comes from OPERATIONS indexed by the code, so the code must be a
      // valid index into that table.
      String werName = new StringBuffer().append( AEMessageFactory.OPERATIONS[this.code] )
                                          .append( "Response" ).toString();
      INode werNode  = this.out.createNode(werName);
      this.out.setRootTree(werNode);
      // The first two actions both build a TargetInfo from target, name, description and
      // descriptor; the first creates a new entry and the second updates the one named by tid, and
      // the result is attached as a "tid" child.
      if ( this.action.equals(AEMessageFactory.ACTIONS[0]) ||
           this.action.equals(AEMessageFactory.ACTIONS[1]) )
      {
         TargetInfo targetObject = new TargetInfo( this.target, this.name, this.description );
         // The descriptor subtree is wrapped in a fresh document from the manager, so the
         // TargetInfo carries it as a document of its own.
         IDocument  descriptorDoc= this.ae.buildDocument();
         descriptorDoc.setRootTree(this.descriptor);
         targetObject.setDescriptor(descriptorDoc);
         if ( this.action.equals(AEMessageFactory.ACTIONS[0]) )
           ContainerUtils.attachNewNode( this.out,
                                         werNode,
                                         "tid",
                                         this.ae.createTargetInfo(targetObject) );
         if ( this.action.equals(AEMessageFactory.ACTIONS[1]) )
           ContainerUtils.attachNewNode( this.out,
                                         werNode,
                                         "tid",
                                         this.ae.updateTargetInfo( this.tid, 
                                                                   targetObject));
      }
      else if ( this.action.equals(AEMessageFactory.ACTIONS[2]) )
      {
         // The third action removes by tid alone; target, name and description play no part.
         ContainerUtils.attachNewNode( this.out,
                                       werNode,
                                       "tid",
                                       this.ae.removeTargetInfo( this.tid ) );
      }
      else
      {
         // Reached only by an accepted ACTIONS entry past the first three, because setAction
         // rejects any value that is not in the table.
         throw new IllegalArgumentException( new StringBuffer("Action '")
                                                               .append(this.action)
                                                               .append("' not yet supported.").toString());
      }
   } // buildSETTARGETINFO

   private final void buildGETTARGETINFO()
   {
      // Every entry for the target is listed; an empty array gives a response root with no
      // children.
      TargetInfo[] targetArray = this.ae.listTargetInfo(this.target);
      String werName = new StringBuffer().append( AEMessageFactory.OPERATIONS[this.code] )
                                          .append( "Response" ).toString();
      INode  werNode  = this.out.createNode(werName);
      this.out.setRootTree(werNode);
      for ( int i = 0; i < targetArray.length; i++ )
      {
         // Entries marked removed are skipped, and each remaining target node is appended as the
         // root's last child, in array order.
         if ( targetArray[i].isRemoved() == false )
           werNode.setLastChildNode( targetArray[i].getTargetNode() );
      }
   } // buildGETTARGETINFO

   private final void buildGETTARGET()
   {
      String werName  = new StringBuffer().append( AEMessageFactory.OPERATIONS[this.code] )
                                           .append( "Response" ).toString();
      INode  werNode  = this.out.createNode(werName);
      this.out.setRootTree(werNode);
      // The sid node is created before the adapter so it can be passed to getTargetAdapter, and it
      // sits first among the response children, ahead of the components.
      INode   sidNode = ContainerUtils.attachNewNode(this.out, werNode, "sid");
      Map parameterMap= ContainerUtils.getParametersMap(this.descriptor);
      IAdapter adapter= this.ae.getTargetAdapter( sidNode,
                                                  this.tid,
                                                  this.duration,
                                                  parameterMap );
      // Each design node the adapter returns becomes one "component" child, in the returned order,
      // and Component.assign writes its attributes.
      IDesignNode[] componentArray = adapter.explore();
      for ( int i = 0; i < componentArray.length; i++ )
      {
         INode  componentNode = ContainerUtils.attachNewNode( this.out,
                                                              werNode,
                                                              "component" );
         Component.assign( componentNode, componentArray[i] );
      }
   } // buildGETTARGET

   private final void setAction(String action)
   {
      if ( action == null )
        throw new IllegalArgumentException( "Action cannot be null." );
      for ( int i = 0; i < AEMessageFactory.ACTIONS.length; i++ )
      {
         // The match ignores case; the known spelling is stored for the later equals checks.
         if ( action.equalsIgnoreCase(AEMessageFactory.ACTIONS[i]) )
         {
            this.action = AEMessageFactory.ACTIONS[i];
            this.logger.debug( new StringBuffer("AETargetMessage: action is '")
                                                  .append(action)
                                                  .append("'.").toString() );
            return;
         }
      }
      // Reached when no table entry matches, even with case ignored.
      throw new IllegalArgumentException( new StringBuffer( "Invalid action '" )
                                                              .append(action)
                                                              .append("'.").toString() );
   } // setAction

   private final void setTarget(String target)
   {
      if ( target == null )
        throw new IllegalArgumentException("Target cannot be null.");
      this.target = target;
      this.logger.debug( new StringBuffer( "AETargetMessage: target is '" )
                                            .append(target)
                                            .append("'.").toString() );
   } // setTarget

   private final void setTID(String tid)
   {
      // Throws only when tid is null, the code is 1 and the current action is not ACTIONS[0]; in
      // any other case a null tid is still wrapped in a TargetID. The action tested is the one set
      // before this field, so field order matters.
      if ( (tid == null) && 
           (1 == this.code) )
        if ( this.action.equals(AEMessageFactory.ACTIONS[0]) == false )
          throw new IllegalArgumentException("Target ID cannot be null for action 'NEW'.");
      this.tid = new TargetID(tid);
      this.logger.debug( new StringBuffer( "AETargetMessage: target ID is '" )
                                            .append(tid)
                                            .append("'.").toString() );
   } // setTID

   private final void setName(String name)
   {
      if ( name == null )
        throw new IllegalArgumentException("Name cannot be null.");
      this.name = name;
      this.logger.debug( new StringBuffer( "AETargetMessage: name is '" )
                                            .append(name)
                                            .append("'.").toString() );
   } // setName

   private final void setDuration(String strDuration)
   {
      if ( strDuration == null )
      {
         this.duration = 0;
         this.logger.error("Duration is null, setting to 0.");
         return;
      }
      // For example, "30" gives 30, while "30s" or "" throws NumberFormatException and leaves 0;
      // the debug line below still logs the raw string.
      try { this.duration = Long.valueOf(strDuration).longValue(); }
      catch(NumberFormatException nfe)
      {
         this.duration = 0;
         this.logger.error( new StringBuffer( "AETargetMessage: duration '" )
                                               .append(strDuration)
                                               .append("' is not numeric.").toString() );
      }
      this.logger.debug( new StringBuffer( "AETargetMessage: duration is " )
                                            .append(strDuration)
                                            .append(" seconds.").toString() );
   } // setDuration

   private final void setDescription(String description)
   {
      // A missing description is stored as an empty string rather than rejected, unlike name and
      // target.
      if ( description == null )
        description = "";
      this.description = description;
      logger.debug( new StringBuffer("AETargetMessage: description is '")
                                       .append(description)
                                       .append("'.").toString() );
   } // setDescription

   private final void setDescriptor(INode descriptor)
   {
      if ( descriptor == null )
        throw new IllegalArgumentException("Descriptor cannot be null.");
      // The node is snipped before it is stored, and the whole node is kept rather than its value.
      descriptor.snipNode();
      this.descriptor = descriptor;
   } // setDescriptor

   public AETargetMessage( AEManager  ae, 
                           ILogger    logger,
                           int        code, 
                           IDocument  in, 
                           IDocument  out)
   {
      this.ae    = ae;
      this.logger= logger;
      this.code  = code;
      this.in    = in;
      this.out   = out;
      // Parse must run before build, because build reads only the fields that parse fills.
      parse();
      build();
   }
}
