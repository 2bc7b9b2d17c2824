-- The Oracle E-Business Suite objects the OracleApps sample uses, for the Oracle stand-in driver
-- (H2 in Oracle mode). Run once, as the README says, before the sample services and channels.

-- Open-interface tables loaded by the table requests
CREATE TABLE GL_INTERFACE (
  STATUS VARCHAR2(50) NOT NULL,
  SET_OF_BOOKS_ID NUMBER(15) NOT NULL,
  ACCOUNTING_DATE DATE NOT NULL,
  CURRENCY_CODE VARCHAR2(15) NOT NULL,
  DATE_CREATED DATE NOT NULL,
  CREATED_BY NUMBER(15) NOT NULL,
  ACTUAL_FLAG VARCHAR2(1) NOT NULL,
  USER_JE_CATEGORY_NAME VARCHAR2(25) NOT NULL,
  USER_JE_SOURCE_NAME VARCHAR2(25) NOT NULL,
  SEGMENT1 VARCHAR2(25),
  SEGMENT2 VARCHAR2(25),
  SEGMENT3 VARCHAR2(25),
  ENTERED_DR NUMBER(15,2),
  ENTERED_CR NUMBER(15,2),
  REFERENCE1 VARCHAR2(100),
  GROUP_ID NUMBER(15));

CREATE TABLE AP_INVOICES_INTERFACE (
  INVOICE_ID NUMBER(15) NOT NULL,
  INVOICE_NUM VARCHAR2(50),
  INVOICE_TYPE_LOOKUP_CODE VARCHAR2(25),
  INVOICE_DATE DATE,
  VENDOR_NUM VARCHAR2(30),
  VENDOR_SITE_CODE VARCHAR2(15),
  INVOICE_AMOUNT NUMBER(15,2),
  INVOICE_CURRENCY_CODE VARCHAR2(15),
  DESCRIPTION VARCHAR2(240),
  SOURCE VARCHAR2(80),
  GROUP_ID VARCHAR2(80),
  STATUS VARCHAR2(25));

-- A planning view the table listener polls
CREATE TABLE MRP_RECOMMENDATIONS (
  TRANSACTION_ID NUMBER(15) PRIMARY KEY,
  INVENTORY_ITEM_ID NUMBER(15) NOT NULL,
  ORGANIZATION_ID NUMBER(15) NOT NULL,
  NEW_SCHEDULE_DATE DATE,
  NEW_ORDER_QUANTITY NUMBER(15,2),
  ORDER_TYPE NUMBER(15),
  STATUS VARCHAR2(10));

INSERT INTO MRP_RECOMMENDATIONS VALUES (7001, 2155, 204, DATE '2004-03-15', 40, 5, 'NEW');
INSERT INTO MRP_RECOMMENDATIONS VALUES (7002, 2157, 204, DATE '2004-03-18', 15, 5, 'NEW');

-- Application foundation: users, applications, concurrent programs and requests
CREATE SCHEMA APPLSYS;

CREATE TABLE APPLSYS.FND_USER (
  USER_ID NUMBER(15) PRIMARY KEY,
  USER_NAME VARCHAR2(100) NOT NULL UNIQUE);

CREATE TABLE APPLSYS.FND_APPLICATION (
  APPLICATION_ID NUMBER(15) PRIMARY KEY,
  APPLICATION_SHORT_NAME VARCHAR2(50) NOT NULL UNIQUE);

CREATE TABLE APPLSYS.FND_CONCURRENT_PROGRAMS (
  CONCURRENT_PROGRAM_ID NUMBER(15) PRIMARY KEY,
  APPLICATION_ID NUMBER(15) NOT NULL REFERENCES APPLSYS.FND_APPLICATION,
  CONCURRENT_PROGRAM_NAME VARCHAR2(30) NOT NULL);

CREATE TABLE APPLSYS.FND_CONCURRENT_REQUESTS (
  REQUEST_ID NUMBER(15) PRIMARY KEY,
  REQUESTED_BY NUMBER(15) NOT NULL,
  REQUEST_DATE DATE NOT NULL,
  PROGRAM_APPLICATION_ID NUMBER(15) NOT NULL,
  CONCURRENT_PROGRAM_ID NUMBER(15) NOT NULL,
  PHASE_CODE VARCHAR2(1) NOT NULL,
  STATUS_CODE VARCHAR2(1) NOT NULL,
  ARGUMENT_TEXT VARCHAR2(240));

CREATE SEQUENCE APPLSYS.FND_CONCURRENT_REQUESTS_S START WITH 1000;

INSERT INTO APPLSYS.FND_USER VALUES (1318, 'OPERATIONS');
INSERT INTO APPLSYS.FND_USER VALUES (1001, 'SYSADMIN');
INSERT INTO APPLSYS.FND_APPLICATION VALUES (101, 'SQLGL');
INSERT INTO APPLSYS.FND_APPLICATION VALUES (200, 'SQLAP');
INSERT INTO APPLSYS.FND_CONCURRENT_PROGRAMS VALUES (31, 101, 'GLLEZL');
INSERT INTO APPLSYS.FND_CONCURRENT_PROGRAMS VALUES (20025, 200, 'APXIIMPT');
-- earlier requests of the sample user and programs
INSERT INTO APPLSYS.FND_CONCURRENT_REQUESTS VALUES (900, 1318, DATE '2004-01-05', 101, 31, 'C', 'C', '1, 101');
INSERT INTO APPLSYS.FND_CONCURRENT_REQUESTS VALUES (901, 1318, DATE '2004-01-05', 200, 20025, 'C', 'C', 'INVOICE GATEWAY');

-- The concurrent-request function the adapter calls as <user>.IwayConc_Command(command), command being
-- user/password@tns resp_appl "responsibility" username WAIT=Y|N CONCURRENT prog_appl program parm...
-- It records a pending request of the program for the user and returns the new request id.
CREATE SCHEMA APPS;

CREATE ALIAS APPS.IWAYCONC_COMMAND AS $$
String iwayConcCommand(Connection conn, String command) throws SQLException {
    java.util.List words = new java.util.ArrayList();
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
    while (m.find())
        words.add(m.group(1) != null ? m.group(1) : m.group(2));
    int c = words.indexOf("CONCURRENT");
    if (c < 4 || words.size() < c + 3)
        throw new SQLException("Invalid CONCSUB command: " + command.substring(command.indexOf('@')));
    PreparedStatement user = conn.prepareStatement("SELECT USER_ID FROM APPLSYS.FND_USER WHERE USER_NAME = ?");
    user.setString(1, (String) words.get(3));
    ResultSet r = user.executeQuery();
    if (!r.next())
        throw new SQLException("Unknown user " + words.get(3));
    long userId = r.getLong(1);
    PreparedStatement prog = conn.prepareStatement("SELECT P.CONCURRENT_PROGRAM_ID, P.APPLICATION_ID"
        + " FROM APPLSYS.FND_CONCURRENT_PROGRAMS P JOIN APPLSYS.FND_APPLICATION A ON A.APPLICATION_ID = P.APPLICATION_ID"
        + " WHERE A.APPLICATION_SHORT_NAME = ? AND P.CONCURRENT_PROGRAM_NAME = ?");
    prog.setString(1, (String) words.get(c + 1));
    prog.setString(2, (String) words.get(c + 2));
    r = prog.executeQuery();
    if (!r.next())
        throw new SQLException("Unknown program " + words.get(c + 1) + " " + words.get(c + 2));
    StringBuilder args = new StringBuilder();
    for (int i = c + 3; i < words.size(); i++)
        args.append(i > c + 3 ? ", " : "").append(words.get(i));
    ResultSet s = conn.createStatement().executeQuery("SELECT APPLSYS.FND_CONCURRENT_REQUESTS_S.NEXTVAL FROM DUAL");
    s.next();
    long id = s.getLong(1);
    PreparedStatement ins = conn.prepareStatement("INSERT INTO APPLSYS.FND_CONCURRENT_REQUESTS"
        + " VALUES (?, ?, CURRENT_TIMESTAMP, ?, ?, 'P', 'I', ?)");
    ins.setLong(1, id);
    ins.setLong(2, userId);
    ins.setLong(3, r.getLong(2));
    ins.setLong(4, r.getLong(1));
    ins.setString(5, args.toString());
    ins.executeUpdate();
    return String.valueOf(id);
}
$$;
