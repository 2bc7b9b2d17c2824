/*
 * Submits an Oracle Applications concurrent request by building a command line and passing it to
 * the IwayConc_Command stored function, then works out the new request id. The constructor copies
 * the request details from an OraAppInDocParser together with the login credentials and TNS name.
 * execute() connects, looks up the numeric user and program ids, notes the highest existing
 * request id for that pair, runs the command, and then reads the highest id above that note. The
 * connection is closed in a finally block on every path out of the try.
 */
package com.cydetia.oraapps;

import com.cydetia.adapters.AdapterException;
import com.cydetia.common.ILogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.jdbc.OraclePreparedStatement;

public class OraAppSubmitRequest {

 private String userid;
 private String pass;
 private String tnsName;
 private String username;
 private String program;
 private String resp_appl_shrtnm;
 private String prog_appl_shrtnm;
 private String responsibilty;
 private String wait;
 /**
  * Program parameters, appended to the command line in array order, each wrapped in double quotes.
  */
 private String[] subParms;

 private ILogger logger;


public OraAppSubmitRequest(OraAppInDocParser p, String user, String pass, String tnsName, ILogger logger) {

logger.debug("Extracting Submit request from inbound document");

StringBuffer buf = new StringBuffer();
this.userid = user;
this.pass = pass;
this.tnsName = tnsName;
this.logger = logger;



    this.username=p.getusername();
    this.program=p.getprogram();
    this.resp_appl_shrtnm=p.getresp_appl_shrtnm();
    this.responsibilty=p.getresponsibilty();
    this.username=p.getusername();
    this.wait=p.getwait();
    this.prog_appl_shrtnm=p.getprog_appl_shrtnm();
    this.subParms = p.getParms();
}




/**
 * Returns the new request id as text, or "Unknown" when none is found; fails before any database
 * work if the TNS name is empty.
 */
public String execute(OraAppConnection OraConn )
  throws AdapterException {


   if (tnsName == null || tnsName.length() == 0) {
      throw new AdapterException("Submit Request in inbound doc, yet no TNS Name in connection parms", AdapterException.SERVER);
   }

   String reqId=null;
   StringBuffer concSub = new StringBuffer();

   Connection conn = null;
   OraclePreparedStatement pstmt=null;

//    Command line handed to IwayConc_Command:
//    user/password@tns resp_app "responsibility" "username" WAIT=flag
//    CONCURRENT prog_app program followed by the program parameters, each in double quotes
//    so a value keeps its spaces; a value holding a double quote cannot be quoted and is refused

    if ((responsibilty + username).indexOf('"') != -1) {
      throw new AdapterException("Submit Request responsibility or username holds a double quote", AdapterException.CLIENT);
    }

    concSub.append(userid);
    concSub.append("/");
    concSub.append(pass);
    // Index just past the password, so the log line can print the tail from "@" onward; for user
    // "apps" and password "x" it is 6.
    int credentialsEnd = concSub.length();
    concSub.append("@");
    concSub.append(tnsName);
    concSub.append(" ");
    concSub.append(resp_appl_shrtnm);
    concSub.append(" \"");
    concSub.append(responsibilty);
    concSub.append("\" \"");
    concSub.append(username);
    concSub.append("\" WAIT=");
    concSub.append(wait);
    concSub.append("  CONCURRENT ");
    concSub.append(prog_appl_shrtnm);
    concSub.append(" ");
    concSub.append(program);

    String[] subparms = this.subParms;
    for (int i=0; i< subparms.length; i++) {
        // String.valueOf turns a null parameter into "null", so the quote check cannot throw, and
        // append then writes "null" as the value.
        if (String.valueOf(subparms[i]).indexOf('"') != -1) {
          throw new AdapterException("Submit Request parameter holds a double quote: " + subparms[i], AdapterException.CLIENT);
        }
        concSub.append(" \"");
        concSub.append(subparms[i]);
        concSub.append("\"");
    }

  // The function is called in the schema named by the upper-cased login user; the first
  // placeholder receives its return value and the second the command line.
  String ex = new String("begin ? :="+userid.toUpperCase()+".IwayConc_Command( ? ); end;");


    String SconcSub = concSub.toString();
    String USER_IDSelect = "Select USER_ID from applsys.fnd_user where USER_NAME = ?";
    String PROG_IDSelect = "Select CONCURRENT_PROGRAM_ID from applsys.fnd_concurrent_programs where concurrent_program_name = ?";


    logger.debug("Command is  "+userid+"/****"+SconcSub.substring(credentialsEnd));

    try {
        // the request before this one closed the connection in its finally block
        OraConn.connect();
        Connection con = OraConn.getConnection();
        Statement sel = con.createStatement();



    PreparedStatement userSel = con.prepareStatement(USER_IDSelect);
    userSel.setString(1, this.username);
    ResultSet res = userSel.executeQuery();
    String oraUserId, progId, lastReqId;
    if (res.next()) {
        oraUserId = res.getString("USER_ID");
    }
    else {
        throw new AdapterException(" Unable to get Oracle user id for "+this.username, AdapterException.SERVER);
    }
    res.close();

    PreparedStatement progSel = con.prepareStatement(PROG_IDSelect);
    progSel.setString(1, this.program);
    res= progSel.executeQuery();
    if (res.next()) {
        progId=res.getString("CONCURRENT_PROGRAM_ID");
    }
    else {
        throw new AdapterException(" Unable to get program ID for "+this.program,   AdapterException.SERVER);
    }
    res.close();

    // Highest request id already held by this user for this program, so the request submitted
    // below can be told apart from earlier ones.
    String REQ_IDSelect =  "select MAX(REQUEST_ID) from applsys.fnd_concurrent_requests where REQUESTED_BY='"+oraUserId+"' and concurrent_program_id='"+progId+'\'';

    res = sel.executeQuery(REQ_IDSelect);

    if (res.next()) {
        // getLong gives 0 for a SQL NULL, so lastReqId is "0" when the user has never run this
        // program.
        lastReqId = "" + res.getLong("MAX(REQUEST_ID)");
    }
    else {
        throw new AdapterException(" Unable to get previous Request ID",  AdapterException.SERVER);
    }
    res.close();

    CallableStatement cstmt = con.prepareCall(ex);
    cstmt.registerOutParameter(1,Types.VARCHAR);
    cstmt.setString(2,SconcSub);
    cstmt.execute();
    cstmt.close();

    // With lastReqId 1000 and a new request 1001 written by the command, this query yields 1001.
    String NEWREQ_IDSelect = "select MAX(REQUEST_ID) from applsys.fnd_concurrent_requests where REQUESTED_BY='"+oraUserId+"' and REQUEST_ID > '"+lastReqId+"' and concurrent_program_id='"+progId+'\'';
    res = sel.executeQuery(NEWREQ_IDSelect);
    // MAX with no matching rows still returns one row holding NULL, so reqId stays null and the
    // method ends by returning "Unknown".
    if (res.next()) {
        reqId = res.getString("MAX(REQUEST_ID)");
    }
    else {
        throw new AdapterException(" Unable to get Request ID", AdapterException.SERVER );
    }
    res.close();


    }
    catch (SQLException sx) {
            logger.error("SQLEexception "+sx.toString());
            // The original SQLException is kept as the cause; the error is logged before it is
            // rethrown.
            throw new AdapterException("SQL exception in submit request processing", AdapterException.SERVER, sx);
    } catch (OraAppException oae) {
            throw new AdapterException(oae.toString(), AdapterException.SERVER);
    } finally {
        OraConn.disconnect();
    }


  if ( reqId != null) {
    return reqId;
  }
  else {
    logger.debug("Command request ID is UNKNOWN!!!!");
    return "Unknown";
 }

}
}
