<?xml version="1.0" encoding="UTF-8"?>
<!--
  XDR (XML-Data Reduced) schema to XML Schema. Each ElementType becomes a global element;
  element children become references, attributes come from the AttributeType of the same
  ElementType or of the Schema. SiebIntegrationObject cuts the result just after
  elementFormDefault="qualified"> and before the closing </xsd:schema> with its CR LF.
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xsd="http://www.w3.org/2001/XMLSchema"
    xmlns:xdr="urn:schemas-microsoft-com:xml-data"
    xmlns:dt="urn:schemas-microsoft-com:datatypes"
    exclude-result-prefixes="xdr dt">

  <xsl:output method="xml" indent="yes" omit-xml-declaration="yes"/>

  <xsl:template match="/">
    <xsl:element name="xsd:schema">
      <xsl:attribute name="elementFormDefault">qualified</xsl:attribute>
      <xsl:apply-templates select="xdr:Schema/xdr:ElementType"/>
    </xsl:element>
    <xsl:text>&#13;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="xdr:ElementType">
    <xsd:element name="{@name}">
      <xsl:variable name="type">
        <xsl:call-template name="type">
          <xsl:with-param name="dt" select="(@dt:type | xdr:datatype/@dt:type)[1]"/>
        </xsl:call-template>
      </xsl:variable>
      <xsl:choose>
        <xsl:when test="(@content = 'textOnly' or (not(@content) and (@dt:type or xdr:datatype))) and not(xdr:attribute)">
          <xsl:attribute name="type"><xsl:value-of select="$type"/></xsl:attribute>
        </xsl:when>
        <xsl:when test="@content = 'textOnly' or (not(@content) and (@dt:type or xdr:datatype))">
          <xsd:complexType>
            <xsd:simpleContent>
              <xsd:extension base="{$type}">
                <xsl:apply-templates select="xdr:attribute"/>
              </xsd:extension>
            </xsd:simpleContent>
          </xsd:complexType>
        </xsl:when>
        <xsl:when test="@content = 'empty'">
          <xsd:complexType>
            <xsl:apply-templates select="xdr:attribute"/>
          </xsd:complexType>
        </xsl:when>
        <xsl:otherwise>
          <xsd:complexType>
            <xsl:if test="@content = 'mixed' or not(@content)">
              <xsl:attribute name="mixed">true</xsl:attribute>
            </xsl:if>
            <xsl:if test="xdr:element | xdr:group">
              <xsl:call-template name="particles"/>
            </xsl:if>
            <xsl:apply-templates select="xdr:attribute"/>
          </xsd:complexType>
        </xsl:otherwise>
      </xsl:choose>
    </xsd:element>
  </xsl:template>

  <!-- the element children of an ElementType or group, in its order (seq, one or many) -->
  <xsl:template name="particles">
    <xsl:choose>
      <xsl:when test="@order = 'one'">
        <xsd:choice>
          <xsl:call-template name="occurs"/>
          <xsl:apply-templates select="xdr:element | xdr:group"/>
        </xsd:choice>
      </xsl:when>
      <xsl:when test="@order = 'many' or (not(@order) and (@content = 'mixed' or not(@content)) and self::xdr:ElementType)">
        <xsd:choice minOccurs="0" maxOccurs="unbounded">
          <xsl:apply-templates select="xdr:element | xdr:group"/>
        </xsd:choice>
      </xsl:when>
      <xsl:otherwise>
        <xsd:sequence>
          <xsl:call-template name="occurs"/>
          <xsl:apply-templates select="xdr:element | xdr:group"/>
        </xsd:sequence>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="xdr:group">
    <xsl:call-template name="particles"/>
  </xsl:template>

  <xsl:template match="xdr:element">
    <xsd:element ref="{@type}">
      <xsl:call-template name="occurs"/>
    </xsd:element>
  </xsl:template>

  <xsl:template name="occurs">
    <xsl:if test="self::xdr:element or self::xdr:group">
      <xsl:if test="@minOccurs">
        <xsl:attribute name="minOccurs"><xsl:value-of select="@minOccurs"/></xsl:attribute>
      </xsl:if>
      <xsl:if test="@maxOccurs">
        <xsl:attribute name="maxOccurs">
          <xsl:choose>
            <xsl:when test="@maxOccurs = '*'">unbounded</xsl:when>
            <xsl:otherwise><xsl:value-of select="@maxOccurs"/></xsl:otherwise>
          </xsl:choose>
        </xsl:attribute>
      </xsl:if>
    </xsl:if>
  </xsl:template>

  <!-- an attribute: its AttributeType is looked up in the ElementType, then in the Schema -->
  <xsl:template match="xdr:attribute">
    <xsl:variable name="decl" select="(../xdr:AttributeType[@name = current()/@type] | /xdr:Schema/xdr:AttributeType[@name = current()/@type])[1]"/>
    <xsd:attribute name="{@type}">
      <xsl:attribute name="type">
        <xsl:call-template name="type">
          <xsl:with-param name="dt" select="($decl/@dt:type | $decl/xdr:datatype/@dt:type)[1]"/>
        </xsl:call-template>
      </xsl:attribute>
      <xsl:if test="(@required | $decl/@required)[1] = 'yes'">
        <xsl:attribute name="use">required</xsl:attribute>
      </xsl:if>
      <xsl:if test="(@default | $decl/@default)[1]">
        <xsl:attribute name="default"><xsl:value-of select="(@default | $decl/@default)[1]"/></xsl:attribute>
      </xsl:if>
    </xsd:attribute>
  </xsl:template>

  <!-- XDR data type to XML Schema type -->
  <xsl:template name="type">
    <xsl:param name="dt"/>
    <xsl:choose>
      <xsl:when test="$dt = 'int' or $dt = 'i4'">xsd:int</xsl:when>
      <xsl:when test="$dt = 'i1'">xsd:byte</xsl:when>
      <xsl:when test="$dt = 'i2'">xsd:short</xsl:when>
      <xsl:when test="$dt = 'i8'">xsd:long</xsl:when>
      <xsl:when test="$dt = 'ui1'">xsd:unsignedByte</xsl:when>
      <xsl:when test="$dt = 'ui2'">xsd:unsignedShort</xsl:when>
      <xsl:when test="$dt = 'ui4'">xsd:unsignedInt</xsl:when>
      <xsl:when test="$dt = 'ui8'">xsd:unsignedLong</xsl:when>
      <xsl:when test="$dt = 'number' or $dt = 'fixed.14.4'">xsd:decimal</xsl:when>
      <xsl:when test="$dt = 'r4'">xsd:float</xsl:when>
      <xsl:when test="$dt = 'r8' or $dt = 'float'">xsd:double</xsl:when>
      <xsl:when test="$dt = 'boolean'">xsd:boolean</xsl:when>
      <xsl:when test="$dt = 'date'">xsd:date</xsl:when>
      <xsl:when test="$dt = 'dateTime' or $dt = 'dateTime.tz'">xsd:dateTime</xsl:when>
      <xsl:when test="$dt = 'time' or $dt = 'time.tz'">xsd:time</xsl:when>
      <xsl:when test="$dt = 'uri'">xsd:anyURI</xsl:when>
      <xsl:when test="$dt = 'bin.base64'">xsd:base64Binary</xsl:when>
      <xsl:when test="$dt = 'bin.hex'">xsd:hexBinary</xsl:when>
      <xsl:when test="$dt = 'id'">xsd:ID</xsl:when>
      <xsl:when test="$dt = 'idref'">xsd:IDREF</xsl:when>
      <xsl:when test="$dt = 'idrefs'">xsd:IDREFS</xsl:when>
      <xsl:when test="$dt = 'nmtoken'">xsd:NMTOKEN</xsl:when>
      <xsl:when test="$dt = 'nmtokens'">xsd:NMTOKENS</xsl:when>
      <xsl:otherwise>xsd:string</xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
